/*
 * Holds the wallet figures as the strings the parser received, with no number parsing, rounding or
 * validation; each field is null until its setter runs.
 */
package cn.elnetia.parking.models;

/**
 * The user's wallet, filled by JsonParserUtils from myWallet.
 */
public class MyWalletBean {
	private String profit;
	/**
	 * A separate figure from money; both are text, so comparing the two needs parsing first.
	 */
	private String accountbalance;
	private String money;
	private String remarks;
	private String alreadymoney;
	private String mobile;

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getAccountbalance() {
		return accountbalance;
	}

	public void setAccountbalance(String accountbalance) {
		this.accountbalance = accountbalance;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setAlreadymoney(String alreadymoney) {
		this.alreadymoney = alreadymoney;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
