/*
 * Gives the list adapters a shared ImageLoader handle and one set of display options: a stub image
 * while loading, an error image for empty URIs and failures, memory and disc caching, and rounded
 * corners. Subclasses call initImageLoader from their constructor before binding. The singleton
 * loader is configured at most once per process, on the first call that finds it uninitialised.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.privavia.cggs.activity.R;

/**
 * Base of the list adapters: holds the shared ImageLoader and the display options that rows use
 * for user faces (same options as BaseActivity / BaseFragment).
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * Sets imageLoader and options. The shared ImageLoader is configured here only if no screen
	 * has configured it yet.
	 */
	protected void initImageLoader(Context mContext) {
		imageLoader = ImageLoader.getInstance();
		// The options are rebuilt on every call, even when the loader is already configured, so
		// each adapter holds its own instance.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// ImageLoader.init takes effect only once; returning here leaves the first configuration
		// in force.
		if (imageLoader.isInited()) {
			return;
		}
		// Limits: 2 * 1024 * 1024 = 2 MB of memory cache, 50 * 1024 * 1024 = 50 MB of disc, 3
		// download threads. LIFO order serves the newest requests first, so rows now on screen
		// load before rows already scrolled away. The downloader allows 5 s to connect and 30 s to
		// read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 100, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(mContext, "caogengushen/Cache")))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000))
				.build();
		imageLoader.init(config);
	}
}
