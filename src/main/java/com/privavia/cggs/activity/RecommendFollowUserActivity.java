/*
 * Shows recommended users to follow. The first page comes from the reply handed over by the stock
 * screen rather than a fresh fetch. Loaded users enter saveUserMap, keyed by user id, and the
 * adapter's callbacks add or remove picks. The next button joins the picked ids into one follow
 * request. On success it moves on to MatchDetailActivity.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.adapter.RecommendFollowUserAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFollowUserActivity extends BaseActivity implements XListView.IXListViewListener, RecommendFollowUserAdapter.RecommendUserListener,View.OnClickListener{

	/**
	 * Intent extra key for the raw recommendation reply passed in by the previous screen.
	 */
	public static final String recommendDataString = "recommendDataString";
	private Button backBtn,nextBtn;
	private TextView  headText;
	private XListView mListView;
	private List<UserModel> userList;
	private RecommendFollowUserAdapter recommendFollowUserAdapter;
	private DataGetTask dataTask;
	private String recommendData;
	/**
	 * Picked users by id; refreshes do not clear it, so earlier picks persist.
	 */
	private Map<String, UserModel> saveUserMap;
	private Handler followHandler;
	/**
	 * Makes submitData skip its first call, because the first page is already shown from the
	 * intent data.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_follow_user);
		headText = (TextView) findViewById(R.id.head_txt);
		backBtn = (Button) findViewById(R.id.back_btn);
		recommendData = getIntent().getStringExtra(recommendDataString);
		mListView = (XListView) findViewById(R.id.xListView);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		nextBtn.setOnClickListener(this);
		userList = new ArrayList<UserModel>();
		recommendFollowUserAdapter = new RecommendFollowUserAdapter(this, userList);
		mListView.setAdapter(recommendFollowUserAdapter);
		saveUserMap = new HashMap<String, UserModel>();
		headText.setText(getResources().getString(R.string.recommendFollowUser));
		backBtn.setOnClickListener(this);
		// Fills the list from the handed-over reply before any network load.
		resultData(recommendData);
		initFollowHandler();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		if(isFirst){
			isFirst = false;
		}else{
			// Only calls after the first skipped one reach the network, requesting the current
			// page.
			dataTask = new DataGetTask(this, "http://api.example/index.php?app=cggs&mod=index&act=recommendUser&device=2&p=" + page, handler, isShowDialog);
			dataTask.execute();
		}
	}

	@Override
	void resultData(String data) {
		List<UserModel> tempList = JsonParse.getRecommendFollowUserList(data);
		if(page == 1){
			userList.clear();
		}
		// A page of fewer than 20 users is taken as the last one: 12 disables load-more, while 20
		// keeps it on.
		if(tempList.size() < 20){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(tempList);
		recommendFollowUserAdapter.notifyDataSetChanged();
		
		// Every loaded user starts picked, the same rule the stock screen applies.
		for (int i = 0; i < tempList.size(); i++) {
			UserModel userModel = tempList.get(i);
			saveUserMap.put(userModel.getId(), userModel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.nextBtn:
			StringBuffer sb = new StringBuffer();
			Set<String> set = saveUserMap.keySet();
			for (String key : set) {
				// Ids are comma-joined and the trailing comma is dropped, so {7, 9} gives "7,9";
				// with no picks user_id is empty.
				sb.append(key+",");
			}
			
			String ids = sb.toString();
			if(ids.length() > 0){
				ids = ids.substring(0, ids.length()-1);
			}
			
			// Sends the follow as a GET; its reply goes to followHandler.
			new DataGetTask(this,"http://api.example/index.php?app=cggs&mod=Index&act=doFollowMore&device=2&user_id=" + ids + "&from=following&type=follow"
					, followHandler,true) .execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		page ++;
		submitData(false);
	}

	@Override
	void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void addRecommendUser(UserModel userModel) {
		// Adds a pick only when the id is new; the notify redraws the rows.
		if(!saveUserMap.containsKey(userModel.getId())){
			saveUserMap.put(userModel.getId(), userModel);
			recommendFollowUserAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void removeRecommendUser(UserModel userModel) {
		if(saveUserMap.containsKey(userModel.getId())){
			saveUserMap.remove(userModel.getId());
			recommendFollowUserAdapter.notifyDataSetChanged();
		}
	}
	
	private void initFollowHandler(){
		 followHandler = new Handler(){
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				// A null obj means no reply arrived and shows a failure toast; a non-200 reply
				// shows its data field instead.
				if (obj == null) {
					Toast.makeText(RecommendFollowUserActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						if(object.getString("code").equals("200")){
							// After a successful follow, goes to MatchDetailActivity and brings an
							// existing instance forward.
							Intent intent = new Intent(RecommendFollowUserActivity.this, MatchDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}else{
							Toast.makeText(RecommendFollowUserActivity.this, object.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
				// Runs on every outcome to stop the list's pull indicators.
				onLoad();
			};
		 };	
	}
}
