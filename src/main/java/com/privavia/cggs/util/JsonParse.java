/*
 * Turns JSON response text from the server into the app's model objects, with one static method
 * per response shape and nothing kept between calls. The methods parse their string with org.json,
 * copy values into fresh models (or into a caller-supplied UserModel), and catch JSONException by
 * printing the trace and returning what was built up to that point. Callers therefore get an empty
 * list, a map of empty lists or a partly filled model rather than an exception. List parsers reuse
 * the single-item parsers: parseStockList sends each element through getStock, getRankingUserList
 * through getUserData, and the weibo list methods through getWeiboData. Most scalar fields are
 * kept as strings and default to the empty string when their key is missing, while flags such as
 * rise, lock and halt are derived from that text.
 */
package com.privavia.cggs.util;

import com.privavia.cggs.model.AnnounceMentModel;
import com.privavia.cggs.model.CommentMeModel;
import com.privavia.cggs.model.CommentModel;
import com.privavia.cggs.model.GroupModel;
import com.privavia.cggs.model.GroupUserModel;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.model.NewsModel;
import com.privavia.cggs.model.NotificationModel;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.StockOrderModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.model.WeiboModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so nothing carries over from one call to the next; the only shared object is a
 * UserModel a caller passes in.
 */
public class JsonParse {

