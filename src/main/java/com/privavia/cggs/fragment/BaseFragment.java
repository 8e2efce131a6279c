/*
 * Base for list fragments that page through JSON fetched from a server. onCreate builds a
 * main-thread Handler, then refreshData asks the subclass's submitData for page 1 if the device is
 * online. The reply comes back on handler as a Message whose obj is the response text. handler
 * passes the data field of a code-200 reply to resultData, steps page back on each failure, and
 * calls onLoad after each message. A rejection asking for login opens a dialog that can clear user
 * data and return to the login screen; the class also sets up a shared image loader and shows a
 * one-time guide image for three fragment types.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.DialogConnectInternetActivity;
import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.PointActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.XListView;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements XListView.IXListViewListener {

	protected  ImageLoader imageLoader ;
	protected  DisplayImageOptions options ;
	protected  ImageLoadingListener animateFirstListener ;

	protected ImageLoaderConfiguration config;
	
    private Resources mResources;
	public Handler handler;
	/**
	 * Shared with subclasses: refreshData and the subclass's refresh reset it to 1, load-more
	 * increments it, and handler decrements it on failure so a retry asks for the same page.
	 */
	public int page = 1;//当前页码从1开始计算
	/**
	 * Set in onCreate just before the first refreshData; until then refreshData does nothing.
	 */
	public boolean isInit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run before refreshData, since the request started there reports back through
		// handler.
		init();
		mResources = getResources();
		isInit = true;
		refreshData();
		
		showPoint();
	
	}
	

	public void refreshData(){
		
		if(isInit){
			// Offline, checkInternet opens the connection prompt and no request is sent; page is
			// left as it was.
			if(checkInternet()){
				// Reset to 1 so the subclass treats the reply as a fresh first page.
				page = 1;
				submitData(true);
			}
		}
		
	}
	
	private void init(){

		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread in onCreate, so handleMessage can touch views and show toasts.
		handler = new Handler() {// 创建消息处理器对象
			public void handleMessage(Message msg) {

				Object obj = msg.obj;
				Log.i("tag", "obj=="+msg.obj);
				// A null obj means the request produced no response text.
				if (obj == null) {
					getDataFail();
					// Undo the page step: after a failed load-more from 1 to 2, page returns to 1
					// so the next load-more asks for 2 again; after a failed refresh, page drops
					// from 1 to 0 and the next load-more brings it back to 1; it never goes below
					// 0.
					page = page > 0 ? page - 1 : page;
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					
					try {
						JSONObject json = new JSONObject(obj.toString());
						String result_code = json.getString("code");

						// Only code "200" counts as success; the data field is passed on as raw
						// text for the subclass to parse.
						if (result_code.equals("200")) {
							
							String result = json.getString("data");
							resultData(result);
							
						}else{
							
							page = page > 0 ? page - 1 : page;
							// In a rejection, data holds the server's message, shown by
							// getDataError; when it equals the login prompt text, the login dialog
							// follows.
							getDataError(json.getString("data"));
							if(json.getString("data").equals("请登录")){
								showLoginDialog();
							}
							
						}

					} catch (JSONException e) {
						// Malformed JSON or a missing code or data field lands here: only the page
						// is rolled back, with no toast.
						Log.i("tag", "catch=="+e);
						page = page > 0 ? page - 1 : page;
						e.printStackTrace();
					}
				}
				// Runs after each outcome so the list's refresh and load-more indicators stop.
				onLoad();
			}
		};
	}

	/**
	 * Must start a request for the current page; the subclass shown passes handler to its task so
	 * the reply comes back through it.
	 */
	public abstract void submitData(boolean isShowDialog);
	
	/**
	 * Receives the data field of a code-200 reply, on the handler's thread.
	 */
	public abstract void resultData(String result);
	
	public abstract void onLoad() ;
	
	/**
	 * Hook for the no-response case, called before the page rollback and toast; empty by default.
	 */
	public void getDataFail(){}
	
	/**
	 * Default shows the server message as a long toast; an override replaces it, but the login
	 * dialog still appears.
	 */
	public void getDataError(String error){
		Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
	}

	/**
	 * This initialises the process-wide ImageLoader. It allows 2 MB of memory cache, 50 MB on disk
	 * (the disc cache set below takes the place of the size and file-count settings), a 5 s connect
	 * timeout and a 30 s read timeout. LIFO loads the most recently requested images first.
	 */
	protected void initImageLoader(Context mContext) {

		// 初始化ImageLoader
		imageLoader = ImageLoader.getInstance();
		// Lets each URI fade in only the first time it is shown.
		animateFirstListener = new AnimateFirstDisplayListener();
		// Stub image while loading, error image for an empty URI or a failed load, cached in
		// memory and on disc, drawn with corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_error)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();

		// threadPriority works out to NORM_PRIORITY 5 minus 2, that is 3, so loads run below
		// normal threads; only one decoded size per URI is kept in memory.
		config = new ImageLoaderConfiguration.Builder(
				mContext)
		.memoryCacheExtraOptions(480, 800)
		// max width, max height，即保存的每个缓存文件的最大长宽
		.discCacheExtraOptions(480, 800,
				Bitmap.CompressFormat.JPEG, 100, null)
		// Can slow ImageLoader, use it carefully (Better don't use it)设置缓存的详细信息，最好不要设置这个
		.threadPoolSize(3)
		// 线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(
				new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		
		.discCacheSize(50 * 1024 * 1024)//50M空间来缓存图片
		
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		// 将保存的时候的URI名称用MD5
		// 加密
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCacheFileCount(100)
		// 缓存的文件数量
		.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(mContext, "caogengushen/Cache"), 50 * 1024 * 1024))
		.defaultDisplayImageOptions(
				DisplayImageOptions.createSimple())
		.imageDownloader(
				new BaseImageDownloader(mContext, 5 * 1000,
						30 * 1000))
						// 设置图片下载器
						.writeDebugLogs()
						.build();

		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so shared by every listener instance and kept while the class stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Without a bitmap nothing is animated or recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	 /**
     *弹出dialog
     */
    private void showLoginDialog(){
    	LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.dialog_point, null);
        // Stored in the field so DialogListen can dismiss it; touching outside does not close it.
        dialog = new Dialog(getActivity(), R.style.dialogSytle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        pointTxt = (TextView)view.findViewById(R.id.pointTxt);
        pointTxt.setText(R.string.login_out_of_date);
        Button dialogOkBtn = (Button)view.findViewById(R.id.ok_btn);
        Button dialogCancleBtn = (Button)view.findViewById(R.id.cancel_btn);
        dialogOkBtn.setOnClickListener(new DialogListen());
        dialogCancleBtn.setOnClickListener(new DialogListen());
    }
    
    /**
     * One listener serves both buttons, told apart by view id: OK clears stored user data, opens
     * the login screen and finishes the host activity; cancel only dismisses.
     */
    class DialogListen implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ok_btn:
				dialog.dismiss();
				ManageUserData.clearUserData(getActivity());
				Intent intent = new Intent(getActivity(),LoginOrRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				getActivity().startActivity(intent);
				getActivity().finish();
				break;
			case R.id.cancel_btn:
				dialog.dismiss();
				
				break;

			default:
				break;
			}
		}
    	
    }  
    
    private Dialog dialog;
	private TextView pointTxt;

	// 检查手机是否有网络 ，没有则提示打开网络连接
	protected boolean checkInternet() {
		Boolean netState = true;
		ConnectivityManager manager = (ConnectivityManager) this.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means an active network exists and reports isConnected; anything else opens
		// the prompt activity and returns false.
		if ((manager.getActiveNetworkInfo() != null)
				&& (manager.getActiveNetworkInfo().isConnected())) {

		} else {
			netState = false;

			Intent intent = new Intent(getActivity(),
					DialogConnectInternetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 已打开的提示页移到前台
			startActivity(intent);
		}
		return netState;
	}
	
	/**
	 * Preference file and key holding the comma-joined names of fragments whose guide has been
	 * shown.
	 */
	private final String SPNAME = "pointName";
	private final String FRAGMENTNAME = "fragmentName";
	/**
	 * 显示新手指南
	 */
	private void showPoint() {

		// Because && short-circuits, isNeedToPoint runs, and records a name, only for the matching
		// type, so each of the three guide images appears on that type's first creation only.
		Intent intent_;
		if(this instanceof MyInvestmentFragment && isNeedToPoint(MyInvestmentFragment.class.getSimpleName())){
			intent_ = new Intent(getActivity(),PointActivity.class);
			intent_.putExtra("photoId", R.drawable.point_my_investment);
			startActivity(intent_);
			
		}else if(this instanceof HoldingsUsersFragment && isNeedToPoint(HoldingsUsersFragment.class.getSimpleName())){
	        intent_ = new Intent(getActivity(),PointActivity.class);
			intent_.putExtra("photoId", R.drawable.point_holding_user);
			startActivity(intent_);
			
		}else if(this instanceof StockFragment && isNeedToPoint(StockFragment.class.getSimpleName())){
	        intent_ = new Intent(getActivity(),PointActivity.class);
			intent_.putExtra("photoId", R.drawable.point_my_stock);
			startActivity(intent_);
		}
	}
	
	/**
	 * 判断fragment第一次进入，是否需要新手指引
	 */
	private boolean isNeedToPoint(String fragmentName) {

    	// Returns true the first time a name is seen and records it at once. Example: a stored ""
    	// becomes ",StockFragment" after the first StockFragment, and a later call finds the name
    	// and returns false.
    	boolean  isNeed = false;
    	SharedPreferences sp = getActivity().getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		String str = sp.getString(FRAGMENTNAME, "");
		
		if(!str.contains(fragmentName)){
			isNeed = true;
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(FRAGMENTNAME, str + "," +fragmentName);
			// commit writes synchronously, so the record is stored before the guide activity
			// starts.
			editor.commit();
		}
		return isNeed;
	}

}
