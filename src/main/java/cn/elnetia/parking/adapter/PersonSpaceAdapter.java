/*
 * Backs a list of PersonSpaceEntity rows, each showing address, hourly price and name beside a
 * checkbox that works as a single choice. Checked state is kept in isCheckMap by list position
 * rather than in the recycled row views, and every bind reads it back. A click clears every
 * recorded entry, marks the clicked position, redraws the list and sends message 40 to the handler
 * passed in. The owner reads the choice through getCheckMap and getParkid.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.elnetia.parking.models.PersonSpaceEntity;

import com.example.parkinglock.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonSpaceAdapter extends BaseAdapter {
	private List<PersonSpaceEntity> personList ;
	private Context context;
	/**
	 * Keyed by row position, not by entity. Positions absent from the map count as unchecked
	 * because every read goes through Boolean.TRUE.equals.
	 */
	private Map<Integer,Boolean> isCheckMap = new HashMap<Integer,Boolean>() ;
	/**
	 * Becomes true after any click; setFlag lets the owner set it back.
	 */
	private boolean cflag = false ;
	private Handler handler ;
	public PersonSpaceAdapter(List<PersonSpaceEntity> personList, Context context ,Handler handler) {
		this.personList = personList;
		this.context = context;
		this.handler = handler ;
	}
	
	public void setFlag(boolean cflag){
		this.cflag = cflag ;
	}
	/**
	 * 返回指定位置车位的 lock id
	 * @param position 所在list   位置
	 * @return 车位 lock id
	 */
	public String getParkid(int position){
		// Throws IndexOutOfBoundsException when position is outside personList.
		String parklockidString = personList.get(position).getParklockid() ;
		return parklockidString ;
	}
	
	/**
	 * Writes one value for positions 0 to size-1. For example, 3 rows and false give {0:false,
	 * 1:false, 2:false}. Keys above a shrunk list stay in the map.
	 */
	public void configCheckMap(boolean data){
		int cont = personList.size();
		for(int i = 0 ;i < cont;i ++)
		{
			isCheckMap.put(i, data);
		} 
	}
	/**
	 * Returns the live map, so the caller's edits show on the next bind.
	 */
	public Map<Integer,Boolean> getCheckMap(){
		return isCheckMap ;
	}
	
	@Override
	public int getCount() {
		return personList.size();
	}

	/**
	 * Returns the position itself, not the entity; use personList or getParkid for row data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.personspace_listitem, null, true);
			holder = new ViewHolder();
			
			holder.spacenameTextView = (TextView) convertView.findViewById(R.id.person_itemname);
			holder.spacepriceTextView = (TextView) convertView.findViewById(R.id.person_itemspace);
			holder.spaceaddressTextView = (TextView) convertView.findViewById(R.id.person_itemaddress);
			holder.isPersonspace = (CheckBox) convertView.findViewById(R.id.reservationitem_selectperson);
			holder.isPersonspace.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on each bind, so a recycled view captures its current position
		// and not the one it was built for.
		holder.isPersonspace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing all entries first keeps one row checked. For example, with row 2
				// checked, a click on row 5 leaves {2:false, 5:true}.
				for (Integer p : isCheckMap.keySet()) {
					isCheckMap.put(p, false);
				}
				isCheckMap.put(position, true);
				cflag = true ;
				// Redraws the visible rows so the previously checked box turns off.
				notifyDataSetChanged();
				// 通知 handler 已选中车位
				Message msg = new Message() ;
				// The message carries only what = 40 and no position; the receiver learns the
				// choice from getCheckMap.
				msg.what = 40 ; 
				handler.sendMessage(msg);
				
				String addressString = personList.get(position).getAddress();
				
			}
		});
		// The view named for the space name shows the address, and the address view shows the
		// name.
		holder.spacenameTextView.setText(personList.get(position).getAddress());
		//价格
		holder.spacepriceTextView.setText(personList.get(position).getPrice()+" 元/小时");
		holder.spaceaddressTextView.setText(personList.get(position).getName());
		

		
		// The box follows this row's entry in isCheckMap, so only the picked row shows checked.
		if(!Boolean.TRUE.equals(isCheckMap.get(position))){
			holder.isPersonspace.setChecked(false);
		}else{
			holder.isPersonspace.setChecked(true);
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		public TextView spacenameTextView;
		public TextView spaceaddressTextView;
		public TextView spacepriceTextView;
		public CheckBox isPersonspace ;
	}

}
