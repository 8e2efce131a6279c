// Stand-in for the Sina Weibo SDK's IWeiboShareAPI: sharing through the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/**
	 * Answers the way the Weibo app does: it starts the sharing activity again (single top)
	 * with the response in the intent.
	 */
	boolean sendRequest(BaseRequest request);

	/** Returns false when the intent carries no response. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
