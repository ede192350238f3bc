/*
 * Keeps one wallet record as the strings the parser hands over, with no parsing, rounding or
 * validation of times or amounts. Every field stays null until its setter runs, so a key the
 * parser never sets reads back as null through the matching getter.
 */
package cn.elnetia.parking.models;

/**
 * One payment or income of the wallet, filled by JsonParserUtils.
 */
public class BalancePaymentsBean {
	private String id;
	private String endtime;
	private String createtime;
	private String starttime;
	private String pay_type;
	/**
	 * Text, not a number: callers must parse it before adding or comparing, and it is null until
	 * setMoney runs.
	 */
	private String money;
	private String code;
	private String whetherrent;
	private String mobile;

	public void setId(String id) {
		this.id = id;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWhetherrent() {
		return whetherrent;
	}

	public void setWhetherrent(String whetherrent) {
		this.whetherrent = whetherrent;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
