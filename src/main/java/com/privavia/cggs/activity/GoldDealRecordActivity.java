/*
 * Lists gold trading records page by page in an XListView with pull-to-refresh and load-more. The
 * page counter and handler come from BaseActivity: onRefresh resets page to 1 and onLoadMore
 * increments it, and both call submitData, which starts a DataGetTask for that page. resultData
 * parses a response and merges it into userList, and onLoad stops the list's refresh and load-more
 * indicators.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privavia.cggs.adapter.GoldDealRecordAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class GoldDealRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private List<UserModel> userList;
	private GoldDealRecordAdapter goldDealRecordAdapter;
	private Button backBtn;
	private XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_deal_record);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		userList = new ArrayList<UserModel>();
		// The adapter is given userList itself, so later changes to that list show after
		// notifyDataSetChanged without a new adapter.
		goldDealRecordAdapter = new GoldDealRecordAdapter(GoldDealRecordActivity.this, userList);
		mListView.setAdapter(goldDealRecordAdapter);
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		new DataGetTask(GoldDealRecordActivity.this,
				"http://api.example/index.php?app=cggs&mod=index&act=coinTradingRecord&device=2&p=" + page, handler, isShowDialog).execute();
	}

	@Override
	void resultData(String data) {
		// Page 1 replaces the list; any later page is appended to what is already shown.
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getMaiboGoldDearRecord(data);
		// A page with fewer than 20 records is taken as the last one; for example, 13 results turn
		// load-more off, while exactly 20 leave it on.
		if(resultUserList.size()<20){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		goldDealRecordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		page=1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		submitData(false);
	}
	
	@Override
	void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			GoldDealRecordActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
