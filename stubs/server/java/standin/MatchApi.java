// Stand-in for the contest game's server: matches (games), sign-up, switching the current match and
// the rankings computed from the users' assets.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Game;
import standin.Store.Signup;
import standin.Store.User;

import static standin.StandInServer.err;
import static standin.StandInServer.html;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.Store.f2;
import static standin.Store.pct;

class MatchApi {

	static Resp handle(String key, Req r) {
		switch (key) {
		case "index/getUserGameSignup":
			return userGames(r, false);
		case "index/getGameRemind":
			return userGames(r, true);
		case "index/signup":
			return signup(r);
		case "index/changeUserGame":
			return changeGame(r);
		case "index/getGameAll":
			return allGames(r);
		case "public/getGamePeopleNum":
			return peopleNum();
		case "index/totalRanking":
			return ranking(r, "total");
		case "index/oneDayRanking":
		case "index/futureTraderDayRanking":
			return ranking(r, "day");
		case "index/weekRanking":
			return ranking(r, "week");
		case "index/monthRanking":
		case "index/futureTraderMonthRanking":
			return ranking(r, "month");
		case "index/followRanking":
			return followRanking(r);
		default:
			return null;
		}
	}

	/**
	 * Every match open to the user (finished ones only when signed up). Note the app's swap:
	 * joinStatus = signed up, signupStatus = the user's current match. The remind list holds the
	 * running matches the user signed up for but does not play now, each told once (the seed's
	 * sign-ups count as told).
	 */
	private static Resp userGames(Req r, boolean remind) {
		if (r.user == null) return needLogin();
		JSONArray a = new JSONArray();
		for (Game g : Store.games.values()) {
			Signup s = Store.signupOf(r.user, g.id);
			boolean current = g.id.equals(r.user.currentGame);
			if (s == null && g.status().equals("3")) {
				continue;
			}
			if (remind && (!remindable(s) || s.reminded)) {
				continue;
			}
			if (remind) {
				s.reminded = true;
			}
			a.put(obj("gameId", g.id, "title", g.title, "signupId", s == null ? "" : s.id, "startTime",
					String.valueOf(g.start), "endTime", String.valueOf(g.end), "gameStatus", g.status(), "description",
					g.desc, "joinStatus", s == null ? "0" : "1", "signupStatus", current ? "1" : "0"));
		}
		return ok(a);
	}

	/** A running match the user signed up for but does not play now. */
	static boolean remindable(Signup s) {
		return s != null && !s.game.id.equals(s.user.currentGame) && s.game.status().equals("1");
	}

	/** getUserInfo's gameRemind: by the remind list's rule, each match told once (its own flag). */
	static JSONObject gameRemind(User u) {
		String titles = "";
		for (Signup s : Store.signups) {
			if (s.user == u && remindable(s) && !s.infoReminded) {
				s.infoReminded = true;
				titles += (titles.length() == 0 ? "" : "、") + "“" + s.game.title + "”";
			}
		}
		return obj("isRemind", titles.length() == 0 ? "0" : "1", "message",
				titles.length() == 0 ? "" : "您报名的" + titles + "已经开赛，快去参加比赛吧！");
	}

	/** A match's page (csi html/cggsFutureTrader names match "5"): its title, dates, players and description. */
	static Resp page(Game g) {
		return html(g.title, "<h3>" + g.title + "</h3><p><small>" + Store.day(g.start) + " 至 " + Store.day(g.end)
				+ "，参赛人数：" + players(g.id).size() + "</small></p><p>" + g.desc + "</p>");
	}

	private static Resp signup(Req r) {
		if (r.user == null) return needLogin();
		Game g = Store.games.get(r.p("gameId"));
		if (g == null) return err("404", "比赛不存在");
		if (g.status().equals("3")) return err("400", "比赛已结束");
		if (Store.signupOf(r.user, g.id) != null) return err("400", "已报名");
		Signup s = Store.signup(r.user, g);
		return ok(obj("message", "报名成功", "signupId", s.id));
	}

	private static Resp changeGame(Req r) {
		if (r.user == null) return needLogin();
		Signup s = Store.signupOf(r.user, r.p("gameId"));
		if (s == null || !s.id.equals(r.p("signupId"))) return err("400", "您尚未报名该比赛");
		if (!s.game.status().equals("1")) return err("400", "比赛未在进行中");
		if (s.game.id.equals(r.user.currentGame)) return err("400", "已在该比赛中");
		r.user.currentGame = s.game.id;
		return ok("切换成功，当前参赛：" + s.game.title);
	}

	/** All matches but "5", which the app adds to the list itself; 20 a page. */
	private static Resp allGames(Req r) {
		List<Game> l = new ArrayList<Game>();
		for (Game g : Store.games.values()) {
			if (!g.id.equals("5")) {
				l.add(g);
			}
		}
		JSONArray a = new JSONArray();
		for (Game g : Store.page(l, r.page(), 20)) {
			a.put(obj("title", g.title, "game_id", g.id));
		}
		return ok(a);
	}

	private static Resp peopleNum() {
		JSONArray a = new JSONArray();
		for (Game g : Store.games.values()) {
			a.put(obj("game_id", g.id, "num", String.valueOf(players(g.id).size())));
		}
		return ok(obj("gameList", a));
	}

	static List<User> players(String gameId) {
		List<User> l = new ArrayList<User>();
		for (Signup s : Store.signups) {
			if (s.game.id.equals(gameId)) {
				l.add(s.user);
			}
		}
		return l;
	}

	/** One ranking row (getUserData shape), seen by viewer. */
	static JSONObject rankRow(User u, int rank, String period, User viewer) {
		double total = Store.totalAsset(u);
		double mv = Store.marketValue(u);
		double base = Store.base(u, period);
		return obj("uid", u.uid, "userName", u.name, "userFace", u.face, "gameId", u.currentGame, "ranking",
				String.valueOf(rank), "yield", pct((total - base) / base), "totalRevenue", f2(total - base), "totalAsset",
				f2(total), "stockMarket", f2(mv), "availableCapital", f2(u.cash), "maiboGold", String.valueOf(u.gold),
				"trace", String.valueOf(Store.followsOf(u).size()), "ironFans", String.valueOf(Store.fansOf(u).size()),
				"position", pct(mv / total), "oddsRatio", pct(Store.oddsRatio(u)), "followInfo",
				StockApi.followInfo(u), "isIronFans", Store.follow(viewer, u) != null ? "1" : "0");
	}

	/** Pages of 30 of the match's players by yield over the period; no gameId = the viewer's match. */
	private static Resp ranking(Req r, String period) {
		String gameId = r.p("gameId");
		if (gameId.length() == 0 || gameId.equals("null")) {
			gameId = r.user != null ? r.user.currentGame : "1";
		}
		return ok(rows(Store.ranked(players(gameId), period), r, period));
	}

	private static JSONArray rows(List<User> ranked, Req r, String period) {
		JSONArray a = new JSONArray();
		int rank = (r.page() - 1) * 30;
		for (User u : Store.page(ranked, r.page(), 30)) {
			a.put(rankRow(u, ++rank, period, r.user));
		}
		return a;
	}

	/** All users by number of iron fans. */
	private static Resp followRanking(Req r) {
		return ok(rows(Store.byFans(Store.users.values()), r, "total"));
	}
}
