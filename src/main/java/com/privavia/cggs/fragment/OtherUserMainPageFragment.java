/*
 * Builds the page that shows another user: a header fragment plus three tabs (holdings, deal
 * record, weibo), all placed inside a header view of a pull-to-refresh XListView. onCreate reads
 * the user id and name from the arguments, and onCreateView wires the views, adds the head and
 * holdings fragments, sizes the tab indicator and registers a broadcast receiver. onClick switches
 * tabs in one child transaction: it hides every tab, then adds or shows the chosen one, and slides
 * the indicator line under it. A FOLLOWREFRESH broadcast marks one of the first two tabs as stale
 * in isRefreshArray, so that tab reloads the next time it is selected. A pull-down refresh is
 * passed on to the head fragment and the current tab, and the child tabs toggle the progress bar
 * through the RefreshListener callbacks.
 */
package com.privavia.cggs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.interfaces.RefreshListener;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.XListView;

/**
 * La nguoi khac trong fragment
 */

public class OtherUserMainPageFragment extends BaseFragment implements View.OnClickListener, RefreshListener {

    /**
     * Argument key for the user id; the user name is stored under the literal key "userName"
     * instead.
     */
    public static final String USERID = "userId";
    private String userId;
    private String userName;
    private ReceiveBroadCast receiveBroadCast;
    private XListView mListView;
    private FragmentManager fragmentManager;
    private View bodyView;
    private TextView holdingsTxt;
    private TextView dealRecordTxt;
    private TextView weiboTxt;
    private OtherUserMainPageHeadFragment otherUserHeadFragment;
    private OtherUserHoldingsFragment otherUserHoldingsFragment;
    private OtherUserDealRecordFragment otherUserDealRecordFragment;
    private UserWeiboFragment userWeiboFragment;

    /**
     * Broadcast action that ReceiveBroadCast listens for; each broadcast with this action may mark
     * a tab for reload.
     */
    public static final String FOLLOWREFRESH = "followRefresh";
    /**
     * Keyed by tab index (0 holdings, 1 deal record); true means that tab must reload its data
     * when next shown, and onClick sets it back to false once used. It is created in
     * initBroadcastReceiver, so it stays null until onCreateView has run.
     */
    public SparseBooleanArray isRefreshArray;

    private ImageView ivBottomLine;
    /**
     * Selected tab: 0 holdings, 1 deal record, 2 weibo. It sets where the indicator animation
     * starts, which child gets onRefresh and which tab the receiver marks.
     */
    private int currIndex = 0;
    /**
     * Indicator x position for tab 0; nothing in this class changes it from 0.
     */
    private int offset = 0;
    /**
     * Indicator x position under tab 1, one third of the screen width; position_two is twice this.
     * Both are set in InitWidth.
     */
    private int position_one;
    private int position_two;
    private Resources resources;
    private int screenW;
    private ImageButton backBtn;
    private TextView titleTxt;
    private ProgressBar progressBar;

    public OtherUserMainPageFragment() {
    }

