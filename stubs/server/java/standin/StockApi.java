// Stand-in for the contest game's server: stocks, watchlist, trading and the user's portfolio
// (mod=stock, Search, trading; index/getUserInfo, stockGodPosition, latestNews, latestOtherNews,
// otherUserTrading), the pages of the stocks' news and the share page of a user.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Deal;
import standin.Store.Holding;
import standin.Store.Order;
import standin.Store.Stock;
import standin.Store.User;

import static standin.StandInServer.err;
import static standin.StandInServer.html;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.StandInServer.put;
import static standin.Store.f2;
import static standin.Store.pct;

class StockApi {

	static Resp handle(String key, Req r) {
		switch (key) {
		case "stock/stocklist":
			return stockList(r);
		case "search/searchStock":
			return search(r);
		case "stock/getNewBuyStock":
			return hotStocks(r);
		case "stock/stockdetail":
			return detail(r, false);
		case "stock/stockTradingInfo":
			return detail(r, true);
		case "stock/focusStock":
		case "stock/unfocusStock":
		case "stock/focusMoreStock":
			return focus(r, key);
		case "stock/stockNews":
			return news(r);
		case "trading/buyStockOrder":
			return trade(r, true);
		case "trading/sellStockOrder":
			return trade(r, false);
		case "trading/cancelOrder":
			return cancel(r);
		case "index/getUserInfo":
			return userInfo(r);
		case "index/stockGodPosition":
			return godPosition(r);
		case "index/latestNews":
		case "index/latestOtherNews":
			return latestDeals(r, key.endsWith("OtherNews"));
		case "index/otherUserTrading":
			return otherUserTrading(r);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- JSON shapes

	/** A stock row (JsonParse.getStock); with the viewer's holding figures when h is given. */
	static JSONObject stockRow(Stock s, User viewer, User owner, Holding h) {
		JSONObject o = obj("stockId", s.id, "rootId", s.rootId, "stockName", s.name, "stockCode", s.code,
				"price", f2(s.last), "pxchg", f2(s.last - s.pre), "pxchgRatio", pct((s.last - s.pre) / s.pre),
				"isFans", Boolean.valueOf(viewer != null && viewer.watch.contains(s)));
		if (h != null) {
			double total = Store.totalAsset(owner);
			put(o, "profit", f2((s.last - h.cost) * h.number));
			put(o, "profitRate", pct((s.last - h.cost) / h.cost));
			put(o, "costing", f2(h.cost));
			put(o, "holdRatio", pct(h.number * s.last / total));
			put(o, "buyPrice", f2(h.cost));
			put(o, "userName", owner.name);
			put(o, "ctime", String.valueOf(h.time));
			put(o, "isSell", String.valueOf(Store.sellable(owner, s)));
			put(o, "number", String.valueOf(h.number));
		}
		return o;
	}

	static JSONArray holdingRows(User u, User viewer) {
		JSONArray a = new JSONArray();
		for (Holding h : u.holdings.values()) {
			a.put(stockRow(h.stock, viewer, u, h));
		}
		return a;
	}

	/** The quote block (JsonParse.getDetialStock): stockInfo with priceInfo. */
	static JSONObject quote(Stock s) {
		double value = s.volume * (s.open + s.last) / 2;
		JSONObject price = obj("lastpx", f2(s.last), "pxchg", f2(s.last - s.pre), "pxchgratio",
				pct((s.last - s.pre) / s.pre), "openpx", f2(s.open), "preclosepx", f2(s.pre), "highpx", f2(s.high),
				"lowpx", f2(s.low), "pxamplitude", pct((s.high - s.low) / s.pre), "turnover",
				pct(s.volume / 2000000000.0), "volume", String.valueOf(s.volume), "value", f2(value), "ctime",
				String.valueOf(Store.now()));
		return obj("stockId", s.id, "rootId", s.rootId, "stockName", s.name, "stockCode", s.code, "riseStop",
				f2(s.riseStop()), "dropStop", f2(s.dropStop()), "isHalt", s.halted ? "1" : "0", "priceInfo", price);
	}

	/** Intraday line: open, then the high at 10:30, the low at 13:30, the last price at 15:00. */
	static JSONArray timeline(Stock s) {
		String[] times = { "09:30", "10:00", "10:30", "11:00", "11:30", "13:00", "13:30", "14:00", "14:30", "15:00" };
		double[] keys = { s.open, s.high, s.low, s.last };
		int[] at = { 0, 2, 6, 9 };
		JSONArray a = new JSONArray();
		for (int i = 0; i < times.length; i++) {
			double p;
			if (s.halted) {
				p = s.pre;
			} else {
				int k = 0;
				while (k < 2 && i > at[k + 1]) {
					k++;
				}
				double t = (double) (i - at[k]) / (at[k + 1] - at[k]);
				p = keys[k] + (keys[k + 1] - keys[k]) * t;
			}
			a.put(obj("time", times[i], "price", Double.valueOf(Store.round2(p))));
		}
		return a;
	}

	/** The user info object U (getUserInvestMentData / getUserData), seen by viewer. */
	static JSONObject userJson(User u, User viewer) {
		double total = Store.totalAsset(u);
		double mv = Store.marketValue(u);
		double holdingProfit = 0;
		int shares = 0;
		for (Holding h : u.holdings.values()) {
			holdingProfit += (h.stock.last - h.cost) * h.number;
			shares += h.number;
		}
		boolean open = opens(u, viewer);
		JSONArray record = new JSONArray();
		long now = Store.now();
		double[] bases = { u.baseMonth, u.baseWeek, u.baseDay };
		long[] ago = { 30, 7, 1 };
		for (int i = 0; i < bases.length; i++) {
			record.put(obj("date", Store.day(now - ago[i] * Store.DAY), "ratio",
					f2((bases[i] - Store.INITIAL) / Store.INITIAL * 100)));
		}
		record.put(obj("date", Store.day(now), "ratio", f2((total - Store.INITIAL) / Store.INITIAL * 100)));
		JSONObject o = obj("uid", u.uid, "userName", u.name, "userFace", u.face, "sex", u.sex,
				"gameId", u.currentGame, "totalRevenue", f2(total - Store.INITIAL), "yield",
				pct(Store.yieldOf(u, Store.INITIAL)), "ranking", String.valueOf(Store.overallRank(u)), "totalAsset",
				f2(total), "stockMarket", f2(mv), "availableCapital", f2(u.cash), "maiboGold", String.valueOf(u.gold),
				"trace", String.valueOf(Store.followsOf(u).size()), "ironFans", String.valueOf(Store.fansOf(u).size()),
				"holdingNum", String.valueOf(shares), "stockNum", String.valueOf(u.holdings.size()), "holdingRatio",
				pct(total == 0 ? 0 : mv / total), "holdingProfit", f2(holdingProfit), "profitRatioRecord", record,
				"followInfo", followInfo(u), "isLock", open ? "0" : "1", "holdings",
				open ? holdingRows(u, viewer) : new JSONArray());
		JSONArray orders = new JSONArray();
		if (viewer == u) {
			for (Order x : Store.orders) {
				if (x.user == u) {
					orders.put(obj("orderId", x.id, "stockName", x.stock.name, "stockCode", x.stock.code, "orderNum",
							String.valueOf(x.num), "orderPrice", f2(x.price), "orderType", x.type, "price",
							f2(x.stock.last), "stockId", x.stock.id, "rootId", x.stock.rootId));
				}
			}
		}
		put(o, "orderData", orders);
		// no reminder here; one's own getUserInfo works it out (MatchApi.gameRemind)
		put(o, "gameRemind", obj("isRemind", "0", "message", ""));
		return o;
	}

	/** A user's holdings and trades are open to herself and to her iron fans. */
	static boolean opens(User u, User viewer) {
		return viewer == u || Store.follow(viewer, u) != null;
	}

	/** What tracking the user costs (followInfo). */
	static JSONObject followInfo(User u) {
		return obj("price", u.followPrice, "days", String.valueOf(Store.FOLLOW_DAYS));
	}

	/**
	 * A trade row T (getBusinessDynamicStockList) whose isSell (the row's sell button) is what the
	 * given user may sell of the stock.
	 */
	static JSONObject dealRow(Deal d, User seller) {
		Stock s = d.stock;
		boolean sell = d.type.equals("2");
		JSONObject info = obj("stockId", s.id, "rootId", s.rootId, "stockName", s.name, "stockCode", s.code, "price",
				f2(s.last), "buyPrice", f2(sell ? d.cost : d.price), "sellPrice", sell ? f2(d.price) : "", "dealCapital",
				f2(d.price * d.num), "number", String.valueOf(d.num), "profit",
				sell ? f2((d.price - d.cost) * d.num) : "0.00", "profitRate",
				sell ? pct((d.price - d.cost) / d.cost) : "0.00%", "dealTime",
				Store.date("yyyy-MM-dd HH:mm:ss", d.time));
		return obj("uid", d.user.uid, "userName", d.user.name, "userFace", d.user.face, "type", d.type, "isSell",
				String.valueOf(Store.sellable(seller, s)), "info", info);
	}

	static List<Deal> dealsNewestFirst() {
		List<Deal> l = new ArrayList<Deal>(Store.deals);
		Collections.reverse(l);
		Collections.sort(l, new Comparator<Deal>() {
			public int compare(Deal a, Deal b) {
				return Long.compare(b.time, a.time);
			}
		});
		return l;
	}

	// ---------------------------------------------------------------- stocks

	private static Resp stockList(Req r) {
		if (r.user == null) return needLogin();
		JSONArray a = new JSONArray();
		for (Stock s : Store.page(r.user.watch, r.page(), 20)) {
			a.put(stockRow(s, r.user, null, null));
		}
		return ok(obj("stocklist", a));
	}

	private static Resp search(Req r) {
		String key = r.p("key").trim();
		List<Stock> found = new ArrayList<Stock>();
		for (Stock s : Store.stocks.values()) {
			if (key.length() > 0 && (s.code.startsWith(key) || s.name.contains(key) || (s.rootId + s.code).startsWith(key))) {
				found.add(s);
			}
		}
		JSONArray a = new JSONArray();
		for (Stock s : Store.page(found, r.page(), 20)) {
			a.put(stockRow(s, r.user, null, null));
		}
		return ok(obj("data", a));
	}

	/** Stocks ordered by how many buys all users made of them (the "hot buys"). */
	static List<Stock> hotList() {
		List<Stock> l = new ArrayList<Stock>(Store.stocks.values());
		Collections.sort(l, new Comparator<Stock>() {
			public int compare(Stock a, Stock b) {
				return buys(b) - buys(a);
			}
		});
		return l;
	}

	private static int buys(Stock s) {
		int n = 0;
		for (Deal d : Store.deals) {
			if (d.stock == s && d.type.equals("1")) {
				n++;
			}
		}
		return n;
	}

	private static Resp hotStocks(Req r) {
		JSONArray a = new JSONArray();
		for (Stock s : hotList()) {
			a.put(stockRow(s, r.user, null, null));
		}
		return ok(a);
	}

	private static Resp detail(Req r, boolean trading) {
		if (trading && r.user == null) return needLogin();
		Stock s = Store.stock(r.p("stockId"), r.p("stockCode"));
		if (s == null) return err("404", "股票不存在");
		User u = r.user;
		Holding h = u == null ? null : u.holdings.get(s.id);
		String sellNum = String.valueOf(u == null ? 0 : Store.sellable(u, s));
		String cash = f2(u == null ? 0 : u.cash);
		JSONObject o = obj("stockInfo", quote(s), "costing", h == null ? "0.00" : f2(h.cost), "isFans",
				Boolean.valueOf(u != null && u.watch.contains(s)), "sellNum", sellNum);
		if (trading) {
			put(o, "availableCapital", cash);
		} else {
			put(o, "timeSharingplan", obj("data", timeline(s)));
			put(o, "userCapital", obj("available_capital", cash));
		}
		return ok(o);
	}

	private static Resp focus(Req r, String key) {
		if (r.user == null) return needLogin();
		if (key.equals("stock/focusMoreStock")) {
			int n = 0;
			for (String id : r.p("stockId").split(",")) {
				Stock s = Store.stocks.get(id.trim());
				if (s != null && !r.user.watch.contains(s)) {
					r.user.watch.add(s);
					n++;
				}
			}
			return ok("成功关注" + n + "只股票");
		}
		Stock s = Store.stocks.get(r.p("stockId"));
		if (s == null) return err("404", "股票不存在");
		if (key.equals("stock/focusStock")) {
			if (r.user.watch.contains(s)) return err("400", "已经关注过了");
			r.user.watch.add(s);
			return ok("关注成功");
		}
		if (!r.user.watch.remove(s)) return err("400", "尚未关注该股票");
		return ok("取消关注成功");
	}

	/** A stock's news (type "1": one a day for the last 25 days, newest first) or announcements, 20 a page. */
	private static Resp news(Req r) {
		Stock s = Store.stock("", r.p("stockCode"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (s != null) {
			boolean news = r.p("type").equals("1");
			String[] item;
			for (int i = 0; (item = newsItem(s, news, i)) != null; i++) {
				all.add(obj("title", item[0], "url", newsUrl(s, news, i)));
			}
		}
		return ok(new JSONArray(Store.page(all, r.page(), 20)));
	}

	/** The stock's i-th news item or announcement (the i-th day back): its title and day; null past the last. */
	static String[] newsItem(Stock s, boolean news, int i) {
		String[] titles = news
				? new String[] { s.name + "：主力资金连续三日净流入", s.name + "获机构调研，关注度提升", "券商研报：维持" + s.name + "“买入”评级" }
				: new String[] { s.name + "关于召开股东大会的公告", s.name + "季度报告摘要" };
		if (i < 0 || i >= (news ? 25 : titles.length)) {
			return null;
		}
		String day = Store.day(Store.now() - i * Store.DAY);
		return new String[] { news ? titles[i % titles.length] + "（" + day + "）" : titles[i], day };
	}

	static String newsUrl(Stock s, boolean news, int i) {
		return "http://www.news-sample.example/" + (news ? "news/" : "notice/") + s.rootId + s.code + "/" + (i + 1) + ".html";
	}

	/** The page at a news list's url (/news|notice/<rootId code>/<n>.html): the title and day the list gave. */
	static Resp newsPage(Req r) {
		Matcher m = Pattern.compile("/(news|notice)/(\\w+)/(\\d+)\\.html").matcher(r.path);
		Stock s = m.matches() ? Store.stock("", m.group(2)) : null;
		String[] item = s == null ? null : newsItem(s, m.group(1).equals("news"), Integer.parseInt(m.group(3)) - 1);
		if (item == null) return StandInServer.notFound();
		return html(item[0], "<h3>" + item[0] + "</h3><p><small>" + item[1] + "</small></p><p>" + s.name + "（" + s.code
				+ "）最新价 " + f2(s.last) + "</p>");
	}

	/** 联讯资讯 (csi html/lxkhNews): each stock's latest news item, linked to its page. */
	static Resp latestNewsPage() {
		StringBuilder sb = new StringBuilder("<h3>联讯资讯</h3><ul>");
		for (Stock s : Store.stocks.values()) {
			String[] item = newsItem(s, true, 0);
			sb.append("<li><a href=\"").append(newsUrl(s, true, 0)).append("\">").append(item[0]).append("</a></li>");
		}
		return html("联讯资讯", sb.append("</ul>").toString());
	}

	/** The page a share links to (web.example/w3g/cggs/show?uid=): the user's name, yield and rank. */
	static Resp showPage(Req r) {
		User u = Store.users.get(r.p("uid"));
		if (u == null) return StandInServer.notFound();
		return html(u.name + "的战绩", "<h3>" + u.name + "</h3><p>总收益率 " + pct(Store.yieldOf(u, Store.INITIAL))
				+ "，排名第" + Store.overallRank(u) + "，总资产 " + f2(Store.totalAsset(u)) + "</p>");
	}

	// ---------------------------------------------------------------- trading

	/** Common order checks; null when the order may go on. */
	private static Resp checkOrder(Stock s, double price, int num) {
		if (s == null) return err("404", "股票不存在");
		if (s.halted) return err("400", "该股票已停牌，暂停交易");
		if (price <= 0 || price > s.riseStop() + 0.0001 || price < s.dropStop() - 0.0001) {
			return err("400", "委托价格须在跌停价" + f2(s.dropStop()) + "与涨停价" + f2(s.riseStop()) + "之间");
		}
		if (num <= 0) return err("400", "委托数量必须大于0");
		return null;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A buy or sell: done at once at the last price when the limit allows it, else left open as an order. */
	private static Resp trade(Req r, boolean buy) {
		if (r.user == null) return needLogin();
		User u = r.user;
		Stock s = Store.stocks.get(r.p("stockId"));
		double price = Store.round2(number(r.p("price")));
		int num = (int) number(r.p("num"));
		Resp bad = checkOrder(s, price, num);
		if (bad != null) return bad;
		if (buy) {
			if (num % 100 != 0) return err("400", "买入数量必须是100的整数倍");
			double pay = (price >= s.last ? s.last : price) * num;
			if (pay > u.cash + 0.0001) return err("400", "可用资金不足");
			u.cash -= pay;
		} else if (num > Store.sellable(u, s)) {
			return err("400", "可卖数量不足");
		}
		String type = buy ? "1" : "2";
		String word = buy ? "买入" : "卖出";
		if (buy ? price >= s.last : price <= s.last) {
			if (!buy) {
				u.cash += s.last * num;
			}
			Store.trade(u, s, type, s.last, num, Store.now());
			return ok(word + "成功：以" + f2(s.last) + "元成交" + num + "股" + s.name);
		}
		Store.order(u, s, type, price, num);
		return ok("委托成功：以" + f2(price) + "元挂单" + word + num + "股" + s.name + "，等待成交");
	}

	private static Resp cancel(Req r) {
		if (r.user == null) return needLogin();
		for (Order o : Store.orders) {
			if (o.id.equals(r.p("orderId")) && o.user == r.user) {
				Store.orders.remove(o);
				if (o.type.equals("1")) {
					r.user.cash += o.price * o.num;
				}
				return ok("撤单成功");
			}
		}
		return err("404", "委托不存在或已成交");
	}

	// ---------------------------------------------------------------- portfolio pages

	private static Resp userInfo(Req r) {
		String uid = r.p("uid");
		User u = uid.length() == 0 ? r.user : Store.users.get(uid);
		if (uid.length() == 0 && u == null) return needLogin();
		if (u == null) return err("404", "用户不存在");
		JSONObject o = userJson(u, r.user);
		if (u == r.user) {
			put(o, "gameRemind", MatchApi.gameRemind(u));
		}
		// asked with a page (p), the holdings come 20 a page; without one, all of them (my investment)
		if (!r.params.containsKey("p")) {
			return ok(o);
		}
		JSONArray all = o.optJSONArray("holdings");
		List<Object> holdings = new ArrayList<Object>();
		for (int i = 0; i < all.length(); i++) {
			holdings.add(all.opt(i));
		}
		put(o, "holdings", new JSONArray(Store.page(holdings, r.page(), 20)));
		return ok(o);
	}

	private static Resp godPosition(Req r) {
		JSONArray a = new JSONArray();
		for (User u : Store.page(Store.ranked(Store.users.values(), "total"), r.page(), 20)) {
			double total = Store.totalAsset(u);
			a.put(obj("uid", u.uid, "userName", u.name, "userFace", u.face, "totalAsset", f2(total), "totalRevenue",
					f2(total - Store.INITIAL), "yield", pct(Store.yieldOf(u, Store.INITIAL)), "holdingList",
					holdingRows(u, r.user)));
		}
		return ok(obj("data", a));
	}

	/** latestNews: the user's own trades (my deal records); latestOtherNews: everyone else's. */
	private static Resp latestDeals(Req r, boolean othersOnly) {
		if (r.user == null) return needLogin();
		List<Deal> l = new ArrayList<Deal>();
		for (Deal d : dealsNewestFirst()) {
			if (othersOnly != (d.user == r.user)) {
				l.add(d);
			}
		}
		JSONArray a = new JSONArray();
		for (Deal d : Store.page(l, r.page(), 20)) {
			a.put(dealRow(d, r.user));
		}
		return ok(obj("data", a));
	}

	private static Resp otherUserTrading(Req r) {
		User u = Store.users.get(r.p("uid"));
		if (u == null) return err("404", "用户不存在");
		boolean open = opens(u, r.user);
		JSONArray a = new JSONArray();
		if (open) {
			List<Deal> l = new ArrayList<Deal>();
			for (Deal d : dealsNewestFirst()) {
				if (d.user == u) {
					l.add(d);
				}
			}
			for (Deal d : Store.page(l, r.page(), 20)) {
				a.put(dealRow(d, d.user));
			}
		}
		return ok(obj("followInfo", followInfo(u), "isLock", open ? "0" : "1", "data", a));
	}
}
