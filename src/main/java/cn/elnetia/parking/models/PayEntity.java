/*
 * Serializable record of one parking order's payment data: usage and admin-edited times, prices,
 * plate, device and payment fields, and order state. Every field is a String with a plain getter
 * and setter. No serialVersionUID is declared, so Java computes one from the class shape. Adding,
 * removing or renaming a field then breaks reading copies that were serialized earlier.
 */
package cn.elnetia.parking.models;

import java.io.Serializable;

public class PayEntity implements Serializable {

	/**
	 * Every amount and time below is kept as the raw String. Nothing here parses or checks it, so
	 * callers convert the values and handle null themselves.
	 */
	private String actualUseTime  ;    //实际使用时间
	private String rentermobile;   // 租车位的手机号
	private String actualPrice;    //实际租用价格
	private String  id;            //订单id
	private String startTime; //下单时间
	private String devideId;      //设备mac地址
	private String platenumber;     //车牌号
	private String person ;         //租车位用户的手机号
	private String  orderstate;    //定单状态
	private String  payover;       //支付方式
	private String  actualstarttime;           //管理员修改后订单开始时间
	private String actualendtime;     //管理员修订后订单结束时间
	private String endtotalprice;  //最终支付价格
	private String price;         //用户设定的每小时多少钱
	private String  name;        //车位的名字
	private String imgurl ;        //车位图片
	/**
	 * Stored apart from id; no code here ties the two together.
	 */
	private String ordernumber ;
	
	/**
	 * Each accessor only reads or writes its field, with no validation; null passes through
	 * unchanged.
	 */
	public void setPerson(String person) {
		this.person = person;
	}
	public String getPerson() {
		return person;
	}
	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}
	public String getOrderstate() {
		return orderstate;
	}
	
	public void setActualendtime(String actualendtime) {
		this.actualendtime = actualendtime;
	}
	public String getActualendtime() {
		return actualendtime;
	}
	public void setPayover(String payover) {
		this.payover = payover;
	}
	public String getPayover() {
		return payover;
	}

	public void setActualstarttime(String actualstarttime) {
		this.actualstarttime = actualstarttime;
	}
	public String getActualstarttime() {
		return actualstarttime;
	}
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public void setDevideId(String devideId) {
		this.devideId = devideId;
	}
	public String getDevideId() {
		return devideId;
	}
	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}
	public String getPlatenumber() {
		return platenumber;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setActualPrice(String actualPrice) {
		this.actualPrice = actualPrice;
	}
	public String getActualPrice() {
		return actualPrice;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPrice() {
		return price;
	}
	public void setRentermobile(String rentermobile) {
		this.rentermobile = rentermobile;
	}
	public String getRentermobile() {
		return rentermobile;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setEndtotalprice(String endtotalprice) {
		this.endtotalprice = endtotalprice;
	}
	public String getEndtotalprice() {
		return endtotalprice;
	}
	public void setActualUseTime(String actualUseTime) {
		this.actualUseTime = actualUseTime;
	}
	public String getActualUseTime() {
		return actualUseTime;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getImgurl() {
		return imgurl;
	}
}
