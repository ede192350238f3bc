/*
 * Serializable String bean with the same six fields as PersonDetail: address, order number, name,
 * start time, mac and order id.
 */
package cn.elnetia.parking.models;

import java.io.Serializable;

public class PersonEntity implements Serializable{

	private String  address ;
	private String  orderNumber ;
	private String  name ;
	private String  start_time;
	private String  mac ;
	private String orderId ;
	/**
	 * 
	 * 个人中心车位列表
	 * 
	 * 
	 */
	public PersonEntity() {
	}

	/**
	 * Setters store values unchecked. Getters return null until a value is set, since the no-arg
	 * constructor fills nothing.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderNumber() {
		return orderNumber;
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

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

}
