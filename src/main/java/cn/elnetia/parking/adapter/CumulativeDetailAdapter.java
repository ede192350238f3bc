/*
 * Binds a list of balance-payment records to list rows, one row per record, each showing pay type,
 * start time, a signed amount and an icon. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag, so the child views are looked up only once per inflated row. The list
 * is held by reference, so callers that change it must call notifyDataSetChanged to redraw.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnetia.parking.models.BalancePaymentsBean;

import com.example.parkinglock.R;

import java.util.List;

public class CumulativeDetailAdapter extends BaseAdapter{
	private List<BalancePaymentsBean> list;
	private Context context;
	public CumulativeDetailAdapter(Context context, List<BalancePaymentsBean> list) {
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled row gives back
		// its holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cumulativedtail_item, null);
			holder.image = (ImageView)convertView.findViewById(R.id.image_weixinOrzhifubao);	
			holder.tv_payType = (TextView) convertView.findViewById(R.id.tv_weixinOrzhifubao);
			holder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_time_cumulativedtail);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money_cumulativedtail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String pay_type = list.get(position).getPay_type();
		if("1".equals(pay_type)){
			 holder.tv_payType.setText("支付宝");
		}else if("2".equals(pay_type)){
			holder.tv_payType.setText("微信");
		}
		String whetherrent = list.get(position).getWhetherrent();
		String money = list.get(position).getMoney();
		// Codes "1" and "4" show the amount with a leading minus and one icon, and "2" and "3"
		// with a plus and the other icon; for example, money "12.5" with code "3" reads "+12.5￥".
		if("1".equals(whetherrent) || "4".equals(whetherrent)){
			holder.tv_money.setText("-"+money+"￥");
			holder.image.setImageResource(R.drawable.mingxi_pre2x);
		}else if("2".equals(whetherrent) || "3".equals(whetherrent)){
			holder.tv_money.setText("+"+money+"￥");
			holder.image.setImageResource(R.drawable.mingxi_other2x);
		}
		
		String starttime = list.get(position).getStarttime();
		holder.tv_startTime.setText(starttime);
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row skips findViewById.
	 */
	public class ViewHolder {
		private TextView tv_startTime;
		private TextView tv_payType;
		private TextView tv_money;
		private ImageView image;
	}
	
}
