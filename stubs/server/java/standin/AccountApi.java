// Stand-in for the contest game's server: accounts (register, email login, visitor/WeChat opLogin,
// the Weibo sign-in and bind hooks), password, profile and avatar, the WeChat OAuth calls
// (api.weixin.qq.com) and the H5 message centre pages.
package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Push;
import standin.Store.User;

import static standin.StandInServer.err;
import static standin.StandInServer.html;
import static standin.StandInServer.json;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.StandInServer.signIn;

/**
 * Picks a handler from the app name and the action key, and returns null for any pair it does not
 * serve. Accounts and pushes live in Store, and each signed-in answer goes through signIn. The
 * WeChat OAuth calls are answered here, with the openid derived from the part of the code before
 * its "_", instead of being passed on to WeChat.
 */
class AccountApi {

	static Resp handle(String app, String key, Req r) {
		if (app.equals("home")) {
			if (key.equals("public/displayAddons") && r.p("addon").equals("CggsLogin")) {
				if (r.p("hook").equals("app_sync_login")) return weiboLogin(r);
				if (r.p("hook").equals("app_sync_bind")) return weiboBind(r);
			}
			return null;
		}
		if (app.equals("image")) {
			return key.equals("avatar/avatarFromApp") ? avatar(r) : null;
		}
		if (app.equals("csi")) {
			if (key.equals("user/updateProfie")) return updateProfile(r);
			if (key.equals("html/cggsFutureTrader")) return MatchApi.page(Store.games.get("5"));
			if (key.equals("html/lxkhNews")) return StockApi.latestNewsPage();
			return null;
		}
		switch (key) {
		case "public/doRegister":
			return register(r);
		case "public/doLogin":
			return login(r);
		case "public/opLogin":
			return opLogin(r);
		case "index/modifyPassword":
			return modifyPassword(r);
		case "html/push":
			return pushList(r);
		case "html/pushDetail":
			return pushDetail(r);
		default:
			return null;
		}
	}

	/** The signed-in answer: the user object, plus the session cookies. */
	private static Resp welcome(User u) {
		return signIn(u, ok(StockApi.userJson(u, u)));
	}

	/** null when name and email are free and the passwords fill the form, else the refusal. */
	private static Resp checkNew(String name, String email, String password) {
		if (name.length() == 0 || email.length() == 0 || password.length() == 0) return err("400", "请填写完整的注册信息");
		if (Store.userByEmail(email) != null) return err("400", "该邮箱已被注册");
		if (Store.userByName(name) != null) return err("400", "该用户名已被使用");
		return null;
	}

	private static Resp register(Req r) {
		String name = r.p("uname").trim();
		String email = r.p("email").trim();
		String password = r.p("password");
		Resp bad = checkNew(name, email, password);
		if (bad != null) return bad;
		if (r.params.containsKey("re_password") && !r.p("re_password").equals(password)) {
			return err("400", "两次输入的密码不一致");
		}
		return welcome(Store.newUser(name, email, password));
	}

	private static Resp login(Req r) {
		User u = Store.userByEmail(r.p("email").trim());
		if (u == null) return err("400", "该邮箱尚未注册");
		if (!u.password.equals(r.p("password"))) return err("400", "密码错误");
		return welcome(u);
	}

	/** Visitor (platformId 0) and WeChat (4) sign-in: one account per platform and openId. */
	private static Resp opLogin(Req r) {
		String openId = r.p("openId");
		if (openId.length() == 0) return err("400", "缺少openId");
		if (!signed(r, r.p("platformId") + r.p("accessToken") + r.p("appId") + openId + Store.date("yyMMdd", Store.now()))) {
			return err("400", "签名错误");
		}
		String key = r.p("platformId") + ":" + openId;
		User u = null;
		for (User x : Store.users.values()) {
			if (key.equals(x.platformKey)) {
				u = x;
			}
		}
		if (u == null) {
			String name = r.p("nickname").trim();
			if (name.length() == 0) {
				name = "游客";
			}
			u = Store.newUser(name, null, "");
			if (Store.userByName(name) != u) {
				u.name = name + u.uid;
			}
			u.platformKey = key;
		}
		return signIn(u, ok(obj("open_id", u.uid, "nickname", u.name, "game_id", u.currentGame)));
	}

	private static User byWeibo(String weiboUid) {
		for (User u : Store.users.values()) {
			if (weiboUid.equals(u.weiboUid)) {
				return u;
			}
		}
		return null;
	}

	/** The app's signature: verify = md5 of the text it signs (opLogin: platformId, accessToken, appId, openId, yyMMdd; Weibo: id_stockgame_id). */
	private static boolean signed(Req r, String text) {
		return r.p("verify").equals(md5(text));
	}

	private static Resp weiboLogin(Req r) {
		if (r.p("id").length() == 0) return err("400", "缺少微博用户id");
		if (!signed(r, r.p("id") + "_stockgame_" + r.p("id"))) return err("400", "签名错误");
		User u = byWeibo(r.p("id"));
		if (u == null) return err("300", "未绑定");
		return welcome(u);
	}

	/** is_bound=0: a new account (uname, email, passwd); 1: an existing one (email, passwd). */
	private static Resp weiboBind(Req r) {
		String weiboUid = r.p("id");
		if (weiboUid.length() == 0) return err("400", "缺少微博用户id");
		if (!signed(r, weiboUid + "_stockgame_" + weiboUid)) return err("400", "签名错误");
		String email = r.p("email").trim();
		User u;
		if (r.p("is_bound").equals("1")) {
			u = Store.userByEmail(email);
			if (u == null) return err("400", "该邮箱尚未注册");
			if (!u.password.equals(r.p("passwd"))) return err("400", "密码错误");
		} else {
			Resp bad = checkNew(r.p("uname").trim(), email, r.p("passwd"));
			if (bad != null) return bad;
			u = Store.newUser(r.p("uname").trim(), email, r.p("passwd"));
		}
		User old = byWeibo(weiboUid);
		if (old != null) {
			old.weiboUid = null;
		}
		u.weiboUid = weiboUid;
		return welcome(u);
	}

