/*
 * A read-only answer object: Gson fills the private fields by reflection and nothing sets them
 * afterwards. Any key missing from the JSON stays null, so callers should read statusCode before
 * relying on the order fields.
 */
package cn.elnetia.parking.models;

/**
 * An orderSuccess answer: status, message and the reserved space's order.
 */
public class OrderEntity {
	private String statusCode;
	private String message;
	private String address;
	private String orderNumber;
	private String name;
	private String mac;
	private String orderId;

	public String getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public String getAddress() {
		return address;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public String getOrderId() {
		return orderId;
	}
}
