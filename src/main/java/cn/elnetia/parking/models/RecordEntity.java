/*
 * Plain record of one past order: person, start and admin-edited times, state, name, order number,
 * plate, image url, payment field and order id, all Strings. Unlike PayEntity it does not
 * implement Serializable.
 */
package cn.elnetia.parking.models;

public class RecordEntity {

	/**
	 * The field name is capitalised, but the accessors still use getPerson and setPerson.
	 */
	private String Person;

	private String startTime;
	private String orderstate;
	private String name;
	private String ordernumber;

	private String platenumber;
	private String actualendtime;
	private String actualstarttime;

	private String imgurl;
	private String payover;
	
	private String id ;// 订单 id
	
	public String getPerson() {
		return Person;
	}

	public void setPerson(String person) {
		Person = person;
	}
	/**
	 * getOrderid/setOrderid and getId/setId further down read and write the same id field, so each
	 * pair sees the other's writes.
	 */
	public String getOrderid() {
		return id;
	}

	public void setOrderid(String id) {
		this.id = id;
	}

	public String getPayover() {
		return payover;
	}

	public void setPayover(String payover) {
		this.payover = payover;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public String getPlatenumber() {
		return platenumber;
	}

	public void setActualendtime(String actualendtime) {
		this.actualendtime = actualendtime;
	}

	public String getActualendtime() {
		return actualendtime;
	}

	public void setActualstarttime(String actualstarttime) {
		this.actualstarttime = actualstarttime;
	}

	public String getActualstarttime() {
		return actualstarttime;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Prints every field with its name; a field that was never set appears as null.
	 */
	@Override
	public String toString() {
		return "RecordEntity [Person=" + Person + ", startTime=" + startTime
				+ ", orderstate=" + orderstate + ", name=" + name + ", ordernumber="
				+ ordernumber + ", platenumber=" + platenumber
				+ ", actualendtime=" + actualendtime + ", actualstarttime="
				+ actualstarttime + ", imgurl=" + imgurl + ", payover="
				+ payover + ", id=" + id + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
