/*
 * Shows another user's trade records in a paged pull-to-refresh list, with a lock overlay that,
 * when tapped, offers to follow that user. submitData requests the current page for userId, and
 * resultData reads the follow price, days and lock flag, then fills the shared userList. Refresh
 * and load-more set page before each request. The confirm button posts a follow request whose
 * reply reaches zhuiZongHandler, which on code "200" reloads from page 1 and broadcasts
 * "followRefresh" with the user id.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.BusinessDynamicAdapter;
import com.privavia.cggs.interfaces.RefreshListener;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserDealRecordFragment extends BaseFragment implements
		View.OnClickListener, ChildListView.IXListViewListener {
	private String userId;
	/**
	 * Putting the id in the argument bundle rather than a constructor keeps it when the system
	 * recreates the fragment; onCreate reads it back under the same "userId" key.
	 */
	public static OtherUserDealRecordFragment newInstance(String userId) {
		
		Log.i("tag", "OtherUserDealRecordFragment=");
		OtherUserDealRecordFragment otherUserDealRecordFragment = new OtherUserDealRecordFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		otherUserDealRecordFragment.setArguments(bundle);
		return otherUserDealRecordFragment;
	}
	private DataGetTask dataTask;
	private ChildListView mListView;
	private List<UserModel> userList;
	private BusinessDynamicAdapter businessDynamicAdapter;
	private View lockLayout;
	private Dialog pointDialog;
	/**
	 * price and followDays are set only by resultData and read only by showFollowDialog, so they
	 * hold whatever the last parsed response gave.
	 */
	private String price;
	private String followDays;
	/**
	 * Created in onCreate by initHandler, so it exists before any follow request can be posted.
	 */
	private Handler zhuiZongHandler;
	private RefreshListener refreshListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments the id is empty and the request URL ends with "uid=" and nothing after
		// it.
		userId = bundle != null ? bundle.getString("userId") : "";
		userList = new ArrayList<UserModel>();
		initHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_otheruser_dealrecord,
				container, false);
		lockLayout = view.findViewById(R.id.lock_layout);
		mListView = (ChildListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Starts enabled; resultData switches it off once a short page arrives.
		mListView.setPullLoadEnable(true);

		businessDynamicAdapter = new BusinessDynamicAdapter(getActivity(),
				userList);
		mListView.setAdapter(businessDynamicAdapter);

		lockLayout.setOnClickListener(this);

		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Signals the start of a load; onLoad sends the matching refreshOnLoad.
		if (refreshListener != null) {
			refreshListener.refreshing();
		}
		// page is inherited; for example, userId "42" on page 2 ends the URL with "&uid=42&p=2".
		dataTask = new DataGetTask(getActivity(),
				"http://api.stockapp.example/index.php?app=cggs&mod=index&act=otherUserTrading&device=2"
						+ "&uid=" + userId + "&p=" + page,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		boolean isLock;
		try {
			JSONObject object = new JSONObject(data);
			// A missing "followInfo", "price", "days" or "isLock" throws into the catch below,
			// which leaves the previous price, days and lock state in place while the list is
			// still updated.
			JSONObject objectData = object.getJSONObject("followInfo");
			price = objectData.getString("price");
			followDays = objectData.getString("days");
			String islock = object.getString("isLock");
			// Every value except the exact string "0" counts as locked, so "1" shows the overlay.
			isLock = !islock.equals("0");
			if (isLock) {
				lockLayout.setVisibility(View.VISIBLE);
			} else {
				lockLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page 1 replaces the list; any later page appends to it.
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse
				.getBusinessDynamicStockList(data);
		Log.i("tag", "size==" + resultUserList.size());
		// a page smaller than 20 items means there is nothing more to load
		if (resultUserList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		businessDynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * lockLayout is set only in onCreateView, so a call made before the view exists does nothing.
	 */
	public void refresh() {
		if (lockLayout != null) {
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

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Posts tuid=userId to the follow action with a progress dialog; the reply goes to
		// zhuiZongHandler, not to resultData.
		case R.id.ok_btn:
			pointDialog.dismiss();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(
                    "tuid", userId));
            new DataPostTask(getActivity(),
                    "http://api.stockapp.example/index.php?app=cggs&mod=index&act=becomeIronFans&device=2",
                    nameValuePairs, zhuiZongHandler, true).execute();
			break;
		case R.id.cancel_btn:
			pointDialog.dismiss();
			break;
		// Tapping the overlay is the only path that opens the follow dialog.
		case R.id.lock_layout:
			showFollowDialog();
			break;
		}
	}

	/**
	 * Builds a new dialog on every call and keeps it in pointDialog so onClick can dismiss it;
	 * both buttons route back to onClick, and touching outside does not close it.
	 */
	private void showFollowDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// A price of exactly "0" selects the free-follow text with only the days; any other price
		// is quoted twice, along with the days.
		if (price.equals("0")) {
			pointTxt.
					setText("本次追踪免费，追踪有效期为" + followDays + "天，请确认。");
		} else {
			pointTxt.
					setText("本次追踪需花费" + price + "颗钻石，每颗钻石价值1脉搏币。\n您即将花费" + price + "个脉搏币完成追踪，有效期为" + followDays + "天，请确认。");
		}
	}

	private void initHandler() {
		zhuiZongHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Object object = msg.obj;
				if (object == null) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						JSONObject response = new JSONObject(object.toString());
						String code = response.getString("code");
						if (code.equals("200")) {
							refresh();
							sendBroadcast();
							Toast.makeText(getActivity(),
									response.getString("data"),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(),
									response.getString("data"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	}
    /**
     * Receivers registered for the "followRefresh" action get the followed user's id as the
     * "userId" extra.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("followRefresh");
        intent.putExtra("userId", userId);
        getActivity().sendBroadcast(intent);
    }

	/**
	 * Runs only once the inherited isInit flag is true; it hides the lock until the reloaded page
	 * 1 sets it again.
	 */
	public void resetUserData() {
		if (isInit) {
			lockLayout.setVisibility(View.GONE);
			page = 1;
			submitData(true);
		}
	}

}
