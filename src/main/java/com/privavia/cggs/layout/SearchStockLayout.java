/*
 * Stock search panel: each edit that leaves non-blank text in the box starts a query task, and its
 * reply reaches the handler inherited from BaseLayout. That handler calls resultData on success
 * and onLoad after every reply. resultData replaces the list with the parsed matches and tells the
 * SearchListener whether to hide or show the other view. Blank text cancels the pending task and
 * brings that view back. submitData is empty, so building the panel starts no request.
 */
package com.privavia.cggs.layout;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.SearchStockAdapter;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索行情框
 */
public class SearchStockLayout extends BaseLayout implements View.OnClickListener {
	/**
	 * Separate from BaseLayout's private field of the same name, which this class cannot reach.
	 */
	private Context mContext;
	// 行情列表
	private XListView mListView;
	// 搜索框
	private EditText searchEdt;
	// 股票适配器
	private SearchStockAdapter searchStockAdapter;
	private ProgressBar searchBar;
	// 行情数据
	private List<StockModel> stockList;

	/**
	 * Called from both the text watcher and resultData, so setSearchListener has to run before the
	 * user types.
	 */
	private SearchListener mSearchListener;
	
	public SearchStockLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SearchStockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_stock_layout, null);
		this.addView(view);
		// 查询所有的行情
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		searchEdt = (EditText) view.findViewById(R.id.search_edt);
		searchBar = (ProgressBar) view.findViewById(R.id.search_Bar);
		stockList = new ArrayList<StockModel>();
		searchStockAdapter = new SearchStockAdapter(mContext, stockList);
		mListView.setAdapter(searchStockAdapter);
		searchEdt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Spaces are removed only for this test: "  " counts as blank, while the query
				// that is sent keeps the text as typed.
				if (searchEdt.getText().toString().replaceAll(" ", "").length() > 0) {
					searchBar.setVisibility(View.VISIBLE);
					searchStock(searchEdt.getText().toString());
				} else {
					searchBar.setVisibility(View.INVISIBLE);
					// Only the latest task can still be pending (searchStock cancels the one before).
					if(dataTask!=null)
						dataTask.cancel(false);
					stockList.clear();
					searchStockAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.INVISIBLE);
					mSearchListener.showMyStockView();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the text as typed, without the blank check the text watcher makes.
		case R.id.search_btn:
			searchStock(searchEdt.getText().toString());
			break;

		default:
			break;
		}
	}
	private DataGetTask dataTask;
	private void searchStock(String key){
		// Each change cancels the task before it and starts a new one; the serial executor runs
		// the tasks one after another, in the order they started.
		if(dataTask!=null)
			dataTask.cancel(false);
		// URI-encoding the key keeps spaces and non-ASCII input valid in the query string.
		dataTask = new DataGetTask( mContext, "http://api.stockapp.example/index.php?app=cggs&mod=Search&act=searchStock&device=2&&key=" + Uri.encode(key), handler,false);
		dataTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	@Override
	public void submitData(boolean isShowDialog) {
		
	}

	/**
	 * Runs after every handled message, failures included, so the progress bar is hidden even when
	 * resultData is skipped.
	 */
	@Override
	public void onLoad() {
		// 所有加载更新完毕
		searchBar.setVisibility(View.INVISIBLE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String results) {
		searchBar.setVisibility(View.INVISIBLE);
		stockList.clear();
		// Replaces rather than appends, so only the latest reply's matches are shown.
		stockList.addAll(JsonParse.getSearchStockList(results));
		searchStockAdapter.notifyDataSetChanged();
		if(stockList.size()>0){
			mListView.setVisibility(View.VISIBLE);
			mSearchListener.hideMyStockView();
		}else{
			mListView.setVisibility(View.INVISIBLE);
			Toast.makeText(mContext,"搜不到相关内容", Toast.LENGTH_SHORT).show();
			mSearchListener.showMyStockView();
		}
		searchStockAdapter.notifyDataSetChanged();
	}
	/**
	 * Setting empty text fires the text watcher's blank branch, which also cancels the pending
	 * task and calls showMyStockView.
	 */
	public void resetData(){
		stockList.clear();
		searchStockAdapter.notifyDataSetChanged();
		searchEdt.setText("");
	}
	
	public void setSearchListener(SearchListener searchListener) {
		this.mSearchListener = searchListener;
	}

	public interface SearchListener {
		
		public void hideMyStockView();
		
		public void showMyStockView();
		
	}
}
