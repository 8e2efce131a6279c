/*
 * Shows a list of matches and lets the user switch which match they take part in. getView binds
 * each MatchModel and puts a MyListener on both the row and its attend button. Tapping the button
 * opens a confirmation dialog through showDialog, and that dialog's OK button calls attendMatch,
 * which posts the switch through DataPostTask. When the Handler gets code "200", it clears the
 * joined flag on every listed match and drops those whose matchId is not "1". It then marks the
 * chosen match joined, stores its id with the saved user data and sends two broadcasts.
 * pointDialog is shared between showDialog and MyListener, so the dialog must exist before its
 * buttons can dismiss it.
 */
package com.privavia.cggs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.MatchDetailActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.DateUtil;
import com.privavia.cggs.util.ManageUserData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list passed to the constructor as the same object, so attendMatch's in-place edits and
 * removals also change the caller's list.
 */
public class AttendMatchAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<MatchModel> matchList;
	private Resources resource;
	/**
	 * Holds only the dialog most recently built by showDialog; the OK and cancel branches of
	 * MyListener dismiss whichever dialog this field holds at click time.
	 */
	private Dialog pointDialog;

	public AttendMatchAdapter(Context mContext, List<MatchModel> getMatchList) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		this.matchList = getMatchList;
		resource = mContext.getResources();
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return matchList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the MatchModel, so getItem yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the ListView recycles a row, the holder cached in its tag is reused, so
		// findViewById runs only when a row is first inflated.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_attend_match, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.match_title);
			viewHolder.matchTime = (TextView) convertView.findViewById(R.id.match_time);
			viewHolder.attendBtn = (TextView) convertView.findViewById(R.id.attendBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MatchModel matchModel = matchList.get(position);
		viewHolder.title.setText(matchModel.getTitle());
		// Shows the span as begin-finish, each end formatted separately by
		// DateUtil.transMatchTime.
		viewHolder.matchTime.setText(DateUtil.transMatchTime(matchModel.getBeginTime()) + "-"
				+ DateUtil.transMatchTime(matchModel.getFinishTime()));
		
		// A new listener is set on every bind, so a recycled row points at its current position
		// rather than the one it was first built for.
		viewHolder.attendBtn.setOnClickListener(new MyListener(position));
		// Match id "5" gets big_match_text_color, and it is also the only id whose row click opens
		// MatchDetailActivity in MyListener.
		if(matchModel.getMatchId().equals("5")){
			viewHolder.title.setTextColor(resource.getColor(R.color.big_match_text_color));
		}else{
			viewHolder.title.setTextColor(resource.getColor(R.color.text_gray_color2));
		}
		
		// State "1" enables the button only while joinStatus is "0". States "2" and "3" always
		// show a disabled gray button. Any other state sets nothing, so a recycled row keeps the
		// text, colour and enabled flag from its last binding.
		if (matchModel.getMatchState().equals("1")) {
			if (matchModel.getJoinStatus().equals("0")) {
				viewHolder.attendBtn.setText(resource.getString(R.string.attendMatch));
				viewHolder.attendBtn.setTextColor(resource.getColor(R.color.white));
				viewHolder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_blue_bg));
				viewHolder.attendBtn.setEnabled(true);
			} else {
				viewHolder.attendBtn.setText(resource.getString(R.string.being_match));
				viewHolder.attendBtn.setTextColor(resource.getColor(R.color.text_gray_color1));
				viewHolder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_gray_bg));
				viewHolder.attendBtn.setEnabled(false);
			}
		} else if (matchModel.getMatchState().equals("2")) {
			viewHolder.attendBtn.setText(resource.getString(R.string.match_not_begin));
			viewHolder.attendBtn.setTextColor(resource.getColor(R.color.text_gray_color1));
			viewHolder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_gray_bg));
			viewHolder.attendBtn.setEnabled(false);
		} else if (matchModel.getMatchState().equals("3")) {
			viewHolder.attendBtn.setText(resource.getString(R.string.match_finished));
			viewHolder.attendBtn.setTextColor(resource.getColor(R.color.text_gray_color1));
			viewHolder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_gray_bg));
			viewHolder.attendBtn.setEnabled(false);
		}
		
		// Row taps go to MyListener's default branch, which acts only for matchId "5".
		convertView.setOnClickListener(new MyListener(position));

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView matchTime;
		TextView attendBtn;
	}

	/**
	 * 显示弹出框
	 */
	private void showDialog(int position) {
		// Builds a new dialog on every call that can't be cancelled by touching outside it. Both
		// its buttons get a MyListener with the same position, so OK knows which match to join.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pointView = layoutInflater.inflate(R.layout.dialog_attend_match, null);
		pointDialog = new Dialog(mContext, R.style.dialogSytle);
		pointDialog.setCanceledOnTouchOutside(false);
		pointDialog.setContentView(pointView);
		pointDialog.show();

		TextView pointTxt = (TextView) pointView.findViewById(R.id.pointTxt);
		Button dialogOkBtn = (Button) pointView.findViewById(R.id.ok_btn);
		Button dialogCancleBtn = (Button) pointView.findViewById(R.id.cancel_btn);

		dialogOkBtn.setOnClickListener(new MyListener(position));
		dialogCancleBtn.setOnClickListener(new MyListener(position));

		pointTxt.setText(resource.getString(R.string.attend_match_point));
	}

	/**
	 * 点击切换竞赛按钮
	 */
	private void attendMatch(int position) {
		// Holds the match by object rather than by index, because the response loop below removes
		// entries and shifts the remaining indexes.
		final MatchModel mModel = matchList.get(position);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object object = msg.obj;
				// A null message object is treated as a failed request.
				if (object == null) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					JSONObject entityObject;
					try {
						entityObject = new JSONObject(object.toString());
						// Only code "200" applies the switch. Any other code shows the server's
						// data text and leaves every entry unchanged.
						if(entityObject.getString("code").equals("200")){
							Toast.makeText(mContext, entityObject.getString("data"), Toast.LENGTH_LONG).show();
							
							sendBroadcast();
							// Resets every joined match to "0" and removes those whose matchId is
							// not "1". Stepping i back keeps the entry that shifts into slot i
							// from being skipped. Example: [A(id 1, joined), B(id 5, joined), C]:
							// A is reset and kept, B is reset and removed, and C moves to index 1,
							// where it is still checked.
							for(int i = 0;i < matchList.size();i++){
								MatchModel model = matchList.get(i);
								if(model.getJoinStatus().equals("1")){
									model.setJoinStatus("0");
									if(!model.getMatchId().equals("1")){//matchId不为1的竞赛从列表中移除
										matchList.remove(model);
										i--;
									}
								}
							}
							
							// This is set after the loop so the reset above can't clear it again.
							mModel.setJoinStatus("1");
							UserModel userModel = ManageUserData.getUserData(mContext);
							// Rewrites the saved user data, keeping the stored name, face and id
							// but putting the chosen matchId in the last slot.
							ManageUserData.saveUserData(mContext, userModel.getUserName(), userModel.getUserFace(), userModel.getId(), mModel.getMatchId());
							
							sendRankingBroadcast(mModel.getMatchId(), mModel.getTitle());//通知刷新排行榜
						}else{
							Toast.makeText(mContext, entityObject.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}
				// Runs after success, server error, null response and JSON failure alike, so the
				// rows always redraw from the list as it now stands.
				notifyDataSetChanged();
			}
		};

		// Posts the match's signupId, plus its matchId under the key gameId. The handler above
		// parses the message object it receives as JSON with code and data fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("signupId", mModel.getSignupId()));
		nameValuePairs.add(new BasicNameValuePair("gameId", mModel.getMatchId()));
		new DataPostTask(mContext, "http://server.example/index.php?app=cggs&mod=index&act=changeUserGame&device=2",
				nameValuePairs, handler, true).execute();
	}

	/**
	 * One listener type serves the row, the attend button and both dialog buttons, telling them
	 * apart by the clicked view's id; position is fixed when the listener is built.
	 */
	class MyListener implements View.OnClickListener {
		int position;

		public MyListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_btn:
				// The request starts before the dialog closes. pointDialog here is the dialog
				// showDialog created for this same position.
				attendMatch(position);
				pointDialog.dismiss();
				break;
			case R.id.cancel_btn:
				pointDialog.dismiss();
				break;
			case R.id.attendBtn:
				showDialog(position);
				break;

			// Starts MatchDetailActivity with the MatchModel as a serializable extra, but only for
			// matchId "5"; taps on other rows do nothing.
			default:
				MatchModel matchModel = matchList.get(position);
				if(matchModel.getMatchId().equals("5")){
					Intent intent = new Intent(mContext, MatchDetailActivity.class);
					// REORDER_TO_FRONT brings an existing MatchDetailActivity forward instead of
					// stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle = new Bundle();
					bundle.putSerializable("matchModel", matchModel);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * 传递数据-刷新当前的竞赛
	 * @param matchId
	 * @param matchName
	 */
	private void sendRankingBroadcast(String matchId,String matchName) {
		// Sent after the user data is saved, so receivers get the id and title of the match just
		// joined.
		Intent intent = new Intent();
		intent.setAction("RefreshRankingList");
		intent.putExtra("matchId", matchId);
		intent.putExtra("matchName", matchName);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 发送交易刷新广播
	 */
	private void sendBroadcast() {
		// Carries no extras and is sent only from the success branch, before the joined flags are
		// rewritten.
		Intent intent = new Intent();
		intent.setAction("DealRefreshFlag");
		mContext.sendBroadcast(intent);
	}
}
