/*
 * Builds the user's personal investment screen: a list of held stocks under a large header with
 * account totals, counts, a nested order list and an empty state. submitData fetches the user-info
 * action in one request, and resultData feeds that one response to several parsers for the account
 * model, the holdings, the orders and a game reminder. When there are no holdings, it places a
 * child recommendation fragment inside the content container. The header widgets are looked up in
 * onCreateView, so resultData, updateUnreadLabel and the dialog code need that view to exist
 * first.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.privavia.cggs.activity.GoldDealRecordActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SearchActivity;
import com.privavia.cggs.activity.UserGroupActivity;
import com.privavia.cggs.adapter.MyInvestMentAdapter;
import com.privavia.cggs.adapter.OrderDealAdapter;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.StockOrderModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestmentFragment extends BaseFragment implements
		View.OnClickListener {

	private Resources resources;
	private FragmentManager fragmentManager;
	private DataGetTask dataTask;
	private RecommendStockFragment recommendStockFragment;
	private TextView pointTxt;
	
	private XListView mListView;
	private MyInvestMentAdapter myInvestMentAdapter;
	// head view
	private UserModel userModel;
	private View emptyLayout, earningLayout, content;
	private TextView investBalanceTxt, totalAssetsTxt, maiboGoldTxt,
			followTxt, fansTxt, totalEarningTxt, earningPercentTxt, rankTxt,
			stockMarketValue, holdingSituation, entrustDeal;
	private TextView emptyText;
	private List<StockOrderModel> stockOrderList;
	private ChildListView orderDealListView;
	private OrderDealAdapter orderDealAdapter;
	private Button userGroupBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model and its holdings list exist before onCreateView, which builds the adapter on
		// that list.
		userModel = new UserModel();
		stockOrderList = new ArrayList<StockOrderModel>();
		resources = getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_investment,
				container, false);
		View headView = inflater.inflate(R.layout.personal_center_head, null);
		emptyLayout = headView.findViewById(R.id.emptyLayout);
		earningLayout = headView.findViewById(R.id.earning_layout);
		totalEarningTxt = (TextView) headView.findViewById(R.id.totalEarningTxt);
		earningPercentTxt = (TextView) headView.findViewById(R.id.earningPercentTxt);
		rankTxt = (TextView) headView.findViewById(R.id.rankTxt);
		investBalanceTxt = (TextView) headView.findViewById(R.id.investBalanceTxt);
		stockMarketValue = (TextView) headView.findViewById(R.id.stockMarketValue);

		totalAssetsTxt = (TextView) headView.findViewById(R.id.totalAssetsTxt);
		maiboGoldTxt = (TextView) headView.findViewById(R.id.maiboGoldTxt);
		maiboGoldTxt.setOnClickListener(this);
		followTxt = (TextView) headView.findViewById(R.id.followTxt);
		fansTxt = (TextView) headView.findViewById(R.id.fansTxt);
		holdingSituation = (TextView) headView.findViewById(R.id.holding_situation);
		entrustDeal = (TextView) headView.findViewById(R.id.entrust_deal);		
		emptyText = (TextView) headView.findViewById(R.id.emptyText);
		emptyText.setOnClickListener(this);
		userGroupBtn=(Button)headView.findViewById(R.id.userGroupBtn);
		userGroupBtn.setOnClickListener(this);
		// Setting a click listener, even null, marks the header clickable, so taps on header space
		// are taken by the header itself.
		headView.setOnClickListener(null);
		
		mListView = (XListView) view.findViewById(R.id.xListView);		
		content = view.findViewById(R.id.content);
		orderDealListView = (ChildListView) headView.findViewById(R.id.order_deal_listView);
		// Both lists have load-more switched off here; the nested order list only ever shows the
		// latest response's orders.
		orderDealListView.setPullLoadEnable(false);
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		// The adapter keeps this list instance, so later updates must land in this same holdings
		// list to be shown.
		myInvestMentAdapter = new MyInvestMentAdapter(getActivity(),
				userModel.getHoldingStockList());
		mListView.addHeaderView(headView);
		mListView.setAdapter(myInvestMentAdapter);
		
		orderDealAdapter = new OrderDealAdapter(getActivity(), stockOrderList);
		orderDealListView.setAdapter(orderDealAdapter);
		return view;
	}
	
	 public void updateUnreadLabel() {
	        int count = getUnreadMsgCountTotal();
	        // Any unread message, even one, switches the button to the has-messages drawable; zero
	        // restores the plain one.
	        if (count > 0) {
	        	userGroupBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.has_msg_group_img));
	        } else {
	        	userGroupBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_msg_group_img));
	        }
	    }
	 
	 public int getUnreadMsgCountTotal() {
	        return EMChatManager.getInstance().getUnreadMsgsCount();
	    }
	 
	
	private void initHeadViewData() {
		// Red background for an earning account, green otherwise; every text field comes straight
		// from the parsed model.
		if (userModel.isEarning()) {
			earningLayout
					.setBackgroundColor(resources.getColor(R.color.text_red_color));
		} else {
			earningLayout
					.setBackgroundColor(resources.getColor(R.color.text_green_color));
		}
		totalEarningTxt.setText(userModel.getTotalEarning());
		earningPercentTxt.setText("(" + userModel.getEarningPercent() + ")");
		rankTxt.setText(resources.getString(R.string.rank) + ":"
				+ userModel.getRanking());
		investBalanceTxt.setText(userModel.getInvestmentBalance());
		stockMarketValue.setText(userModel.getStockMarketValue());
		totalAssetsTxt.setText(userModel.getTotalAsset());
		maiboGoldTxt.setText(userModel.getMaiboGold());
		followTxt.setText(userModel.getFollowsNumber());
		fansTxt.setText(userModel.getFans());
		holdingSituation.setText("当前持仓" + "(盈亏 "
				+ userModel.getHoldingsProfitLoss() + "   仓位 "
				+ userModel.getHoldingsPercent() + ")");

	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The URL carries no page number, so every call fetches the same user info; page only
		// decides how resultData treats it.
		dataTask = new DataGetTask(
				getActivity(),
				"http://api.stockgame.example/index.php?app=cggs&mod=index&"
						+ "act=getUserInfo&device=2", handler,
				isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		List<StockModel> resultStockList;
		// Page 1 clears the holdings, lets the parser fill the model and refreshes the header;
		// other pages parse a plain stock list and append it.
		if (page == 1) {
			userModel.getHoldingStockList().clear();
			// The current model is passed in and the returned one replaces it. The adapter still
			// holds the list from onCreateView, so holdings show only if that list belongs to the
			// returned model.
			userModel = JsonParse.getUserInvestMentData(data, userModel);
			initHeadViewData();
			resultStockList = userModel.getHoldingStockList();
		} else {
			resultStockList = JsonParse.parseStockList(data);
			userModel.getHoldingStockList().addAll(resultStockList);
		}
		if (resultStockList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(false);
		}		
		
		// Orders are replaced, not appended, on every response, and the order heading is hidden
		// when there are none.
		stockOrderList.clear();
		stockOrderList.addAll(JsonParse.getUserOrderList(data));		
		if(stockOrderList.size()==0){
			entrustDeal.setVisibility(View.GONE);
		}else{
			entrustDeal.setVisibility(View.VISIBLE);
		}
		orderDealAdapter.notifyDataSetChanged();
		// Judged on the whole holdings list: with 0 stocks the empty layout shows and
		// recommendations load, while with 3 it hides.
		if (userModel.getHoldingStockList().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			refreshRecommendView();
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		// The content container, where the recommendation fragment lives, copies the empty
		// layout's visibility, so both appear or vanish together.
		content.setVisibility(emptyLayout.getVisibility());
		myInvestMentAdapter.notifyDataSetChanged();
		checkOutMatchState(data);
	}	

	private void refreshRecommendView() {
		// The first empty result adds the recommendation fragment to the content container; later
		// ones ask the existing fragment to reload with a dialog.
		if (recommendStockFragment == null) {
			fragmentManager = getChildFragmentManager();
			recommendStockFragment = new RecommendStockFragment();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(R.id.content, recommendStockFragment);
			transaction.show(recommendStockFragment);
			transaction.commit();
		} else {
			recommendStockFragment.submitData(true);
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
	}

	@Override
	public void onClick(View v) {	
		
		switch (v.getId()) {	
		case R.id.emptyText:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// Brings an existing instance of the activity to the front instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.userGroupBtn:
			Intent intentUserGroup = new Intent(getActivity(), UserGroupActivity.class);
			intentUserGroup.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentUserGroup);
			break;
		case R.id.maiboGoldTxt:
			startActivity(new Intent(getActivity(), GoldDealRecordActivity.class));
			break;
		default:
			
			break;
		}
	}

	
	 private void checkOutMatchState(String data){
			try {
				// Parses the whole response again to reach its gameRemind object. If the object or
				// either field is missing, or the text is not JSON, the exception is printed and
				// no dialog appears.
				JSONObject jsonObject = new JSONObject(data);				
				JSONObject jsonObject2 =	jsonObject.getJSONObject("gameRemind");
				// Only the exact string "1" triggers the reminder.
				if(jsonObject2.getString("isRemind").equals("1")){
					String content = jsonObject2.getString("message");
					showRemindDialog(content);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	 
		 }
	 
	 private void showRemindDialog(String content){
			LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View dialogLayout = factory
					.inflate(R.layout.dialog_follow_point, null);
			final Dialog pointDialog = new Dialog(getActivity(), R.style.dialogSytle);
			// Outside taps do not dismiss it and the cancel button is hidden, so OK is the only
			// button that closes it.
			pointDialog.setCanceledOnTouchOutside(false);
			pointDialog.setContentView(dialogLayout);
			pointDialog.show();
			pointTxt = (TextView) dialogLayout.findViewById(R.id.pointTxt);
			pointTxt.setText(content);
			Button dialogOkBtn = (Button) dialogLayout
					.findViewById(R.id.ok_btn);
			Button dialogCancelBtn = (Button) dialogLayout
					.findViewById(R.id.cancel_btn);
			dialogCancelBtn.setVisibility(View.GONE);			
			dialogOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	                // Sends a broadcast with the action "goToMatchPage" for any registered
	                // receiver, then closes the dialog.
	                Intent intent = new Intent();  
	                intent.setAction("goToMatchPage");  
	                getActivity().sendBroadcast(intent);  		
					pointDialog.cancel();
				}
			});		
		}

}
