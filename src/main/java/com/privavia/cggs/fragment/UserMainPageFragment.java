/*
 * Builds a user's profile page as a pull-to-refresh list whose content is one header view holding
 * two child fragments: the profile head and that user's post list. onCreate reads the user id and
 * name from the arguments. onCreateView inflates the list and the header, then initView attaches
 * the children through the child fragment manager, reusing any it already holds. A pull-down
 * refresh is passed on to both children, and the post list reports its own loading back through
 * the RefreshListener callbacks that show and hide the progress bar.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SendWeiboActivity;
import com.privavia.cggs.interfaces.RefreshListener;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.XListView;

public class UserMainPageFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

	private XListView mListView;
	private ImageButton backBtn, writeBtn;
	private TextView titleTxt;
	private View bodyView;
	public final static String USERID = "userId";
	private UserMainPageHeadFragment userHeadFragment;
	private UserWeiboFragment userWeiboFragment;
	private FragmentManager fragmentManager;
	private String userId;
	private String userName;
	private ProgressBar progressBar;

	/**
	 * Stores the id under USERID and the name under the literal key "userName", the same keys
	 * onCreate reads back.
	 */
	public static UserMainPageFragment newInstance(String userId, String userName) {
		UserMainPageFragment userMainPageFragment = new UserMainPageFragment();
		Bundle bundle = new Bundle();
		bundle.putString(USERID, userId);
		bundle.putString("userName", userName);
		userMainPageFragment.setArguments(bundle);
		return userMainPageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Without arguments both fields become ""; with arguments but a missing key, the field is
		// null instead.
		userId = b != null ? b.getString(USERID) : "";
		userName = b != null ? b.getString("userName") : "";
		// The child manager ties the head and post fragments to this fragment's lifecycle, so they
		// are saved and restored with it.
		fragmentManager = getChildFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_user_mainpage, container, false);
		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		progressBar = (ProgressBar) contactsLayout.findViewById(R.id.progressBar);
		titleTxt = (TextView) contactsLayout.findViewById(R.id.titleTxt);
		backBtn = (ImageButton) contactsLayout.findViewById(R.id.back_btn);
		writeBtn = (ImageButton) contactsLayout.findViewById(R.id.write_btn);
		bodyView = inflater.inflate(R.layout.fragment_user_mainpage_body, null);
		// The body is added as a list header, so it scrolls with the list and sits under its
		// pull-down refresh.
		mListView.addHeaderView(bodyView);
		mListView.setXListViewListener(this);
		// Paging is off and no adapter is set, since all content lives in the header's child
		// fragments.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(null);
		initView();
		return contactsLayout;
	}

	private void initView() {
		backBtn.setOnClickListener(this);
		writeBtn.setOnClickListener(this);
		titleTxt.setText(userName);
		UserModel userModel = new UserModel();
		userModel.setId(userId);
		userModel.setUserName(userName);
		// A recreated view keeps the children the child manager still holds or restored.
		userHeadFragment = (UserMainPageHeadFragment) fragmentManager.findFragmentById(R.id.headContent);
		if (userHeadFragment == null) {
			userHeadFragment = UserMainPageHeadFragment.newInstance(userModel);
			// The container id is looked up in bodyView, the header inflated above, so the child
			// is placed inside the list header.
			fragmentManager.beginTransaction().add(bodyView.findViewById(R.id.headContent).getId(), userHeadFragment).commit();
		}
		userWeiboFragment = (UserWeiboFragment) fragmentManager.findFragmentById(R.id.fragment_content);
		if (userWeiboFragment == null) {
			userWeiboFragment = UserWeiboFragment.newInstance(userModel.getId());
			fragmentManager.beginTransaction().add(bodyView.findViewById(R.id.fragment_content).getId(), userWeiboFragment).commit();
		}
		// Set on every call, including for a child found again, so progress still reaches this
		// fragment's bar.
		userWeiboFragment.setRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		userHeadFragment.onRefresh();
		userWeiboFragment.onRefresh();
		// The list indicator stops at once rather than when the children's requests finish; the
		// post list's own progress shows through refreshing and refreshOnLoad.
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void submitData(boolean isShowDialog) {

	}

	@Override
	public void resultData(String data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			getActivity().finish();
			break;
		case R.id.write_btn:
			Intent intent = new Intent(getActivity(), SendWeiboActivity.class);
			// Opens the compose screen with request code 0.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshing() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void refreshOnLoad() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Returns the post-list child set in initView; it is null until the view has been created.
	 */
	public UserWeiboFragment getUserWeiboFragment() {
		return userWeiboFragment;
	}

}
