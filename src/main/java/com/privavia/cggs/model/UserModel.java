/*
 * Serializable bean for a user that groups profile and asset figures, stock holdings, a single
 * trade, follow status and gold ledger entries in one object. Nearly every value is a String
 * stored as given. The exceptions are three booleans, the StockModel fields, and the dealTime and
 * goldDealTime setters, which store DateUtil.TimeStampDate's output instead of the argument.
 * Because the class is Serializable, any StockModel it holds must itself be serializable for the
 * object to be written out.
 */
package com.privavia.cggs.model;

import com.privavia.cggs.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 用户信息
 */
public class UserModel implements Serializable {

	// 用户基本信息
	// 用户ID
	private String id;
	// 用户名
	private String userName;
	// 排名
	private String ranking;
	// 投资金额
	private String investmentBalance;
	// 可用余额
	private String maiboGold;
	// 股票市值
	private String stockMarketValue;
	// 总资产
	private String totalAsset;
	// 图片
	private String userFace;
	// 无限总收益
	private String profitRatioRecord;
	// 日收益
	private String totalEarning;
	// 是否绑定新浪
	private String isSinaBind;
	// 粉丝个数
	private String fans;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// 持仓信息
	// 是否持仓 1为多仓 0为空仓
	private String cangWeiPercent;
	// 持仓数量
	private String holdingsQuantity;
	// 持仓百分比
	private String holdingsPercent;
	// 持仓盈亏
	private String holdingsProfitLoss;
	// 盈利百分比
	private String profitPercent;
	// 个股盈利
	private String earningPercent;
	// 股票个数
	private String holdingsStockNumBer;
	// 持仓列表
	private List<StockModel> holdingStockList;

	// 交易
	// 是否盈利 1为盈利 0为亏损
	private boolean isEarning;
	// 股票信息
	private StockModel stockModel;
	// 交易类型
	private String dealType;
	// 交易时间
	private String dealTime;

	// 跟踪列表
	// 剩余跟踪日期 单位天
	private String restOfFollowTime;
	// 跟踪条件
	private String followCondition;
	// 是否锁定  0 没锁定 1锁定 （ 用于锁定当前的用户是否能交易 重组比赛中锁定用户不能交易 ）
	private boolean isLock;

	// 跟踪/粉丝个数
	private String followsNumber;
	
	// 是否跟踪
	private boolean isGenZong;
	
	//赛事ID
	private String matchId;

	
	// 金币清单
	// 金币交易时间
	private String goldDealTime;
	// 金币交易详情
	private String goldDealDetial;
	// 金币交易数量
	private String goldQuantity;

	private String followDays;
	
	public String getTotalEarning() {
		return totalEarning;
	}

