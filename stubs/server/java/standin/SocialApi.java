// Stand-in for the contest game's server: posts (mod=Weibo), tracking ("iron fans"), the gold
// (脉搏币) ledger, the follow price and the recommendations.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Comment;
import standin.Store.Follow;
import standin.Store.GoldRecord;
import standin.Store.Stock;
import standin.Store.User;
import standin.Store.Weibo;

import static standin.StandInServer.err;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;

class SocialApi {

	static Resp handle(String key, Req r) {
		switch (key) {
		case "weibo/weiboPost":
			return post(r);
		case "weibo/weiboList":
			return list(r);
		case "weibo/weiboDetail":
			return detail(r);
		case "weibo/weiboComments":
			return comments(r);
		case "weibo/submitComment":
			return reply(r, false);
		case "weibo/submitTranspond":
			return reply(r, true);
		case "weibo/submitLike":
			return like(r);
		case "weibo/replyMe":
			return replyMe(r);
		case "weibo/notifyCount":
			return notifyCount(r);
		case "index/becomeIronFans":
			return track(r);
		case "index/cancelTrace":
			return cancelTrack(r);
		case "index/followerList":
			return followList(r, true);
		case "index/ironFansList":
			return followList(r, false);
		case "index/recommendUser":
			return recommend(r);
		case "index/doFollowMore":
			return followMore(r);
		case "index/coinTradingRecord":
			return goldRecords(r);
		case "index/shareGive":
			return shareGive(r);
		case "index/getIronFansSet":
			if (r.user == null) return needLogin();
			return ok(obj("month_one", r.user.followPrice));
		case "index/setIronFansSet":
			return setPrice(r);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- shapes

	/** A post W (getWeiboData); a forward carries its original in transpond_data. */
	static JSONObject weiboJson(Weibo w) {
		return obj("weibo_id", w.id, "uid", w.author.uid, "uname", w.author.name, "face", w.author.face, "timestamp",
				String.valueOf(w.time), "content", w.content, "transpond", String.valueOf(forwards(w)), "comment",
				String.valueOf(w.comments.size()), "dig", String.valueOf(w.likers.size()), "transpond_data",
				w.root == null ? "" : weiboJson(w.root));
	}

	private static int forwards(Weibo w) {
		int n = 0;
		for (Weibo x : Store.weibos) {
			if (x.root == w) {
				n++;
			}
		}
		return n;
	}

	static Weibo weibo(String id) {
		for (Weibo w : Store.weibos) {
			if (w.id.equals(id)) {
				return w;
			}
		}
		return null;
	}

	/** Ids are numeric and grow with time; "" = no bound. */
	private static boolean below(String id, String maxId) {
		if (maxId.length() == 0) {
			return true;
		}
		try {
			return Long.parseLong(id) < Long.parseLong(maxId);
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private static void mentions(String content) {
		for (User u : Store.users.values()) {
			if (content.contains("@" + u.name)) {
				u.atme++;
			}
		}
	}

	// ---------------------------------------------------------------- posts

	private static Resp post(Req r) {
		if (r.user == null) return needLogin();
		String content = r.p("content").trim();
		if (content.length() == 0) return err("400", "内容不能为空");
		Weibo w = Store.post(r.user, content, null, Store.now());
		mentions(content);
		return ok(weiboJson(w));
	}

	private static Resp list(Req r) {
		User u = r.p("uid").length() == 0 ? r.user : Store.users.get(r.p("uid"));
		if (u == null) return r.user == null ? needLogin() : err("404", "用户不存在");
		JSONArray a = new JSONArray();
		for (Weibo w : Store.postsNewestFirst()) {
			if (w.author == u && below(w.id, r.p("max_id")) && a.length() < 20) {
				a.put(weiboJson(w));
			}
		}
		return ok(a);
	}

	private static Resp detail(Req r) {
		Weibo w = weibo(r.p("weiboId"));
		if (w == null) return err("404", "微博不存在");
		return ok(weiboJson(w));
	}

	private static Resp comments(Req r) {
		Weibo w = weibo(r.p("weiboId"));
		if (w == null) return err("404", "微博不存在");
		JSONArray a = new JSONArray();
		for (int i = w.comments.size() - 1; i >= 0 && a.length() < 20; i--) {
			Comment c = w.comments.get(i);
			if (below(c.id, r.p("max_id"))) {
				a.put(obj("comment_id", c.id, "uid", c.author.uid, "uname", c.author.name, "timestamp",
						String.valueOf(c.time), "face", c.author.face, "content", c.content));
			}
		}
		return ok(a);
	}

	/** A comment on the post, or a forward of it. */
	private static Resp reply(Req r, boolean forward) {
		if (r.user == null) return needLogin();
		Weibo w = weibo(r.p("weiboId"));
		if (w == null) return err("404", "微博不存在");
		String content = r.p("content").trim();
		if (content.length() == 0) return err("400", "内容不能为空");
		if (forward) {
			Store.post(r.user, content, w, Store.now());
		} else {
			Store.comment(w, r.user, content, Store.now());
			if (w.author != r.user) {
				w.author.newComments++;
			}
		}
		mentions(content);
		return ok(forward ? "转发成功" : "评论成功");
	}

	private static Resp like(Req r) {
		if (r.user == null) return needLogin();
		Weibo w = weibo(r.p("weiboId"));
		if (w == null) return err("404", "微博不存在");
		if (!w.likers.add(r.user)) return err("400", "您已经赞过了");
		return ok("赞成功");
	}

	/** Others' comments on the user's posts, newest first; reading them clears the counter. */
	private static Resp replyMe(Req r) {
		if (r.user == null) return needLogin();
		List<Comment> l = new ArrayList<Comment>();
		for (Weibo w : Store.weibos) {
			if (w.author == r.user) {
				for (Comment c : w.comments) {
					if (c.author != r.user) {
						l.add(c);
					}
				}
			}
		}
		Collections.sort(l, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return Long.compare(b.time, a.time);
			}
		});
		JSONArray a = new JSONArray();
		for (Comment c : Store.page(l, r.page(), 20)) {
			Weibo w = c.weibo;
			Object forwarded = w.root == null ? "" : obj("uname", w.root.author.name, "content", w.root.content);
			a.put(obj("comment_id", c.id, "content", c.content, "timestamp", String.valueOf(c.time), "uname",
					c.author.name, "status", obj("content", w.content, "face", w.author.face, "uname", w.author.name,
							"transpond_data", forwarded), "user", obj("face", c.author.face)));
		}
		r.user.newComments = 0;
		return ok(a);
	}

	/** Unread counts; mentions have no list of their own, so they count as seen once reported. */
	private static Resp notifyCount(Req r) {
		if (r.user == null) return needLogin();
		Resp answer = ok(obj("atme", String.valueOf(r.user.atme), "weibo_comment", String.valueOf(r.user.newComments)));
		r.user.atme = 0;
		return answer;
	}

	// ---------------------------------------------------------------- tracking

	private static Resp track(Req r) {
		if (r.user == null) return needLogin();
		User t = Store.users.get(r.p("tuid"));
		if (t == null) return err("404", "用户不存在");
		if (t == r.user) return err("400", "不能追踪自己");
		if (Store.follow(r.user, t) != null) return err("400", "您已经追踪了" + t.name);
		int price = Integer.parseInt(t.followPrice);
		if (r.user.gold < price) return err("400", "脉搏币不足");
		if (price > 0) {
			Store.gold(r.user, t, -price, "追踪" + t.name);
			Store.gold(t, r.user, price, r.user.name + "追踪了你");
		}
		Store.addFollow(r.user, t, Store.FOLLOW_DAYS);
		return ok("追踪成功，有效期" + Store.FOLLOW_DAYS + "天");
	}

	private static Resp cancelTrack(Req r) {
		if (r.user == null) return needLogin();
		Follow f = Store.follow(r.user, Store.users.get(r.p("tuid")));
		if (f == null) return err("400", "您没有追踪该用户");
		Store.follows.remove(f);
		return ok("已取消追踪");
	}

	private static Resp followList(Req r, boolean following) {
		User u = r.p("uid").length() == 0 ? r.user : Store.users.get(r.p("uid"));
		if (u == null) return r.user == null ? needLogin() : err("404", "用户不存在");
		List<Follow> l = following ? Store.followsOf(u) : Store.fansOf(u);
		JSONArray a = new JSONArray();
		for (Follow f : Store.page(l, r.page(), 20)) {
			User other = following ? f.target : f.fan;
			long left = (f.expires - Store.now() + Store.DAY - 1) / Store.DAY;
			a.put(obj("uid", other.uid, "userName", other.name, "userFace", other.face, "residue", String.valueOf(left),
					"followInfo", StockApi.followInfo(other)));
		}
		return ok(a);
	}

	/** Hot stocks and the users the viewer does not track yet, most fans first, 20 a page (p). */
	private static Resp recommend(Req r) {
		JSONArray stocks = new JSONArray();
		for (Stock s : StockApi.hotList()) {
			if (stocks.length() < 6) {
				stocks.put(obj("Id", s.id, "StockName", s.name, "StockCode", s.code));
			}
		}
		List<User> others = new ArrayList<User>();
		for (User u : Store.byFans(Store.users.values())) {
			if (u != r.user && Store.follow(r.user, u) == null) {
				others.add(u);
			}
		}
		JSONArray users = new JSONArray();
		for (User u : Store.page(others, r.page(), 20)) {
			users.put(obj("uid", u.uid, "uname", u.name, "face", u.face));
		}
		return ok(obj("StockList", obj("data", stocks), "UserList", obj("data", users)));
	}

	/** Free tracking of each listed user (the onboarding "follow these" step). */
	private static Resp followMore(Req r) {
		if (r.user == null) return needLogin();
		int n = 0;
		for (String id : r.p("user_id").split(",")) {
			User t = Store.users.get(id.trim());
			if (t != null && t != r.user && Store.follow(r.user, t) == null) {
				Store.addFollow(r.user, t, Store.FOLLOW_DAYS);
				n++;
			}
		}
		return ok("成功追踪" + n + "位用户");
	}

	// ---------------------------------------------------------------- gold and price

	private static Resp goldRecords(Req r) {
		if (r.user == null) return needLogin();
		List<GoldRecord> l = new ArrayList<GoldRecord>();
		for (int i = Store.goldRecords.size() - 1; i >= 0; i--) {
			if (Store.goldRecords.get(i).owner == r.user) {
				l.add(Store.goldRecords.get(i));
			}
		}
		JSONArray a = new JSONArray();
		for (GoldRecord g : Store.page(l, r.page(), 20)) {
			a.put(obj("uid", g.other.uid, "userName", g.other.name, "userFace", g.other.face, "price",
					(g.amount >= 0 ? "+" : "") + g.amount, "detail", g.detail, "ctime", String.valueOf(g.time)));
		}
		return ok(obj("data", a));
	}

	/** A once-a-day reward for sharing. */
	private static Resp shareGive(Req r) {
		if (r.user == null) return needLogin();
		if (r.user.sharedOn.equals(Store.today())) return err("400", "今天已经领取过分享奖励了");
		r.user.sharedOn = Store.today();
		Store.gold(r.user, r.user, 5, "分享奖励");
		return ok("分享成功，获得5脉搏币");
	}

	private static Resp setPrice(Req r) {
		if (r.user == null) return needLogin();
		String v = r.p("monthOne").trim();
		try {
			if (Integer.parseInt(v) < 0) return err("400", "请输入正确的价格");
		} catch (NumberFormatException e) {
			return err("400", "请输入正确的价格");
		}
		r.user.followPrice = String.valueOf(Integer.parseInt(v));
		return ok("设置成功");
	}
}
