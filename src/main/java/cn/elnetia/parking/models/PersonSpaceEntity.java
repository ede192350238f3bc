/*
 * Serializable model of one parking space as shown by PersonSpaceAdapter, which reads its address,
 * price, name and parklockid for each row. It holds several identifiers, the MAC, two pairs of
 * time fields, price, address, name, owner mobile and a canselect flag. It can be filled through
 * setters after the empty constructor, or all at once through the full constructor.
 */
package cn.elnetia.parking.models;

import java.io.Serializable;

// 车位
public class PersonSpaceEntity implements Serializable {

	/**
	 * old is save status 
	 * true is can unsave ,false is can save ;
	 * 
	 */
	private boolean canselect ; 
	/**
	 * Every field except canselect is a String kept as received; price and times are not parsed
	 * here.
	 */
	private String des  ;    
	/**
	 * y_start_time/y_end_time and start_time/end_time are separate pairs; nothing here relates or
	 * orders them.
	 */
	private String y_end_time ;     
	private String parkid ;      
	private String parklockid ;      
	private String  mac ;        
	private String  mainid ;        
	private String y_start_time ;     
	private String   deviceid ;      
	private String  createtime ;      
	/**
	 * id, parkid, parklockid, mainid and deviceid are five distinct identifiers;
	 * PersonSpaceAdapter uses only parklockid.
	 */
	private String id;       
	private String price;          
	/**
	 * Stored as a String, not a boolean; no value of it is interpreted here.
	 */
	private String invalid ;     
	private String address ;            
	private String  end_time;            
	private String  name;              
	private String  start_time;         
	private String  mobile;

	public PersonSpaceEntity() {
		super();
	}

	/**
	 * The parameters follow field order. The 17 String parameters sit side by side, so a swapped
	 * pair still compiles; check the order at call sites.
	 */
	public PersonSpaceEntity(boolean canselect, String des, String y_end_time,
			String parkid, String parklockid, String mac, String mainid,
			String y_start_time, String deviceid, String createtime,
			String id, String price, String invalid, String address,
			String end_time, String name, String start_time, String mobile) {
		super();
		this.canselect = canselect;
		this.des = des;
		this.y_end_time = y_end_time;
		this.parkid = parkid;
		this.parklockid = parklockid;
		this.mac = mac;
		this.mainid = mainid;
		this.y_start_time = y_start_time;
		this.deviceid = deviceid;
		this.createtime = createtime;
		this.id = id;
		this.price = price;
		this.invalid = invalid;
		this.address = address;
		this.end_time = end_time;
		this.name = name;
		this.start_time = start_time;
		this.mobile = mobile;
	}

	/**
	 * The boolean getter uses the is prefix, so bean tools see the property as canselect.
	 */
	public boolean isCanselect() {
		return canselect;
	}

	public void setCanselect(boolean canselect) {
		this.canselect = canselect;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setY_end_time(String y_end_time) {
		this.y_end_time = y_end_time;
	}

	public String getY_end_time() {
		return y_end_time;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParklockid(String parklockid) {
		this.parklockid = parklockid;
	}

	public String getParklockid() {
		return parklockid;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public String getMainid() {
		return mainid;
	}

	public void setY_start_time(String y_start_time) {
		this.y_start_time = y_start_time;
	}

	public String getY_start_time() {
		return y_start_time;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setInvalid(String invalid) {
		this.invalid = invalid;
	}

	public String getInvalid() {
		return invalid;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

}
