/*
 * Persists small session values as key/value pairs in private SharedPreferences. The login name,
 * token, order details, lock MAC addresses and two state flags go to the file "sp", while the
 * first-run marker lives in a separate file "first". Each save builds an editor and calls
 * commit(), which writes synchronously and returns whether the write succeeded. Each getter
 * reopens the file and supplies its own default when the key was never saved. Saves and gets are
 * paired only by matching key strings.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDataTool {
	public static boolean saveToken(Context context, String tocken) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", tocken);
		return editor.commit();
	}

	public static boolean saveUser(Context context, String username) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		return editor.commit();
	}

	public static boolean saveData(Context context, String data) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", data);
		return editor.commit();
	}
	public static boolean saveLockstate(Context context, boolean data) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("lockstate", data);
		return editor.commit();
	}
	public static boolean savePersonstate(Context context, boolean data) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("personstate", data);
		return editor.commit();
	}
	
	public static boolean saveOrderId(Context context, String OrderId) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("orderId", OrderId);
		return editor.commit();
	}
	/**
	 * The OrderId argument is not read. The result is the stored value, or an empty string if none
	 * was saved.
	 */
	public static String getOrderId(Context context, String OrderId){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("orderId", "");
		
	}
	
	public static boolean saveOrderNumber(Context context, String orderNumber) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("orderNumber", orderNumber);
		return editor.commit();
	}
	/**
	 * As with getOrderId, the argument is ignored, and an unsaved number reads as an empty string.
	 */
	public static String getOrderNumber(Context context, String orderNumber){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("orderNumber", "");
		
	} 
	public static boolean saveOrderMac(Context context, String orderMac) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("orderMac", orderMac);
		return editor.commit();
	}
	/**
	 * Unlike the other order getters, the argument here is the fallback returned when no MAC was
	 * saved.
	 */
	public static String getOrderMac(Context context, String orderMac){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("orderMac", orderMac);
		
	}
	
	/**
	 * "PrivateMac" is a different key from the "OwnMac" used by saveOwnMac, so the two values are
	 * stored and read independently.
	 */
	public static boolean savePrivateMac(Context context, String ownmac) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PrivateMac", ownmac);
		return editor.commit();
	}
	
	/**
	 * Defaults to true before saveLockstate has ever run, while getPersonstate defaults to false.
	 */
	public static boolean getLockstate(Context context){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getBoolean("lockstate", true);
		
	}
	
	public static boolean getPersonstate(Context context){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getBoolean("personstate", false);
		
	}
	
	public static String getPrivateMac(Context context){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("PrivateMac", "");
		
	}
	public static boolean saveOwnMac(Context context, String ownmac) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("OwnMac", ownmac);
		return editor.commit();
	}
	public static String getOwnMac(Context context){
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("OwnMac", "");
		
	}

	/**
	 * Returns an empty string until saveData has stored something under "data".
	 */
	public static String getData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("data", "");
	}

	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("token", "");
	}

	public static String getUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp", context.MODE_PRIVATE);
		return sp.getString("username", "");
	}

	/**
	 * Writes to its own file "first", so values kept in "sp" are untouched by this call.
	 */
	public static boolean saveFirst(Context context, int isFirst) {
		SharedPreferences sp = context.getSharedPreferences("first", context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("first", isFirst);
		return ed.commit();
	}

	/**
	 * Returns 0 when nothing was saved. That value differs from both Constant.IS_FIRST (-1) and
	 * Constant.NOT_FIRST (1), so a never-written flag can be told apart from either stored state.
	 */
	public static int getFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences("first", context.MODE_PRIVATE);
		return sp.getInt("first", 0);
	}

}
