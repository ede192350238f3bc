/*
 * Carries one lock row's name, address, key and mac as plain strings; nothing is checked or
 * normalised, and every field is null until its setter runs.
 */
package cn.elnetia.parking.models;

/**
 * A lock row of the local database, as GrantActivity lists it.
 */
public class BlueDbEntity {
	private String name;
	private String address;
	private String key;
	private String mac;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
