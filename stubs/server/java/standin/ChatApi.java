// Stand-in for the contest game's server: chat groups (mod=Chat), their rankings, members, feed and
// the daily group sign-in (Weibo/weiboSign).
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Group;
import standin.Store.User;
import standin.Store.Weibo;

import static standin.StandInServer.err;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.StandInServer.put;
import static standin.Store.pct;

class ChatApi {

	static Resp handle(String key, Req r) {
		switch (key) {
		case "chat/getAllChatGroups":
			return allGroups(r);
		case "chat/getChatAccount":
			if (r.user == null) return needLogin();
			return ok(obj("username", "cggs" + r.user.uid, "password", "hx" + r.user.uid));
		case "chat/getChatGroups":
			return group(r);
		case "chat/getGroupUserRanking":
			return ranking(r);
		case "chat/getGroupsUser":
			return members(r);
		case "chat/getGroupWeibo":
			return feed(r);
		case "chat/addGroupsUser":
			return join(r);
		case "chat/userQuitGroup":
			return quit(r);
		case "weibo/weiboSign":
			return signIn(r);
		default:
			return null;
		}
	}

	static JSONObject groupJson(Group g, User viewer) {
		return obj("id", g.id, "group_id", g.hxId, "group_name", g.name, "group_icon", g.icon, "group_owner",
				g.owner.uid, "group_desc", g.desc, "userCount", String.valueOf(g.members.size()), "signIn",
				Store.today().equals(g.signedOn.get(viewer)) ? "1" : "0");
	}

	private static Resp allGroups(Req r) {
		if (r.user == null) return needLogin();
		JSONArray joined = new JSONArray();
		JSONArray others = new JSONArray();
		for (Group g : Store.groups.values()) {
			(g.members.contains(r.user) ? joined : others).put(groupJson(g, r.user));
		}
		return ok(obj("hasJoinData", joined, "notJoinData", others));
	}

	private static Resp group(Req r) {
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		JSONObject o = groupJson(g, r.user);
		put(o, "hasJoin", g.members.contains(r.user) ? "1" : "0");
		return ok(o);
	}

	/** Members by total yield; groupRanking within the group, ranking among all users. */
	private static Resp ranking(Req r) {
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		List<User> ranked = Store.ranked(g.members, "total");
		JSONArray a = new JSONArray();
		int rank = (r.page() - 1) * 20;
		for (User u : Store.page(ranked, r.page(), 20)) {
			a.put(obj("uid", u.uid, "userName", u.name, "userFace", u.face, "yield", pct(Store.yieldOf(u, Store.INITIAL)),
					"ranking", String.valueOf(Store.overallRank(u)), "groupRanking", String.valueOf(++rank), "ironFans",
					String.valueOf(Store.fansOf(u).size()), "isIronFans", Store.follow(r.user, u) != null ? "1" : "0"));
		}
		return ok(obj("data", a));
	}

	private static Resp members(Req r) {
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		JSONArray a = new JSONArray();
		for (User u : Store.page(g.members, r.page(), 20)) {
			a.put(obj("uid", u.uid, "uname", u.name, "userFace", u.face));
		}
		return ok(obj("data", a));
	}

	/** Posts tagged "#group name#", newest first; the notices come with page 1. */
	private static Resp feed(Req r) {
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		List<Weibo> l = new ArrayList<Weibo>();
		for (Weibo w : Store.postsNewestFirst()) {
			if (w.content.contains("#" + g.name + "#")) {
				l.add(w);
			}
		}
		JSONArray a = new JSONArray();
		for (Weibo w : Store.page(l, r.page(), 20)) {
			a.put(SocialApi.weiboJson(w));
		}
		JSONArray ann = new JSONArray();
		for (String[] n : g.announcements) {
			ann.put(obj("id", n[0], "ctime", n[1], "content", n[2]));
		}
		return ok(obj("data", a, "groupAnn", r.page() == 1 ? ann : ""));
	}

	private static Resp join(Req r) {
		if (r.user == null) return needLogin();
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		if (g.members.contains(r.user)) return err("400", "您已经是群成员了");
		g.members.add(r.user);
		return ok("加入成功");
	}

	private static Resp quit(Req r) {
		if (r.user == null) return needLogin();
		Group g = Store.groups.get(r.p("groupId"));
		if (g == null) return err("404", "群组不存在");
		if (g.owner == r.user) return err("400", "群主不能退出群组");
		if (!g.members.remove(r.user)) return err("400", "您不是群成员");
		return ok("已退出群组");
	}

	private static Resp signIn(Req r) {
		if (r.user == null) return needLogin();
		Group g = Store.groups.get(r.p("gid"));
		if (g == null) return err("404", "群组不存在");
		if (!g.members.contains(r.user)) return err("400", "请先加入群组");
		if (Store.today().equals(g.signedOn.get(r.user))) return err("400", "今天已经签到过了");
		g.signedOn.put(r.user, Store.today());
		Store.gold(r.user, r.user, 2, g.name + "签到");
		return ok("签到成功，获得2脉搏币");
	}
}