	public void setTotalEarning(String totalEarning) {
		this.totalEarning = totalEarning;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getInvestmentBalance() {
		return investmentBalance;
	}

	public void setInvestmentBalance(String investmentBalance) {
		this.investmentBalance = investmentBalance;
	}

	public String getStockMarketValue() {
		return stockMarketValue;
	}

	public void setStockMarketValue(String stockMarketValue) {
		this.stockMarketValue = stockMarketValue;
	}

	public String getTotalAsset() {
		return totalAsset;
	}

	public void setTotalAsset(String totalAsset) {
		this.totalAsset = totalAsset;
	}

	public String getMaiboGold() {
		return maiboGold;
	}

	public void setMaiboGold(String maiboGold) {
		this.maiboGold = maiboGold;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * isSinaBind is a string flag, unlike the boolean isLock and isGenZong, so its accessors use
	 * the plain get and set prefixes.
	 */
	public String getIsSinaBind() {
		return isSinaBind;
	}

	public void setIsSinaBind(String isSinaBind) {
		this.isSinaBind = isSinaBind;
	}

	public String getHoldingsQuantity() {
		return holdingsQuantity;
	}

	public void setHoldingsQuantity(String holdingsQuantity) {
		this.holdingsQuantity = holdingsQuantity;
	}

	public String getHoldingsPercent() {
		return holdingsPercent;
	}

	public void setHoldingsPercent(String holdingsPercent) {
		this.holdingsPercent = holdingsPercent;
	}

	/**
	 * Lazily creates an empty list so callers can add to the result directly. After that first
	 * call the same list instance is returned each time, so changes made through it persist in
	 * this object.
	 */
	public List<StockModel> getHoldingStockList() {
		if (holdingStockList == null) {
			holdingStockList = new ArrayList<StockModel>();
		}
		return holdingStockList;
	}

	/**
	 * Passing null is accepted here; the next getHoldingStockList call replaces it with a new
	 * empty list.
	 */
	public void setHoldingStockList(List<StockModel> holdingStockList) {
		this.holdingStockList = holdingStockList;
	}

	/**
	 * The boolean getters keep the is prefix and the setters drop it (setEarning, setLock,
	 * setGenZong), following the JavaBean pattern for boolean properties.
	 */
	public boolean isEarning() {
		return isEarning;
	}

	public void setEarning(boolean isEarning) {
		this.isEarning = isEarning;
	}

	public StockModel getStockModel() {
		return stockModel;
	}

	public void setStockModel(StockModel stockModel) {
		this.stockModel = stockModel;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getDealTime() {
		return dealTime;
	}

	/**
	 * Stores the DateUtil.TimeStampDate output, not the argument, so getDealTime returns the
	 * converted text.
	 */
	public void setDealTime(String dealTime) {
		this.dealTime = DateUtil.TimeStampDate(dealTime);
	}

	public String getRestOfFollowTime() {
		return restOfFollowTime;
	}

	public void setRestOfFollowTime(String restOfFollowTime) {
		this.restOfFollowTime = restOfFollowTime;
	}

	public String getHoldingsProfitLoss() {
		return holdingsProfitLoss;
	}

	public void setHoldingsProfitLoss(String holdingsProfitLoss) {
		this.holdingsProfitLoss = holdingsProfitLoss;
	}

	public String getProfitPercent() {
		return profitPercent;
	}

	public void setProfitPercent(String profitPercent) {
		this.profitPercent = profitPercent;
	}

	public String getCangWeiPercent() {
		return cangWeiPercent;
	}

	public void setCangWeiPercent(String cangWeiPercent) {
		this.cangWeiPercent = cangWeiPercent;
	}

	public String getFollowCondition() {
		return followCondition;
	}

	public void setFollowCondition(String followCondition) {
		this.followCondition = followCondition;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public String getGoldDealTime() {
		return goldDealTime;
	}

	/**
	 * Converted through DateUtil.TimeStampDate before storing, the same way as dealTime.
	 */
	public void setGoldDealTime(String goldDealTime) {
		this.goldDealTime = DateUtil.TimeStampDate(goldDealTime);
	}

	public String getGoldDealDetial() {
		return goldDealDetial;
	}

	public void setGoldDealDetial(String goldDealDetial) {
		this.goldDealDetial = goldDealDetial;
	}

	public String getGoldQuantity() {
		return goldQuantity;
	}

	public void setGoldQuantity(String goldQuantity) {
		this.goldQuantity = goldQuantity;
	}

	public String getFollowsNumber() {
		return followsNumber;
	}

	public void setFollowsNumber(String followsNumber) {
		this.followsNumber = followsNumber;
	}

	public boolean isGenZong() {
		return isGenZong;
	}

	public void setGenZong(boolean isGenZong) {
		this.isGenZong = isGenZong;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getEarningPercent() {
		return earningPercent;
	}

	public void setEarningPercent(String earningPercent) {
		this.earningPercent = earningPercent;
	}

	public String getHoldingsStockNumBer() {
		return holdingsStockNumBer;
	}

	public void setHoldingsStockNumBer(String holdingsStockNumBer) {
		this.holdingsStockNumBer = holdingsStockNumBer;
	}

	public String getFollowDays() {
		return followDays;
	}

	public void setFollowDays(String followDays) {
		this.followDays = followDays;
	}

	public String getProfitRatioRecord() {
		return profitRatioRecord;
	}

	public void setProfitRatioRecord(String profitRatioRecord) {
		this.profitRatioRecord = profitRatioRecord;
	}
}
