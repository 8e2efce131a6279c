/*
 * Binds a list of CommentMeModel entries to rows of adapter_comment_me, showing each commenter's
 * name, content, time and face next to the weibo that was commented on. getView reuses recycled
 * rows through a ViewHolder kept as the row's tag. It loads both face images with the imageLoader
 * and options inherited from MyBaseAdapter, which the constructor prepares through
 * initImageLoader. praiseWeibo posts a like request with a DataPostTask whose reply goes to the
 * Handler from getHandler; that handler raises the model's praise count on code "200", shows a
 * toast and refreshes the list.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.CommentMeModel;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMeAdapter extends MyBaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so getCount and getView see changes the caller makes to this list once
	 * notifyDataSetChanged is called.
	 */
	private List<CommentMeModel> commentMeList;
	private LayoutInflater inflater;
	private Resources resources;

	public CommentMeAdapter(Context mContext,
			List<CommentMeModel> commentMeList) {
		super();
		this.mContext = mContext;
		this.commentMeList = commentMeList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return commentMeList.size();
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
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and every
		// lookup is cached once in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_comment_me, null);
			holder = new ViewHolder();

			holder.userFaceImg = (ImageView) convertView
					.findViewById(R.id.userFaceImg);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.contentTxt = (MyTextView) convertView
					.findViewById(R.id.contentTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.myCommentTxt = (MyTextView) convertView
					.findViewById(R.id.myCommentTxt);
			holder.weiboView = (LinearLayout) convertView
					.findViewById(R.id.weiBoLayout);
			// Searching from weiboView limits the match to views inside weiBoLayout, which matters
			// because the row's own face image is also found by the id userFaceImg.
			holder.weiboContentTxt = (TextView) holder.weiboView
					.findViewById(R.id.weiboContentTxt);

			holder.weiboUserFaceImg = (ImageView) holder.weiboView
					.findViewById(R.id.userFaceImg);
			holder.weiboNameTxt = (TextView) holder.weiboView
					.findViewById(R.id.userNameTxt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final CommentMeModel commentMeModel = commentMeList.get(position);
		// Each CommentMeModel must carry a WeiboModel, since the next lines read from it without a
		// null check.
		final WeiboModel weiboModel = commentMeModel.getWeiboModel();
		holder.nameTxt.setText(commentMeModel.getUserName());
		holder.contentTxt.setText(commentMeModel.getContent());
		holder.timeTxt.setText(commentMeModel.getTime());

		holder.weiboNameTxt.setText(weiboModel.getUserName());

		// A forwarded post is flattened to "own//@origUser:orig" with HTML stripped, e.g. content
		// "nice" forwarding userA's "<b>hi</b>" shows "nice//@userA:hi".
		if (weiboModel.getWeiboModel() != null) {
			WeiboModel tWeiboModel = weiboModel.getWeiboModel();
			holder.weiboContentTxt.setText(Html.fromHtml(
					weiboModel.getContent()).toString()
					+ "//@"
					+ tWeiboModel.getUserName()
					+ ":"
					+ Html.fromHtml(tWeiboModel.getContent()).toString());
		} else {
			holder.weiboContentTxt.setText(Html.fromHtml(
					weiboModel.getContent()).toString());
		}

		// Both images are set on every bind so a recycled row never keeps the previous item's
		// faces.
		imageLoader.displayImage(commentMeModel.getUserFace(),
				holder.userFaceImg, options);

		imageLoader
				.displayImage(weiboModel.getUserFace(), holder.weiboUserFaceImg,
						options);
		return convertView;

	}

	/**
	 * Sends the weibo's id as the form field weiboId; the reply is handled by the Handler built
	 * for this same model.
	 */
	private void praiseWeibo(WeiboModel weiboModel) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboModel
				.getWeiboId()));
		DataPostTask dataPostTask = new DataPostTask(mContext,
				"http://api.example/index.php?app=cggs&mod=Weibo&act=submitLike&device=2",
				nameValuePairs, getHandler(weiboModel), true);
		dataPostTask.execute();
	}

	/**
	 * The Handler closes over weiboModel, so the reply updates the model the like was sent for,
	 * whatever row it now occupies.
	 */
	private Handler getHandler(final WeiboModel weiboModel) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				// With no reply the praise count is left unchanged and only the failure toast is
				// shown.
				if (obj == null) {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG)
							.show();
				}

				else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						// Only code "200" raises the count, e.g. "7" becomes "8".
						if (object.getString("code").equals("200")) {
							int i = Integer.parseInt(weiboModel
									.getPraiseNumber());
							String praiseNum = String.valueOf(i + 1);
							weiboModel.setPraiseNumber(praiseNum);
							Toast.makeText(mContext, object.optString("data"),
									Toast.LENGTH_LONG).show();
						} else {
							// getString throws JSONException when "data" is absent, which sends
							// this case into the catch below.
							Toast.makeText(mContext, object.getString("data"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG)
								.show();
					}

				}

				// Runs after every outcome so the list redraws with the current counts.
				notifyDataSetChanged();

			}
		};
	}

	static class ViewHolder {
		ImageView userFaceImg;
		TextView nameTxt;
		MyTextView contentTxt;
		MyTextView myCommentTxt;
		TextView weiboContentTxt;
		TextView weiboNameTxt;
		ImageView weiboUserFaceImg;
		TextView timeTxt;

		LinearLayout weiboView;
	}

}
