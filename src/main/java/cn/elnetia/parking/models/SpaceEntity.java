/*
 * Model of one parking space with fields for id, times, price, address, lock id, lock MAC and
 * owner mobile, plus a canRemove flag. It offers an empty constructor and one that takes every
 * field in declaration order. It shares most field names with PersonSpaceEntity but is a separate,
 * non-serializable type, and no conversion between the two exists here.
 */
package cn.elnetia.parking.models;

public class SpaceEntity {

	private String id;           // 车位id
	private String createtime;   // 创建时间
	private String des;          // 车位描述
	private String price;        //车位 价格
	private String end_time;     // 结束时间
	private String address;      //所在楼盘 小区
	private String name;         // 车位名字
	private String start_time;   // 開始時間
	private String parklockid;   // 地锁 id
	private String mac;          // 地锁 mac 地址
	private String mobile;       // 车位主人mobile
	
	//是否可以删除
	private boolean canRemove = false ;
	
	/**
	 * Returns false unless setCanRemove or the full constructor set it.
	 */
	public boolean isCanRemove() {
		return canRemove;
	}
	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}
	public SpaceEntity() {
	}
	/**
	 * There are eleven String parameters in a row. Swapping start_time and end_time, for example,
	 * compiles unnoticed, so match the declaration order, with canRemove last.
	 */
	public SpaceEntity(String id, String createtime, String des,
			String price, String end_time, String address, String name,
			String start_time, String parklockid, String mac, String mobile, boolean canRemove) {
		super();
		this.id = id;
		this.createtime = createtime;
		this.des = des;
		this.price = price;
		this.end_time = end_time;
		this.address = address;
		this.name = name;
		this.start_time = start_time;
		this.parklockid = parklockid;
		this.mac = mac;
		this.mobile = mobile;
		this.canRemove = canRemove;
	}

	/**
	 * Setters and getters pass values through unchecked; price and times stay Strings.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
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

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}
	
	
}