	/**
	 * Fills user, or a new UserModel when user is null, from one user-summary object and returns
	 * it. All values are read first and the setters run together at the end. A JSONException
	 * part-way, for example a followInfo object without price, therefore leaves a passed-in user's
	 * fields at their old values, except the earning flag, which is set earlier. Missing keys
	 * become empty strings.
	 */
	public static UserModel getUserInvestMentData(String data,UserModel user){
		if(user==null) user = new UserModel();
		try {
			JSONObject jsondata = new JSONObject(data);
			String userName = "";
			if(jsondata.has("userName")) userName = jsondata.getString("userName");
			
			String userFace = "";
			if(jsondata.has("userFace")) userFace = jsondata.getString("userFace");
			
			String matchId = "";
			if(jsondata.has("gameId")) matchId = jsondata.getString("gameId");
			
			String id = "";
			if(jsondata.has("uid")) id = jsondata.getString("uid");
			
			String totalEarning = "";
			if(jsondata.has("totalRevenue")) totalEarning = jsondata.getString("totalRevenue");
			
			// The earning flag is true only when totalRevenue is present, non-empty and not
			// negative: "12.3" and "0" give true, while "-5" or a missing key give false. A
			// non-numeric value makes Float.valueOf throw NumberFormatException, which the
			// JSONException catch does not handle.
			if(!totalEarning.equals("") && Float.valueOf(totalEarning)>=0){
				user.setEarning(true);
			}else{
				user.setEarning(false);
			}
			
			String earningPercent = "";
			if(jsondata.has("yield")) earningPercent = jsondata.getString("yield");
			
			String ranking = "";
			if(jsondata.has("ranking")) ranking = jsondata.getString("ranking");
			
			String totalAsset ="";
			if(jsondata.has("totalAsset")) totalAsset = jsondata.getString("totalAsset");
			
			String stockMarketValue = "";
			if(jsondata.has("stockMarket")) stockMarketValue = jsondata.getString("stockMarket");
			
			String maiboGold = "";
			if(jsondata.has("maiboGold")) maiboGold = jsondata.getString("maiboGold");
			
			String followsNumber = "";
			// trace is stored as the follows count and ironFans as the fan count; the model names
			// differ from the keys throughout this block.
			if(jsondata.has("trace")) followsNumber = jsondata.getString("trace");
			
			String fans = "";
			if(jsondata.has("ironFans")) fans = jsondata.getString("ironFans");
			
			String holdingsQuantity = "";
			if(jsondata.has("holdingNum")) holdingsQuantity = jsondata.getString("holdingNum");
			
			String holdingsPercent = "";
			if(jsondata.has("holdingRatio")) holdingsPercent = jsondata.getString("holdingRatio");

			String holdingsProfitLoss = "";
			if(jsondata.has("holdingProfit")) holdingsProfitLoss = jsondata.getString("holdingProfit");
			
			String holdingsList = "";
			// holdings is kept as text and parsed later by parseStockList. When the key is
			// missing, the empty string fails that parse inside parseStockList, and the user gets
			// an empty holdings list.
			if(jsondata.has("holdings")) holdingsList = jsondata.getString("holdings");
			
			String investBalance = "";
			if(jsondata.has("availableCapital")) investBalance = jsondata.getString("availableCapital");
			
			String holdingsStockNumBer = "";
			if(jsondata.has("stockNum")) holdingsStockNumBer = jsondata.getString("stockNum");
			
			String profitRatioRecord = "";
			if(jsondata.has("profitRatioRecord")) profitRatioRecord = jsondata.getString("profitRatioRecord");
			
			// Without followInfo, the condition stays "0" and days stays null. With it, both price
			// and days are required, and a missing one aborts the whole parse before any setter
			// runs.
			String followCondition = "0";
			String followDays = null;
			
			if(jsondata.has("followInfo")){
				JSONObject followObject = jsondata.getJSONObject("followInfo");
				followCondition = followObject.getString("price");
				followDays = followObject.getString("days");
			}
			
			String isLockString = "";
			if(jsondata.has("isLock")){
				isLockString = jsondata.getString("isLock");
			}
			
			// Only the exact text "0" unlocks. "1", any other value and a missing isLock (left as
			// the empty string) all give locked.
			boolean isLocked;
			if(isLockString.equals("0")){
				isLocked = false;
			}else{
				isLocked = true;
			}
			
			List<StockModel> holdingStockList = parseStockList(holdingsList);
			
			user.setUserName(userName);
			user.setUserFace(userFace);
			user.setId(id);
			user.setMatchId(matchId);
			user.setTotalEarning(totalEarning);
			user.setEarningPercent(earningPercent);
			user.setRanking(ranking);
			user.setTotalAsset(totalAsset);
			user.setStockMarketValue(stockMarketValue);
			user.setMaiboGold(maiboGold);
			user.setFollowsNumber(followsNumber);
			user.setFans(fans);
			user.setHoldingsQuantity(holdingsQuantity);
			user.setHoldingsPercent(holdingsPercent);
			user.setHoldingsProfitLoss(holdingsProfitLoss);
			user.setInvestmentBalance(investBalance);
			// Refills the same list (adapters hold it), so parsing twice into the same user keeps
			// one copy of its holdings.
			user.getHoldingStockList().clear();
			user.getHoldingStockList().addAll(holdingStockList);
			user.setFollowCondition(followCondition);
			user.setFollowDays(followDays);
			user.setLock(isLocked);
			user.setHoldingsStockNumBer(holdingsStockNumBer);
			user.setProfitRatioRecord(profitRatioRecord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	
	/**
	 * Same fields as getUserInvestMentData, with fallbacks between key spellings. The first key
	 * wins unless its value is the empty string. A passed-in user is overwritten field by field,
	 * and its holdings list is refilled.
	 */
	public static UserModel getUserData(String data,UserModel user){
		if(user==null) user = new UserModel();
		try {
			JSONObject jsondata = new JSONObject(data);
			String userName = "";
			// username is tried before userName. For example, {"username":"","userName":"abc"}
			// yields "abc", while a non-empty username hides userName entirely.
			if(jsondata.has("username")) userName = jsondata.getString("username");
			if(userName.equals("")){
				if(jsondata.has("userName")) userName = jsondata.getString("userName");
			}
			
			String userFace = "";
			if(jsondata.has("userFace")) userFace = jsondata.getString("userFace");
			
			String id = "";
			// mid is preferred over uid under the same rule: uid is consulted only when mid is
			// missing or empty.
			if(jsondata.has("mid")) id = jsondata.getString("mid");
			if(id.equals("")){
				if(jsondata.has("uid")) id = jsondata.getString("uid");
			}
			
			String totalEarning = "";
			if(jsondata.has("totalRevenue")) totalEarning = jsondata.getString("totalRevenue");
			// revenue fills in only when totalRevenue is missing or empty. The earning flag below
			// is computed from whichever value won, with the same NumberFormatException exposure
			// as in getUserInvestMentData.
			if(totalEarning.equals("")){
				if(jsondata.has("revenue")) totalEarning = jsondata.getString("revenue");
			}
			
			if(!totalEarning.equals("") && Float.valueOf(totalEarning)>=0){
				user.setEarning(true);
			}else{
				user.setEarning(false);
			}
			
			String matchId = "";
			if(jsondata.has("gameId")) matchId = jsondata.getString("gameId");
			
			String earningPercent = "";
			if(jsondata.has("yield")) earningPercent = jsondata.getString("yield");
			
			String ranking = "";
			if(jsondata.has("ranking")) ranking = jsondata.getString("ranking");
			
			String totalAsset ="";
			if(jsondata.has("totalAsset")) totalAsset = jsondata.getString("totalAsset");
			
			String stockMarketValue = "";
			if(jsondata.has("stockMarket")) stockMarketValue = jsondata.getString("stockMarket");
			
			String maiboGold = "";
			if(jsondata.has("maiboGold")) maiboGold = jsondata.getString("maiboGold");
			
			String followsNumber = "";
			if(jsondata.has("trace")) followsNumber = jsondata.getString("trace");
			
			String fans = "";
			if(jsondata.has("ironFans")) fans = jsondata.getString("ironFans");
			
			String holdingsQuantity = "";
			if(jsondata.has("holdingNum")) holdingsQuantity = jsondata.getString("holdingNum");
			
			String holdingsStockNumBer = "";
			if(jsondata.has("stockNum")) holdingsStockNumBer = jsondata.getString("stockNum");
			
			String holdingsPercent = "";
			if(jsondata.has("holdingRatio")) holdingsPercent = jsondata.getString("holdingRatio");

			String holdingsProfitLoss = "";
			if(jsondata.has("holdingProfit")) holdingsProfitLoss = jsondata.getString("holdingProfit");
			
			String holdingsList = "";
			if(jsondata.has("holdings")) holdingsList = jsondata.getString("holdings");
			
			String investBalance = "";
			if(jsondata.has("availableCapital")) investBalance = jsondata.getString("availableCapital");

			// oddsRatio and position are read here but not in getUserInvestMentData. In turn, that
			// method reads profitRatioRecord, which this one skips.
			String profitPercent = "";
			if(jsondata.has("oddsRatio")) profitPercent = jsondata.getString("oddsRatio");
			
			String cangWeiPercent = "";
			if(jsondata.has("position")) cangWeiPercent = jsondata.getString("position");

			String followCondition = "0";
			String followDays = null;
			if(jsondata.has("followInfo")){
				JSONObject followObject = jsondata.getJSONObject("followInfo");
				followCondition = followObject.getString("price");
				followDays = followObject.getString("days");
			}
			
			String isLockString = "";
			if(jsondata.has("isLock")){
				isLockString = jsondata.getString("isLock");
			}
			
			boolean isLock;
			if(isLockString.equals("0")){
				isLock = false;
			}else{
				isLock = true;
			}
			
			String isIronFans = "";
			if(jsondata.has("isIronFans")){
				isIronFans = jsondata.getString("isIronFans");
			}
			
			// isGenZong is true unless isIronFans is exactly "0", so a missing key (the empty
			// string) counts as following.
			boolean isGenZong;
			if(!isIronFans.equals("0")){
				isGenZong = true;
			}else{
				isGenZong = false;
			}
			
			List<StockModel> holdingStockList = parseStockList(holdingsList);
			
			user.setUserName(userName);
			user.setUserFace(userFace);
			user.setId(id);
			user.setMatchId(matchId);
			user.setTotalEarning(totalEarning);
			user.setEarningPercent(earningPercent);
			user.setRanking(ranking);
			user.setTotalAsset(totalAsset);

			user.setStockMarketValue(stockMarketValue);
			user.setMaiboGold(maiboGold);
			user.setFollowsNumber(followsNumber);
			user.setFans(fans);
			user.setHoldingsQuantity(holdingsQuantity);
			user.setHoldingsPercent(holdingsPercent);
			user.setHoldingsProfitLoss(holdingsProfitLoss);
			user.setInvestmentBalance(investBalance);
			user.setProfitPercent(profitPercent);
			user.setCangWeiPercent(cangWeiPercent);
			user.getHoldingStockList().clear();
			user.getHoldingStockList().addAll(holdingStockList);
			user.setFollowCondition(followCondition);
			user.setFollowDays(followDays);
			user.setLock(isLock);
			user.setGenZong(isGenZong);
			user.setHoldingsStockNumBer(holdingsStockNumBer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Every order field but stockId and rootId is required. One order missing a key ends the list
	 * at the orders already parsed.
	 */
	public static List<StockOrderModel> getUserOrderList(String data){
		List<StockOrderModel> stockOrderList = new ArrayList<StockOrderModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			// A response without an orderData array throws here and returns the empty list.
			JSONArray orderListArray = jsondata.getJSONArray("orderData");
			for(int i=0;i<orderListArray.length();i++){
				JSONObject stockObject = (JSONObject) orderListArray.opt(i);
				StockOrderModel stockOrderModel = new StockOrderModel();
				stockOrderModel.setOrderId(stockObject.getString("orderId"));
				stockOrderModel.setStockName(stockObject.getString("stockName"));
				stockOrderModel.setStockCode(stockObject.getString("stockCode"));
				stockOrderModel.setOrderNumber(stockObject.getString("orderNum"));
				stockOrderModel.setOrderPrice(stockObject.getString("orderPrice"));
				stockOrderModel.setOrderType(stockObject.getString("orderType"));
				stockOrderModel.setPrice(stockObject.getString("price"));
				// optString yields the empty string for a missing stockId or rootId, so these two
				// can never end the loop.
				stockOrderModel.setStockId(stockObject.optString("stockId"));
				stockOrderModel.setRootId(stockObject.optString("rootId"));
				stockOrderList.add(stockOrderModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockOrderList;
	}
	
	/**
	 * Builds one StockModel from a flat stock object in which every key is optional and defaults
	 * to "". The reads happen before the setters. A JSONException, for instance an isFans value
	 * that getBoolean cannot read, therefore returns a model with none of these fields set.
	 */
	public static StockModel getStock(String data){
		StockModel stockModel = new StockModel();	
		try {
			JSONObject jsondata= new JSONObject(data);
			String stockId = "";
			if(jsondata.has("stockId")) stockId = jsondata.getString("stockId");
			
			String rootId = "";
			if(jsondata.has("rootId")) rootId = jsondata.getString("rootId");
			
			String stockName = "";
			if(jsondata.has("stockName")) stockName = jsondata.getString("stockName");
			
			String stockCode = "";
			if(jsondata.has("stockCode")) stockCode = jsondata.getString("stockCode");
			
			String price = "";
			if(jsondata.has("price")) price = jsondata.getString("price");
			
			boolean isFollow = false;
			if(jsondata.has("isFans")) isFollow = jsondata.getBoolean("isFans");
			
			String changePrice = "";
			if(jsondata.has("pxchg")) changePrice = jsondata.getString("pxchg");
			
			String changePercent = "";
			if(jsondata.has("pxchgRatio")) changePercent = jsondata.getString("pxchgRatio");
			
			String profitOrLossMoney = "";
			if(jsondata.has("profit")) profitOrLossMoney = jsondata.getString("profit");
			
			String stockAveragePrice = "";
			if(jsondata.has("costing")) stockAveragePrice = jsondata.getString("costing");
			
			String holdPercent = "";
			if(jsondata.has("holdRatio")) holdPercent = jsondata.getString("holdRatio");
			
			// Rise is decided by the first character of pxchgRatio: "-1.25" gives false and "0.80"
			// gives true. An empty or missing value leaves setRise uncalled.
			if(changePercent.length()>=1){
				if(changePercent.substring(0, 1).equals("-")){
					stockModel.setRise(false);
				}else{
					stockModel.setRise(true);
				}
			}
			
			String profitOrLossPercent = "";
			if(jsondata.has("profitRate")) profitOrLossPercent = jsondata.getString("profitRate");

			String boughtPrice = "";
			if(jsondata.has("buyPrice")) boughtPrice = jsondata.getString("buyPrice");

			String soldPrice = "";
			if(jsondata.has("sellPrice")) soldPrice = jsondata.getString("sellPrice");

			String userName = "";
			if(jsondata.has("userName")) userName = jsondata.getString("userName");
			
			String time = "";
			if(jsondata.has("ctime")) time = jsondata.getString("ctime");
			
			// isSell is stored as the can-sell number and number as the holdings number.
			String canSellNumber =  "";
			if(jsondata.has("isSell")) canSellNumber =  jsondata.getString("isSell");
			
			String holdingsNumber = "";
			if(jsondata.has("number")) holdingsNumber = jsondata.getString("number");
			
			stockModel.setStockId(stockId);
			stockModel.setRootId(rootId);
			stockModel.setStockName(stockName);
			stockModel.setStockCode(stockCode);
			stockModel.setPrice(price);
			stockModel.setChangePrice(changePrice);
			stockModel.setChangePercent(changePercent);
			stockModel.setFollow(isFollow);
			stockModel.setProfitOrLossMoney(profitOrLossMoney);
			stockModel.setProfitOrLossPercent(profitOrLossPercent);
			stockModel.setBoughtPrice(boughtPrice);
			stockModel.setHoldingsNumber(holdingsNumber);
			stockModel.setSoldPrice(soldPrice);
			stockModel.setCanSellNumber(canSellNumber);
			stockModel.setStockTime(time);
			stockModel.setUserName(userName);
			stockModel.setStockAveragePrice(stockAveragePrice);
			stockModel.setHoldPercent(holdPercent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stockModel;
	}
	
	
	/**
	 * Parses stockListString as a JSON array and maps each element through getStock after
	 * serialising it back to text. An empty or non-array string throws inside the try and yields
	 * an empty list, which is how a missing holdings key becomes no holdings. getStock swallows
	 * its own errors, so each object element adds a model even if that model is blank. An element
	 * that is not an object fails the cast with ClassCastException, which is not caught here.
	 */
	public static List<StockModel> parseStockList(String stockListString){
		List<StockModel> stockList = new ArrayList<StockModel>();
		try {
			JSONArray stockListArray = new JSONArray(stockListString);
			for(int i=0;i<stockListArray.length();i++){
				JSONObject stockObject = (JSONObject) stockListArray.opt(i);
				StockModel stockModel = getStock(stockObject.toString());
				stockList.add(stockModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockList;
	}
	
	/**
	 * Expects the array text under data; a missing data key gives an empty list.
	 */
	public static List<StockModel> getSearchStockList(String data){
		List<StockModel> stockList	= new ArrayList<StockModel>();
		try {
			JSONObject jsondata  = new  JSONObject(data);
			String stockListString  = jsondata.getString("data");
			stockList = parseStockList(stockListString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockList;
	}
	
	/**
	 * Unlike getSearchStockList, the whole response is the array itself. The list created first is
	 * simply replaced by parseStockList's result.
	 */
	public static List<StockModel> getSearchRecommendStockList(String data){
		List<StockModel> stockList	= new ArrayList<StockModel>();
		stockList = parseStockList(data);
		return stockList;
	}
	
	/**
	 * Same as getSearchStockList, except that the array sits under stocklist.
	 */
	public static List<StockModel> getStockList(String data){
		List<StockModel> stockList	= new ArrayList<StockModel>();
		try {
			JSONObject jsondata  = new  JSONObject(data);
			String stockListString  = jsondata.getString("stocklist");
			stockList = parseStockList(stockListString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockList;
	}
	
	/**
	 * Builds one UserModel per element of the data array, each with its own holdings parsed from
	 * holdingList rather than the holdings key used by the single-user parsers.
	 * setHoldingStockList hands over the new list instead of refilling an existing one. A
	 * JSONException while reading one user ends the loop, and the users parsed before it are kept.
	 */
	public static List<UserModel> getHoldingsUserList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray userListArray = dataObject.getJSONArray("data");
			for(int i=0;i<userListArray.length();i++){
				JSONObject userObject = (JSONObject) userListArray.opt(i);
				String userName = "";
				if(userObject.has("userName")) userName = userObject.getString("userName");
				
				String userFace = "";
				if(userObject.has("userFace")) userFace = userObject.getString("userFace");

				String id = "";
				if(userObject.has("uid")) id = userObject.getString("uid");

				String totalAsset = "";
				if(userObject.has("totalAsset")) totalAsset = userObject.getString("totalAsset");

				String totalEarning = "";
				if(userObject.has("totalRevenue")) totalEarning = userObject.getString("totalRevenue");

				String earningPercent = "";
				if(userObject.has("yield")) earningPercent = userObject.getString("yield");

				String holdingListString = "";
				if(userObject.has("holdingList")) holdingListString = userObject.getString("holdingList");
				
				List<StockModel> holdingStockList = parseStockList(holdingListString);
				
				UserModel userModel = new UserModel();
				userModel.setUserName(userName);
				userModel.setUserFace(userFace);
				userModel.setId(id);
				userModel.setTotalAsset(totalAsset);
				userModel.setTotalEarning(totalEarning);
				userModel.setEarningPercent(earningPercent);
				userModel.setHoldingStockList(holdingStockList);
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * Expects a bare array. Each entry goes through getUserData with a null user, so each ranking
	 * row gets its own UserModel, and getUserData's key fallbacks (username/userName, mid/uid,
	 * totalRevenue/revenue) apply. Entries that getUserData fails on are still added with whatever
	 * it managed to set.
	 */
	public static List<UserModel> getRankingUserList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONArray userListArray = new JSONArray(data);
			for(int i=0;i<userListArray.length();i++){
				JSONObject stockObject = (JSONObject) userListArray.opt(i);
				UserModel userModel =  getUserData(stockObject.toString(),null);
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * Each element of the data array describes who traded (uid, userName, userFace, type, isSell)
	 * plus an info object for the deal, which becomes the user's StockModel.
	 */
	public static List<UserModel> getBusinessDynamicStockList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			String userListString = dataObject.getString("data");
			
			JSONArray userListArray = new JSONArray(userListString);
			for(int i=0;i<userListArray.length();i++){
				JSONObject userObject = (JSONObject) userListArray.opt(i);
				UserModel userModel = new UserModel();

				String userId = "";
				if(userObject.has("uid")) userId = userObject.getString("uid");
				
				String userName = "";
				if(userObject.has("userName")) userName = userObject.getString("userName");
				
				String userFace = "";
				if(userObject.has("userFace")) userFace = userObject.getString("userFace");
				
				String dealType = "";
				if(userObject.has("type")) dealType = userObject.getString("type");
				
				String holdingsNumber = "";
				// isSell is stored as the user's holdings quantity.
				if(userObject.has("isSell")) holdingsNumber = userObject.getString("isSell");
				
				userModel.setId(userId);
				userModel.setUserName(userName);
				userModel.setUserFace(userFace);
				userModel.setDealType(dealType);
				userModel.setHoldingsQuantity(holdingsNumber);
				
				// info is required. Without it, the JSONException ends the loop and this element
				// is lost, even though its user fields were already set, because the add happens
				// last.
				JSONObject stockObject = userObject.getJSONObject("info");
				String stockId = "";
				if(stockObject.has("stockId")) stockId = stockObject.getString("stockId");
				
				String rootId = "";
				if(stockObject.has("rootId")) rootId = stockObject.getString("rootId");
				
				String stockName = "";
				if(stockObject.has("stockName")) stockName = stockObject.getString("stockName");
				
				String stockCode = "";
				if(stockObject.has("stockCode")) stockCode = stockObject.getString("stockCode");
				
				String price = "";
				if(stockObject.has("price")) price = stockObject.getString("price");
				
				String soldPrice = "";
				if(stockObject.has("sellPrice")) soldPrice = stockObject.getString("sellPrice");
				
				String boughtPrice = "";
				if(stockObject.has("buyPrice")) boughtPrice = stockObject.getString("buyPrice");
				
				String userDealMoney = "";
				if(stockObject.has("dealCapital")) userDealMoney = stockObject.getString("dealCapital");
				
				String userDealNumber = "";
				if(stockObject.has("number")) userDealNumber = stockObject.getString("number");
				
				String profitOrLossMoney = "";
				if(stockObject.has("profit")) profitOrLossMoney = stockObject.getString("profit");
				
				String profitOrLossPercent = "";
				if(stockObject.has("profitRate")) profitOrLossPercent = stockObject.getString("profitRate");
				
				String dealTime = "";
				if(stockObject.has("dealTime")) dealTime = stockObject.getString("dealTime");
				
				StockModel stockModel = new StockModel();
				// Here rise follows the sign of profit, not a price change: "-30.00" gives false,
				// "0" or "15" give true, and an empty profit leaves setRise uncalled.
				if(profitOrLossMoney.length()>=1){
					if(profitOrLossMoney.substring(0, 1).equals("-")){
						stockModel.setRise(false);
					}else{
						stockModel.setRise(true);
					}
				}
				stockModel.setStockId(stockId);
				stockModel.setRootId(rootId);
				stockModel.setStockName(stockName);
				stockModel.setStockCode(stockCode);
				stockModel.setPrice(price);
				stockModel.setSoldPrice(soldPrice);
				stockModel.setBoughtPrice(boughtPrice);
				stockModel.setUserDealMoney(userDealMoney);
				// The trader's name is copied onto the stock as well as the user.
				stockModel.setUserName(userName);
				stockModel.setUserDealNumber(userDealNumber);
				stockModel.setProfitOrLossMoney(profitOrLossMoney);
				stockModel.setProfitOrLossPercent(profitOrLossPercent);
				stockModel.setDealTime(dealTime);
				
				userModel.setStockModel(stockModel);
				
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * Both sellNum and userCapital.available_capital are required, and the setters come after both
	 * reads. If either one is missing, nothing is set and an empty UserModel is returned. The
	 * inner key is snake_case, unlike the camelCase keys elsewhere.
	 */
	public static UserModel getUserSingleData(String data){
		UserModel userModel = new UserModel();
		try {
			JSONObject jsonData = new JSONObject(data);
			String holdingsNumber = jsonData.getString("sellNum");
			String investmentBalance = jsonData.getJSONObject("userCapital").getString("available_capital");
			userModel.setHoldingsQuantity(holdingsNumber);
			userModel.setInvestmentBalance(investmentBalance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userModel;	
	}
	
	/**
	 * Reads a stock-detail response spread over three levels: costing, isFans and the time-sharing
	 * chart data at the top, identity and limit prices under stockInfo, and quotes under
	 * stockInfo.priceInfo. stockInfo and priceInfo are required. If either is missing, the parse
	 * throws before any setter runs and returns an empty model.
	 */
	public static StockModel getDetialStock(String data){
		StockModel stockModel = new StockModel();
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONObject jsonStockInfo = jsonData.getJSONObject("stockInfo");
			String stockAveragePrice = "";
			if(jsonData.has("costing")) stockAveragePrice = jsonData.getString("costing");
			
			boolean isFollow = false;
			if(jsonData.has("isFans")) isFollow = jsonData.getBoolean("isFans");
			
			String linePhotoData = "";
			// linePhotoData is the text under timeSharingplan.data and stays "" when either level
			// is missing.
			if(jsonData.has("timeSharingplan")){
				 JSONObject linePhotoDataObject = jsonData.getJSONObject("timeSharingplan");
				 if(linePhotoDataObject.has("data")) linePhotoData = linePhotoDataObject.getString("data");
			}
			
			String stockId = "";
			// The capitalised keys StockId, StockName and StockCode win when non-empty, and the
			// lower-case ones fill in otherwise. rootId has only the lower-case form.
			if(jsonStockInfo.has("StockId")) stockId = jsonStockInfo.getString("StockId");
			if(stockId.equals("")){
				if(jsonStockInfo.has("stockId")) stockId = jsonStockInfo.getString("stockId");
			}
			
			String rootId = "";
			if(jsonStockInfo.has("rootId")) rootId = jsonStockInfo.getString("rootId");
			
			String stockName = "";
			if(jsonStockInfo.has("StockName")) stockName = jsonStockInfo.getString("StockName");
			if(stockName.equals("")){
				if(jsonStockInfo.has("stockName")) stockName = jsonStockInfo.getString("stockName");
			}
			
			String stockCode = "";
			if(jsonStockInfo.has("StockCode")) stockCode = jsonStockInfo.getString("StockCode");
			if(stockCode.equals("")){
				if(jsonStockInfo.has("stockCode")) stockCode = jsonStockInfo.getString("stockCode");
			}
			
			String riseStopPrice = "";
			if(jsonStockInfo.has("riseStop")) riseStopPrice = jsonStockInfo.getString("riseStop");

			String dropStopPrice = "";
			if(jsonStockInfo.has("dropStop")) dropStopPrice = jsonStockInfo.getString("dropStop");
			
			String isHalt = "";
			if(jsonStockInfo.has("isHalt")) isHalt = jsonStockInfo.getString("isHalt");
			
			JSONObject jsonPriceInfo = jsonStockInfo.getJSONObject("priceInfo");
			String changePrice = "";
			if(jsonPriceInfo.has("pxchg")) changePrice = jsonPriceInfo.getString("pxchg");
			
			String changePercent = "";
			// This reads lower-case pxchgratio, whereas getStock reads pxchgRatio.
			if(jsonPriceInfo.has("pxchgratio")) changePercent = jsonPriceInfo.getString("pxchgratio");
			
			String todayOpenPrice = "";
			if(jsonPriceInfo.has("openpx")) todayOpenPrice = jsonPriceInfo.getString("openpx");
			
			String yesterdayClosePrice = "";
			if(jsonPriceInfo.has("preclosepx")) yesterdayClosePrice = jsonPriceInfo.getString("preclosepx");
			
			String highestPrice = "";
			if(jsonPriceInfo.has("highpx")) highestPrice = jsonPriceInfo.getString("highpx");
			
			String lowestPrice = "";
			if(jsonPriceInfo.has("lowpx")) lowestPrice = jsonPriceInfo.getString("lowpx");
			
			String price = "";
			if(jsonPriceInfo.has("lastpx")) price = jsonPriceInfo.getString("lastpx");
			
			String zhenFu = "";
			if(jsonPriceInfo.has("pxamplitude")) zhenFu = jsonPriceInfo.getString("pxamplitude");
			
			String changeHands = "";
			if(jsonPriceInfo.has("turnover")) changeHands = jsonPriceInfo.getString("turnover");
			
			String totalDealNumber = "";
			if(jsonPriceInfo.has("volume")) totalDealNumber = jsonPriceInfo.getString("volume");
			
			String totalDealMoney = "";
			if(jsonPriceInfo.has("value")) totalDealMoney = jsonPriceInfo.getString("value");
			
			String stockTime = "";
			if(jsonPriceInfo.has("ctime")) stockTime = jsonPriceInfo.getString("ctime");
			
			stockModel.setStockId(stockId);
			stockModel.setRootId(rootId);
			stockModel.setStockName(stockName);
			stockModel.setStockCode(stockCode);
			stockModel.setPrice(price);
			stockModel.setChangePrice(changePrice);
			stockModel.setChangePercent(changePercent);
			stockModel.setRiseStopPrice(riseStopPrice);
			stockModel.setDropStopPrice(dropStopPrice);
			stockModel.setFollow(isFollow);
			stockModel.setTodayOpenPrice(todayOpenPrice);
			stockModel.setYesterdayClosePrice(yesterdayClosePrice);
			stockModel.setHighestPrice(highestPrice);
			stockModel.setLowestPrice(lowestPrice);
			stockModel.setZhenFu(zhenFu);
			stockModel.setChangeHands(changeHands);
			stockModel.setTotalDealMoney(totalDealMoney);
			stockModel.setTotalDealNumber(totalDealNumber);
			stockModel.setStockTime(stockTime);
			stockModel.setLinePhotoData(linePhotoData);
			stockModel.setStockAveragePrice(stockAveragePrice);
			
			// Only "1" marks the stock halted; "0", any other text or a missing isHalt clear the
			// flag.
			if(isHalt.equals("1")){
				stockModel.setHalt(true);
			}else{
				stockModel.setHalt(false);
			}
			
			// Rise again follows a leading minus on the change percent. It is applied after the
			// other setters and left uncalled when the percent is empty.
			if(changePercent.length()>=1){
				if(changePercent.substring(0, 1).equals("-")){
					stockModel.setRise(false);
				}else{
					stockModel.setRise(true);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stockModel;
		
	}
	
	/**
	 * Parses a bare array of followed users. uid, userName, userFace and residue are required, and
	 * a missing one ends the loop, keeping the users before it.
	 */
	public static List<UserModel> getFollowList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONArray dataArray = new JSONArray(data);
			for(int i=0;i<dataArray.length();i++){
				JSONObject userObject = (JSONObject) dataArray.opt(i);
				UserModel userModel = new UserModel();
				userModel.setId(userObject.getString("uid"));
				userModel.setUserName(userObject.getString("userName"));
				userModel.setUserFace(userObject.getString("userFace"));
				userModel.setRestOfFollowTime(userObject.getString("residue"));
				
				// followInfo is optional, with the same defaults as the single-user parsers:
				// condition "0" and days null.
				String followCondition = "0";
				String followDays = null;
				
				if(userObject.has("followInfo")){
					JSONObject followObject = userObject.getJSONObject("followInfo");
					followCondition = followObject.getString("price");
					followDays = followObject.getString("days");
				}
				
				userModel.setFollowCondition(followCondition);
				userModel.setFollowDays(followDays);
				
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList; 
	}
	 
	/**
	 * The data value is reparsed as array text. Each record needs uid, userName, userFace, price,
	 * detail and ctime; price is stored as the gold quantity, and detail and ctime as the deal's
	 * detail and time.
	 */
	public static List<UserModel> getMaiboGoldDearRecord(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			String userListString = dataObject.getString("data");
			
			JSONArray userListArray = new JSONArray(userListString);
			for(int i=0;i<userListArray.length();i++){
				JSONObject userObject = (JSONObject) userListArray.opt(i);
				UserModel userModel = new UserModel();
				userModel.setId(userObject.getString("uid"));
				userModel.setUserName(userObject.getString("userName"));
				userModel.setUserFace(userObject.getString("userFace"));
				userModel.setGoldQuantity(userObject.getString("price"));
				userModel.setGoldDealDetial(userObject.getString("detail"));
				userModel.setGoldDealTime(userObject.getString("ctime"));
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList; 
	}
	
	/**
	 * A bare array of title/url pairs, with both keys required for each item.
	 */
	public static List<NewsModel> getNewsList(String data){
		List<NewsModel> newsList = new ArrayList<NewsModel>();
		try {
			JSONArray newsListArray = new JSONArray(data);
			for(int i=0;i<newsListArray.length();i++){
				JSONObject newsObject = (JSONObject) newsListArray.opt(i);
				NewsModel newsModel = new NewsModel();
				newsModel.setTitle(newsObject.getString("title"));
				newsModel.setUrl(newsObject.getString("url"));
				newsList.add(newsModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsList; 
	}
	
	/**
	 * The array text sits under StockList.data. No per-item key is required: a missing Id becomes
	 * "-1", and a missing StockName or StockCode becomes "", so a missing key never stops the
	 * loop.
	 */
	public static List<StockModel> getRecommendFollowStockList(String data){
		List<StockModel> stockList = new ArrayList<StockModel>();
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONObject stockListObject = jsonData.getJSONObject("StockList");
			JSONArray stockListArray = new JSONArray(stockListObject.getString("data"));
			for(int i=0;i<stockListArray.length();i++){
				JSONObject stockObject = (JSONObject) stockListArray.opt(i);
				StockModel stockModel = new StockModel();
				stockModel.setStockId(stockObject.has("Id") ? stockObject.getString("Id") : "-1");
				stockModel.setStockName(stockObject.has("StockName") ? stockObject.getString("StockName") : "");
				stockModel.setStockCode(stockObject.has("StockCode") ? stockObject.getString("StockCode") : "");
				stockList.add(stockModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stockList; 
	}
	
	/**
	 * The same shape under UserList.data, with uid, uname and face each defaulting to "".
	 */
	public static List<UserModel> getRecommendFollowUserList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONObject userListObject = jsonData.getJSONObject("UserList");
			JSONArray userListArray = new JSONArray(userListObject.getString("data"));
			for(int i=0;i<userListArray.length();i++){
				JSONObject userObject = (JSONObject) userListArray.opt(i);
				UserModel userModel = new UserModel();
				userModel.setId(userObject.has("uid") ? userObject.getString("uid") : "");
				userModel.setUserName(userObject.has("uname") ? userObject.getString("uname") : "");
				userModel.setUserFace(userObject.has("face") ? userObject.getString("face") : "");
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList; 
	}
	
	/**
	 * Sorts a bare array of matches into three lists. It always returns a map holding all three
	 * keys, filled with the matches parsed before any JSONException.
	 */
	public static Map<String, List<MatchModel>> getMatchMap(String data){
		Map<String, List<MatchModel>> matchMap = new HashMap<String, List<MatchModel>>();
		List<MatchModel> myMatchList = new ArrayList<MatchModel>();
		List<MatchModel> attendMatchList = new ArrayList<MatchModel>();
		List<MatchModel> signUpMatchList = new ArrayList<MatchModel>();

		try {
			JSONArray matchListArray = new JSONArray(data);
			for(int i=0;i<matchListArray.length();i++){
				JSONObject dataObject = (JSONObject) matchListArray.opt(i);
				MatchModel matchModel = new MatchModel();
				
				String matchId = dataObject.getString("gameId");
				String title = dataObject.getString("title");
				String signupId = dataObject.getString("signupId");
				String beginTime = dataObject.getString("startTime");
				String finishTime = dataObject.getString("endTime");
				String matchState = dataObject.getString("gameStatus");
				String description = dataObject.getString("description");
				// The locals are crossed: signupStatus holds the joinStatus key and joinStatus
				// holds the signupStatus key. Both the setters and the sort below use the locals.
				String signupStatus = dataObject.getString("joinStatus");
				String joinStatus = dataObject.getString("signupStatus");
				
				
				matchModel.setMatchId(matchId);
				matchModel.setTitle(title);
				matchModel.setBeginTime(beginTime);
				matchModel.setFinishTime(finishTime);
				matchModel.setDescription(description);
				matchModel.setMatchState(matchState);
				matchModel.setSignupId(signupId);
				matchModel.setSignupStatus(signupStatus);
				matchModel.setJoinStatus(joinStatus);
				
				// By JSON key: joinStatus "1" with signupStatus "1" goes to myMatchList, and
				// joinStatus "1" with anything else goes to attendMatchList. Any joinStatus other
				// than "1" goes to signUpMatchList, whatever signupStatus holds.
				if(signupStatus.equals("1")){
					if(joinStatus.equals("1")){
						myMatchList.add(matchModel);
					}else{
						attendMatchList.add(matchModel);
					}
				}else{
					signUpMatchList.add(matchModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// These puts sit after the try, so a parse failure still yields all three keys, possibly
		// with empty lists.
		matchMap.put("myMatchList", myMatchList);
		matchMap.put("attendMatchList", attendMatchList);
		matchMap.put("signUpMatchList", signUpMatchList);
		
		return matchMap; 
	}
	
	/**
	 * Reads only title and the snake_case game_id, whereas the other match parsers use camelCase
	 * gameId.
	 */
	public static List<MatchModel> getAllMatchList(String data){
		List<MatchModel> matchList = new ArrayList<MatchModel>();

		try {
			JSONArray matchListArray = new JSONArray(data);
			for(int i=0;i<matchListArray.length();i++){
				JSONObject dataObject = (JSONObject) matchListArray.opt(i);
				MatchModel matchModel = new MatchModel();
				
				String title = dataObject.getString("title");
				String matchId = dataObject.getString("game_id");
				
				matchModel.setTitle(title);
				matchModel.setMatchId(matchId);
				matchList.add(matchModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return matchList; 
	}
	
	/**
	 * The same fields and the same key crossing as getMatchMap, returned as one unsorted list. A
	 * missing joinStatus defaults to "1", while every other key is required.
	 */
	public static List<MatchModel> getBeginMatchPointList(String data){
		List<MatchModel> matchList = new ArrayList<MatchModel>();

		try {
			JSONArray matchListArray = new JSONArray(data);
			for(int i=0;i<matchListArray.length();i++){
				JSONObject dataObject = (JSONObject) matchListArray.opt(i);
				MatchModel matchModel = new MatchModel();
				
				String matchId = dataObject.getString("gameId");
				String title = dataObject.getString("title");
				String signupId = dataObject.getString("signupId");
				String beginTime = dataObject.getString("startTime");
				String finishTime = dataObject.getString("endTime");
				String matchState = dataObject.getString("gameStatus");
				String description = dataObject.getString("description");
				String signupStatus = dataObject.has("joinStatus") ? dataObject.getString("joinStatus") : "1";
				String joinStatus = dataObject.getString("signupStatus");
				
				matchModel.setMatchId(matchId);
				matchModel.setTitle(title);
				matchModel.setBeginTime(beginTime);
				matchModel.setFinishTime(finishTime);
				matchModel.setDescription(description);
				matchModel.setMatchState(matchState);
				matchModel.setSignupId(signupId);
				matchModel.setSignupStatus(signupStatus);
				matchModel.setJoinStatus(joinStatus);
				matchList.add(matchModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return matchList; 
	}
	
	/**
	 * Maps each gameList entry's game_id to its num. A repeated game_id keeps the last count, and
	 * a failure keeps the pairs read before it.
	 */
	public static Map<String, String> getAllMatchPeople(String data){
		Map<String, String> matchPerpleNumMap = new HashMap<String, String>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray matchPerpleNumlistArray = jsondata.getJSONArray("gameList");
			for(int i=0;i<matchPerpleNumlistArray.length();i++){
				JSONObject matchPerpleNumlistObject = (JSONObject) matchPerpleNumlistArray.opt(i);
				String matchId = matchPerpleNumlistObject.getString("game_id");
				String number = matchPerpleNumlistObject.getString("num");
				matchPerpleNumMap.put(matchId, number);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return matchPerpleNumMap;
		
	}
	
	/**
	 * Parses one finished deal with every key optional. The fields match the info block of
	 * getBusinessDynamicStockList, and the setters run only after all reads succeed.
	 */
	public static StockModel getFinishSingleDealStockData(String data){
		StockModel stockModel = new StockModel();
		try {
			JSONObject stockObject = new JSONObject(data);
			String stockId  = "";
			if(stockObject.has("stockId")) stockId = stockObject.getString("stockId");
			String rootId  = "";
			if(stockObject.has("rootId")) rootId = stockObject.getString("rootId");
			String stockName = "";
			if(stockObject.has("stockName")) stockName = stockObject.getString("stockName");
			String stockCode = "";
			if(stockObject.has("stockCode")) stockCode = stockObject.getString("stockCode");
			String soldPrice = "";
			if(stockObject.has("sellPrice")) soldPrice = stockObject.getString("sellPrice");
			String boughtPrice = "";
			if(stockObject.has("buyPrice")) boughtPrice = stockObject.getString("buyPrice");
			String userDealMoney = "";
			if(stockObject.has("dealCapital")) userDealMoney = stockObject.getString("dealCapital");
			String userDealNumber = "";
			if(stockObject.has("number")) userDealNumber = stockObject.getString("number");
			String profitOrLossMoney = "";
			if(stockObject.has("profit")) profitOrLossMoney = stockObject.getString("profit");
			String profitOrLossPercent = "";
			if(stockObject.has("profitRate")) profitOrLossPercent = stockObject.getString("profitRate");
			String dealTime = "";
			if(stockObject.has("dealTime")) dealTime = stockObject.getString("dealTime");
			
			// As in getBusinessDynamicStockList, rise comes from the sign of profit: "-8.40" gives
			// false, "8.40" gives true, and "" leaves setRise uncalled.
			if(profitOrLossMoney.length()>=1){
				if(profitOrLossMoney.substring(0, 1).equals("-")){
					stockModel.setRise(false);
				}else{
					stockModel.setRise(true);
				}
			}
			
			stockModel.setStockId(stockId);
			stockModel.setRootId(rootId);
			stockModel.setStockName(stockName);
			stockModel.setStockCode(stockCode);
			stockModel.setSoldPrice(soldPrice);
			stockModel.setBoughtPrice(boughtPrice);
			stockModel.setUserDealMoney(userDealMoney);
			stockModel.setUserDealNumber(userDealNumber);
			stockModel.setProfitOrLossMoney(profitOrLossMoney);
			stockModel.setProfitOrLossPercent(profitOrLossPercent);
			stockModel.setDealTime(dealTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stockModel;
	}
	
	
	/**
	 * Fills a WeiboModel field by field, so a missing key (say dig) stops the parse with the
	 * earlier fields kept and no forwarded post attached. A non-empty transpond_data value is
	 * parsed as an object and passed back into this method, so each level of forwarding nests one
	 * more WeiboModel. Errors inside the nested call stay there, and the partly filled nested
	 * model is still attached.
	 */
	public static WeiboModel getWeiboData(String data){
		WeiboModel weiboModel = new WeiboModel();
		try {
			JSONObject weiboObject = new JSONObject(data);
			weiboModel.setWeiboId(weiboObject.getString("weibo_id"));
			weiboModel.setUserId(weiboObject.getString("uid"));
			weiboModel.setUserName(weiboObject.getString("uname"));
			weiboModel.setUserFace(weiboObject.getString("face"));
			weiboModel.setTime(weiboObject.getString("timestamp"));
			weiboModel.setContent(weiboObject.getString("content"));
			weiboModel.setTranspondNumber(weiboObject.getString("transpond"));
			weiboModel.setCommentNumber(weiboObject.getString("comment"));
			weiboModel.setPraiseNumber(weiboObject.getString("dig"));
			if(weiboObject.has("transpond_data") && !weiboObject.getString("transpond_data").equals("")){
				JSONObject transpondObject = new JSONObject(weiboObject.getString("transpond_data"));
				WeiboModel transpondWeibo = getWeiboData(transpondObject.toString());
				weiboModel.setWeiboModel(transpondWeibo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return weiboModel;
		
	}
	
	/**
	 * A bare array of posts, each parsed by getWeiboData, so forwarded posts are nested the same
	 * way.
	 */
	public static List<WeiboModel> getUserWeiboList(String data){
		List<WeiboModel> weiboList = new ArrayList<WeiboModel>();
		try {
			JSONArray userWeiboArray = new JSONArray(data);
			for(int i=0;i<userWeiboArray.length();i++){
				JSONObject weiboObject = (JSONObject) userWeiboArray.opt(i);
				WeiboModel weiboModel = getWeiboData(weiboObject.toString());
				weiboList.add(weiboModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weiboList;
	}
	
	/**
	 * A bare array of comments; comment_id, uid, uname, timestamp, face and content are all
	 * required for each item.
	 */
	public static List<CommentModel> getWeiboCommentList(String data){
		List<CommentModel> commentList = new ArrayList<CommentModel>();
		try {
			JSONArray commentArray = new JSONArray(data);
			for(int i=0;i<commentArray.length();i++){
				JSONObject commentObject = (JSONObject) commentArray.opt(i);
				CommentModel commentModel = new CommentModel();
				commentModel.setCommentId(commentObject.getString("comment_id"));
				commentModel.setUserId(commentObject.getString("uid"));
				commentModel.setUserName(commentObject.getString("uname"));
				commentModel.setTime(commentObject.getString("timestamp"));
				commentModel.setUserFace(commentObject.getString("face"));
				commentModel.setContent(commentObject.getString("content"));
				commentList.add(commentModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentList;
	}
	
	/**
	 * atme and weibo_comment hold the mention and comment counts. If atme is missing neither is
	 * set, while a missing weibo_comment leaves the mention count already set.
	 */
	public static NotificationModel getNotificationMessage(String data){
		NotificationModel notificationModel = new NotificationModel();
		try {
			JSONObject objectData = new JSONObject(data);
			notificationModel.setMentionMeNum(objectData.getString("atme"));
			notificationModel.setWeiboCommentNum(objectData.getString("weibo_comment"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notificationModel;
	}
	
	/**
	 * Each item describes a comment together with the post it was made on (status) and the
	 * commenter (user).
	 */
	public static List<CommentMeModel> getCommentMeList(String data){
		List<CommentMeModel> commentMeList = new ArrayList<CommentMeModel>();
		try {
			JSONArray commentMeArray = new JSONArray(data );
			for(int i=0;i<commentMeArray.length();i++){
				JSONObject dataObject = (JSONObject) commentMeArray.opt(i);
				CommentMeModel commentMeModel = new CommentMeModel();
				commentMeModel.setCommentId(dataObject.getString("comment_id"));
				commentMeModel.setContent(dataObject.getString("content"));
				commentMeModel.setTime(dataObject.getString("timestamp"));
				commentMeModel.setUserName(dataObject.getString("uname"));
				
				JSONObject weiboObject = dataObject.getJSONObject("status");
				WeiboModel weiboModel = new WeiboModel();
				weiboModel.setContent(weiboObject.getString("content"));
				weiboModel.setUserFace(weiboObject.getString("face"));
				weiboModel.setUserName(weiboObject.getString("uname"));
				
				// transpond_data must be a non-empty nested object here. Only its uname and
				// content are copied, unlike getWeiboData's full recursive parse.
				if(weiboObject.has("transpond_data") && !weiboObject.getString("transpond_data").equals("")){
					JSONObject originWeiboObject = weiboObject.getJSONObject("transpond_data");
					WeiboModel tWeiboModel = new WeiboModel();
					String originWeiboUserName = originWeiboObject.getString("uname");
					String originWeiboContent = originWeiboObject.getString("content");
					tWeiboModel.setUserName(originWeiboUserName);
					tWeiboModel.setContent(originWeiboContent);
					weiboModel.setWeiboModel(tWeiboModel);
				}
				
				// The face comes from the user object and is read last. A failure anywhere in the
				// item drops the whole item, because the add happens only after this point.
				commentMeModel.setUserFace(dataObject.getJSONObject("user").getString("face"));
				commentMeModel.setWeiboModel(weiboModel);
				
				commentMeList.add(commentMeModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentMeList;
	}
	
	/**
	 * Splits groups into joined (key "1") and not joined (key "2"). Both keys are always in the
	 * returned map.
	 */
	public static Map<String, List<GroupModel>> getAllGroups(String data){
		Map<String, List<GroupModel>> groupMap = new HashMap<String, List<GroupModel>>();
		List<GroupModel> hasJoinGroupList = new ArrayList<GroupModel>();
		List<GroupModel> notJoinGroupList = new ArrayList<GroupModel>();

		// The two sections use separate try blocks, so broken joined data leaves the not-joined
		// list unaffected; the response text is parsed once per section.
		try {
			JSONObject dataOject = new JSONObject(data);
			// A value whose text is "null" means the section has no groups. A missing key throws
			// and empties only this section.
			if(!dataOject.getString("hasJoinData").equals("null")){
				JSONArray groupArray = new JSONArray(dataOject.getString("hasJoinData"));
				for(int i=0;i<groupArray.length();i++){
					JSONObject dataObject = (JSONObject) groupArray.opt(i);
					GroupModel groupModel = new GroupModel();
					groupModel.setId(dataObject.getString("id"));
					groupModel.setHxId(dataObject.getString("group_id"));
					groupModel.setName(dataObject.getString("group_name"));
					groupModel.setIcon(dataObject.getString("group_icon"));
					// group_owner is stored through setMaxUsersNum, here and in getGroupData.
					groupModel.setMaxUsersNum(dataObject.getString("group_owner"));
					groupModel.setDescription(dataObject.getString("group_desc"));
					groupModel.setMemberNum(dataObject.getString("userCount"));
					// Only joined groups read signIn, and a missing signIn ends this section's
					// loop at that group.
					groupModel.setSignUp(dataObject.getString("signIn").equals("1") ? true :false);
					groupModel.setJoin(true);
					hasJoinGroupList.add(groupModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONObject dataOject = new JSONObject(data);
			if(!dataOject.getString("notJoinData").equals("null")){
				JSONArray groupArray2 = new JSONArray(dataOject.getString("notJoinData"));
				for(int i=0;i<groupArray2.length();i++){
					JSONObject dataObject = (JSONObject) groupArray2.opt(i);
					GroupModel groupModel = new GroupModel();
					groupModel.setId(dataObject.getString("id"));
					groupModel.setHxId(dataObject.getString("group_id"));
					groupModel.setName(dataObject.getString("group_name"));
					groupModel.setIcon(dataObject.getString("group_icon"));
					groupModel.setMaxUsersNum(dataObject.getString("group_owner"));
					groupModel.setDescription(dataObject.getString("group_desc"));
					groupModel.setMemberNum(dataObject.getString("userCount"));
					// Groups that are not joined never have their sign-up flag set.
					groupModel.setJoin(false);
					notJoinGroupList.add(groupModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		groupMap.put("1", hasJoinGroupList);
		groupMap.put("2", notJoinGroupList);
		return groupMap;
	}
	
	/**
	 * data must be an array; uname and userFace are required for each member.
	 */
	public static List<UserModel> getGroupUserList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray userArray = dataObject.getJSONArray("data");
			for(int i=0;i<userArray.length();i++){
				JSONObject userObject = (JSONObject) userArray.opt(i);
				UserModel userModel = new UserModel();
				userModel.setId(userObject.getString("uid"));
				userModel.setUserName(userObject.getString("uname"));
				userModel.setUserFace(userObject.getString("userFace"));
				userList.add(userModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * GroupUserModel entries are added to a List<UserModel>, so GroupUserModel is a UserModel
	 * subtype, and reading groupRanking back needs a cast.
	 */
	public static List<UserModel> getGroupRankingList(String data){
		List<UserModel> userList = new ArrayList<UserModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			// A missing data key or an empty-string data value returns an empty list without
			// throwing.
			if(dataObject.has("data") && !dataObject.get("data").equals("")){
				JSONArray userArray = dataObject.getJSONArray("data");
				for(int i=0;i<userArray.length();i++){
					JSONObject userObject = (JSONObject) userArray.opt(i);
					GroupUserModel userModel = new GroupUserModel();
					userModel.setId(userObject.getString("uid"));
					userModel.setUserName(userObject.getString("userName"));
					userModel.setUserFace(userObject.getString("userFace"));
					userModel.setEarningPercent(userObject.getString("yield"));
					userModel.setRanking(userObject.getString("ranking"));
					userModel.setGroupRanking(userObject.getString("groupRanking"));
					userModel.setFans(userObject.getString("ironFans"));
					
					// isIronFans is required here, unlike in getUserData; only "0" means not
					// following.
					if(userObject.getString("isIronFans").equals("0")){
						userModel.setGenZong(false);
					}else{
						userModel.setGenZong(true);
					}
					userList.add(userModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	/**
	 * Array text under data, with each post parsed by getWeiboData together with its forwarding
	 * chain.
	 */
	public static List<WeiboModel> getGroupWeiboList(String data){
		List<WeiboModel> weiboList = new ArrayList<WeiboModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray userWeiboArray = new JSONArray(dataObject.getString("data"));
			for(int i=0;i<userWeiboArray.length();i++){
				JSONObject weiboObject = (JSONObject) userWeiboArray.opt(i);
				WeiboModel weiboModel = getWeiboData(weiboObject.toString());
				weiboList.add(weiboModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weiboList;
	}
	public static List<AnnounceMentModel> getGroupAnnounceMentList(String data){
		List<AnnounceMentModel> announcementList = new ArrayList<AnnounceMentModel>();
		
		try {
			JSONObject dataObject = new JSONObject(data);
			
			// groupAnn may be absent or the empty string, and both give an empty list. Otherwise
			// it is parsed as array text, with id, ctime and content required for each
			// announcement.
			if(dataObject.has("groupAnn") && !dataObject.getString("groupAnn").equals("")){
				JSONArray announcementArray = new JSONArray(dataObject.getString("groupAnn"));
				for(int i=0;i<announcementArray.length();i++){
					JSONObject announcementObject = (JSONObject) announcementArray.opt(i);
					AnnounceMentModel announcementModel = new AnnounceMentModel();
					announcementModel.setId(announcementObject.getString("id"));
					announcementModel.setTime(announcementObject.getString("ctime"));
					announcementModel.setContent(announcementObject.getString("content"));
					announcementList.add(announcementModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return announcementList;
	}
	
	/**
	 * A single group with the same keys as the entries in getAllGroups, plus hasJoin. Only "1"
	 * sets the joined and signed-in flags, and any missing key stops the parse with the earlier
	 * fields kept.
	 */
	public static GroupModel getGroupData(String data){
		GroupModel groupModel = new GroupModel();
		try {
			JSONObject dataObject = new JSONObject(data);
			groupModel.setId(dataObject.getString("id"));
			groupModel.setHxId(dataObject.getString("group_id"));
			groupModel.setName(dataObject.getString("group_name"));
			groupModel.setIcon(dataObject.getString("group_icon"));
			groupModel.setMaxUsersNum(dataObject.getString("group_owner"));
			groupModel.setDescription(dataObject.getString("group_desc"));
			groupModel.setMemberNum(dataObject.getString("userCount"));
			groupModel.setJoin(dataObject.getString("hasJoin").equals("1") ? true : false);
			groupModel.setSignUp(dataObject.getString("signIn").equals("1") ? true : false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupModel;
	}
	
	


}
