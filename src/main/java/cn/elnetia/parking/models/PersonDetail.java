/*
 * Serializable holder for one order's address, order number, name, start time, mac and order id,
 * all Strings with plain accessors.
 */
package cn.elnetia.parking.models;

import java.io.Serializable;

/**
 * It has the same six fields as PersonEntity, but the two types are unrelated, so converting
 * between them means copying each field.
 */
public class PersonDetail implements Serializable{

	private String  address ;
	private String  orderNumber ;
	private String  name ;
	private String  start_time;
	private String  mac ;
	private String orderId ;
	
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
