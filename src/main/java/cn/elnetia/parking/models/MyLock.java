/*
 * Gson fills all three fields by reflection. Name and address are read through getters, while mac
 * is readable both as a field and through getMac.
 */
package cn.elnetia.parking.models;

/**
 * One of the user's locks, read by Gson from getMyParklocks.
 */
public class MyLock {
	private String name;
	private String address;
	/** public: LocklistAdapter reads it directly */
	public String mac;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getMac() {
		return mac;
	}
}