	private static Resp modifyPassword(Req r) {
		if (r.user == null) return needLogin();
		if (!r.user.password.equals(r.p("oldPwd"))) return err("400", "原密码错误");
		if (r.p("newPwd").length() == 0) return err("400", "新密码不能为空");
		r.user.password = r.p("newPwd");
		return ok("密码修改成功");
	}

	// ---------------------------------------------------------------- www.imaibo.net profile and avatar

	private static Resp answer(String code, String message) {
		return json(obj("code", code, "message", message));
	}

	private static Resp updateProfile(Req r) {
		if (r.user == null) return answer("401", "请登录");
		String name = r.p("nickname").trim();
		if (name.length() == 0) return answer("1", "昵称不能为空");
		User other = Store.userByName(name);
		if (other != null && other != r.user) return answer("1", "该昵称已被使用");
		r.user.name = name;
		if (r.params.containsKey("sex")) r.user.sex = r.p("sex");
		return answer("0", "资料修改成功");
	}

	private static Resp avatar(Req r) {
		if (r.user == null) return answer("401", "请登录");
		if (r.p("t").equals("upload")) {
			String body = new String(r.body, StandardCharsets.ISO_8859_1);
			if (!r.multipart || !body.contains("name=\"Filedata\"")) return answer("1", "没有收到图片");
			// the part's bytes: after its headers, up to the next boundary (the body's first line)
			int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"Filedata\"")) + 4;
			int end = body.indexOf("\r\n" + body.substring(0, body.indexOf("\r\n")), start);
			String path = "/avatar/" + Store.id() + ".jpg";
			Store.pictures.put(path, Arrays.copyOfRange(r.body, start, end));
			return json(obj("code", "0", "data", obj("picurl", "http://img.imaibo.net" + path)));
		}
		if (r.p("t").equals("save")) {
			if (r.p("picurl").length() == 0) return answer("1", "缺少头像地址");
			byte[] picture = Store.pictures.get(URI.create(r.p("picurl")).getPath());
			if (picture == null) return answer("1", "头像不存在");
			r.user.avatar = picture;
			r.user.face = r.p("picurl");
			return answer("0", "头像保存成功");
		}
		return null;
	}

	// ---------------------------------------------------------------- WeChat OAuth (api.weixin.qq.com)

	static Resp wechat(Req r) {
		if (r.path.equals("/sns/oauth2/access_token")) {
			String code = r.p("code");
			if (code.length() == 0) return json(obj("errcode", Integer.valueOf(40029), "errmsg", "invalid code"));
			// the WeChat user before the code's "_" (the SDK stand-in puts it there): one openid per user
			String openid = "o" + md5(code.split("_")[0]).substring(0, 27);
			return json(obj("access_token", "ACCESS_" + openid, "expires_in", Integer.valueOf(7200), "refresh_token",
					"REFRESH_" + openid, "openid", openid, "scope", "snsapi_userinfo"));
		}
		if (r.path.equals("/sns/userinfo")) {
			String openid = r.p("openid");
			// The token is checked only against the openid and never expires, though expires_in
			// promises 7200 seconds.
			if (openid.length() == 0 || !r.p("access_token").equals("ACCESS_" + openid)) {
				return json(obj("errcode", Integer.valueOf(40001), "errmsg", "invalid credential, access_token is invalid"));
			}
			// Only openid, nickname and sex come back, where WeChat's user info also carries
			// headimgurl, city, country and more.
			return json(obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex",
					Integer.valueOf(1)));
		}
		return json(obj("errcode", Integer.valueOf(40066), "errmsg", "invalid url"));
	}

	static String md5(String s) {
		try {
			return Store.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- H5 message centre (mod=Html)

	private static String time(long secs) {
		return Store.date("yyyy-MM-dd HH:mm", secs);
	}

	private static List<Push> pushesFor(User u) {
		List<Push> l = new ArrayList<Push>();
		for (int i = Store.pushes.size() - 1; i >= 0; i--) {
			Push p = Store.pushes.get(i);
			if (p.user == null || p.user == u) {
				l.add(p);
			}
		}
		return l;
	}

	private static Resp pushList(Req r) {
		if (r.user == null) return html("消息中心", "<p>请登录</p>");
		StringBuilder sb = new StringBuilder("<h3>消息中心</h3><ul>");
		for (Push p : pushesFor(r.user)) {
			sb.append("<li><a href=\"javascript:void(0)\" onclick=\"window.android.go2pushDetail('").append(p.id)
					.append("')\">").append(escape(p.title)).append("</a> <small>").append(time(p.time))
					.append(p.readBy.contains(r.user) ? " 已读" : " 未读").append("</small></li>");
		}
		return html("消息中心", sb.append("</ul>").toString());
	}

	private static Resp pushDetail(Req r) {
		if (r.user == null) return html("消息详情", "<p>请登录</p>");
		for (Push p : pushesFor(r.user)) {
			if (p.id.equals(r.p("id"))) {
				p.readBy.add(r.user);
				return html("消息详情", "<h3>" + escape(p.title) + "</h3><p><small>" + time(p.time) + "</small></p><p>"
						+ escape(p.content) + "</p>");
			}
		}
		return html("消息详情", "<p>消息不存在</p>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
