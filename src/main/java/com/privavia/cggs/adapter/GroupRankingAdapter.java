/*
 * Shows a group's ranking from a List<UserModel> whose entries must all be GroupUserModel, because
 * getView casts each one. Every row's support area gets a BtnOnClickListener bound to that row's
 * position. The listener opens a confirmation dialog kept in pointDialog and, on OK, posts
 * becomeIronFans through FollowPostTask together with the position. The handler from
 * getSupportHandler reads the position back, marks the user as tracked on success, broadcasts the
 * change and redraws the list.
 */
package com.privavia.cggs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.GroupUserModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.FollowPostTask;
import com.privavia.cggs.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ranking inside a group. Items are GroupUserModel: group rank, overall rank, avatar, name,
 * yield and the number of supporters. "支持" tracks the user (becomeIronFans, as in
 * UserRankingListAdapter) after a confirmation.
 */
public class GroupRankingAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * This holds the dialog most recently opened by any row, and the ok and cancel buttons dismiss
	 * whichever dialog is stored here.
	 */
	private Dialog pointDialog;

	public GroupRankingAdapter(Context context, List<UserModel> userList) {
		mContext = context;
		this.userList = userList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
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
			convertView = inflater.inflate(R.layout.adapter_group_ranking, null);
			holder = new ViewHolder();
			holder.groupRankingTxt = (TextView) convertView.findViewById(R.id.groupRankingTxt);
			holder.totalRankingTxt = (TextView) convertView.findViewById(R.id.totalRankingTxt);
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			holder.earningPercentTxt = (TextView) convertView.findViewById(R.id.earningPercentTxt);
			holder.supportLayout = convertView.findViewById(R.id.support_layout);
			holder.zhichiStateTxt = (TextView) convertView.findViewById(R.id.zhichiStateTxt);
			holder.zhichiNumTxt = (TextView) convertView.findViewById(R.id.zhichiNumTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This cast requires every item in userList to be a GroupUserModel.
		GroupUserModel userModel = (GroupUserModel) userList.get(position);
		holder.groupRankingTxt.setText(userModel.getGroupRanking());
		holder.totalRankingTxt.setText("总排名 " + userModel.getRanking());
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.userNameTxt.setText(userModel.getUserName());
		holder.earningPercentTxt.setText(userModel.getEarningPercent());
		// A yield starting with "-" is a loss (green), anything else red.
		if (userModel.getEarningPercent().startsWith("-")) {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_green_color));
		} else {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_red_color));
		}
		holder.zhichiNumTxt.setText(userModel.getFans());
		// Already tracked users cannot be supported again; both branches run for recycled rows.
		if (userModel.isGenZong()) {
			holder.zhichiStateTxt.setText("已支持");
			// A disabled view delivers no clicks, so a supported user's row never opens the
			// dialog.
			holder.supportLayout.setEnabled(false);
		} else {
			holder.zhichiStateTxt.setText("支持");
			holder.supportLayout.setEnabled(true);
		}
		// A new listener on each bind captures the current position and user, so a recycled row
		// acts on the entry it shows now.
		holder.supportLayout.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		TextView groupRankingTxt, totalRankingTxt, userNameTxt, earningPercentTxt, zhichiStateTxt, zhichiNumTxt;
		CircleImageView userFaceImg;
		View supportLayout;
	}

	/**
	 * The support button opens a confirmation; its ok button posts becomeIronFans for this user.
	 */
	public class BtnOnClickListener implements View.OnClickListener {
		UserModel userModel;
		private int position;

		public BtnOnClickListener(int position) {
			// The user is captured when the row is bound, and the position is sent with the
			// request so the handler can find the row again.
			this.userModel = userList.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// One listener serves three views: the row's support area, plus the dialog's ok and
			// cancel buttons, on which it registers itself.
			switch (v.getId()) {
			case R.id.support_layout:
				LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View pointView = inflater2.inflate(R.layout.dialog_follow_point, null);
				pointDialog = new Dialog(mContext, R.style.dialogSytle);
				// Only the two buttons close the dialog; a tap outside it does not.
				pointDialog.setCanceledOnTouchOutside(false);
				pointDialog.setContentView(pointView);
				pointDialog.show();
				TextView pointTxt = (TextView) pointView.findViewById(R.id.pointTxt);
				Button dialogOkBtn = (Button) pointView.findViewById(R.id.ok_btn);
				Button dialogCancleBtn = (Button) pointView.findViewById(R.id.cancel_btn);
				dialogOkBtn.setOnClickListener(this);
				dialogCancleBtn.setOnClickListener(this);
				pointTxt.setText("确定支持  " + userModel.getUserName() + " ？支持即追踪该用户。");
				break;
			case R.id.ok_btn:
				// The dialog is dismissed before the request starts; the request runs
				// asynchronously and its result arrives in getSupportHandler.
				pointDialog.dismiss();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// tuid is the id of the user to be tracked.
				params.add(new BasicNameValuePair("tuid", userModel.getId()));
				new FollowPostTask(mContext,
						"http://api.example/index.php?app=cggs&mod=index&act=becomeIronFans&device=2", params,
						getSupportHandler(), true, position).execute();
				break;
			case R.id.cancel_btn:
				pointDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The row comes back in msg.what. Code "200" marks the user as supported and broadcasts
	 * "followRefresh"; the reply's "data" text is shown either way.
	 */
	private Handler getSupportHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				// msg.what carries back the row index that was handed to FollowPostTask.
				int position = msg.what;
				if (obj != null) {
					try {
						JSONObject json = new JSONObject(obj.toString());
						Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_LONG).show();
						if (json.getString("code").equals("200")) {
							UserModel userModel = userList.get(position);
							// Setting the flag locally lets the redraw below show "已支持" and
							// disable the button without reloading the list.
							userModel.setGenZong(true);
							sendBroadcast(userModel.getId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				// The list is redrawn after every reply, failures included, so rows are rebound
				// from the current model state.
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Same broadcast as UserRankingListAdapter: action "followRefresh" with the user's id.
	 */
	private void sendBroadcast(String userId) {
		Intent intent = new Intent();
		intent.setAction("followRefresh");
		intent.putExtra("userId", userId);
		// The intent is sent through the adapter's context, so any receiver registered for
		// "followRefresh" gets the user's id.
		mContext.sendBroadcast(intent);
	}
}
