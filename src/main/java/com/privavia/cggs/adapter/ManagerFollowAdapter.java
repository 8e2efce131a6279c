/*
 * Lists followed users, each row showing name, avatar and remaining follow time, and lets the user
 * open a user's page or stop following. getView binds a row and attaches a new BtnOnClickListener
 * to both the row and its cancel button. That listener holds the UserModel taken at bind time and
 * its own Handler. Clicking cancel opens a confirmation dialog whose OK button posts the model's
 * id through DataPostTask. The Handler then reads the JSON reply and, on code "200", removes that
 * model from the shared userList and refreshes the list.
 */
package com.privavia.cggs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFollowAdapter extends MyBaseAdapter {
	
	/**
	 * 一个月的天数
	 */
	private int expendOneMonth = 30;

	private Context mContext;
	private LayoutInflater inflater;
	private List<UserModel> userList;

	public ManagerFollowAdapter(Context context, List<UserModel> list) {
		mContext = context;
		userList = list;
		inflater = LayoutInflater.from(mContext);
		// Called here, before the list asks for any row, because getView relies on the inherited
		// imageLoader and options.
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
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// child views are cached in a ViewHolder on the tag. Otherwise the cached holder is
		// reused, so every field below must be set again for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_manager_follow,
					null);
			viewHolder = new ViewHolder();
			viewHolder.userNameTxt = (TextView) convertView
					.findViewById(R.id.userNameTxt);
			viewHolder.userFaceImg = (CircleImageView) convertView
					.findViewById(R.id.userFaceImg);
			viewHolder.restOfFollowTimeTxt = (TextView) convertView
					.findViewById(R.id.restOfFollowTimeTxt);
			viewHolder.cancelFollowBtn = (Button) convertView
					.findViewById(R.id.cancelFollowBtn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserModel userModel = userList.get(position);

		viewHolder.userNameTxt.setText(userModel.getUserName());
		imageLoader.displayImage(userModel.getUserFace(),
				viewHolder.userFaceImg, options);
		viewHolder.restOfFollowTimeTxt.setText(userModel.getRestOfFollowTime()
				+ " 天");

		// The row and its cancel button each get a listener of the same class. onClick tells them
		// apart by view id, and the row's own id falls through to the default case, which opens
		// the user page.
		viewHolder.cancelFollowBtn
				.setOnClickListener(new BtnOnClickListener(position));
		convertView.setOnClickListener(new BtnOnClickListener(position));

		return convertView;
	}

	class ViewHolder {
		TextView userNameTxt, restOfFollowTimeTxt;
		Button cancelFollowBtn;
		CircleImageView userFaceImg;
	}

	public class BtnOnClickListener implements View.OnClickListener {
		UserModel userModel;
		private Dialog pointDialog;
		private Handler followHandler;

		/**
		 * Takes the model at bind time; the handler removes that model from the list later.
		 */
		public BtnOnClickListener(int position) {
			userModel = userList.get(position);
			initHandler();
		}

		@Override
		public void onClick(View v) {
			// One instance serves three roles: the cancel button's case builds the dialog and
			// registers this same object on its OK and cancel buttons. So ok_btn and cancel_btn
			// can only fire after that case has run, and they dismiss the pointDialog it stored.
			switch (v.getId()) {
			case R.id.cancelFollowBtn:
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialog = inflater.inflate(R.layout.dialog_follow_point,
						null);
				pointDialog = new Dialog(mContext, R.style.dialogSytle);
				pointDialog.setCanceledOnTouchOutside(false);
				pointDialog.setContentView(dialog);
				pointDialog.show();

				TextView pointTxt = (TextView) dialog
						.findViewById(R.id.pointTxt);
				Button dialogOkBtn = (Button) dialog.findViewById(R.id.ok_btn);
				Button dialogCancleBtn = (Button) dialog
						.findViewById(R.id.cancel_btn);
				dialogOkBtn.setOnClickListener(this);
				dialogCancleBtn.setOnClickListener(this);
				pointTxt.setText("确定取消追踪  " + userModel.getUserName() + " ？ ");

				break;
			case R.id.ok_btn:
				pointDialog.dismiss();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server receives the followed user's id under key tuid. The reply is passed
				// to followHandler, which handles it on the thread that created the handler.
				nameValuePairs.add(new BasicNameValuePair("tuid", userModel
						.getId()));
				new DataPostTask(mContext,
						"http://api.example/index.php?app=cggs&mod=index&act=cancelTrace&device=2",
						nameValuePairs, followHandler, true).execute();

				break;
			case R.id.cancel_btn:
				pointDialog.dismiss();
				break;
			default:// 进入用户主页
				Intent intent = new Intent(mContext,
						OtherUserMainPageActivity.class);
				intent.putExtra("userId", userModel.getId());
				intent.putExtra("userName", userModel.getUserName());
				mContext.startActivity(intent);
				break;
			}
		}

		private void initHandler() {
			// Built with no Looper argument, so it is tied to the looper of the thread running the
			// constructor, which is the one calling getView; handleMessage can therefore update
			// toasts and the list.
			followHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Object result = msg.obj;
					// msg.obj is the reply text. Null is treated as a failed request and only
					// shows a toast. A code other than "200" shows the server's data text and
					// leaves the list unchanged, and unparsable JSON is only logged.
					if (result != null) {
						String json_str = result.toString();
						try {
							JSONObject jObject = new JSONObject(json_str);
							String code = jObject.getString("code");
							if (code.equals("200")) {
								// Removes the model taken at bind time (its index may have moved
								// since), then refreshes so the list matches userList.
								userList.remove(userModel);
								Toast.makeText(mContext,
										jObject.getString("data"),
										Toast.LENGTH_LONG).show();
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext,
										jObject.getString("data"),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG)
								.show();
						return;
					}

				}
			};
		}
	}

}
