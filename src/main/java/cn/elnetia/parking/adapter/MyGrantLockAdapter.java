/*
 * Shows lock grant records, each with name, address, start time and end time, in list rows that
 * are recycled through a ViewHolder kept in the row tag. The adapter holds the caller's list by
 * reference, so changes to that list appear after notifyDataSetChanged.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.MyGrantLock;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class MyGrantLockAdapter  extends BaseAdapter{
	private Context context;
	private ArrayList<MyGrantLock> myentites = new ArrayList<MyGrantLock>();
	public MyGrantLockAdapter(Context context, ArrayList<MyGrantLock> myentites) {
		this.context = context;
		this.myentites = myentites;
	}
	@Override
	public int getCount() {
		return myentites.size();
	}

	@Override
	public Object getItem(int position) {
		return myentites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four text views are looked up once; recycled rows reuse
		// the holder stored in the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.war_litview_item, null);
			holder = new ViewHolder();
			holder.lockgrant_name = (TextView) convertView.findViewById(R.id.wargrant_name);
			holder.lockgrant_address= (TextView) convertView.findViewById(R.id.wargrant_address);
			holder.lockgrant_starttime= (TextView) convertView.findViewById(R.id.wargrant_starttime);
			holder.lockgrant_endtime=(TextView) convertView.findViewById(R.id.wargrant_endtime);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set only when the list has entries; getView is only called for positions below
		// getCount, so this guard never skips a real row.
		if(myentites != null && myentites.size()>0){
			holder.lockgrant_address.setText(myentites.get(position).getAddress());
			holder.lockgrant_endtime.setText(myentites.get(position).getEndTime());
			holder.lockgrant_name.setText(myentites.get(position).getName());
			holder.lockgrant_starttime.setText(myentites.get(position).getStartTime());
		}
		return convertView;
	}

	/**
	 * Holds the four text views of one row so that rebinding skips findViewById.
	 */
	class ViewHolder{
		public TextView lockgrant_name;
		public TextView lockgrant_address;
		public TextView lockgrant_starttime;
		public TextView lockgrant_endtime;
	}
}
