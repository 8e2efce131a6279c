/*
 * Fragment-hosting base with the same response handling and image loader setup as BaseActivity,
 * but not abstract, with no finish broadcast receiver and no data request started from onCreate.
 * Responses posted to handler are parsed as JSON: code "200" hands "data" to resultData, any other
 * outcome steps page back, and onLoad runs after each message. Both hooks default to doing
 * nothing, so subclasses override only what they need.
 */
package com.privavia.cggs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity {
	public Handler handler;
	/**
	 * Decremented on each failure but never below 0, so the next request repeats that page; e.g. 2
	 * becomes 1.
	 */
	public int page = 1;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected ImageLoaderConfiguration config;// 全局的图片加载配置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The push start is reported before super.onCreate, and init follows it so handler exists
		// before subclass onCreate code runs.
		PushAgent.getInstance(this).onAppStart();
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 线程数据交互
	 */
	private void init() {
		// Bound to the main thread's Looper, so the hooks run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (obj == null) {
					page = page > 0 ? page - 1 : page;
					Toast.makeText(BaseFragmentActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();

				} else {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						// {"code":"200","data":"x"} logs and passes "x";
						// {"code":"404","data":"none"} toasts "none" and steps page back.
						if (jsonObject.getString("code").equals("200")) {
							Log.i("tag", "getString="+jsonObject.getString("data"));
							resultData(jsonObject.getString("data"));
						} else {
							page = page > 0 ? page - 1 : page;
							Toast.makeText(BaseFragmentActivity.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Bad JSON or a missing "code" or "data" key: page steps back and no toast
						// is shown.
						page = page > 0 ? page - 1 : page;
						e.printStackTrace();
					}

				}
				onLoad();
			}
		};
	}
	/**
	 * Package-private, so overrides must sit in this package; resultData gets "data" on success
	 * and onLoad follows every message.
	 */
	void resultData(String result){};
	void onLoad(){};
	/**
	 * A subclass must call this before using imageLoader or options; it sets up the same 2 MB
	 * memory cache, 50 MB and 100-file disc cache, three LIFO threads and 5 s and 30 s timeouts as
	 * BaseActivity.
	 */
	protected void initImageLoader(Context mContext) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 100, null)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) //缓存的文件数量
				.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(mContext, "caogengushen/Cache"), 50 * 1024 * 1024))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)) // connectTimeout, readTimeout
				.writeDebugLogs()
				.build();// 开始构建
		ImageLoader.getInstance().init(config);
	}
}
