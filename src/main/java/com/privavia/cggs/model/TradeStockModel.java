/*
 * Trade record that adds user, deal type, quantity, price, follow and profit or loss fields to
 * StockModel. All values are kept as strings. Only setTime transforms its input: it passes the
 * value through DateUtil.TimeStampDate, so getTime returns the converted form rather than what was
 * set.
 */
package com.privavia.cggs.model;

import com.privavia.cggs.util.DateUtil;

/**
 * 交易
 */
public class TradeStockModel extends StockModel {
	private String time;
	private String userName;
	private String dealType;
	// 持仓数量
	private String boughtNumber;
	// 交易金额
	private String userDealMoney;
	// 成本价格
	private String boughtPrice;
	// 卖出价格
	private String soldPrice;
	// 赚/赔
	private String earnings;
	// 是否跟踪
	private String isFollow;
	// 盈亏金额
	private String profitOrLossMoney;
	// 盈亏比例
	private String profitOrLossPercent;
	//交易数量
//	保留
	private String userDealNumber;
	/**
	 * 时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Whatever the caller passes, the stored value is the output of DateUtil.TimeStampDate, so
	 * setting and then getting does not give back the raw timestamp.
	 */
	public void setTime(String time) {
		this.time = DateUtil.TimeStampDate(time);
	}

	/**
	 * 用户
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 交易类型
	 */
	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	/**
	 *  交易数量
	 */
	public String getBoughtNumber() {
		return boughtNumber;
	}

	public void setBoughtNumber(String boughtNumber) {
		this.boughtNumber = boughtNumber;
	}

	/**
	 * 交易金额
	 */
	public String getUserDealMoney() {
		return userDealMoney;
	}

	public void setUserDealMoney(String userDealMoney) {
		this.userDealMoney = userDealMoney;
	}

	/**
	 *  成本价
	 */
	public String getBoughtPrice() {
		return boughtPrice;
	}

	public void setBoughtPrice(String boughtPrice) {
		this.boughtPrice = boughtPrice;
	}

	/**
	 * 卖出价
	 */
	public String getSoldPrice() {
		return soldPrice;
	}

	public void setSoldPrice(String soldPrice) {
		this.soldPrice = soldPrice;
	}

	/**
	 * Earnings, the follow flag and the profit or loss values are stored exactly as given, with no
	 * numeric parsing or checks.
	 */
	public String getEarnings() {
		return earnings;
	}

	public void setEarnings(String earnings) {
		this.earnings = earnings;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public String getProfitOrLossMoney() {
		return profitOrLossMoney;
	}

	public void setProfitOrLossMoney(String profitOrLossMoney) {
		this.profitOrLossMoney = profitOrLossMoney;
	}

	public String getProfitOrLossPercent() {
		return profitOrLossPercent;
	}

	public void setProfitOrLossPercent(String profitOrLossPercent) {
		this.profitOrLossPercent = profitOrLossPercent;
	}

	/**
	 * userDealNumber is kept apart from boughtNumber; each is set and returned unchanged.
	 */
	public String getUserDealNumber() {
		return userDealNumber;
	}

	public void setUserDealNumber(String userDealNumber) {
		this.userDealNumber = userDealNumber;
	}
}
