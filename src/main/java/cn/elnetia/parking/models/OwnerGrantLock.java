package cn.elnetia.parking.models;

/**
 * A grant the user made, read by Gson from getOwnerGrantLock.
 */
public class OwnerGrantLock {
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
