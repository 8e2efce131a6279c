/*
 * Binds a list of users to rows showing avatar, name and a yield coloured by its sign, and under
 * each row inflates one child line per held stock into a LinearLayout. The outer row is reused
 * through the view holder, but the holding lines are thrown away and rebuilt on every bind. Avatar
 * loading uses the ImageLoader and options that the base class sets up in the constructor, so
 * initImageLoader must run before any getView. Taps become Intents: the user block opens the other
 * user's page with id and name, and a holding line opens the stock detail screen with the
 * serialized stock.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.CircleImageView;

import java.util.List;

/**
 * Top players and what they hold. Each row has the user's avatar, name and yield (tap: the user's
 * page) and one child line per holding with name, code, cost price, current price and share of
 * assets (tap: the stock's detail screen).
 */
public class HoldingUsersAdapter extends MyBaseAdapter {

	/**
	 * Kept so the click listeners can build and start their Intents.
	 */
	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;
	private Resources resources;

	public HoldingUsersAdapter(Context context, List<UserModel> userList) {
		mContext = context;
		this.userList = userList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
		// Fills imageLoader and options; without this call, displayImage in getView would be
		// called on a null loader.
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		// The list is read live, so the owner must call notifyDataSetChanged after changing it; a
		// null list throws here.
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout params on the row layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.adapter_holding_users, null);
			holder = new ViewHolder();
			holder.userDataView = convertView.findViewById(R.id.userDataView);
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			holder.earningPercentTxt = (TextView) convertView.findViewById(R.id.earningPercentTxt);
			holder.childListView = (LinearLayout) convertView.findViewById(R.id.childListView);
			// The holder is kept in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserModel userModel = userList.get(position);
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.userNameTxt.setText(userModel.getUserName());
		holder.earningPercentTxt.setText(userModel.getEarningPercent());
		// A yield starting with "-" is a loss (green), anything else red.
		if (userModel.getEarningPercent().startsWith("-")) {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_green_color));
		} else {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_red_color));
		}
		// A new listener replaces the old one on each bind, so a recycled row never opens the user
		// it showed before.
		holder.userDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OtherUserMainPageActivity.class);
				intent.putExtra("userId", userModel.getId());
				intent.putExtra("userName", userModel.getUserName());
				mContext.startActivity(intent);
			}
		});

		// The holding lines are rebuilt on every bind, since a recycled row held another user.
		holder.childListView.removeAllViews();
		List<StockModel> stockList = userModel.getHoldingStockList();
		// An empty holding list leaves the row with no child lines; a null list throws
		// NullPointerException.
		for (int i = 0; i < stockList.size(); i++) {
			final StockModel stockModel = stockList.get(i);
			// Inflated against the container with attachToRoot false so the child gets
			// LinearLayout params, then attached by addView below.
			View child = inflater.inflate(R.layout.adapter_holding_users_child, holder.childListView, false);
			((TextView) child.findViewById(R.id.stockNameTxt)).setText(stockModel.getStockName());
			((TextView) child.findViewById(R.id.stockCodeTxt)).setText(stockModel.getStockCode());
			((TextView) child.findViewById(R.id.stockAveragePriceTxt)).setText(stockModel.getStockAveragePrice());
			((TextView) child.findViewById(R.id.currentPriceTxt)).setText(stockModel.getPrice());
			((TextView) child.findViewById(R.id.holdingPercentTxt)).setText(stockModel.getHoldPercent());
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, StockDetialActivity.class);
					// REORDER_TO_FRONT brings an existing detail activity forward instead of
					// stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle = new Bundle();
					// The whole StockModel travels in the Bundle, so it has to stay Serializable.
					bundle.putSerializable("stockModel", stockModel);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			holder.childListView.addView(child);
		}
		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row.
	 */
	static class ViewHolder {
		View userDataView;
		CircleImageView userFaceImg;
		TextView userNameTxt, earningPercentTxt;
		LinearLayout childListView;
	}
}
