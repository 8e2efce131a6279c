package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.CircleImageView;

import java.util.List;

/**
 * Another user's fans: avatar, name and how many days their tracking has left. Tapping a row opens
 * that user's main page.
 */
public class OtherUserFansAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;

	public OtherUserFansAdapter(Context context, List<UserModel> userList) {
		mContext = context;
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
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_otheruser_fans, null);
			holder = new ViewHolder();
			holder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.restOfFollowTimeTxt = (TextView) convertView.findViewById(R.id.restOfFollowTimeTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserModel userModel = userList.get(position);
		holder.userNameTxt.setText(userModel.getUserName());
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.restOfFollowTimeTxt.setText(userModel.getRestOfFollowTime() + " 天");

		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		TextView userNameTxt, restOfFollowTimeTxt;
		CircleImageView userFaceImg;
	}

	/**
	 * Opens the user's main page with their id and name.
	 */
	public class BtnOnClickListener implements View.OnClickListener {

		UserModel userModel;

		public BtnOnClickListener(int position) {
			userModel = userList.get(position);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, OtherUserMainPageActivity.class);
			intent.putExtra("userId", userModel.getId());
			intent.putExtra("userName", userModel.getUserName());
			mContext.startActivity(intent);
		}
	}
}
