/*
 * Shows a mixed group feed in which each element of dynamicList is either a WeiboModel post or an
 * AnnounceMentModel announcement, each inflated from its own layout. Weibo rows show counters and
 * an optional forwarded post. Their tap areas are wired to a BtnOnClickListener that opens the
 * detail or forward screen, or likes the post. A like raises the count at once and calls
 * praiseWeibo to post the request. The handler from getHandler then lowers the count again on a
 * null reply, a non-"200" code or bad JSON, and refreshes the list.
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
import com.privavia.cggs.model.AnnounceMentModel;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDynamicAdapter extends MyBaseAdapter {

	private Context mContext;
	/**
	 * Holds WeiboModel and AnnounceMentModel items; for an element of any other type getView
	 * returns the convertView it was given, unchanged.
	 */
	private List<Object> dynamicList;
	private LayoutInflater inflater;
	private Resources resources;

	public GroupDynamicAdapter(Context mContext, List<Object> dynamicList) {
		super();
		this.mContext = mContext;
		this.dynamicList = dynamicList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();

		initImageLoader(mContext);

	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused here: each call inflates a new row and stores no tag, so a
		// recycled announcement row can never be filled with weibo data.
		if (dynamicList.get(position) instanceof WeiboModel) {
			convertView = inflater.inflate(R.layout.adapter_user_weibo, null);

			ViewHolder holder = new ViewHolder();
			holder.userFaceImg = (ImageView) convertView
					.findViewById(R.id.userFaceImg);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.contentTxt = (MyTextView) convertView
					.findViewById(R.id.contentTxt);
			holder.transpondLayout = convertView
					.findViewById(R.id.transpondLayout);
			holder.commentLayout = convertView
					.findViewById(R.id.commentLayout);
			holder.praiseLayout = convertView.findViewById(R.id.praiseLayout);

			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.transpondTxt = (TextView) convertView
					.findViewById(R.id.transpondTxt);
			holder.commentTxt = (TextView) convertView
					.findViewById(R.id.commentTxt);
			holder.praiseTxt = (TextView) convertView
					.findViewById(R.id.praiseTxt);

			holder.transpondView = convertView
					.findViewById(R.id.transpondContentLayout);
			// Looked up inside transpondContentLayout, so the match is the forwarded post's text
			// view.
			holder.tWeiboContentTxt = (MyTextView) holder.transpondView
					.findViewById(R.id.weiboContentTxt);

			WeiboModel weiboModel = (WeiboModel) dynamicList.get(position);

			holder.nameTxt.setText(weiboModel.getUserName());
			holder.contentTxt.setText(weiboModel.getContent());
			holder.timeTxt.setText(weiboModel.getTime());
			holder.transpondTxt.setText(weiboModel.getTranspondNumber());
			holder.commentTxt.setText(weiboModel.getCommentNumber());
			holder.praiseTxt.setText(weiboModel.getPraiseNumber());
			// The forwarded block is only visible when a nested post exists; it shows
			// "@name:content", e.g. "@userA:hi".
			if (weiboModel.getWeiboModel() != null) {
				holder.transpondView.setVisibility(View.VISIBLE);
				WeiboModel tWeiboModel = weiboModel.getWeiboModel();
				holder.tWeiboContentTxt.setText("@" + tWeiboModel.getUserName()
						+ ":" + tWeiboModel.getContent());
			} else {
				holder.transpondView.setVisibility(View.GONE);
			}

			imageLoader.displayImage(weiboModel.getUserFace(),
					holder.userFaceImg, options);

			// 设置侦听
			holder.transpondLayout
					.setOnClickListener(new BtnOnClickListener(position));
			holder.commentLayout
					.setOnClickListener(new BtnOnClickListener(position));
			holder.praiseLayout
					.setOnClickListener(new BtnOnClickListener(position));
			holder.transpondView
					.setOnClickListener(new BtnOnClickListener(position));
			// The row itself has no matching case id, so a tap on it falls through to the default
			// branch.
			convertView.setOnClickListener(new BtnOnClickListener(position));
		} else if (dynamicList.get(position) instanceof AnnounceMentModel) {

			convertView = inflater.inflate(
					R.layout.adatper_group_dynamic_announcement, null);

			// Announcement rows only fill content and time and get no click listener.
			ViewHolder holder = new ViewHolder();
			holder.contentTxt = (MyTextView) convertView
					.findViewById(R.id.contentTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);

			AnnounceMentModel announceMentModel = (AnnounceMentModel) dynamicList
					.get(position);

			holder.contentTxt.setText(announceMentModel.getContent());
			holder.timeTxt.setText(announceMentModel.getTime());

		}

		return convertView;

	}

	/**
	 * Records the position and the WeiboModel found there when it is built, so it is only created
	 * in the weibo branch of getView.
	 */
	public class BtnOnClickListener implements View.OnClickListener {

		private int position;

		WeiboModel weiboModel;

		public BtnOnClickListener(int position) {
			this.position = position;
			// The cast succeeds because instances are only built for positions that hold a
			// WeiboModel.
			weiboModel = (WeiboModel) dynamicList.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 查看原微博
			case R.id.transpondContentLayout:
				// Views marked GONE receive no clicks, so this case only runs when a forwarded
				// post exists and tWeiboModel is not null.
				WeiboModel tWeiboModel = weiboModel.getWeiboModel();

				Intent i = new Intent(mContext, WeiBoDetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle b = new Bundle();
				b.putSerializable("weiboModel", tWeiboModel);
				i.putExtras(b);
				mContext.startActivity(i);
				break;
			// 转发微薄
			case R.id.transpondLayout:

				Intent i_transpond = new Intent(mContext,
						WeiboTranspondActivity.class);
				i_transpond.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle b_transpond = new Bundle();
				b_transpond.putSerializable("weiboModel", weiboModel);
				i_transpond.putExtras(b_transpond);
				mContext.startActivity(i_transpond);

				break;

			// 评论微薄
			case R.id.commentLayout:

				Intent i_comment = new Intent(mContext,
						WeiBoDetailActivity.class);
				i_comment.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle b_comment = new Bundle();
				b_comment.putSerializable("weiboModel", weiboModel);
				i_comment.putExtras(b_comment);
				mContext.startActivity(i_comment);
				break;

			// 点赞微薄
			case R.id.praiseLayout:

				// The count is raised before the reply arrives, e.g. "7" shows as "8" at once, and
				// getHandler lowers it again if the like fails.
				WeiboModel wm = (WeiboModel) dynamicList.get(position);
				praiseWeibo(wm);
				int praiseNum = Integer.parseInt(wm.getPraiseNumber()) + 1;
				wm.setPraiseNumber(String.valueOf(praiseNum));
				notifyDataSetChanged();
				break;
			// 跳转页面
			default:
				// A row tap and any other id open the same detail screen that commentLayout opens.
				Intent intent = new Intent(mContext, WeiBoDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("weiboModel", weiboModel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				break;
			}
		}

	}

	private void praiseWeibo(WeiboModel weiboModel) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboModel
				.getWeiboId()));
		DataPostTask dataPostTask = new DataPostTask(mContext,
				"http://api.example/index.php?app=cggs&mod=Weibo&act=submitLike&device=2",
				nameValuePairs, getHandler(weiboModel), false);
		dataPostTask.execute();
	}

	private Handler getHandler(final WeiboModel weiboModel) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				// With no reply the early increment is undone before the failure toast is shown.
				if (obj == null) {
					weiboModel.setPraiseNumber(String.valueOf(Integer
							.parseInt(weiboModel.getPraiseNumber()) - 1));
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG)
							.show();
				}

				else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						// A non-200 code undoes the early increment, e.g. "8" back to "7", as do a
						// null reply and unparsable JSON.
						if (object.getString("code").equals("200")) {

							Toast.makeText(mContext, object.optString("data"),
									Toast.LENGTH_LONG).show();
						} else {
							int praiseNum = Integer.parseInt(weiboModel
									.getPraiseNumber()) - 1;
							weiboModel.setPraiseNumber(String
									.valueOf(praiseNum));
							// Falls back to the failure text when the reply has no "data" field.
							Toast.makeText(mContext, object.optString("data", "获取数据失败"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
						weiboModel.setPraiseNumber(String.valueOf(Integer
								.parseInt(weiboModel.getPraiseNumber()) - 1));
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG)
								.show();
					}

				}

				// Redraws after every outcome so the count shown matches the kept or restored
				// value.
				notifyDataSetChanged();

			}
		};
	}

	/**
	 * Used only to group the lookups inside one getView call; it is never stored as a row tag.
	 */
	static class ViewHolder {
		ImageView userFaceImg;
		TextView nameTxt;
		MyTextView contentTxt;

		View transpondLayout;
		View commentLayout;
		View praiseLayout;

		TextView timeTxt;
		TextView transpondTxt;
		TextView commentTxt;
		TextView praiseTxt;

		View transpondView;
		MyTextView tWeiboContentTxt;
	}

}
