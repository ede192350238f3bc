/*
 * Turns JSON array responses into model beans with org.json. One method folds the whole array into
 * a single wallet bean, and the other builds one payment record per element. Both read every field
 * as a required string, so any missing key or non-array text sends them to the catch block, and
 * they return null instead of a partial result.
 */
package cn.elnetia.parkinglock.utils;

import cn.elnetia.parking.models.BalancePaymentsBean;
import cn.elnetia.parking.models.MyWalletBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {
	public static MyWalletBean parserMyWallet(String json) {
		MyWalletBean mloginstate = new MyWalletBean();
		try {
			JSONArray  arr = new JSONArray(json);
			// Every element writes into the same bean, so only the last element's values survive.
			// An empty array returns a bean with no fields set.
			for(int i=0;i<arr.length();i++) 
			{
				
				JSONObject jo = arr.getJSONObject(i);

				mloginstate.setProfit(jo.getString("profit"));
				mloginstate.setAccountbalance(jo.getString("accountbalance"));
				mloginstate.setMoney(jo.getString("money"));
				mloginstate.setRemarks(jo.getString("remarks"));
				mloginstate.setAlreadymoney(jo.getString("alreadymoney"));
				mloginstate.setMobile(jo.getString("mobile"));
			}
		return mloginstate;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<BalancePaymentsBean> parserBalancePaymentsBean(String json) {
		List<BalancePaymentsBean> mList = new ArrayList<BalancePaymentsBean>();
		try {
			JSONArray  arr = new JSONArray(json);
			for(int i=0;i<arr.length();i++) 
			{
                // A fresh bean per element keeps the list entries independent of each other.
                BalancePaymentsBean mloginstate = new BalancePaymentsBean();
				JSONObject jo = arr.getJSONObject(i);

				mloginstate.setId(jo.getString("id"));
				mloginstate.setEndtime(jo.getString("endtime"));
				mloginstate.setCreatetime(jo.getString("createtime"));
				mloginstate.setStarttime(jo.getString("starttime"));
				mloginstate.setPay_type(jo.getString("pay_type"));
				mloginstate.setMoney(jo.getString("money"));
				mloginstate.setCode(jo.getString("code"));
				mloginstate.setWhetherrent(jo.getString("whetherrent"));
				mloginstate.setMobile(jo.getString("mobile"));
				mList.add(mloginstate);
			}
		return mList;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
}
