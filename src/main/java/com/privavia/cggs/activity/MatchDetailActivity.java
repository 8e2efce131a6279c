/*
 * Shows one match's paged ranking list under a header with prize and introduction links, and a
 * button whose label follows the match's sign-up, join and time state. The match comes from the
 * intent extra; without one, a built-in default match is built and its state is worked out from
 * the device clock. Pull-to-refresh and load-more set the inherited page counter and call
 * submitData, and resultData merges each returned page into the userList that the adapter draws.
 * signUpMatch and attendMatch post to the server, update matchModel, relabel the button and send a
 * refresh broadcast only when the match came from the intent.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.adapter.UserRankingListAdapter;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Intent extra key under which callers pass a serializable MatchModel.
	 */
	public static final String MATCHMODEL = "matchModel";
	private MatchModel matchModel = null;
	private String matchId = null;
	/**
	 * The adapter holds this list, and resultData clears and fills it in place, so it must stay
	 * the same instance.
	 */
	private List<UserModel> userList = null;
	private XListView mListView = null;
	private UserRankingListAdapter userRankingListAdapter;
	private TextView titleTxt = null;
	private Button backBtn = null;
	private Button operationBtn = null;
	private String title = null;
	private TextView prizeDetailTxt;
	private TextView introductionDetailTxt;
	private TextView prizeContentTxt;
	private TextView introductionContentTxt;
	private TextView rankingListTxt;
	/**
	 * True only when the match came from the intent extra; sendBroadcast checks it. It has nothing
	 * to do with pull-to-refresh.
	 */
	private boolean isRefresh;

	/**
	 * The match fields are filled before super.onCreate. With no extra, a default model is built
	 * with signup and join status "0", match id "5" and fixed begin and finish times in seconds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		matchModel = (MatchModel) getIntent().getSerializableExtra(MATCHMODEL);
		if (matchModel != null) {
			matchId = matchModel.getMatchId();
			title = matchModel.getTitle();
			isRefresh = true;
		} else {
			matchModel = new MatchModel();
			matchModel.setSignupStatus("0");
			matchModel.setJoinStatus("0");
			matchModel.setMatchId("5");
			matchModel.setTitle("草根股神大奖赛（200万实盘资金等你拿）");
			matchModel.setBeginTime("1412904570");
			matchModel.setFinishTime("1428629385");
			// Keeps the first ten digits of the millisecond clock, so 1420000000123 becomes
			// 1420000000, whole seconds that compare with the begin and finish times.
			long currentTime = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(0, 10));
			// State "2" before the begin time, "1" from begin to finish with both ends included,
			// and "3" after finish.
			if (currentTime < 1412904570) {
				matchModel.setMatchState("2");
			} else if (currentTime >= 1412904570 && currentTime <= 1428629385) {
				matchModel.setMatchState("1");
			} else if (currentTime > 1428629385) {
				matchModel.setMatchState("3");
			}
			isRefresh = false;
			matchId = matchModel.getMatchId();
			title = matchModel.getTitle();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail);

		userList = new ArrayList<UserModel>();
		mListView = (XListView) findViewById(R.id.xListView);
		titleTxt = (TextView) findViewById(R.id.titleTxt);

		backBtn = (Button) findViewById(R.id.back_btn);
		operationBtn = (Button) findViewById(R.id.operationBtn);
		backBtn.setOnClickListener(this);
		operationBtn.setOnClickListener(this);
		titleTxt.setText(title);
		// The header scrolls with the list and holds the prize, introduction and ranking-title
		// views, so those views are looked up in headView and not in the activity layout.
		View headView = LayoutInflater.from(MatchDetailActivity.this).inflate(R.layout.activity_match_detail_head,
				null);
		mListView.addHeaderView(headView);
		mListView.setXListViewListener(this);
		// Load-more starts enabled, and resultData switches it after each page arrives.
		mListView.setPullLoadEnable(true);
		mListView.setFooterDividersEnabled(false);
		userRankingListAdapter = new UserRankingListAdapter(this, userList);
		mListView.setAdapter(userRankingListAdapter);

		prizeDetailTxt = (TextView) headView.findViewById(R.id.prize_detailTxt);
		introductionDetailTxt = (TextView) headView.findViewById(R.id.introduction_detailTxt);
		prizeContentTxt = (TextView) headView.findViewById(R.id.prize_contentTxt);
		introductionContentTxt = (TextView) headView.findViewById(R.id.introduction_contentTxt);
		rankingListTxt = (TextView) headView.findViewById(R.id.ranking_listTxt);

		prizeDetailTxt.setOnClickListener(this);
		introductionDetailTxt.setOnClickListener(this);

	}

	/**
	 * Resetting page to 1 makes resultData clear the old rows before it adds the new ones.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	/**
	 * Moves on to the next page, and resultData appends it; for example, after the first page p=2
	 * is requested.
	 */
	@Override
	public void onLoadMore() {
		page++;
		submitData(false);
	}

	/**
	 * For the default match's second page the query ends in gameId=5&p=2; the task is given the
	 * inherited handler.
	 */
	@Override
	public void submitData(boolean isShowDialog) {
		String url = "http://gsi.match-api.example/index.php?app=cggs&mod=index&act=totalRanking&device=2&gameId="
				+ matchId + "&p=" + page;
		new DataGetTask(this, url, handler, isShowDialog).execute();
	}

	@Override
	void resultData(String result) {
		// Only page 1 replaces the list; every later page is appended to what is already shown.
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getRankingUserList(result);
		userList.addAll(resultUserList);
		// The ranking title is shown only when at least one entry is loaded.
		if (userList.size() > 0) {
			rankingListTxt.setVisibility(View.VISIBLE);
		} else {
			rankingListTxt.setVisibility(View.GONE);
		}

		// a page holds 30 entries; fewer means there is nothing more to load
		if (resultUserList.size() < 30) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userRankingListAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever was running, and sets the
	 * refresh-time label to a fixed text.
	 */
	@Override
	void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * State "3" always reads finished. Otherwise a signed-up user is labelled by join status and
	 * then by state "1" or "2"; a user not signed up gets the sign-up label. Any other value
	 * leaves the label as it was.
	 */
	private void initOperationBtn() {
		if (matchModel.getMatchState().equals("3")) {
			operationBtn.setText(getResources().getString(R.string.match_finished));
		} else {
			if (matchModel.getSignupStatus().equals("1")) {
				if (matchModel.getJoinStatus().equals("1")) {
					operationBtn.setText(getResources().getString(R.string.being_match));
				} else {
					if (matchModel.getMatchState().equals("1")) {
						operationBtn.setText(getResources().getString(R.string.attendMatch));
					} else if (matchModel.getMatchState().equals("2")) {
						operationBtn.setText(getResources().getString(R.string.match_not_begin));
					}
				}
			} else if (matchModel.getSignupStatus().equals("0")) {
				operationBtn.setText(getResources().getString(R.string.signUpMatch));
			}

		}

	}

	/**
	 * The back and operation buttons both bring the existing main screen to the front and close
	 * this one; the two header texts open fixed article pages in a viewer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			Intent intent = new Intent(MatchDetailActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.prize_detailTxt) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.article-site.example/longweibo/detail/53c5ea209c24b02b63000104");
			intent.setData(content_url);
			startActivity(intent);
		} else if (v.getId() == R.id.introduction_detailTxt) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.article-site.example/longweibo/detail/541661319c24b0087b000004");
			intent.setData(content_url);
			startActivity(intent);
		} else if (v.getId() == R.id.operationBtn) {
			Intent intent = new Intent(MatchDetailActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only the first back press, repeat count 0, is consumed: it returns to the main screen and
	 * finishes. Held-key repeats and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			result = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Posts signupId and gameId, so a signupId must already be in the model, for example one set
	 * by signUpMatch. A null reply shows a failure toast, and a JSON error is only printed.
	 */
	private void attendMatch() {

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(MatchDetailActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						if (object.getString("code").equals("200")) {
							Toast.makeText(MatchDetailActivity.this, object.getString("data"), Toast.LENGTH_LONG)
									.show();
							sendBroadcast();
							// The join status is set before initOperationBtn so that the
							// relabelled button shows the joined state.
							matchModel.setJoinStatus("1");
							initOperationBtn();
							// Re-saves the stored user unchanged except for the current match id.
							UserModel user = ManageUserData.getUserData(MatchDetailActivity.this);
							ManageUserData.saveUserData(MatchDetailActivity.this, user.getUserName(),
									user.getUserFace(), user.getId(), matchModel.getMatchId());
						} else {
							Toast.makeText(MatchDetailActivity.this, object.getString("data"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};
		};
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("signupId", matchModel.getSignupId()));
		nameValuePairs.add(new BasicNameValuePair("gameId", matchModel.getMatchId()));
		new DataPostTask(MatchDetailActivity.this,
				"http://gsi.match-api.example/index.php?app=cggs&mod=index&act=changeUserGame&device=2",
				nameValuePairs, handler, true).execute();
	}

	/**
	 * Posts only gameId. On code "200" the data field is an object with a message and a signupId;
	 * on other codes data is read as plain text for the toast.
	 */
	private void signUpMatch() {

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(MatchDetailActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						if (object.getString("code").equals("200")) {
							JSONObject dataObject = object.getJSONObject("data");
							Toast.makeText(MatchDetailActivity.this, dataObject.getString("message"), Toast.LENGTH_LONG)
									.show();
							String signupId = dataObject.getString("signupId");
							sendBroadcast();
							// Kept in the model because attendMatch sends it later.
							matchModel.setSignupId(signupId);
							matchModel.setSignupStatus("1");
							initOperationBtn();
						} else {
							Toast.makeText(MatchDetailActivity.this, object.getString("data"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};
		};
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("gameId", matchModel.getMatchId()));
		new DataPostTask(MatchDetailActivity.this,
				"http://gsi.match-api.example/index.php?app=cggs&mod=index&act=signup&device=2",
				nameValuePairs, handler, true).execute();
	}

	/**
	 * Sends the "DealRefreshFlag" broadcast only when the match came from the intent; with the
	 * built-in default match nothing is sent.
	 */
	private void sendBroadcast() {
		if (isRefresh) {
			Log.i("tag", "sendBroadcast=");
			Intent intent = new Intent();
			intent.setAction("DealRefreshFlag");
			sendBroadcast(intent);
		}
	}

}
