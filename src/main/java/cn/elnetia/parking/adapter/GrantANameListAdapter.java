/*
 * Adapts a list of BlueDbEntity to rows that show each entity's name. The list is held, not
 * copied, so its owner must call notifyDataSetChanged after changing it.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.BlueDbEntity;

import com.example.parkinglock.R;

import java.util.ArrayList;

/**
 * 授权界面弹出的地锁名称列表
 */
public class GrantANameListAdapter extends BaseAdapter {
	private ArrayList<BlueDbEntity> entites;
	private Context context;

	public GrantANameListAdapter(ArrayList<BlueDbEntity> entites, Context context) {
		this.entites = entites;
		this.context = context;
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
		// The position doubles as the id, so ids do not stay with an entity when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grant_name_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.grant_name_item)).setText(entites.get(position).getName());
		return convertView;
	}
}
