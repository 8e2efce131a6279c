/*
 * Shows a user's weibo posts in a list view, each row holding the author's face, name, content,
 * time and repost, comment and like counts, plus a quoted original when the post is a repost.
 * Clicks open WeiboTranspondActivity or WeiBoDetailActivity, passing the WeiboModel as a
 * Serializable extra. A like tap raises the shown count at once and posts the like through
 * DataPostTask; the Handler from getHandler lowers the count again when the reply is not a
 * success.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WeiBoDetailActivity;
import com.privavia.cggs.activity.WeiboTranspondActivity;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWeiboAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<WeiboModel> weiboList;
	private LayoutInflater inflater;
	private Resources resources;

	public UserWeiboAdapter(Context context, List<WeiboModel> weiboList) {
		this.mContext = context;
		// Keeps the caller's list, not a copy, so changes to it appear after notifyDataSetChanged.
		this.weiboList = weiboList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return weiboList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model, so callers that need the post must index
		// weiboList instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_user_weibo, null);
			holder = new ViewHolder();
			holder.userFaceImg = (ImageView) convertView.findViewById(R.id.userFaceImg);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.contentTxt = (MyTextView) convertView.findViewById(R.id.contentTxt);
			holder.transpondLayout = convertView.findViewById(R.id.transpondLayout);
			holder.commentLayout = convertView.findViewById(R.id.commentLayout);
			holder.praiseLayout = convertView.findViewById(R.id.praiseLayout);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.transpondTxt = (TextView) convertView.findViewById(R.id.transpondTxt);
			holder.commentTxt = (TextView) convertView.findViewById(R.id.commentTxt);
			holder.praiseTxt = (TextView) convertView.findViewById(R.id.praiseTxt);
			holder.transpondView = convertView.findViewById(R.id.transpondContentLayout);
			// Looked up inside transpondView, so this id is resolved within the quoted-post
			// section.
			holder.tWeiboContentTxt = (MyTextView) holder.transpondView.findViewById(R.id.weiboContentTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeiboModel weiboModel = weiboList.get(position);
		holder.nameTxt.setText(weiboModel.getUserName());
		holder.contentTxt.setText(weiboModel.getContent());
		holder.timeTxt.setText(weiboModel.getTime());
		holder.transpondTxt.setText(weiboModel.getTranspondNumber());
		holder.commentTxt.setText(weiboModel.getCommentNumber());
		holder.praiseTxt.setText(weiboModel.getPraiseNumber());
		
		// A nested model marks a repost and is shown as "@name:content". Both branches set
		// visibility because a recycled row may hold the other state.
		if (weiboModel.getWeiboModel() != null) {
			holder.transpondView.setVisibility(View.VISIBLE);
			WeiboModel tWeiboModel = weiboModel.getWeiboModel();
			holder.tWeiboContentTxt.setText("@" + tWeiboModel.getUserName() + ":" + tWeiboModel.getContent());
		} else {
			holder.transpondView.setVisibility(View.GONE);
		}
		imageLoader.displayImage(weiboModel.getUserFace(), holder.userFaceImg, options);
		// New listeners on every bind keep a recycled row tied to its current position.
		holder.transpondLayout.setOnClickListener(new UserWeiboAdapter.BtnOnClickListener(position));
		holder.commentLayout.setOnClickListener(new UserWeiboAdapter.BtnOnClickListener(position));
		holder.praiseLayout.setOnClickListener(new UserWeiboAdapter.BtnOnClickListener(position));
		holder.transpondView.setOnClickListener(new UserWeiboAdapter.BtnOnClickListener(position));
		convertView.setOnClickListener(new UserWeiboAdapter.BtnOnClickListener(position));
		return convertView;
	}

	/***************************** 微博点赞 ******************************************************/
	private void praiseWeibo(WeiboModel weiboModel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weiboId", weiboModel.getWeiboId()));
		// The handler gets this same model object, so its rollback edits the count on the item
		// that was raised in onClick.
		new DataPostTask(mContext, "http://api.example/index.php?app=cggs&mod=Weibo&act=submitLike&device=2", params,
				getHandler(weiboModel), true).execute();
	}

	/**
	 * Handles the like reply. On a non-"200" code, an unreadable reply or none, the count raised in
	 * onClick is lowered again by one. Only JSONException is caught; a non-numeric praise count
	 * throws out of parseInt.
	 */
	private Handler getHandler(final WeiboModel weiboModel) {
		return new Handler() {
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (obj != null) {
					try {
						JSONObject json = new JSONObject(obj.toString());
						if (json.getString("code").equals("200")) {
							Toast.makeText(mContext, json.optString("data"), Toast.LENGTH_LONG).show();
						} else {
							// Undoes the optimistic raise: for example, "5" became "6" on tap, and
							// this sets it back to "5".
							int praiseNum = Integer.parseInt(weiboModel.getPraiseNumber()) - 1;
							weiboModel.setPraiseNumber(String.valueOf(praiseNum));
							Toast.makeText(mContext, json.optString("data", "获取数据失败"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
						weiboModel.setPraiseNumber(String.valueOf(Integer.parseInt(weiboModel.getPraiseNumber()) - 1));
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				} else {
					weiboModel.setPraiseNumber(String.valueOf(Integer.parseInt(weiboModel.getPraiseNumber()) - 1));
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				notifyDataSetChanged();
			}
		};

	}

	public class BtnOnClickListener implements View.OnClickListener {
		private int position;
		WeiboModel weiboModel;

		public BtnOnClickListener(int position) {
			this.position = position;
			// Captured at bind time and used for the navigation cases; the like case reads the
			// list again at click time.
			weiboModel = weiboList.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.transpondLayout:
				Intent intent = new Intent(mContext, WeiboTranspondActivity.class);
				// With this flag, an instance of the target activity already in the task is
				// brought forward rather than a new one being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putSerializable("weiboModel", weiboModel);
				intent.putExtras(b);
				mContext.startActivity(intent);
				break;
			case R.id.commentLayout:
				Intent intent1 = new Intent(mContext, WeiBoDetailActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b1 = new Bundle();
				b1.putSerializable("weiboModel", weiboModel);
				intent1.putExtras(b1);
				mContext.startActivity(intent1);
				break;
			case R.id.praiseLayout:
				WeiboModel wm = weiboList.get(position);
				praiseWeibo(wm);
				// The count is raised right after the request starts, without waiting for a reply.
				// parseInt throws if the stored count is not a plain integer.
				wm.setPraiseNumber(String.valueOf(Integer.parseInt(wm.getPraiseNumber()) + 1));
				notifyDataSetChanged();
				break;
			case R.id.transpondContentLayout:
				// Opens the detail screen for the quoted original post, not for the repost that
				// holds it.
				WeiboModel tWeiboModel = weiboModel.getWeiboModel();
				Intent intentt = new Intent(mContext, WeiBoDetailActivity.class);
				intentt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bt = new Bundle();
				bt.putSerializable("weiboModel", tWeiboModel);
				intentt.putExtras(bt);
				mContext.startActivity(intentt);
				break;
			default:
				// A tap anywhere else on the row opens the detail screen for the post itself.
				Intent intent2 = new Intent(mContext, WeiBoDetailActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b2 = new Bundle();
				b2.putSerializable("weiboModel", weiboModel);
				intent2.putExtras(b2);
				mContext.startActivity(intent2);
			}
		}
	}

	/**
	 * Caches the row's views, including the quoted-post section and its text.
	 */
	static class ViewHolder {
		ImageView userFaceImg;
		TextView nameTxt;
		MyTextView contentTxt;
		TextView timeTxt;
		TextView transpondTxt;
		TextView commentTxt;
		TextView praiseTxt;
		MyTextView tWeiboContentTxt;
		View transpondView;
		View transpondLayout;
		View commentLayout;
		View praiseLayout;
	}
}
