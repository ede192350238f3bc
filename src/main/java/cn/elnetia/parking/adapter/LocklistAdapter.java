/*
 * Lists the user's locks by name and address, with buttons on each row to open the release screen
 * or to delete the lock. Each row's buttons carry their position as a view tag, set again on every
 * bind, so the click listeners, created once per inflated row, read the current position. Deleting
 * posts the user's mobile number and the lock's MAC to the servlet. On a "0" status the lock is
 * removed from the local SQLite table and from the shared list, then the list is redrawn.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.ReleaseActivity;
import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parking.models.MyLock;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class LocklistAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyLock> entites;
	/**
	 * Created once per adapter and used only to delete a lock's row after the server confirms the
	 * deletion.
	 */
	private DBHelper dbHelper;

	public LocklistAdapter(Context context, ArrayList<MyLock> entites) {
		this.context = context;
		this.entites = entites;
		this.dbHelper = new DBHelper(context);
	}

	@Override
	public int getCount() {
		return entites.size();
	}

	@Override
	public Object getItem(int position) {
		return entites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_locklist_item, null);
			holder = new ViewHolder();
			holder.lock_address = (TextView) convertView
					.findViewById(R.id.mylock_address);
			holder.lock_name = (TextView) convertView
					.findViewById(R.id.mylock_name);
			holder.lock_release = (TextView) convertView
					.findViewById(R.id.mylock_release);
			holder.lock_delete = (TextView) convertView
					.findViewById(R.id.mylock_delete);
			// Created once per inflated row, so the row index comes from the view tag rather than
			// the enclosing position, which would be stale after the row is recycled.
			holder.lock_release.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Intent intent = new Intent(context,
							ReleaseActivity.class);
					// Passes the lock's name, address and MAC to ReleaseActivity as extras under
					// these keys.
					intent.putExtra("lockname", entites.get(position).getName());
					intent.putExtra("lockaddress", entites.get(position)
							.getAddress());
					intent.putExtra("lockmac", entites.get(position).getMac());
					context.startActivity(intent);

				}
			});
			holder.lock_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteLock(entites.get((Integer) v.getTag()));
				}

				private void deleteLock(final MyLock lock) {
					RequestParams rp = new RequestParams();
					rp.setHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					String mobile = ShareDataTool.getUser(context);
					rp.addBodyParameter("search_mobile", mobile);
					// The lock is identified by its MAC together with the stored user mobile, and
					// search_type "delete" selects the operation.
					rp.addBodyParameter("search_mac", lock.mac);
					rp.addBodyParameter("search_type", "delete");
					HttpUtils hu = new HttpUtils();
					// A request still pending after 20 seconds ends in onFailure, which shows the
					// failure toast.
					hu.configTimeout(20 * 1000);
					hu.send(HttpRequest.HttpMethod.POST, "http://www.parkservice.example/app/servlet/ParklockServlet", rp,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									try {
										Gson gson = new Gson();
										LoginState login = gson.fromJson(
												responseInfo.result,
												LoginState.class);
										// Only status "0" changes state: the database row matching
										// the MAC is deleted first, then the same object is
										// removed from the list and notifyDataSetChanged redraws
										// it; statuses "1" and "2" only show the server message.
										if ("0".equals(login.statusCode)) {
											SQLiteDatabase db = dbHelper.getWritableDatabase();
											db.delete(DBHelper.REGISTER_TABLE_bluetoothh, "mac =?", new String[] { lock.getMac() });
											entites.remove(lock);
											Toast.makeText(context,
													login.message,
													Toast.LENGTH_SHORT).show();
											
											notifyDataSetChanged();
										}
										if("1".equals(login.statusCode)){
											ToastUtils.displayShortToast(context, login.message);
											
										}
										if("2".equals(login.statusCode)){
											ToastUtils.displayShortToast(context, login.message);
											
										}
									} catch (Exception e) {
										ToastUtils.displayFailureToast(context);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ToastUtils.displayFailureToast(context);
								}
							});

				}

			});
			holder.lock_delete = (TextView) convertView
					.findViewById(R.id.mylock_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tags are refreshed on every bind, which keeps the click listeners pointing at the
		// row's current entry.
		holder.lock_release.setTag(position);
		holder.lock_delete.setTag(position);
		holder.lock_address.setText(entites.get(position).getAddress());
		holder.lock_name.setText(entites.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public TextView lock_name;

		public TextView lock_address;
		public TextView lock_release;
		public TextView lock_delete;
	}
}
