/*
 * Lets the user pick stocks to follow from a recommendation list and from a live search, then
 * posts all picked ids in one request. The picks live in saveStockMap, keyed by stock id. Loaded
 * recommendations enter it at once, and the adapters add or remove entries through the listener
 * callbacks. Typing more than two non-space characters starts a search, and each new search
 * cancels the one before. After a successful follow, the raw recommendation reply is handed to
 * RecommendFollowUserActivity.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privavia.cggs.adapter.RecommendFollowStockAdapter;
import com.privavia.cggs.adapter.RecommendSearchAdapter;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFollowStockActivity extends BaseActivity implements XListView.IXListViewListener,RecommendSearchAdapter.SearchListener, RecommendFollowStockAdapter.RecommendStockListListener ,View.OnClickListener{
	/**
	 * mListView holds the recommended and picked stocks; searchListView holds the results for the
	 * current search text.
	 */
	private XListView mListView,searchListView;
	private List<StockModel> stockList,searchList;
	private RecommendFollowStockAdapter recommendFollowStockAdapter;
	private RecommendSearchAdapter recommendSearchAdapter;
	private EditText searchEdt;
	/**
	 * Reset to 1 on every text change, and stepped back by one, not below 0, when a search fails.
	 */
	private int searchPage;
	private DataGetTask dataTask,searchTask;
	private ProgressBar searchBar;
	private Handler searchHandler,followHandler;
	/**
	 * Raw data of the last recommendation reply, forwarded unchanged to the next screen.
	 */
	private String data;
	private Button cancelBtn,nextBtn;
	
	/**
	 * The set of picked stocks; being a HashMap, its key order is unspecified, and that order
	 * decides both the rebuilt list order and the order of the posted ids.
	 */
	private Map<String, StockModel> saveStockMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_follow_stock);
		
		initView();
		initSearchHandler();
		initFollowHandler();
		saveStockMap = new HashMap<String, StockModel>();
		
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Starts a GET of the recommended stocks; its reply is posted to the handler inherited
		// from BaseActivity.
		dataTask = new DataGetTask(this, "http://api.example/index.php?app=cggs&mod=index&act=recommendUser&device=2", handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	void resultData(String data) {
		// Page 1 replaces the list, and later pages are appended to it.
		if(page == 1){
			stockList.clear();
		}
		this.data = data;
		List<StockModel> tempList  = JsonParse.getRecommendFollowStockList(data);
		if(tempList.size() < 20){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(false);
		}
		
		stockList.addAll(tempList);
		
		recommendFollowStockAdapter.notifyDataSetChanged();
		
		// Every loaded stock is put into the picks, so all start selected; loading three stocks
		// with ids 1, 2 and 3 makes the next button post "1,2,3" in map order.
		for (int i = 0; i < tempList.size(); i++) {
			StockModel stockModel  = tempList.get(i);
			saveStockMap.put(stockModel.getStockId(), stockModel);
		}
	}


	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
		
	}

	@Override
	public void onLoadMore() {
		page++;
		submitData(false);
	}
	
	/**
	 * 搜索股票的具体实现
	 * @param key
	 */
	private void searchStock(String key) {
		// Search tasks on the serial executor run one at a time, in the order they were started. A new
		// search cancels the one before, so only the latest delivers.
		if(searchTask != null){
			searchTask.cancel(false);
		}
		// The key is Uri-encoded so spaces and non-ASCII text survive in the query; the current
		// searchPage goes in as p.
		searchTask = new DataGetTask(this, "http://api.example/index.php?app=cggs&mod=Search&act=searchStock&device=2&&key=" + Uri.encode(key) + "&&p=" + searchPage ,
				searchHandler, false);
		searchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}	
	
	public void searchResultData(String data) {
		searchBar.setVisibility(View.INVISIBLE);
		
		List<StockModel> tempList  = JsonParse.getSearchStockList(data);

		// The first page replaces the previous results; other pages are appended.
		if(searchPage == 1){
			searchList.clear();
			searchList.addAll(tempList);
		}else{
			searchList.addAll(tempList);
		}
		
		// An empty reply hides the result list and shows a "nothing found" toast.
		if(tempList.size() > 0){
			searchListView.setVisibility(View.VISIBLE);
		}else{
			searchListView.setVisibility(View.GONE);
			Toast.makeText(RecommendFollowStockActivity.this, "搜不到相关内容", Toast.LENGTH_SHORT).show();
		}
		if(tempList.size() < 20){
			searchListView.setPullLoadEnable(false);
		}else{
			searchListView.setPullLoadEnable(false);
		}
		
		recommendSearchAdapter.notifyDataSetChanged();
	}
	
	private void initSearchHandler(){
		 searchHandler = new Handler(){
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				// A null obj means the request produced no reply.
				if (obj == null) {
					// Failure, a non-200 code or bad JSON each step searchPage back by one,
					// floored at 0, so 1 becomes 0 and 0 stays 0.
					searchPage = searchPage > 0?searchPage - 1:searchPage;
					Toast.makeText(RecommendFollowStockActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						// On code 200 the data field is the result list; otherwise data holds the
						// message that is shown.
						if(object.getString("code").equals("200")){
							searchResultData(object.getString("data"));
						}else{
							searchPage = searchPage > 0?searchPage - 1:searchPage;
							Toast.makeText(RecommendFollowStockActivity.this, object.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						searchPage = searchPage > 0?searchPage - 1:searchPage;
						e.printStackTrace();
					}
    			}
				// The pull indicators are stopped on every outcome, success or failure.
				searchListView.stopRefresh();
				searchListView.stopLoadMore();
				searchListView.setRefreshTime("刚刚");
			};
		 };	
	}

	private void initView() {
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		cancelBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		stockList = new ArrayList<StockModel>();
		searchList = new ArrayList<StockModel>();
		mListView = (XListView) findViewById(R.id.xListView);
		searchListView = (XListView) findViewById(R.id.searchListView);
		searchEdt = (EditText) findViewById(R.id.search_edt);
		searchBar = (ProgressBar) findViewById(R.id.search_Bar);
		mListView.setXListViewListener(this);
		// Only the recommendation list can page further; the search list can neither refresh nor
		// load more.
		mListView.setPullLoadEnable(true);
		searchListView.setPullRefreshEnable(false);
		searchListView.setPullLoadEnable(false);
		recommendFollowStockAdapter = new RecommendFollowStockAdapter(this, stockList);
		recommendSearchAdapter = new RecommendSearchAdapter(this, searchList);
		mListView.setAdapter(recommendFollowStockAdapter);
		searchListView.setAdapter(recommendSearchAdapter);
		
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchPage = 1;
				// Spaces are removed only for the length test, and the full text is what gets
				// searched. "ab c" counts as 3 and searches, while "a b" counts as 2 and clears
				// the results.
				if(searchEdt.getText().toString().replaceAll(" ", "").length() > 2){
					searchBar.setVisibility(View.VISIBLE);
					searchStock(searchEdt.getText().toString());
				}else{
					searchBar.setVisibility(View.INVISIBLE);
					if(searchTask != null){
						// cancel(false) does not interrupt a request that is already running.
						searchTask.cancel(false);
					}
					searchList.clear();
					recommendSearchAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}

	/**
	 * Adds a searched stock to both the picks and the visible list, but only if its id is not
	 * already picked, so one stock never shows twice.
	 */
	@Override
	public void addSearchStock(StockModel stockModel) {
		if(!saveStockMap.containsKey(stockModel.getStockId())){
			saveStockMap.put(stockModel.getStockId(), stockModel);
			stockList.add(stockModel);
			recommendFollowStockAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void removeSearchStock(StockModel stockModel) {
		if(saveStockMap.containsKey(stockModel.getStockId())){
			saveStockMap.remove(stockModel.getStockId());
			// Rebuilds the visible list from the picks, so any stock no longer picked also leaves
			// the list. With A, B and C shown, B unpicked and searched D removed, the list becomes
			// A and C in map order.
			stockList.clear();
			Set<String> set = saveStockMap.keySet();
			for (String key : set) {
				stockList.add(saveStockMap.get(key));
			}
			recommendFollowStockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A recommended stock is already in the list, so only the picks change; the notify redraws the
	 * rows.
	 */
	@Override
	public void addRecommendStock(StockModel stockModel) {
		if(!saveStockMap.containsKey(stockModel.getStockId())){
			saveStockMap.put(stockModel.getStockId(), stockModel);
			recommendFollowStockAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void removeRecommendStock(StockModel stockModel) {
		if(saveStockMap.containsKey(stockModel.getStockId())){
			saveStockMap.remove(stockModel.getStockId());
			recommendFollowStockAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Clearing the text also fires onTextChanged, whose short-text branch does the same
			// cleanup as the steps below.
			searchEdt.setText("");
			searchBar.setVisibility(View.INVISIBLE);
			if(searchTask != null){
				searchTask.cancel(false);
			}
			searchList.clear();
			recommendSearchAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.GONE);
			break;
		case R.id.nextBtn:
			StringBuffer sb = new StringBuffer();
			Set<String> set = saveStockMap.keySet();
			for (String key : set) {
				// Ids are joined with a trailing comma that is cut off below, so {1, 2} becomes
				// "1,2,", and then "1,2"; with no picks an empty stockId is posted.
				sb.append(key+",");
			}
			
			String ids = sb.toString();
			if(ids.length() > 0){
				ids = ids.substring(0, ids.length()-1);
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("stockId",ids));
			new DataPostTask(this,"http://api.example/index.php?app=cggs&mod=stock&act=focusMoreStock&device=2",
					nameValuePairs, followHandler, true)
					.execute();
			break;

		default:
			break;
		}
	}
	
	private void initFollowHandler(){
		 followHandler = new Handler(){
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(RecommendFollowStockActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						// The data sent on is the recommendation reply, not this follow reply.
						if(object.getString("code").equals("200")){
							// On success, moves on to the recommended users, handing on the loaded reply.
							Intent intent = new Intent(RecommendFollowStockActivity.this, RecommendFollowUserActivity.class);
							intent.putExtra(RecommendFollowUserActivity.recommendDataString, data);
							startActivity(intent);
						}else{
							Toast.makeText(RecommendFollowStockActivity.this, object.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
				// Runs after every outcome to stop the list's refresh and load-more indicators.
				onLoad();
			};
		 };	
	}
}
