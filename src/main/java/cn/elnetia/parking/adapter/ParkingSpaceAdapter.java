/*
 * Lists parking spaces with address, hourly price and a checkbox, and keeps each row's checked
 * state in a map keyed by position so the state survives row recycling. configCheckMap fills the
 * map for every current position, the checkbox listener writes to it, and getView reads it when
 * binding. getAddress and getPrice give callers a space's data by position.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.elnetia.parking.models.SpaceEntity;

import com.example.parkinglock.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingSpaceAdapter extends BaseAdapter{
	/**
	 * Keys are list positions, so the map must be filled again with configCheckMap whenever the
	 * list changes size or order.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private List<SpaceEntity> spaceList ;
	private Context context;
	
	public ParkingSpaceAdapter(List<SpaceEntity> spaceEntities, Context context) {
		this.spaceList = spaceEntities;
		this.context = context;
		configCheckMap(false);
	}
	
	// 初始化isCheckMap设置选择项
	public void configCheckMap(boolean bool) {
		// For example, three spaces and false give {0=false, 1=false, 2=false}; existing keys are
		// overwritten.
		for (int i = 0; i < spaceList.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}
	
	public String getAddress(int position){
		String address = spaceList.get(position).getAddress();
		return address;
	}
	
	public String getPrice(int position){
		String price = spaceList.get(position).getPrice();
		return price;
	}
	
	@Override
	public int getCount() {
		return spaceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; a space's data is read through getAddress and getPrice.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.personspace_listitem, null, true);
			holder = new ViewHolder();
			holder.spacenameTextView = (TextView) convertView.findViewById(R.id.person_itemname);
			holder.spacepriceTextView = (TextView) convertView.findViewById(R.id.person_itemspace);
			holder.isPersonspace = (CheckBox) convertView.findViewById(R.id.reservationitem_selectperson);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is replaced before setChecked runs, so the setChecked call below fires this
		// listener and writes to this position, not to the position the recycled row held before.
		holder.isPersonspace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckMap.put(position, isChecked);
			}
		});
		// A position missing from the map reads as unchecked instead of unboxing null.
		holder.isPersonspace.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
		holder.spacenameTextView.setText(spaceList.get(position).getAddress());
		// For example, a price of "5" is shown as "5 元/小时".
		holder.spacepriceTextView.setText(spaceList.get(position).getPrice() + " 元/小时");
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView spacenameTextView;
		public TextView spacepriceTextView;
		public CheckBox isPersonspace;
		
	}
	
	
	
	
}
