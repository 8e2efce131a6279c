/*
 * Adapts a list of UserModel to grid cells that show each member's avatar, loaded through the
 * inherited image loader, and their name, with a ViewHolder on each recycled cell.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.CircleImageView;

import java.util.List;

/**
 * Grid cells of a group's members: avatar and name.
 */
public class GroupMemberAdapter extends MyBaseAdapter {

	private List<UserModel> userList;
	private LayoutInflater inflater;

	public GroupMemberAdapter(Context context, List<UserModel> userList) {
		this.userList = userList;
		inflater = LayoutInflater.from(context);
		// This prepares the inherited imageLoader and options that getView uses for avatars.
		initImageLoader(context);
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
		// Each cell is inflated once and then reused through its ViewHolder tag, so only the text
		// and image are set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_group_member, null);
			holder = new ViewHolder();
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserModel userModel = userList.get(position);
		// displayImage runs on every bind, so a recycled cell shows the current member's picture.
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.nameTxt.setText(userModel.getUserName());
		return convertView;
	}

	static class ViewHolder {
		CircleImageView userFaceImg;
		TextView nameTxt;
	}
}
