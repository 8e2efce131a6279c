// Stand-in for the contest game's server: its in-memory state (users, stocks, orders, matches, posts,
// chat groups...), seeded in code, and the figures derived from it (assets, yields, rankings).
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {

	static final Object LOCK = new Object();
	static final double INITIAL = 1000000;
	static final int FOLLOW_DAYS = 30;
	static final long DAY = 24 * 3600;

	static class User {
		String uid, name, email, password = "", face, sex = ""; // sex: "1" male, "0" female, "" not given
		String weiboUid, platformKey;
		byte[] avatar; // the saved upload; null: the grey picture
		double cash = INITIAL;
		int gold = 100;
		String followPrice = "0";
		Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
		List<Stock> watch = new ArrayList<Stock>();
		String currentGame = "1";
		double baseDay = INITIAL, baseWeek = INITIAL, baseMonth = INITIAL;
		int atme, newComments;
		String sharedOn = "";
	}

	static class Stock {
		String id, rootId, code, name;
		double pre, open, high, low, last;
		long volume;
		boolean halted;

		double riseStop() {
			return round2(pre * 1.1);
		}

		double dropStop() {
			return round2(pre * 0.9);
		}
	}

	static class Holding {
		Stock stock;
		int number;
		double cost;
		long time;
	}

	static class Order {
		String id;
		User user;
		Stock stock;
		String type; // "1" buy, "2" sell
		double price;
		int num;
	}

	static class Deal {
		User user;
		Stock stock;
		String type; // "1" buy, "2" sell
		double price, cost;
		int num;
		long time;
	}

	static class Game {
		String id, title, desc;
		long start, end;

		String status() {
			long now = now();
			return now < start ? "2" : now > end ? "3" : "1";
		}
	}

	static class Signup {
		String id;
		User user;
		Game game;
		boolean reminded; // getGameRemind has told the user that this match is running
		boolean infoReminded; // so has getUserInfo's gameRemind
	}

	static class Follow {
		User fan, target;
		long expires;
	}

	static class GoldRecord {
		User owner, other;
		int amount;
		String detail;
		long time;
	}

	static class Weibo {
		String id;
		User author;
		String content;
		long time;
		Weibo root;
		List<Comment> comments = new ArrayList<Comment>();
		Set<User> likers = new HashSet<User>();
	}

	static class Comment {
		String id;
		Weibo weibo;
		User author;
		String content;
		long time;
	}

	static class Group {
		String id, hxId, name, icon, desc;
		User owner;
		List<User> members = new ArrayList<User>();
		Map<User, String> signedOn = new HashMap<User, String>();
		List<String[]> announcements = new ArrayList<String[]>(); // id, ctime, content
	}

	static class Push {
		String id;
		User user; // null: for everyone
		String title, content;
		long time;
		Set<User> readBy = new HashSet<User>();
	}

	static Map<String, User> users;
	static Map<String, String> sessions;
	static Map<String, Stock> stocks;
	static List<Order> orders;
	static List<Deal> deals;
	static Map<String, Game> games;
	static List<Signup> signups;
	static List<Follow> follows;
	static List<GoldRecord> goldRecords;
	static List<Weibo> weibos;
	static Map<String, Group> groups;
	static List<Push> pushes;
	static Map<String, byte[]> pictures; // uploaded pictures by path
	static int nextId;

	static {
		reset();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(String pattern, long secs) {
		return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
	}

	static String day(long secs) {
		return date("yyyy-MM-dd", secs);
	}

	static String today() {
		return day(now());
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String id() {
		return String.valueOf(nextId++);
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String f2(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static String pct(double ratio) {
		return f2(ratio * 100) + "%";
	}

	// ---------------------------------------------------------------- sessions and look-ups

	static String newSession(User u) {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		String sid = hex(b);
		sessions.put(sid, u.uid);
		return sid;
	}

	static User sessionUser(String sid) {
		if (sid == null) {
			return null;
		}
		String uid = sessions.get(sid);
		return uid == null ? null : users.get(uid);
	}

	static User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	static User userByName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	static Stock stock(String id, String code) {
		Stock s = stocks.get(id);
		if (s == null && code != null && code.length() > 0) {
			for (Stock x : stocks.values()) {
				if (x.code.equals(code) || (x.rootId + x.code).equals(code)) {
					return x;
				}
			}
		}
		return s;
	}

	/** A user signed up for the regular match "1". */
	private static User user(String uid, String name, String email, String password) {
		User u = new User();
		u.uid = uid;
		u.name = name;
		u.email = email;
		u.password = password;
		u.face = "http://img.example/data/uploads/avatar/" + uid + "/middle.jpg";
		users.put(uid, u);
		signup(u, games.get("1"));
		return u;
	}

	static User newUser(String name, String email, String password) {
		User u = user(id(), name, email, password);
		Push p = new Push();
		p.id = id();
		p.user = u;
		p.title = "欢迎加入草根股神";
		p.content = name + "，欢迎加入草根股神！您已获得 100 万模拟资金和 100 脉搏币，并已报名草根股神常规赛。";
		p.time = now();
		pushes.add(p);
		return u;
	}

	static Signup signup(User u, Game g) {
		Signup s = new Signup();
		s.id = id();
		s.user = u;
		s.game = g;
		signups.add(s);
		return s;
	}

	static Signup signupOf(User u, String gameId) {
		for (Signup s : signups) {
			if (s.user == u && s.game.id.equals(gameId)) {
				return s;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- portfolio figures

	static double marketValue(User u) {
		double v = 0;
		for (Holding h : u.holdings.values()) {
			v += h.number * h.stock.last;
		}
		return v;
	}

	static double frozenCash(User u) {
		double v = 0;
		for (Order o : orders) {
			if (o.user == u && o.type.equals("1")) {
				v += o.price * o.num;
			}
		}
		return v;
	}

	static double totalAsset(User u) {
		return u.cash + frozenCash(u) + marketValue(u);
	}

	static double yieldOf(User u, double base) {
		return (totalAsset(u) - base) / base;
	}

	/** Shares of the stock the user may still sell (held minus those in open sell orders). */
	static int sellable(User u, Stock s) {
		Holding h = u.holdings.get(s.id);
		if (h == null) {
			return 0;
		}
		int n = h.number;
		for (Order o : orders) {
			if (o.user == u && o.stock == s && o.type.equals("2")) {
				n -= o.num;
			}
		}
		return n;
	}

	/** Share of winning sells among all the user's sells. */
	static double oddsRatio(User u) {
		int sells = 0, wins = 0;
		for (Deal d : deals) {
			if (d.user == u && d.type.equals("2")) {
				sells++;
				if (d.price > d.cost) {
					wins++;
				}
			}
		}
		return sells == 0 ? 0 : (double) wins / sells;
	}

	/** A done trade (type "1" buy, "2" sell), recorded as a deal: buys add to the holding, sells take from it. */
	static void trade(User u, Stock s, String type, double price, int num, long time) {
		Holding h = u.holdings.get(s.id);
		Deal d = new Deal();
		d.user = u;
		d.stock = s;
		d.type = type;
		d.price = price;
		d.num = num;
		d.cost = type.equals("1") ? price : h.cost;
		d.time = time;
		deals.add(d);
		if (type.equals("2")) {
			h.number -= num;
			if (h.number == 0) {
				u.holdings.remove(s.id);
			}
		} else {
			if (h == null) {
				h = new Holding();
				h.stock = s;
				h.time = time;
				u.holdings.put(s.id, h);
			}
			h.cost = (h.cost * h.number + price * num) / (h.number + num);
			h.number += num;
		}
	}

	/** An open order (a buy's money is already taken from the cash). */
	static void order(User u, Stock s, String type, double price, int num) {
		Order o = new Order();
		o.id = id();
		o.user = u;
		o.stock = s;
		o.type = type;
		o.price = price;
		o.num = num;
		orders.add(o);
	}

	// ---------------------------------------------------------------- follows (tracking) and gold

	static Follow follow(User fan, User target) {
		for (Follow f : follows) {
			if (f.fan == fan && f.target == target && f.expires > now()) {
				return f;
			}
		}
		return null;
	}

	static List<Follow> followsOf(User fan) {
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : follows) {
			if (f.fan == fan && f.expires > now()) {
				l.add(f);
			}
		}
		return l;
	}

	static List<Follow> fansOf(User target) {
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : follows) {
			if (f.target == target && f.expires > now()) {
				l.add(f);
			}
		}
		return l;
	}

	static Follow addFollow(User fan, User target, int days) {
		Follow f = new Follow();
		f.fan = fan;
		f.target = target;
		f.expires = now() + days * DAY;
		follows.add(f);
		return f;
	}

	static void gold(User owner, User other, int amount, String detail) {
		owner.gold += amount;
		GoldRecord g = new GoldRecord();
		g.owner = owner;
		g.other = other;
		g.amount = amount;
		g.detail = detail;
		g.time = now();
		goldRecords.add(g);
	}

	/** Users in rank order by their yield over the period ("total", "day", "week", "month"). */
	static List<User> ranked(Collection<User> list, final String period) {
		List<User> l = new ArrayList<User>(list);
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				return Double.compare(yieldOf(b, base(b, period)), yieldOf(a, base(a, period)));
			}
		});
		return l;
	}

	/** The assets the period's yield is counted from. */
	static double base(User u, String period) {
		if (period.equals("day")) return u.baseDay;
		if (period.equals("week")) return u.baseWeek;
		if (period.equals("month")) return u.baseMonth;
		return INITIAL;
	}

	/** Users with the most iron fans first. */
	static List<User> byFans(Collection<User> list) {
		List<User> l = new ArrayList<User>(list);
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				return fansOf(b).size() - fansOf(a).size();
			}
		});
		return l;
	}

	/** 1-based overall rank by total yield among all users. */
	static int overallRank(User u) {
		return ranked(users.values(), "total").indexOf(u) + 1;
	}

	static List<Weibo> postsNewestFirst() {
		List<Weibo> l = new ArrayList<Weibo>(weibos);
		Collections.reverse(l);
		return l;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---------------------------------------------------------------- seed

	static void reset() {
		synchronized (LOCK) {
			users = new LinkedHashMap<String, User>();
			sessions = new HashMap<String, String>();
			stocks = new LinkedHashMap<String, Stock>();
			orders = new ArrayList<Order>();
			deals = new ArrayList<Deal>();
			games = new LinkedHashMap<String, Game>();
			signups = new ArrayList<Signup>();
			follows = new ArrayList<Follow>();
			goldRecords = new ArrayList<GoldRecord>();
			weibos = new ArrayList<Weibo>();
			groups = new LinkedHashMap<String, Group>();
			pushes = new ArrayList<Push>();
			pictures = new HashMap<String, byte[]>();
			nextId = 100;
			seed();
			for (Signup s : signups) {
				s.reminded = true;
				s.infoReminded = true;
			}
			nextId = 2001;
		}
	}

	private static void seed() {
		long now = now();
		stock("1", "sh", "600000", "浦发银行", 10.00, 10.02, 10.30, 9.98, 10.25, 35210000L, false);
		stock("2", "sz", "000001", "平安银行", 12.00, 11.95, 12.08, 11.70, 11.76, 28450000L, false);
		stock("3", "sh", "600519", "贵州茅台", 150.00, 150.50, 153.00, 149.80, 152.40, 1820000L, false);
		stock("4", "sz", "000002", "万科A", 8.50, 8.50, 8.50, 8.50, 8.50, 0L, true);
		stock("5", "sh", "601857", "中国石油", 9.00, 9.02, 9.15, 8.96, 9.10, 41300000L, false);
		stock("6", "sz", "000651", "格力电器", 30.00, 29.90, 30.10, 29.20, 29.40, 9870000L, false);
		stock("7", "sh", "600030", "中信证券", 20.00, 20.10, 21.60, 20.05, 21.50, 66120000L, false);
		stock("8", "sz", "002594", "比亚迪", 50.00, 49.80, 51.20, 49.50, 50.80, 5230000L, false);
		stock("9", "sh", "600036", "招商银行", 35.00, 35.00, 35.35, 34.30, 34.65, 4110000L, false);
		stock("10", "sh", "600016", "民生银行", 4.00, 4.00, 4.12, 3.96, 4.08, 5480000L, false);
		stock("11", "sh", "600028", "中国石化", 6.00, 6.00, 6.24, 5.94, 6.18, 6850000L, false);
		stock("12", "sh", "600048", "保利发展", 12.00, 12.00, 12.12, 11.40, 11.52, 8220000L, false);
		stock("13", "sh", "600050", "中国联通", 4.80, 4.80, 4.90, 4.75, 4.85, 9590000L, false);
		stock("14", "sh", "600104", "上汽集团", 15.00, 15.00, 15.45, 14.85, 15.30, 10960000L, false);
		stock("15", "sh", "600276", "恒瑞医药", 45.00, 45.00, 45.45, 43.21, 43.65, 12330000L, false);
		stock("16", "sh", "600309", "万华化学", 80.00, 80.00, 84.03, 79.20, 83.20, 13700000L, false);
		stock("17", "sh", "600585", "海螺水泥", 25.00, 25.00, 25.50, 24.75, 25.25, 15070000L, false);
		stock("18", "sh", "600690", "海尔智家", 28.00, 28.00, 28.28, 27.17, 27.44, 16440000L, false);
		stock("19", "sh", "600887", "伊利股份", 30.00, 30.00, 31.21, 29.70, 30.90, 17810000L, false);
		stock("20", "sh", "600900", "长江电力", 24.00, 24.00, 25.21, 23.76, 24.96, 19180000L, false);
		stock("21", "sh", "600009", "上海机场", 35.00, 35.00, 35.35, 34.30, 34.65, 20550000L, false);
		stock("22", "sh", "600010", "包钢股份", 1.80, 1.80, 1.86, 1.78, 1.84, 21920000L, false);
		stock("23", "sh", "600011", "华能国际", 7.50, 7.50, 7.81, 7.42, 7.73, 23290000L, false);
		stock("24", "sh", "600015", "华夏银行", 6.50, 6.50, 6.57, 6.18, 6.24, 24660000L, false);
		stock("25", "sh", "600019", "宝钢股份", 6.80, 6.80, 6.94, 6.73, 6.87, 26030000L, false);
		stock("26", "sh", "600029", "南方航空", 6.00, 6.00, 6.18, 5.94, 6.12, 27400000L, false);

		game("1", "草根股神常规赛", "全年常规赛，注册即参赛，按总收益率排名。", now - 180 * DAY, now + 180 * DAY);
		game("5", "--联讯特约：未来基金操盘手大奖【天天有奖】", "未来基金操盘手大奖赛，日榜、月榜天天有奖。", now - 30 * DAY, now + 60 * DAY);
		game("7", "月度擂台赛", "每月一届的擂台赛，报名后可切换参赛。", now - 10 * DAY, now + 20 * DAY);
		game("8", "新年大奖赛", "新年特别赛事，即将开赛，欢迎报名。", now + 15 * DAY, now + 45 * DAY);
		game("3", "秋季赛", "已结束的秋季赛。", now - 120 * DAY, now - 30 * DAY);
		for (int i = 0; i < 20; i++) {
			game("9" + i, "周赛" + i, "已结束的周赛。", now - 200 * DAY, now - 190 * DAY);
		}

		User wang = seedUser("1001", "股神老王", "wang@example.com", 700000, 300, "10", 1075000, 1050000, 1020000);
		User li = seedUser("1002", "小散李四", "li@example.com", 880000, 80, "0", 1001000, 990000, 1010000);
		User value = seedUser("1003", "价值投资者", "value@example.com", 600000, 150, "20", 1052000, 1040000, 1000000);
		User shortT = seedUser("1004", "短线高手", "short@example.com", 938500, 60, "5", 1043000, 1030000, 1060000);

		seedTrade(wang, "1", 5000, 9.80, "1", 12);
		seedTrade(wang, "1", 5000, 10.20, "2", 2);
		seedTrade(wang, "3", 1000, 140.00, "1", 10);
		seedTrade(wang, "7", 10000, 19.00, "1", 5);
		seedTrade(li, "2", 5000, 12.50, "1", 8);
		seedTrade(li, "6", 2000, 31.00, "1", 6);
		seedTrade(value, "1", 20000, 9.50, "1", 20);
		seedTrade(value, "8", 5000, 45.00, "1", 15);
		seedTrade(shortT, "6", 3000, 28.00, "1", 9);
		seedTrade(shortT, "6", 3000, 30.50, "2", 3);
		seedTrade(shortT, "5", 10000, 9.20, "1", 1);
		order(shortT, stocks.get("2"), "1", 11.50, 1000);

		watch(wang, "3", "7", "1");
		watch(li, "2", "6");
		watch(value, "1", "8", "3");
		watch(shortT, "5", "6", "2");

		signup(wang, games.get("5"));
		signup(li, games.get("7"));
		signup(value, games.get("5"));
		signup(value, games.get("7"));
		signup(shortT, games.get("5"));
		signup(wang, games.get("3"));

		addFollow(li, wang, 20).expires -= 10 * DAY;
		addFollow(value, wang, 5);
		addFollow(shortT, value, 25);
		gold(li, wang, -10, "追踪" + wang.name);
		gold(wang, li, 10, li.name + "追踪了你");
		gold(shortT, value, -20, "追踪" + value.name);
		gold(value, shortT, 20, shortT.name + "追踪了你");
		for (GoldRecord g : goldRecords) {
			g.time = now - 5 * DAY;
		}

		Weibo w1 = post(wang, "今天加仓贵州茅台，长期看好白酒龙头。", null, now - 3 * DAY);
		Weibo w2 = post(value, "价值投资，耐心持有，时间是好公司的朋友。", null, now - 2 * DAY);
		post(li, "学习了，跟着老王走。", w1, now - 2 * DAY + 600);
		post(wang, "#价值投资圈# 银行股估值偏低，值得关注。", null, now - DAY);
		post(shortT, "#短线交流群# 今天做了一把格力，小赚出局。", null, now - 3 * 3600);
		comment(w1, li, "老王厉害！", now - 2 * DAY);
		comment(w1, value, "茅台估值不便宜了。", now - DAY);
		comment(w2, shortT, "说得好。", now - DAY);
		wang.newComments = 2;
		w1.likers.add(li);
		w2.likers.add(wang);
		w2.likers.add(shortT);

		Group g1 = group("1", "1410000000001", "价值投资圈", "长期持有好公司，交流价值投资心得。", value, wang, li);
		Group g2 = group("2", "1410000000002", "短线交流群", "短线技术交流，快进快出。", shortT, wang);
		group("3", "1410000000003", "新手学堂", "新手入门，答疑解惑。", li);
		g1.announcements.add(new String[] { id(), String.valueOf(now - 7 * DAY), "欢迎加入价值投资圈，每日签到可得脉搏币。" });
		g2.announcements.add(new String[] { id(), String.valueOf(now - 2 * DAY), "本群只谈技术，不荐股。" });

		Push p = new Push();
		p.id = id();
		p.title = "草根股神大赛开赛啦";
		p.content = "草根股神常规赛火热进行中，邀请好友一起参赛，赢取脉搏币大奖！";
		p.time = now - 4 * DAY;
		pushes.add(p);
	}

	private static void stock(String id, String root, String code, String name, double pre, double open, double high,
			double low, double last, long volume, boolean halted) {
		Stock s = new Stock();
		s.id = id;
		s.rootId = root;
		s.code = code;
		s.name = name;
		s.pre = pre;
		s.open = open;
		s.high = high;
		s.low = low;
		s.last = last;
		s.volume = volume;
		s.halted = halted;
		stocks.put(id, s);
	}

	private static void game(String id, String title, String desc, long start, long end) {
		Game g = new Game();
		g.id = id;
		g.title = title;
		g.desc = desc;
		g.start = start;
		g.end = end;
		games.put(id, g);
	}

	private static User seedUser(String uid, String name, String email, double cash, int gold, String price, double day,
			double week, double month) {
		User u = user(uid, name, email, "123456");
		u.cash = cash;
		u.gold = gold;
		u.followPrice = price;
		u.baseDay = day;
		u.baseWeek = week;
		u.baseMonth = month;
		return u;
	}

	/** A past trade: buys add to the holding, sells take from it (the cash is set in seedUser). */
	private static void seedTrade(User u, String stockId, int num, double price, String type, int daysAgo) {
		trade(u, stocks.get(stockId), type, price, num, now() - daysAgo * DAY);
	}

	private static void watch(User u, String... ids) {
		for (String id : ids) {
			u.watch.add(stocks.get(id));
		}
	}

	static Weibo post(User author, String content, Weibo forwarded, long time) {
		Weibo w = new Weibo();
		w.id = id();
		w.author = author;
		w.content = content;
		w.time = time;
		if (forwarded != null) {
			w.root = forwarded.root != null ? forwarded.root : forwarded;
		}
		weibos.add(w);
		return w;
	}

	static void comment(Weibo w, User author, String content, long time) {
		Comment c = new Comment();
		c.id = id();
		c.weibo = w;
		c.author = author;
		c.content = content;
		c.time = time;
		w.comments.add(c);
	}

	private static Group group(String id, String hxId, String name, String desc, User owner, User... others) {
		Group g = new Group();
		g.id = id;
		g.hxId = hxId;
		g.name = name;
		g.desc = desc;
		g.icon = "http://img.example/data/uploads/group/" + id + ".png";
		g.owner = owner;
		g.members.add(owner);
		for (User u : others) {
			g.members.add(u);
		}
		groups.put(id, g);
		return g;
	}
}
