/*
 * Backs the group list with a mixed List<Object>. String entries become section headers and
 * GroupModel entries become group rows; getItemViewType tells them apart, so a recycled view is
 * only reused for its own type. Each group row reads its unread count from its chat conversation
 * when it is bound, so the badge updates only when the list is redrawn. Tapping a row calls
 * getChatAccount, whose handler parses the account and calls LoginHuanXin on the context cast to
 * UserGroupActivity.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.UserGroupActivity;
import com.privavia.cggs.model.GroupModel;
import com.privavia.cggs.util.DataGetTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group list of UserGroupActivity. A String item is a section title, a GroupModel a group row
 * with icon, name, description, member count and the unread chat message count. Tapping a group
 * fetches the user's chat account and logs in through the activity, which then opens the group.
 * The context must be a UserGroupActivity.
 */
public class GroupListAdapter extends MyBaseAdapter {

	/**
	 * These are the values getItemViewType returns, and they must stay between 0 and
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_TAG = 0;
	private static final int TYPE_GROUP = 1;

	private Context mContext;
	private List<Object> groupList;
	private LayoutInflater inflater;

	public GroupListAdapter(Context context, List<Object> groupList) {
		mContext = context;
		this.groupList = groupList;
		inflater = LayoutInflater.from(mContext);
		// This prepares the inherited imageLoader and options that getView uses for group icons.
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, headers and groups are recycled from separate pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a String is treated as a group and cast to GroupModel in getView.
		if (groupList.get(position) instanceof String) {
			return TYPE_TAG;
		}
		return TYPE_GROUP;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because recycling is per view type, a non-null convertView in this branch always carries
		// a TagHolder.
		if (getItemViewType(position) == TYPE_TAG) {
			TagHolder tagHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_group_list_tag, null);
				tagHolder = new TagHolder();
				tagHolder.tagTxt = (TextView) convertView.findViewById(R.id.tagTxt);
				convertView.setTag(tagHolder);
			} else {
				tagHolder = (TagHolder) convertView.getTag();
			}
			tagHolder.tagTxt.setText((String) groupList.get(position));
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_group_list_item, null);
			holder = new ViewHolder();
			holder.groupImg = (ImageView) convertView.findViewById(R.id.groupImg);
			holder.groupNameTxt = (TextView) convertView.findViewById(R.id.groupNameTxt);
			holder.descriptionTxt = (TextView) convertView.findViewById(R.id.descriptionTxt);
			holder.membersNumTxt = (TextView) convertView.findViewById(R.id.membersNumTxt);
			holder.unreadMsgNumberTxt = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The variable is final so the click listener below can capture it.
		final GroupModel groupModel = (GroupModel) groupList.get(position);
		imageLoader.displayImage(groupModel.getIcon(), holder.groupImg, options);
		holder.groupNameTxt.setText(groupModel.getName());
		holder.descriptionTxt.setText(groupModel.getDescription());
		holder.membersNumTxt.setText(groupModel.getMemberNum() + "人");
		// The group's chat conversation is keyed by its Easemob group id. The badge is hidden when
		// nothing is unread; both branches run because rows are recycled.
		int unreadCount = EMChatManager.getInstance().getConversation(groupModel.getHxId()).getUnreadMsgCount();
		if (unreadCount > 0) {
			holder.unreadMsgNumberTxt.setText(String.valueOf(unreadCount));
			holder.unreadMsgNumberTxt.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the badge's space, so the row's layout does not shift.
			holder.unreadMsgNumberTxt.setVisibility(View.INVISIBLE);
		}

		// A new listener is set on each bind so a recycled row opens the group it shows now, not
		// its previous one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChatAccount(groupModel);
			}
		});
		return convertView;
	}

	/**
	 * Gets the user's chat account ({"code":"200","data":{"username":..,"password":..}}) and hands
	 * it with the group to UserGroupActivity.LoginHuanXin.
	 */
	private void getChatAccount(final GroupModel groupModel) {
		// The handler is created during a click on the main thread, which is where its toasts and
		// the activity call run.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(obj.toString());
					// Any code other than "200" shows the reply's data text as a toast; a
					// malformed reply is only logged.
					if (json.getString("code").equals("200")) {
						JSONObject dataObject = json.getJSONObject("data");
						String hxId = dataObject.getString("username");
						String hxPsd = dataObject.getString("password");
						((UserGroupActivity) mContext).LoginHuanXin(hxId, hxPsd, groupModel);
					} else {
						Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// No parameters are sent, and the reply arrives in the handler above.
		new DataGetTask(mContext, "http://api.example/index.php?app=cggs&mod=Chat&act=getChatAccount&device=2",
				handler, true).execute();
	}

	static class TagHolder {
		TextView tagTxt;
	}

	static class ViewHolder {
		ImageView groupImg;
		TextView groupNameTxt;
		TextView descriptionTxt;
		TextView membersNumTxt;
		TextView unreadMsgNumberTxt;
	}
}
