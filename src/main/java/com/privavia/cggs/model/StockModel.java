/*
 * Plain serializable holder for a stock, holding every number as the string it was received in.
 * Its fields fall into three groups: live quote data (price, change, limits, open, close, range,
 * volume), the user's holding (cost, share of portfolio, quantities, profit or loss), and one
 * trade record (trader, prices, amount, quantity, time). StockOrderModel extends it, so
 * serializing an order carries these fields along. The three booleans are separate flags, not
 * derived from the string values.
 */
package com.privavia.cggs.model;


import java.io.Serializable;

/**
 * 股票信息
 */
public class StockModel implements Serializable {

	// 股票ID
	private String stockId;
	// 市场代码（新闻、公告请求用）
	private String rootId;
	// 股票名称
	private String stockName;
	// 股票代码
	private String stockCode;
	// 当前价格
	private String price;
	// 涨跌额
	private String changePrice;
	// 涨跌幅
	private String changePercent;
	// 是否上涨
	private boolean isRise;
	// 是否关注
	private boolean isFollow;
	// 是否停牌
	private boolean isHalt;
	// 涨停价
	private String riseStopPrice;
	// 跌停价
	private String dropStopPrice;
	// 今开
	private String todayOpenPrice;
	// 昨收
	private String yesterdayClosePrice;
	// 最高
	private String highestPrice;
	// 最低
	private String lowestPrice;
	// 振幅
	private String zhenFu;
	// 换手率
	private String changeHands;
	// 成交额
	private String totalDealMoney;
	// 成交量
	private String totalDealNumber;
	// 行情时间
	private String stockTime;
	// 分时图数据
	private String linePhotoData;
	// 成本价
	private String stockAveragePrice;
	// 持仓比例
	private String holdPercent;
	// 持仓数量
	private String holdingsNumber;
	// 可卖数量
	private String canSellNumber;
	// 盈亏金额
	private String profitOrLossMoney;
	// 盈亏比例
	private String profitOrLossPercent;
	// 交易用户
	private String userName;
	// 买入价格
	private String boughtPrice;
	// 卖出价格
	private String soldPrice;
	// 交易金额
	private String userDealMoney;
	// 交易数量
	private String userDealNumber;
	// 交易时间
	private String dealTime;

	/**
	 * stockId, rootId and stockCode are three different identifiers; the quote fields and the news
	 * requests key on different ones.
	 */
	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Stored as received with no parsing, so an empty or non-numeric string reaches the caller
	 * unchanged.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getChangePrice() {
		return changePrice;
	}

	public void setChangePrice(String changePrice) {
		this.changePrice = changePrice;
	}

	public String getChangePercent() {
		return changePercent;
	}

	public void setChangePercent(String changePercent) {
		this.changePercent = changePercent;
	}

	/**
	 * Set on its own, not computed from changePrice, so the two can disagree if a caller sets only
	 * one of them.
	 */
	public boolean isRise() {
		return isRise;
	}

	public void setRise(boolean isRise) {
		this.isRise = isRise;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	/**
	 * The halt flag is separate from the price fields; a halted stock may still carry its last
	 * price strings.
	 */
	public boolean isHalt() {
		return isHalt;
	}

	public void setHalt(boolean isHalt) {
		this.isHalt = isHalt;
	}

	/**
	 * The upper and lower limit prices are kept as strings, like every other price here.
	 */
	public String getRiseStopPrice() {
		return riseStopPrice;
	}

	public void setRiseStopPrice(String riseStopPrice) {
		this.riseStopPrice = riseStopPrice;
	}

	public String getDropStopPrice() {
		return dropStopPrice;
	}

	public void setDropStopPrice(String dropStopPrice) {
		this.dropStopPrice = dropStopPrice;
	}

	public String getTodayOpenPrice() {
		return todayOpenPrice;
	}

	public void setTodayOpenPrice(String todayOpenPrice) {
		this.todayOpenPrice = todayOpenPrice;
	}

	public String getYesterdayClosePrice() {
		return yesterdayClosePrice;
	}

	public void setYesterdayClosePrice(String yesterdayClosePrice) {
		this.yesterdayClosePrice = yesterdayClosePrice;
	}

	public String getHighestPrice() {
		return highestPrice;
	}

	public void setHighestPrice(String highestPrice) {
		this.highestPrice = highestPrice;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public String getZhenFu() {
		return zhenFu;
	}

	public void setZhenFu(String zhenFu) {
		this.zhenFu = zhenFu;
	}

	public String getChangeHands() {
		return changeHands;
	}

	public void setChangeHands(String changeHands) {
		this.changeHands = changeHands;
	}

	public String getTotalDealMoney() {
		return totalDealMoney;
	}

	public void setTotalDealMoney(String totalDealMoney) {
		this.totalDealMoney = totalDealMoney;
	}

	public String getTotalDealNumber() {
		return totalDealNumber;
	}

	public void setTotalDealNumber(String totalDealNumber) {
		this.totalDealNumber = totalDealNumber;
	}

	/**
	 * This class has a setter for stockTime but no getter.
	 */
	public void setStockTime(String stockTime) {
		this.stockTime = stockTime;
	}

	/**
	 * The intraday chart data is held as one raw string; parsing it is left to whoever draws the
	 * chart.
	 */
	public String getLinePhotoData() {
		return linePhotoData;
	}

	public void setLinePhotoData(String linePhotoData) {
		this.linePhotoData = linePhotoData;
	}

	public String getStockAveragePrice() {
		return stockAveragePrice;
	}

	public void setStockAveragePrice(String stockAveragePrice) {
		this.stockAveragePrice = stockAveragePrice;
	}

	/**
	 * The holding fields, from this one to profitOrLossPercent, describe the user's position, not
	 * the market quote.
	 */
	public String getHoldPercent() {
		return holdPercent;
	}

	public void setHoldPercent(String holdPercent) {
		this.holdPercent = holdPercent;
	}

	public String getHoldingsNumber() {
		return holdingsNumber;
	}

	public void setHoldingsNumber(String holdingsNumber) {
		this.holdingsNumber = holdingsNumber;
	}

	/**
	 * Kept apart from holdingsNumber because the number of shares that can be sold may differ from
	 * the number held.
	 */
	public String getCanSellNumber() {
		return canSellNumber;
	}

	public void setCanSellNumber(String canSellNumber) {
		this.canSellNumber = canSellNumber;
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
	 * This class has a setter for userName but no getter.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The trade-record fields start here. The record keeps a bought price and a sold price in
	 * separate fields.
	 */
	public String getBoughtPrice() {
		return boughtPrice;
	}

	public void setBoughtPrice(String boughtPrice) {
		this.boughtPrice = boughtPrice;
	}

	public String getSoldPrice() {
		return soldPrice;
	}

	public void setSoldPrice(String soldPrice) {
		this.soldPrice = soldPrice;
	}

	public String getUserDealMoney() {
		return userDealMoney;
	}

	public void setUserDealMoney(String userDealMoney) {
		this.userDealMoney = userDealMoney;
	}

	public String getUserDealNumber() {
		return userDealNumber;
	}

	public void setUserDealNumber(String userDealNumber) {
		this.userDealNumber = userDealNumber;
	}

	public String getDealTime() {
		return dealTime;
	}

	/**
	 * The server sends the deal time as text, "yyyy-MM-dd HH:mm:ss" (the deal record adapters cut it).
	 */
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
}
