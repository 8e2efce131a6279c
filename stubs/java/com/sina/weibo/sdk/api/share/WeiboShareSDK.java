// Stand-in for the Sina Weibo SDK's WeiboShareSDK: makes the share API. The Weibo app is not
// there, so every share is answered ERR_OK.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * The app key is ignored, and registerApp and sendRequest report success whether or not a Weibo
 * app is installed.
 */
public class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi(context);
	}

	private static class ShareApi implements IWeiboShareAPI {

		private static final String EXTRA_ERRCODE = "weibo_resp_errcode";

		private final Context context;

		ShareApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(BaseRequest request) {
			Intent intent = new Intent(context, context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
			handler.onResponse(response);
			return true;
		}
	}
}
