/*
 * Wraps one server time String in a public field that also has a getter and setter.
 */
package cn.elnetia.parking.models;

public class ServletTime {

	/**
	 * 服务器当前时间 
	 */
	public String timer ;
	
	public ServletTime(String timer) {
		this.timer = timer;
	}
	public ServletTime() {
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}
	
	
}
