/*
 * Shows a paged list of users from the server's stockGodPosition action, with a header that
 * carries an empty-state message. onRefresh resets the inherited page counter to 1 and onLoadMore
 * advances it, and both then call submitData, which starts a DataGetTask for that page and hands
 * it the inherited handler. resultData takes the response text, parses it into users, and either
 * replaces or extends userList. That is the same list instance the adapter wraps, so clearing and
 * appending are what keep the screen in step.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.HoldingUsersAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class HoldingsUsersFragment extends BaseFragment implements View.OnClickListener {

	private DataGetTask dataTask;
	private XListView mListView;
	private HoldingUsersAdapter holdingUsersAdapter;
	private List<UserModel> userList;
	private TextView emptyText;
	

	/**
	 * Packs msg into the fragment arguments under the key "hello".
	 */
	static HoldingsUsersFragment newInstance(String msg) {
		HoldingsUsersFragment holdingsUsersFragment = new HoldingsUsersFragment();
		Bundle args = new Bundle();
		args.putString("hello", msg);
		holdingsUsersFragment.setArguments(args);

		return holdingsUsersFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView so the adapter can wrap it, and never reassigned afterwards.
		userList = new ArrayList<UserModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("tag", "onCreateView==HoldingsUsersFragment");
		View view = inflater.inflate(R.layout.fragment_holdings_user, container,
				false);
		View head = inflater.inflate(R.layout.fragment_holdings_user_head, null);
		emptyText = (TextView) head.findViewById(R.id.emptyText);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// The header is added before setAdapter, the order ListView expects for header views.
		mListView.addHeaderView(head);
		
		
		holdingUsersAdapter = new HoldingUsersAdapter(getActivity(),userList); 
		mListView.setAdapter(holdingUsersAdapter);	
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(
				getActivity(),
				"http://api.stockgame.example/index.php?app=cggs&mod=index&"
						+ "act=stockGodPosition&device=2&p=" + page, handler,
				isShowDialog);
		dataTask.execute();

	}

	

	@Override
	public void resultData(String data) {
		// Page 1 means a fresh load, so earlier rows are dropped; later pages append.
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getHoldingsUserList(data);
		// Treats 20 rows as a full page: 20 results keep load-more on, while 13 results switch it
		// off because no further page is expected.
		if (resultUserList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		// Checked on the combined list, so an empty later page does not bring the message back;
		// page 1 with 0 rows shows it.
		if(userList.size()==0){
			emptyText.setVisibility(View.VISIBLE);
		}else{
			emptyText.setVisibility(View.GONE);
		}
		holdingUsersAdapter.notifyDataSetChanged();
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		
		default:
			break;
		}
	}

}
