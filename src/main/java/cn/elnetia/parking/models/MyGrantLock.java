/*
 * Has getters only: Gson sets the private fields by reflection, so a key missing from the JSON
 * leaves its field null, and the times stay unparsed strings.
 */
package cn.elnetia.parking.models;

/**
 * A grant made to the user, read by Gson from getMyGrantLock.
 */
public class MyGrantLock {
	private String name;
	private String address;
	private String startTime;
	private String endTime;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
