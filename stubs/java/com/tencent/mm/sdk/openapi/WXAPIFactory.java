// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI. The WeChat app is not there, so
// the API answers every request itself: ERR_OK, with a fresh code for a sign-in that carries this
// phone's WeChat user (made up once and kept in prefs) before its "_", from which the OAuth
// stand-in derives the openid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * The appId and checkSignature arguments are ignored. sendReq reports success even with no WeChat
 * app installed, where the WeChat SDK's sendReq returns false.
 */
public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private static final String PREFS = "wechat_sdk_stub";

		private static final String EXTRA_TYPE = "wxapi_resp_type";
		private static final String EXTRA_ERRCODE = "wxapi_resp_errcode";
		private static final String EXTRA_STATE = "wxapi_resp_state";
		private static final String EXTRA_CODE = "wxapi_resp_code";

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				intent.putExtra(EXTRA_CODE, phoneUser() + "_" + UUID.randomUUID().toString().replace("-", ""));
			}
			context.startActivity(intent);
			return true;
		}

		private String phoneUser() {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String user = prefs.getString("user", null);
			if (user == null) {
				user = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("user", user).commit();
			}
			return user;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.state = intent.getStringExtra(EXTRA_STATE);
				authResp.code = intent.getStringExtra(EXTRA_CODE);
				resp = authResp;
			} else {
				// Shares are answered with a plain BaseResp here, not with the
				// SendMessageToWX.Resp that the WeChat SDK delivers.
				resp = new BaseResp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
