/*
 * Abstract LinearLayout that calls submitData(true) from both constructors, then turns each reply
 * message on its handler into subclass calls: resultData on success, and onLoad after every
 * message, failures included.
 */
package com.privavia.cggs.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLayout extends LinearLayout{
	private Context mContext;
	public int page = 1;
	public Handler handler;
	public BaseLayout(Context context) {
		super(context);
		mContext = context;
		init();
		submitData(true);
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		submitData(true);
	}

	private void init() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Object object = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (object == null) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject dataObj = new JSONObject(object.toString());
						// Only code "200" counts as success and passes its "data" string to
						// resultData; any other code shows that string as a toast instead.
						if (dataObj.getString("code").equals("200")) {
							resultData(dataObj.getString("data"));
						}else{
							// -- 当前页减一
							page = page > 1 ? --page : page;
							Toast.makeText(mContext, dataObj.getString("data"),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// -- 当前页减一
						Log.i("tag", "catch==" + e);
						// Page never drops below 1: a failed reply on page 3 sets it to 2, while
						// one on page 1 leaves it at 1.
						page = page > 1 ? --page : page;
						e.printStackTrace();
					}
				}
				onLoad();
			};
		};
	}
	/**
	 * 提交信息
	 */
	public abstract void submitData(boolean isShowDialog);
	/**
	 * 结果返回操作
	 */
	public abstract void resultData(String results);
	/**
	 * 更新数据
	 */
	public abstract void onLoad();
}
