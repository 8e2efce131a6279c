package com.privavia.cggs.util;

import android.content.Context;
import android.os.Handler;

/**
 * A GET request for a thread pool (SearchStockFragment uses it where AsyncTask executors are
 * missing). It runs DataGetTask's own request and cookie handling: the reply body, or null on
 * failure, reaches the handler as msg.obj.
 */
public class SearchThread implements Runnable {

	private final DataGetTask task;
	private final Handler handler;

	public SearchThread(Context context, String url, Handler handler, boolean isShowDialog) {
		this.task = new DataGetTask(context, url, handler, isShowDialog);
		this.handler = handler;
		task.onPreExecute();
	}

	@Override
	public void run() {
		final String result = task.doInBackground();
		// back on the handler's thread: dismisses the dialog (if shown) and sends the message
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.onPostExecute(result);
			}
		});
	}
}
