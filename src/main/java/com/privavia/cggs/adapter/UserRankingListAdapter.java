/*
 * Feeds a ranked list of users into a list view, where each row shows rank, earnings, fans and
 * position data in either a compact or an expanded layout. Tapping a row flips its expanded state,
 * which is kept by position in isExpendArray so that it survives view recycling. The signed-in
 * user, read once in the constructor, decides per row whether to offer a share button or the
 * follow and home-page buttons. Follow opens a confirm dialog whose OK button posts a request
 * through FollowPostTask, and the Handler from getGenZongHandler shows the reply and broadcasts
 * "followRefresh" on success. Share saves a screenshot on a worker thread and then opens
 * DialogShareActivity with its path.
 */
package com.privavia.cggs.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.DialogShareActivity;
import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.FollowPostTask;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.util.ScreenShotUtil;
import com.privavia.cggs.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankingListAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position, and a missing key reads as false, which means collapsed with viewTwo
	 * shown. Entries stay tied to a position, not to a user, so they do not move if the list is
	 * reordered.
	 */
	public SparseBooleanArray isExpendArray;
	private Resources resources;
	/**
	 * Read only at construction, so getView compares every row against the user loaded then; a
	 * later change of signed-in user is not seen by this adapter.
	 */
	private UserModel user;
	/**
	 * One dialog field per adapter: each follow tap replaces it, and OK and cancel dismiss
	 * whichever dialog was opened last.
	 */
	private Dialog pointDialog;

	public UserRankingListAdapter(Context context, List<UserModel> userList) {
		this.mContext = context;
		// The caller's list is kept, not copied, so later changes to it appear after
		// notifyDataSetChanged.
		this.userList = userList;
		inflater = LayoutInflater.from(mContext);
		isExpendArray = new SparseBooleanArray();
		resources = mContext.getResources();
		initImageLoader(mContext);
		user = ManageUserData.getUserData(mContext);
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
		ViewHolder holder;
		// A holder is built once per inflated view and stored as its tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_user_rank_list, null);
			holder = new ViewHolder();
			holder.viewOne = convertView.findViewById(R.id.view_one);
			holder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			holder.rankingNumberTxt = (TextView) convertView.findViewById(R.id.rankingNumberTxt);
			holder.earningPercentTxt = (TextView) convertView.findViewById(R.id.earningPercentTxt);
			holder.totalEarningTxt = (TextView) convertView.findViewById(R.id.totalEarningTxt);
			holder.fansTxt = (TextView) convertView.findViewById(R.id.fansTxt);
			holder.cangWeiTxt = (TextView) convertView.findViewById(R.id.cangWeiTxt);
			holder.profitPercentTxt = (TextView) convertView.findViewById(R.id.profitPercentTxt);
			holder.freeTxt = (TextView) convertView.findViewById(R.id.freeTxt);
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.userPageBtn = (Button) convertView.findViewById(R.id.userPageBtn);
			holder.zhuiZongBtn = (Button) convertView.findViewById(R.id.zhuiZongBtn);
			holder.viewTwo = convertView.findViewById(R.id.view_two);
			holder.userNameTxt2 = (TextView) convertView.findViewById(R.id.userNameTxt2);
			holder.earningPercentTxt2 = (TextView) convertView.findViewById(R.id.earningPercentTxt2);
			holder.shareBtn = (Button) convertView.findViewById(R.id.shareBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserModel userModel = userList.get(position);
		// Colours follow list order, not the ranking value: indexes 0, 1 and 2 get the three
		// podium colours, and every later row is grey.
		if (position == 0) {
			holder.rankingNumberTxt.setTextColor(resources.getColor(R.color.user_ranking_one));
		} else if (position == 1) {
			holder.rankingNumberTxt.setTextColor(resources.getColor(R.color.user_ranking_tow));
		} else if (position == 2) {
			holder.rankingNumberTxt.setTextColor(resources.getColor(R.color.user_ranking_three));
		} else {
			holder.rankingNumberTxt.setTextColor(resources.getColor(R.color.text_gray_color2));
		}
		holder.rankingNumberTxt.setText(userModel.getRanking());
		// Earning rows use red for all three earnings fields, and other rows use green; both
		// branches set all three views because a recycled row may keep the other colour.
		if (userModel.isEarning()) {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_red_color));
			holder.totalEarningTxt.setTextColor(resources.getColor(R.color.text_red_color));
			holder.earningPercentTxt2.setTextColor(resources.getColor(R.color.text_red_color));
		} else {
			holder.earningPercentTxt.setTextColor(resources.getColor(R.color.text_green_color));
			holder.totalEarningTxt.setTextColor(resources.getColor(R.color.text_green_color));
			holder.earningPercentTxt2.setTextColor(resources.getColor(R.color.text_green_color));
		}
		// True shows the expanded viewOne, while the default false shows the compact viewTwo. For
		// example, a row never tapped reads false and shows viewTwo.
		if (isExpendArray.get(position, false)) {
			holder.viewTwo.setVisibility(View.GONE);
			holder.viewOne.setVisibility(View.VISIBLE);
		} else {
			holder.viewTwo.setVisibility(View.VISIBLE);
			holder.viewOne.setVisibility(View.GONE);
		}

		// Each branch sets every button's visibility and the row background explicitly, because a
		// recycled view may still hold the state of the other branch. The user's own row hides the
		// follow controls, shows share and gets a highlight colour.
		if (user.getId().equals(userModel.getId())) {
			holder.userPageBtn.setVisibility(View.GONE);
			holder.zhuiZongBtn.setVisibility(View.GONE);
			holder.freeTxt.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(resources.getColor(R.color.my_position_color));
		} else {
			// Already followed: the button is greyed out and disabled, and freeTxt repeats the
			// followed label.
			if (userModel.isGenZong()) {
				holder.zhuiZongBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.ranking_btn));
				holder.zhuiZongBtn.setEnabled(false);
				holder.zhuiZongBtn.setTextColor(resources.getColor(R.color.text_gray_color2));
				holder.zhuiZongBtn.setText(resources.getText(R.string.have_zhuiZong));

				holder.freeTxt.setVisibility(View.VISIBLE);
				holder.freeTxt.setText(resources.getText(R.string.have_zhuiZong));
			} else {
				holder.zhuiZongBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.ranking_follow_btn));
				holder.zhuiZongBtn.setEnabled(true);
				holder.zhuiZongBtn.setTextColor(resources.getColor(R.color.white));
				holder.zhuiZongBtn.setText(resources.getText(R.string.zhuiZong));
				holder.freeTxt.setText(resources.getText(R.string.freeOfCharge));
				// A follow condition of "0" marks a free follow, and only then is the free label
				// shown; any other value is a cost and hides it.
				if (userModel.getFollowCondition().equals("0")) {
					holder.freeTxt.setVisibility(View.VISIBLE);
				} else {
					holder.freeTxt.setVisibility(View.GONE);
				}
			}
			holder.userPageBtn.setVisibility(View.VISIBLE);
			holder.zhuiZongBtn.setVisibility(View.VISIBLE);
			holder.shareBtn.setVisibility(View.GONE);
			convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_item_onclick));
		}

		holder.userNameTxt.setText(userModel.getUserName());
		holder.earningPercentTxt.setText(userModel.getEarningPercent());
		holder.totalEarningTxt.setText(userModel.getTotalEarning());
		holder.fansTxt.setText(userModel.getFans());
		holder.cangWeiTxt.setText(userModel.getCangWeiPercent());
		holder.profitPercentTxt.setText(userModel.getProfitPercent());
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.userNameTxt2.setText(userModel.getUserName());
		holder.earningPercentTxt2.setText(userModel.getEarningPercent());
		// Fresh listeners are bound on every call so that a recycled view acts on its current
		// position, not the one it was first built for.
		holder.userPageBtn.setOnClickListener(new BtnOnClickListener(position));
		holder.zhuiZongBtn.setOnClickListener(new BtnOnClickListener(position));
		holder.shareBtn.setOnClickListener(new BtnOnClickListener(position));
		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	/**
	 * One listener class serves the row, its three buttons and the confirm dialog's two buttons,
	 * dispatching on the clicked view's id.
	 */
	public class BtnOnClickListener implements View.OnClickListener {

		UserModel userModel;
		private int position;

		public BtnOnClickListener(int position) {
			// The model is captured when getView binds the listener, so a click acts on the user
			// shown at bind time.
			this.userModel = userList.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {

			case R.id.userPageBtn:
				intent = new Intent(mContext, OtherUserMainPageActivity.class);
				intent.putExtra("userId", userModel.getId());
				intent.putExtra("userName", userModel.getUserName());
				mContext.startActivity(intent);
				break;
			case R.id.zhuiZongBtn:
				LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View pointView = inflater2.inflate(R.layout.dialog_follow_point, null);
				pointDialog = new Dialog(mContext, R.style.dialogSytle);
				pointDialog.setCanceledOnTouchOutside(false);
				pointDialog.setContentView(pointView);
				pointDialog.show();
				TextView pointTxt = (TextView) pointView.findViewById(R.id.pointTxt);
				Button dialogOkBtn = (Button) pointView.findViewById(R.id.ok_btn);
				Button dialogCancleBtn = (Button) pointView.findViewById(R.id.cancel_btn);
				// The dialog buttons reuse this same listener, so OK sends the request for the
				// same userModel and position that opened the dialog.
				dialogOkBtn.setOnClickListener(this);
				dialogCancleBtn.setOnClickListener(this);
				// The free case only states the follow days; the paid case states the diamond cost
				// twice along with the days.
				if (userModel.getFollowCondition().equals("0")) {
					pointTxt.setText("本次追踪免费，追踪有效期为" + userModel.getFollowDays() + "天，请确认。");
				} else {
					pointTxt.setText("本次追踪需花费" + userModel.getFollowCondition() + "颗钻石，每颗钻石价值1脉搏币。\n您即将花费"
							+ userModel.getFollowCondition() + "个脉搏币完成追踪，有效期为" + userModel.getFollowDays() + "天，请确认。");
				}
				break;
			case R.id.ok_btn:
				// The dialog is dismissed before the request starts. The target user's id goes out
				// as "tuid", and the position is handed to both FollowPostTask and
				// getGenZongHandler.
				pointDialog.dismiss();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tuid", userModel.getId()));
				new FollowPostTask(mContext,
						"http://api.example/index.php?app=cggs&mod=index&act=becomeIronFans&device=2", params,
						getGenZongHandler(position), true, position).execute();
				break;
			case R.id.cancel_btn:
				pointDialog.dismiss();
				break;
			case R.id.shareBtn:

				sharePoint(userModel, position);
				break;
			default:
				// A row tap inverts the stored flag and redraws. For example, an untapped position
				// reads false, stores true, and the next getView shows viewOne.
				isExpendArray.put(position, !isExpendArray.get(position, false));
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Handles the follow reply. The row comes from msg.what, not from the method's argument, and
	 * is looked up before the null check, so msg.what must be a valid index. Code "200" shows the
	 * data and broadcasts. Any other code only shows the data. A JSON parse error is logged and
	 * shown as a failure.
	 */
	private Handler getGenZongHandler(int position) {
		return new Handler() {
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				int position = msg.what;
				Log.i("tag", "position==" + position);
				UserModel userModel = userList.get(position);
				if (obj != null) {
					try {
						JSONObject json = new JSONObject(obj.toString());
						if (json.getString("code").equals("200")) {
							Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_LONG).show();
							sendBroadcast(userModel.getId());
						} else {
							Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				// Runs for all three outcomes; this handler does not change isGenZong on the
				// model, so the follow button's look only changes if the model is updated
				// elsewhere.
				notifyDataSetChanged();
			}
		};

	}

	/**
	 * Any receiver registered for the "followRefresh" action receives the followed user's id in
	 * the "userId" extra.
	 */
	private void sendBroadcast(String userId) {
		Intent intent = new Intent();
		intent.setAction("followRefresh");
		intent.putExtra("userId", userId);
		mContext.sendBroadcast(intent);
	}

	/*************************** 截图和分享 *****************************************************/
	private void sharePoint(final UserModel userModel, final int position) {

		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		View progressView = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog_layout, null);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// setContentView comes after show because ProgressDialog builds its own layout when it is
		// first shown, which would replace a view set earlier.
		progressDialog.setContentView(progressView);
		// Created on the calling UI thread, so handleMessage dismisses the dialog and starts the
		// activity on that thread even though the message comes from the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				String picPath = msg.getData().getString("picPath");
				Intent intent = new Intent(mContext, DialogShareActivity.class);
				intent.putExtra("sharePicPath", picPath);
				// Sent as a one-based rank string: for example, position 0 becomes "1".
				intent.putExtra("position", String.valueOf(position+1));
				intent.putExtra("earningPercent", userModel.getEarningPercent());
				mContext.startActivity(intent);
			}
		};
		new Thread() {
			public void run() {
				// Casts the adapter's context to Activity, so sharing needs the adapter to have
				// been built with an Activity.
				Bitmap bm = ScreenShotUtil.takeScreenShot((Activity) mContext);
				String picPath = ScreenShotUtil.saveBitmap(mContext, bm);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("picPath", picPath);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Caches the row's views so that a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		TextView userNameTxt;
		TextView rankingNumberTxt;
		TextView earningPercentTxt;
		TextView totalEarningTxt;
		TextView fansTxt;
		TextView cangWeiTxt;
		TextView profitPercentTxt;
		TextView freeTxt;
		CircleImageView userFaceImg;
		Button userPageBtn;
		Button zhuiZongBtn;
		TextView userNameTxt2;
		TextView earningPercentTxt2;
		Button shareBtn;
		View viewOne;
		View viewTwo;
	}
}
