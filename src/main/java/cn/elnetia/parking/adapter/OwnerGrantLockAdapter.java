/*
 * Binds owner-side grant records (name, address, start time and end time) to rows of their own
 * layout, using the same recycled-row pattern as the other grant list. Views are looked up once
 * per inflated row and kept in a ViewHolder stored as the tag. The list is the caller's and is
 * held by reference, so changes show after notifyDataSetChanged.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.OwnerGrantLock;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class OwnerGrantLockAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<OwnerGrantLock> ownerentites = new ArrayList<OwnerGrantLock>();
	public OwnerGrantLockAdapter(Context context, ArrayList<OwnerGrantLock> myentites) {
		this.context = context;
		this.ownerentites = myentites;
	}
	@Override
	public int getCount() {
		return ownerentites.size();
	}

	@Override
	public Object getItem(int position) {
		return ownerentites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its four text views looked up; a recycled row
		// returns its holder through getTag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.war_litview_item1, null);
			holder = new ViewHolder();
			holder.lockgrant_address1 = (TextView) convertView.findViewById(R.id.wargrant_address1);
			holder.lockgrant_name1=(TextView) convertView.findViewById(R.id.wargrant_name1);
			holder.lockgrant_starttime1= (TextView) convertView.findViewById(R.id.wargrant_starttime1);
			holder.lockgrant_endtime1 = (TextView) convertView.findViewById(R.id.wargrant_endtime1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are bound only while the list has entries; positions passed here are always below
		// getCount.
		if(ownerentites != null && ownerentites.size()>0){
			holder.lockgrant_address1.setText(ownerentites.get(position).getAddress());
			holder.lockgrant_endtime1.setText(ownerentites.get(position).getEndTime());
			holder.lockgrant_name1.setText(ownerentites.get(position).getName());
			holder.lockgrant_starttime1.setText(ownerentites.get(position).getStartTime());
		}
		return convertView;
	}

	/**
	 * Caches one row's text views, which carry the layout's "1"-suffixed ids.
	 */
	class ViewHolder{
		public TextView lockgrant_address1;
		public TextView lockgrant_name1;
		public TextView lockgrant_starttime1;
		public TextView lockgrant_endtime1;
	}
}
