// Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat for sign-in and sharing.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Turns an intent started by {@link #sendReq} into {@link IWXAPIEventHandler#onResp}.
	 * Returns false when the intent carries no response.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/**
	 * Answers the request the way the WeChat app does: it starts
	 * &lt;package&gt;.wxapi.WXEntryActivity with the response in the intent.
	 */
	boolean sendReq(BaseReq req);
}
