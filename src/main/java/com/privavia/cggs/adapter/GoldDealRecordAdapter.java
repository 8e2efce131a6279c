/*
 * Lists gold transactions, one UserModel per row of adapter_gold_deal_record, showing the user's
 * name, face, time, signed quantity and detail. Rows are reused through a ViewHolder stored as the
 * view tag. The quantity's colour comes from its sign, and tapping a row opens
 * OtherUserMainPageActivity for that row's user.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.CircleImageView;

import java.util.List;

public class GoldDealRecordAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;
	private Resources resources;

	public GoldDealRecordAdapter(Context mContext, List<UserModel> userList) {
		super();
		this.mContext = mContext;
		resources = this.mContext.getResources();
		this.userList = userList;
		inflater = LayoutInflater.from(mContext);
		initImageLoader(mContext);

	}

	@Override
	public int getCount() {

		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the model itself, so callers receive a UserModel for the given position.
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_gold_deal_record,
					null);
			holder = new ViewHolder();
			holder.userNameTxt = (TextView) convertView
					.findViewById(R.id.userNameTxt);
			holder.userFaceImg = (CircleImageView) convertView
					.findViewById(R.id.userFaceImg);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.goldQuantityTxt = (TextView) convertView
					.findViewById(R.id.goldQuantityTxt);
			holder.detialTxt = (TextView) convertView
					.findViewById(R.id.detialTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final UserModel userModel = userList.get(position);
		holder.userNameTxt.setText(userModel.getUserName());
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg,
				options);
		holder.timeTxt.setText(userModel.getGoldDealTime());
		holder.goldQuantityTxt.setText(userModel.getGoldQuantity());
		holder.detialTxt.setText(userModel.getGoldDealDetial());

		// The length check keeps substring from failing on an empty string; "-50" turns green,
		// while "30" or an empty value turns red.
		if (userModel.getGoldQuantity().length() >= 1
				&& userModel.getGoldQuantity().substring(0, 1).equals("-")) {
			holder.goldQuantityTxt.setTextColor(resources
					.getColor(R.color.text_green_color));
		} else {

			holder.goldQuantityTxt.setTextColor(resources
					.getColor(R.color.text_red_color));
		}
		// The listener is set again on each bind, so a recycled row opens the user now shown in it
		// rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						OtherUserMainPageActivity.class);
				// Passes the user's id and name under the keys userId and userName.
				intent.putExtra("userId", userModel.getId());
				intent.putExtra("userName", userModel.getUserName());
				mContext.startActivity(intent);

			}
		});
		return convertView;

	}

	static class ViewHolder {
		CircleImageView userFaceImg;
		TextView userNameTxt;

		TextView timeTxt;
		TextView goldQuantityTxt;
		TextView detialTxt;
	}

}
