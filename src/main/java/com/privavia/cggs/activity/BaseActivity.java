/*
 * Base for data-loading activities: onCreate calls submitData(true) once, and responses posted to
 * handler are unwrapped as JSON into resultData or reported as failures, after which onLoad always
 * runs. The page counter steps back on every failure so the next request asks for the same page
 * again. Each instance registers a receiver in onCreate and unregisters it in onDestroy, so a
 * "finishActivity" broadcast closes every live subclass. Resume and pause go to MobclickAgent, and
 * image loader setup is opt-in through initImageLoader.
 */
package com.privavia.cggs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.privavia.cggs.interfaces.GetDataInterface;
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

/**
 * 
 * @title BaseActivity.java
 * @package com.privavia.cggs.activity
 * @description  作为每个Activity的基类
 */
public abstract class BaseActivity extends FragmentActivity implements GetDataInterface {
	public static final String finishActivity = "finishActivity";
	public Handler handler;
	/**
	 * Last requested page, starting at 1; each failure path decrements it but never below 0, e.g.
	 * 3 becomes 2 and 0 stays 0.
	 */
	public int page = 1;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected ImageLoaderConfiguration config;// 全局的图片加载配置
	private ReceiveBroadCast receiveBroadCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// init must precede submitData(true) and any subclass code after super.onCreate, such as
		// AdvertiseActivity posting to handler, so handler is already non-null.
		init();
		submitData(true);
		initBroadcastReceiver();
	}

	/**
	 * 线程数据交互
	 */
	private void init() {
		// Created on the main thread in onCreate, so the no-argument Handler uses its Looper and
		// handleMessage, resultData and onLoad all run on the UI thread, where toasts and view
		// changes are allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (obj == null) {
					page = page > 0 ? page - 1 : page;
					Toast.makeText(BaseActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();

				} else {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						// The response needs string keys "code" and "data":
						// {"code":"200","data":"[...]"} passes "[...]" to resultData, while
						// {"code":"500","data":"busy"} steps page back and toasts "busy".
						if (jsonObject.getString("code").equals("200")) {
							resultData(jsonObject.getString("data"));
						} else {
							page = page > 0 ? page - 1 : page;
							Toast.makeText(BaseActivity.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing key ends here: page steps back, but the user
						// sees no toast.
						page = page > 0 ? page - 1 : page;
						e.printStackTrace();
					}

				}
				// Runs after every message, whether it succeeded or failed, so subclasses can end
				// their loading state here.
				onLoad();
			}

		};
	}

	/* 检查网络连接与否 */
	protected boolean checkInternet() {
	    boolean flag = true;
	    ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cwjManager.getActiveNetworkInfo();

	    // Returns false and toasts when there is no active network or it is not connected;
	    // onResume calls this only for the toast.
	    if (info == null || !info.isConnected()) {
	        flag = false;

	        Toast.makeText(this, "请检查网络", Toast.LENGTH_LONG).show();
	    }
	    return flag;

	}
	@Override
	public void onResume() {
		super.onResume();
		checkInternet();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initBroadcastReceiver.
		unregisterReceiver(receiveBroadCast);
	}
	
	/**
	 * 初始化广播接收器
	 */
	private void initBroadcastReceiver(){
		receiveBroadCast=new ReceiveBroadCast();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(finishActivity);
		registerReceiver(receiveBroadCast, intentFilter);
	}
	
	/**
	 * 
	 * @title BaseActivity.java
	 * @package com.privavia.cggs.activity
	 * @description 1.注册结束界面的广播 2.接收方界面接收到广播finish
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action finishActivity ends this activity, whatever the subclass.
			BaseActivity.this.finish();
		}
		
	}
	/**
	 * Not called by the base class; a subclass must call it before using imageLoader or options,
	 * which stay null until then.
	 */
	protected void initImageLoader(Context mContext) {
		imageLoader = ImageLoader.getInstance();
		// Shows a stub while loading and an error image on an empty URI or failure, caches in
		// memory and on disc, and rounds corners with radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		// Memory cache 2*1024*1024 = 2,097,152 bytes; disc cache 50*1024*1024 = 52,428,800 bytes
		// and 100 files; three threads below normal priority; LIFO loads the newest request first;
		// 5 s connect and 30 s read timeouts.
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
	abstract void onLoad();
	/**
	 * Receives only the "data" string of a response whose code is "200".
	 */
	abstract void resultData(String result);
	abstract void submitData(boolean isShowDialog);

}
