/*
 * Shows parking order records with the place name, start time, a picture loaded by URL and a state
 * label; only rows whose order state is "1" get a cancel button. Cancelling first asks for
 * confirmation in a dialog, then posts the order number to the servlet. A "1" status shows a
 * second dialog, passes null as the saved order id to ShareDataTool and, once that dialog is
 * confirmed, starts MainActivity. Because rows are recycled, the cancel button's visibility and
 * listener are set again on every bind.
 */
package cn.elnetia.parking.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parking.models.RecordEntity;
import cn.elnetia.parkinglock.utils.LogManager;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ParkRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecordEntity> entities;
	/**
	 * The shared ImageLoader instance, which must be configured before the first row is bound.
	 */
	private ImageLoader imageLoader;
	
	public ParkRecordAdapter(Context context, ArrayList<RecordEntity> entities){
		this.context = context;
		this.entities = entities;
		this.imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.recorddetail_listitem, null);
			holder = new ViewHolder();
			holder.record_image = (ImageView) convertView.findViewById(R.id.record_img);
			holder.record_addressname = (TextView) convertView.findViewById(R.id.record_name);
			holder.record_starttime = (TextView) convertView.findViewById(R.id.record_time);
			holder.record_nowstate = (TextView) convertView.findViewById(R.id.record_state);
			holder.record_cancel = (TextView) convertView.findViewById(R.id.record_cancel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.record_addressname.setText(entities.get(position).getName());
		holder.record_starttime.setText(entities.get(position).getStartTime());
		// The record's image path is appended to a fixed server base to form the URL that
		// ImageLoader loads into the row's image.
		String Url = "http://192.168.1.102:9999/tcsw" + entities.get(position).getImgurl();
		imageLoader.displayImage(Url, holder.record_image);
		// A switch on a String calls hashCode on the value, so a null order state throws here.
		switch (entities.get(position).getOrderstate()) {
		case "1":
			holder.record_nowstate.setText("已预约");
			break;
		case "2":
			holder.record_nowstate.setText("已入位");
			break;
		case "3":
			holder.record_nowstate.setText("已完成");
			break;
		case "4":
			holder.record_nowstate.setText("未使用");
			break;
		case "5":
			holder.record_nowstate.setText("已取消");
			break;

		default:
			break;
		}
		// Only state "1" offers cancelling; every other state hides the button with GONE, which
		// also resets a recycled row that showed the button before.
		if("1".equals(entities.get(position).getOrderstate())){
			// Stored in a final local so that the listener and its callbacks, which run later,
			// send this row's order number.
			final String ordernumber = entities.get(position).getOrdernumber();
			holder.record_cancel.setVisibility(View.VISIBLE);
			// A new listener is set on each bind and replaces the one from the row's previous use.
			holder.record_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCancle();
				}

				private void showCancle() {
					// The confirmation dialog; only the positive button goes on to cancelOrder,
					// and the negative one just closes it.
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("确定要取消此订单")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelOrder();
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {									
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}

				private void cancelOrder() {
					RequestParams rp = new RequestParams();
					rp.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
					rp.addBodyParameter("search_ordernumber", ordernumber);
					// The order number alone identifies the order, and search_type selects
					// cancellation by order number.
					rp.addBodyParameter("search_type", "cancelOrderByOrderNumber");
					HttpUtils hu = new HttpUtils();
					hu.configTimeout(20*1000);
					hu.send(HttpRequest.HttpMethod.POST, "http://www.parkservice.example/app/servlet/ParklockServlet", rp, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {		
							// Logs the raw response under this class's name before parsing it.
							LogManager.LogShow(ParkRecordAdapter.class.getSimpleName(), responseInfo.result, 112);
							try {
								Gson gson = new Gson();
								LoginState login = gson.fromJson(responseInfo.result, LoginState.class);
								// Only status "1" counts as cancelled; any other status is
								// ignored, and a parse error or null result shows the failure
								// toast.
								if("1".equals(login.statusCode)){
									showsureCancel();
									ShareDataTool.saveOrderId(context, null);
								}
							} catch (Exception e) {
								ToastUtils.displayFailureToast(context);
							}
						}

						private void showsureCancel() {
							new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("您已取消预约，享停祝您生活愉快")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Starts MainActivity from the adapter's context after the
									// user acknowledges the cancellation.
									Intent intent = new Intent(context, MainActivity.class);
									context.startActivity(intent);
									dialog.dismiss();
								}
							}).show();
						}
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

				}
			});
		} else {
			holder.record_cancel.setVisibility(View.GONE);
		}
		return convertView;
	}
	class ViewHolder{
		public ImageView record_image;
		public TextView record_addressname;
		public TextView record_starttime;
		public TextView record_nowstate;
		public TextView record_cancel;
	}
}
