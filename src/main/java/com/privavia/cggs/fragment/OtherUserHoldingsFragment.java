/*
 * Shows another user's investment profile as a pull-to-refresh list, with a header of account
 * figures, a profit graph in a WebView and a follow action. The user id comes from the newInstance
 * arguments. submitData fetches one page of that user's data, and resultData fills the shared
 * UserModel, redraws the header on page 1 and grows the holdings list on later pages. Following
 * goes through a confirm dialog whose OK button posts the request. zhuiZongHandler then reads the
 * reply, may reload the data and broadcasts a followRefresh intent carrying the user id.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.OtherUserHoldingsAdapter;
import com.privavia.cggs.interfaces.RefreshListener;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OtherUserHoldingsFragment extends BaseFragment implements View.OnClickListener, ChildListView.IXListViewListener {
	private View holdingMessageLayout,earningLayout,webviewLayout;
	private ImageView isLockImg;
	private Button zhuiZongBtn;
	private WebView webView;
	private TextView totalEarningTxt,earningPercentTxt,rankTxt,investBalanceTxt,stockMarketValueTxt,totalAssetsTxt,percentOfTotalAssetsTxt,holdingsProfitLossTxt,holdingsNumberTxt;
	private TextView pointTxt;
	private Resources resources;
	private UserModel userModel;
	/**
	 * Width in pixels of the lock image, measured once in onCreate and used to indent the header
	 * text past that image.
	 */
	private int pointTxtPading;
	private RefreshListener refreshListener;
	private OtherUserHoldingsAdapter otherUserHoldingsAdapter;
	private DataGetTask dataTask;
	private Handler zhuiZongHandler;
	private String userId;
	private Dialog pointDialog;
	private ChildListView mListView;

	/**
	 * The id is stored under the "userId" key, which onCreate reads back.
	 */
	public static OtherUserHoldingsFragment newInstance(String ID) {
		OtherUserHoldingsFragment fragment = new OtherUserHoldingsFragment();
		Bundle args = new Bundle();
		args.putString("userId", ID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// With no arguments the id becomes an empty string, so the request URL then carries an
		// empty uid.
		userId = bundle == null ? "" : bundle.getString("userId");
		resources = getResources();
		// The bitmap is decoded only to read its width and is recycled at once. For example, a
		// width of 40 gives pointTxt a left padding of 70 and a right padding of 40.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.holdings_lock_img);
		pointTxtPading = bitmap.getWidth();
		bitmap.recycle();
		userModel = new UserModel();
		initHandler();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_otheruser_holdings, container, false);

		View headView = inflater.inflate(R.layout.otheruser_head, null);
		earningLayout = headView.findViewById(R.id.earning_layout);
		isLockImg = (ImageView) headView.findViewById(R.id.isLockImg);
		zhuiZongBtn = (Button) headView.findViewById(R.id.zhuiZongBtn);
		totalEarningTxt = (TextView) headView.findViewById(R.id.totalEarningTxt);
		earningPercentTxt = (TextView) headView.findViewById(R.id.earningPercentTxt);
		rankTxt = (TextView) headView.findViewById(R.id.rankTxt);
		investBalanceTxt = (TextView) headView.findViewById(R.id.investBalanceTxt);
		stockMarketValueTxt = (TextView) headView.findViewById(R.id.stockMarketValueTxt);
		totalAssetsTxt = (TextView) headView.findViewById(R.id.totalAssetsTxt);
		percentOfTotalAssetsTxt = (TextView) headView.findViewById(R.id.percentOfTotalAssetsTxt);
		holdingsProfitLossTxt = (TextView) headView.findViewById(R.id.holdingsProfitLossTxt);
		holdingsNumberTxt = (TextView) headView.findViewById(R.id.holdingsNumberTxt);
		holdingMessageLayout = headView.findViewById(R.id.holdingMessageLayout);
		webviewLayout = headView.findViewById(R.id.webviewLayout);
		webView = (WebView) headView.findViewById(R.id.webview);

		pointTxt = (TextView) headView.findViewById(R.id.pointTxt);
		pointTxt.setPadding(pointTxtPading + 30, 0, pointTxtPading, 0);
		holdingMessageLayout.setPadding(pointTxtPading + 30, 0, 0, 0);

		mListView = (ChildListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.addHeaderView(headView);
		// The adapter is built over the model's own holdings list. resultData clears and appends
		// to that same list before calling notifyDataSetChanged.
		otherUserHoldingsAdapter = new OtherUserHoldingsAdapter(getActivity(), userModel.getHoldingStockList());
		mListView.setAdapter(otherUserHoldingsAdapter);

		zhuiZongBtn.setOnClickListener(this);
		isLockImg.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);// 启用JavaScript支持的
		// The page loaded here defines the initTimeGraph function that initHeadViewData later
		// calls through a javascript: URL.
		webView.loadUrl("file:///android_asset/personal_earning_line.html");
		return contactsLayout;
	}

	private void initHeadViewData() {

		// A locked profile shows the follow prompt together with the follow button and lock image.
		// An unlocked one shows the already-followed text and hides both controls.
		if (userModel.isLock()) {
			pointTxt.setText(resources.getString(R.string.followPoint));
			zhuiZongBtn.setVisibility(View.VISIBLE);
			isLockImg.setVisibility(View.VISIBLE);
		} else {
			pointTxt.setText(resources.getString(R.string.haveFollowed));
			zhuiZongBtn.setVisibility(View.GONE);
			isLockImg.setVisibility(View.GONE);
		}
		if (userModel.isEarning()) {
			earningLayout.setBackgroundColor(resources.getColor(R.color.text_red_color));
		} else {
			earningLayout.setBackgroundColor(resources.getColor(R.color.text_green_color));
		}

		totalEarningTxt.setText(userModel.getTotalEarning());
		earningPercentTxt.setText("(" + userModel.getEarningPercent() + ")");
		totalAssetsTxt.setText(userModel.getTotalAsset());
		investBalanceTxt.setText(userModel.getInvestmentBalance());
		stockMarketValueTxt.setText(resources.getString(R.string.holdingsMarketValue) + ":" + userModel.getStockMarketValue());
		holdingsNumberTxt.setText(resources.getString(R.string.holdingsNumber) + ":" + userModel.getHoldingsStockNumBer());
		rankTxt.setText(resources.getString(R.string.rank) + ":" + userModel.getRanking());
		percentOfTotalAssetsTxt.setText(resources.getString(R.string.percentOfTotalAssets) + ":" + userModel.getHoldingsPercent());
		holdingsProfitLossTxt.setText(resources.getString(R.string.holdingsProfitLoss) + ":" + userModel.getHoldingsProfitLoss());

		// The graph is hidden when the record is empty or is the literal text "null".
		if (userModel.getProfitRatioRecord().equals("null") || userModel.getProfitRatioRecord().length() == 0) {
			webviewLayout.setVisibility(View.GONE);
		} else {
			webviewLayout.setVisibility(View.VISIBLE);

			// If the record does not parse as a JSON array or object, toJsonLiteral returns null
			// and no script call is posted, so the graph stays blank.
			final String record = toJsonLiteral(userModel.getProfitRatioRecord());
			if (record != null) {
				Handler handler = new Handler();
				// The script runs 250 ms after the header is filled. setPlotLine is passed as the
				// second argument to initTimeGraph.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:initTimeGraph(" + record + ",setPlotLine)");
					}
				}, 250);
			}
		}
	}

	/**
	 * The value is parsed and then re-serialized, so only text that forms a whole JSON array or
	 * object reaches the script URL. Numbers, strings, booleans and malformed text all yield null.
	 */
	private static String toJsonLiteral(String value) {
		try {
			Object parsed = new JSONTokener(value).nextValue();
			if (parsed instanceof JSONArray || parsed instanceof JSONObject) {
				return parsed.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		if (refreshListener != null) {
			refreshListener.refreshing();
		}
		dataTask = new DataGetTask(getActivity(), "http://api.example/index.php?app=cggs&mod=index&act=getUserInfo" + "&device=2" + "&uid=" + userId + "&p=" + page,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String result) {
		List<StockModel> resultStockList;
		// Page 1 rebuilds the header and replaces the list. Later pages only append the holdings
		// of their reply, which is a user object like page 1.
		if (page == 1) {
			// The list is cleared before parsing, so page 1 replaces every earlier holding instead
			// of adding to them.
			userModel.getHoldingStockList().clear();
			userModel = JsonParse.getUserInvestMentData(result, userModel);
			initHeadViewData();
			resultStockList = userModel.getHoldingStockList();
		} else {
			// A later page is parsed into a fresh model. Only its holdings are kept and appended,
			// so the header keeps its page 1 figures.
			resultStockList = JsonParse.getUserInvestMentData(result, null).getHoldingStockList();
			userModel.getHoldingStockList().addAll(resultStockList);
		}

		// A reply with fewer than 20 holdings is treated as the last page. For example, 12 items
		// turn off pull-to-load, while exactly 20 keep it on.
		if (resultStockList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		otherUserHoldingsAdapter.notifyDataSetChanged();

	}

	public void refresh() {
		// Reloads only while the profile is still locked. Otherwise the call does nothing.
		if (userModel != null && userModel.isLock()) {
			page = 1;
			submitData(true);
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

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		if (refreshListener != null) {
			refreshListener.refreshOnLoad();
		}
	}

	public void setRefreshListener(RefreshListener r) {
		refreshListener = r;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the header controls and the dialog buttons. pointDialog is set
		// by showFollowDialog before its OK or Cancel button can be pressed.
		switch (v.getId()) {
		case R.id.ok_btn:
			pointDialog.dismiss();
			/**
			 * 追随对方
			 */
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The follow request names the target by the id from the parsed model, not by the
			// userId argument.
			nameValuePairs.add(new BasicNameValuePair("tuid", userModel.getId()));
			DataPostTask dataPostTask = new DataPostTask(getActivity(),
					"http://api.example/index.php?app=cggs&mod=index&act=becomeIronFans&device=2", nameValuePairs, zhuiZongHandler, true);
			dataPostTask.execute();
			break;
		case R.id.cancel_btn:
			pointDialog.dismiss();
			break;
		case R.id.zhuiZongBtn:
			showFollowDialog();
			break;
		case R.id.isLockImg:
			showFollowDialog();
			break;
		}
	}

	private void showFollowDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pointView = inflater.inflate(R.layout.dialog_follow_point, null);
		pointDialog = new Dialog(getActivity(), R.style.dialogSytle);
		pointDialog.setCanceledOnTouchOutside(false);
		pointDialog.setContentView(pointView);
		pointDialog.show();
		TextView pointTxt = (TextView) pointView.findViewById(R.id.pointTxt);
		Button dialogOkBtn = (Button) pointView.findViewById(R.id.ok_btn);
		Button dialogCancleBtn = (Button) pointView.findViewById(R.id.cancel_btn);
		dialogOkBtn.setOnClickListener(this);
		dialogCancleBtn.setOnClickListener(this);
		// A follow condition of "0" means a free follow. Any other value is shown as the diamond
		// and coin cost. For example, a condition of "5" with 30 days states 5 diamonds, 5 coins
		// and 30 days.
		if (userModel.getFollowCondition().equals("0")) {
			pointTxt.setText("本次追踪免费，追踪有效期为" + userModel.getFollowDays() + "天，请确认。");
		} else {
			pointTxt.setText("本次追踪需花费" + userModel.getFollowCondition() + "颗钻石，每颗钻石价值1脉搏币。\n您即将花费" + userModel.getFollowCondition() + "个脉搏币完成追踪，有效期为"
					+ userModel.getFollowDays() + "天，请确认。");
		}
	}

	private void initHandler() {
		zhuiZongHandler = new Handler() {
			public void handleMessage(Message msg) {
				Object result = msg.obj;
				// A null reply means the request failed, and only a toast is shown.
				if (result == null) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result.toString());
						// On code "200" the handler reloads the data if the profile is still
						// locked, broadcasts followRefresh and shows the server's data text. Any
						// other code shows that text alone. A reply that is not valid JSON is only
						// logged.
						if (jsonObj.getString("code").equals("200")) {
							refresh();
							sendBroadcast();
							Toast.makeText(getActivity(), jsonObj.getString("data"), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), jsonObj.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}

	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("followRefresh");
		intent.putExtra("userId", userId);
		getActivity().sendBroadcast(intent);
	}

	public void resetUserData() {
		if (userModel != null) {
			// Clearing the lock first lets the header switch to the followed state right away,
			// before page 1 is reloaded with a progress dialog.
			userModel.setLock(false);
			initHeadViewData();
			page = 1;
			submitData(true);
		}
	}
}