    /**
     * Puts the id and name into the arguments bundle so the framework can rebuild the fragment
     * with them.
     */
    public static OtherUserMainPageFragment newInstance(String userId, String userName) {
        OtherUserMainPageFragment otherUserMainPageFragment = new OtherUserMainPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USERID, userId);
        bundle.putString("userName", userName);
        otherUserMainPageFragment.setArguments(bundle);
        return otherUserMainPageFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without any arguments both fields fall back to empty strings; a bundle that lacks a key
        // still yields null from getString.
        userId = bundle != null ? bundle.getString(USERID) : "";
        userName = bundle != null ? bundle.getString("userName") : "";
        // Uses the child manager, so the head and tab fragments are nested in this fragment and
        // restored along with it.
        fragmentManager = getChildFragmentManager();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.fragment_otheruser_mainpage, container, false);
        mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
        progressBar = (ProgressBar) contactsLayout.findViewById(R.id.progressBar);
        titleTxt = (TextView) contactsLayout.findViewById(R.id.titleTxt);
        backBtn = (ImageButton) contactsLayout.findViewById(R.id.back_btn);
        // Inflated without a parent so it can be added as a list header. It holds the tab labels,
        // the indicator and the containers for the head and the tabs.
        bodyView = inflater.inflate(R.layout.fragment_otheruser_mainpage_body, null);
        holdingsTxt = (TextView) bodyView.findViewById(R.id.holdingsTxt);
        dealRecordTxt = (TextView) bodyView.findViewById(R.id.dealRecordTxt);
        weiboTxt = (TextView) bodyView.findViewById(R.id.weiboTxt);
        ivBottomLine = (ImageView) bodyView.findViewById(R.id.iv_bottom_line);

        // Making the body a list header lets the whole page scroll and use the XListView
        // pull-to-refresh; the list itself gets a null adapter in initView.
        mListView.addHeaderView(bodyView);

        resources = getResources();
        initView();
        // Must run before the indicator is sized, because screenW is set here.
        InitWidth();
        ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
        // The indicator covers one tab, e.g. a screen 1080 px wide gives a width of 360.
        params.width = screenW / 3;
        ivBottomLine.setLayoutParams(params);
        // The receiver is registered on the activity and unregistered in onDestroy.
        initBroadcastReceiver();

        return contactsLayout;
    }


    private void initView() {
        backBtn.setOnClickListener(this);
        titleTxt.setText(userName);

        mListView.setXListViewListener(this);
        // Only pull-down refresh is used and it calls onRefresh; pull-up load-more stays off.
        mListView.setPullLoadEnable(false);
        mListView.setAdapter(null);

        holdingsTxt.setOnClickListener(this);
        dealRecordTxt.setOnClickListener(this);
        weiboTxt.setOnClickListener(this);


        UserModel userModel = new UserModel();
        userModel.setId(userId);
        userModel.setUserName(userName);
        // A recreated view keeps the children the child manager still holds or restored; the tabs
        // share one container and are told apart by their tags.
        otherUserHeadFragment = (OtherUserMainPageHeadFragment) fragmentManager.findFragmentById(R.id.headContent);
        if (otherUserHeadFragment == null) {
            otherUserHeadFragment = OtherUserMainPageHeadFragment.newInstance(userModel);
            fragmentManager.beginTransaction().add(bodyView.findViewById(R.id.headContent).getId(), otherUserHeadFragment).commit();
        }
        otherUserDealRecordFragment = (OtherUserDealRecordFragment) fragmentManager.findFragmentByTag("dealRecord");
        if (otherUserDealRecordFragment != null) {
            // Tabs found by tag get this fragment as their listener again; new ones get it when
            // onClick creates them.
            otherUserDealRecordFragment.setRefreshListener(this);
        }
        userWeiboFragment = (UserWeiboFragment) fragmentManager.findFragmentByTag("weibo");
        if (userWeiboFragment != null) {
            userWeiboFragment.setRefreshListener(this);
        }

        // Holdings is the default tab (currIndex 0), so it is added at once unless the manager
        // already holds it; it gets the listener in both cases.
        otherUserHoldingsFragment = (OtherUserHoldingsFragment) fragmentManager.findFragmentByTag("holdings");
        if (otherUserHoldingsFragment == null) {
            otherUserHoldingsFragment = OtherUserHoldingsFragment.newInstance(userId);
            fragmentManager.beginTransaction().add(bodyView.findViewById(R.id.fragment_content).getId(), otherUserHoldingsFragment, "holdings").commit();
        }
        otherUserHoldingsFragment.setRefreshListener(this);

    }


    /**
     * 初始化动画
     */
    private void InitWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display width in pixels; e.g. 1080 gives position_one 360 and position_two
        // 720.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenW = dm.widthPixels;
        position_one = (int) (screenW / 3.0);
        position_two = position_one * 2;

    }


    /**
     * 重置textView颜色
     */
    private void resetTextColor() {
        // Sets all three labels to the unselected colour; onClick then gives the chosen one
        // tab_text_color1.
        holdingsTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
        dealRecordTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
        weiboTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
    }


    @Override
    public void onClick(View v) {
        // Stays null when the tapped tab is already current or the back button is pressed, so the
        // indicator does not move.
        Animation animation = null;
        resetTextColor();
        // One transaction per click: hide all tabs, add or show one, then commit at the end. It is
        // committed for the back button too, with no operations.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
            case R.id.holdingsTxt:
                // Hiding every tab first keeps only one visible in the shared fragment_content
                // container.
                hideFragments(fragmentTransaction);
                // Each tab fragment is created on its first selection and tagged, so initView can
                // find it by tag after a recreation.
                if (otherUserHoldingsFragment == null) {
                    otherUserHoldingsFragment = OtherUserHoldingsFragment.newInstance(userId);
                    otherUserHoldingsFragment.setRefreshListener(this);
                    fragmentTransaction.add(bodyView.findViewById(R.id.fragment_content).getId(), otherUserHoldingsFragment, "holdings");
                } else {
                    fragmentTransaction.show(otherUserHoldingsFragment);
                    // The flag is cleared before resetUserData, so one broadcast causes only one
                    // reload.
                    if (isRefreshArray.get(0, false)) {
                        isRefreshArray.put(0, false);
                        otherUserHoldingsFragment.resetUserData();
                    }
                }

                // Slides from the current tab back to x 0; e.g. from tab 2 on a 1080 px screen it
                // moves from 720 to 0.
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0f, 0f, 0f);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, 0f, 0f, 0f);
                }
                holdingsTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
                currIndex = 0;

                break;
            case R.id.dealRecordTxt:
                hideFragments(fragmentTransaction);
                if (otherUserDealRecordFragment == null) {
                    otherUserDealRecordFragment = OtherUserDealRecordFragment.newInstance(userId);
                    otherUserDealRecordFragment.setRefreshListener(this);
                    fragmentTransaction.add(bodyView.findViewById(R.id.fragment_content).getId(), otherUserDealRecordFragment, "dealRecord");
                } else {
                    fragmentTransaction.show(otherUserDealRecordFragment);
                    if (isRefreshArray.get(1, false)) {
                        isRefreshArray.put(1, false);
                        otherUserDealRecordFragment.resetUserData();
                    }
                }
                // Moving from tab 0 starts at offset, from tab 2 at position_two; both end at
                // position_one.
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_one, 0f, 0f);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_one, 0f, 0f);
                }
                dealRecordTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
                currIndex = 1;
                break;
            case R.id.weiboTxt:
                hideFragments(fragmentTransaction);
                if (userWeiboFragment == null) {
                    userWeiboFragment = UserWeiboFragment.newInstance(userId);
                    userWeiboFragment.setRefreshListener(this);
                    fragmentTransaction.add(bodyView.findViewById(R.id.fragment_content).getId(), userWeiboFragment, "weibo");
                } else {
                    // The weibo tab has no reload flag; the receiver never marks index 2.
                    fragmentTransaction.show(userWeiboFragment);
                }
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0f, 0f);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_two, 0f, 0f);
                }
                weiboTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
                currIndex = 2;
                break;
        }
        fragmentTransaction.commit();
        if (animation != null) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // A 300 ms slide; together with fill-after, the line stays under the new tab.
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }
    }


    private void initBroadcastReceiver() {
        // Created before the receiver is registered, so onReceive never finds it null.
        isRefreshArray = new SparseBooleanArray();

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FOLLOWREFRESH);
        getActivity().registerReceiver(receiveBroadCast, intentFilter);

    }

    /**
     * Marks only the tab that is not current among the first two: on holdings it flags deal
     * record, on deal record it flags holdings, and on weibo it does nothing.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currIndex == 0) {
                isRefreshArray.put(1, true);
            } else if (currIndex == 1) {
                isRefreshArray.put(0, true);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initBroadcastReceiver, using the same activity.
        getActivity().unregisterReceiver(receiveBroadCast);
    }


    @Override
    public void onRefresh() {
        // The head always reloads; then the current tab reloads. Holdings is created in initView,
        // and the other tabs exist once they have been selected.
        otherUserHeadFragment.onRefresh();
        if (currIndex == 0) {
            otherUserHoldingsFragment.onRefresh();
        } else if (currIndex == 1) {
            otherUserDealRecordFragment.onRefresh();
        } else {
            userWeiboFragment.onRefresh();
        }
        // Stops the list header straight away rather than waiting for the requests.
        onLoad();
    }


    @Override
    public void onLoadMore() {

    }


    @Override
    public void submitData(boolean isShowDialog) {

    }

    @Override
    public void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Shows "刚刚" as the last refresh time label.
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void resultData(String result) {
    }

    /**
     * Hides only the tabs created so far; tabs still null are skipped.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (otherUserHoldingsFragment != null) {
            fragmentTransaction.hide(otherUserHoldingsFragment);
        }
        if (otherUserDealRecordFragment != null) {
            fragmentTransaction.hide(otherUserDealRecordFragment);
        }
        if (userWeiboFragment != null) {
            fragmentTransaction.hide(userWeiboFragment);
        }
    }

    @Override
    public void refreshOnLoad() {
        // Called by the child tabs through RefreshListener when their loading ends; refreshing
        // shows the bar again when loading starts.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void refreshing() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
