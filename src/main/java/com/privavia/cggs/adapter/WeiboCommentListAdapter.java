/*
 * Binds the comments on one post to rows that show the commenter's avatar, name, time and text,
 * and turns taps into navigation. getView inflates a row once and caches its views in a ViewHolder
 * kept as the row's tag. On every bind it resets the texts, loads the avatar through the inherited
 * imageLoader and attaches fresh click listeners. A tap on the avatar opens the commenter's page,
 * and a tap anywhere else on the row opens the reply screen for that comment.
 */
package com.privavia.cggs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WeiboCommentActivity;
import com.privavia.cggs.model.CommentModel;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.widget.MyTextView;

import java.util.List;

//微博评论列表
public class WeiboCommentListAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's changes appear after notifyDataSetChanged.
	 */
	private List<CommentModel> commentList;
	/**
	 * The same post is used for every row and is passed to the reply screen as a Serializable
	 * extra.
	 */
	private WeiboModel weiboModel;

	public WeiboCommentListAdapter(Context context,
			List<CommentModel> commentList,WeiboModel weiboModel) {
		this.mContext = context;
		this.commentList = commentList;
		this.inflater = LayoutInflater.from(mContext);
		this.weiboModel = weiboModel;
		// Called before any row is bound, because getView reads the inherited imageLoader and
		// options fields.
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_weibo_comment,
					null);
			holder = new ViewHolder();
			holder.userFaceImg = (ImageView) convertView
					.findViewById(R.id.userFaceImg);
			holder.userNameTxt = (TextView) convertView
					.findViewById(R.id.userNameTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.contentTxt = (MyTextView) convertView
					.findViewById(R.id.contentTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentModel commentModel = commentList.get(position);
		holder.userNameTxt.setText(commentModel.getUserName());
		holder.timeTxt.setText(commentModel.getTime());
		holder.contentTxt.setText(commentModel.getContent());
		imageLoader.displayImage(commentModel.getUserFace(), holder.userFaceImg,options);
		// Both listeners are replaced on every bind, so a recycled row never opens the comment it
		// showed before.
		holder.userFaceImg.setOnClickListener(new BtnOnClickListener(position));
		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	public class BtnOnClickListener implements View.OnClickListener {
		 /**
		  * Captured when the row is bound and used by the avatar branch, while the row branch
		  * reads commentList again at click time.
		  */
		 CommentModel commentModel ;
		private int position;
		public BtnOnClickListener(int p) {
			 commentModel = commentList.get(p);
			this.position = p;
		}
         
        @Override
        public void onClick(View v) {
            // Only the avatar id has its own case, so a click on the row itself falls to default.
            switch (v.getId()) {
              case  R.id.userFaceImg:
              Intent i = new Intent(mContext ,
              OtherUserMainPageActivity.class);
                  i.putExtra("userId", commentModel.getUserId()) ;
                  i.putExtra("userName", commentModel.getUserName()) ;
                  mContext.startActivity(i);
                  break;
                  default:
                  	// REORDER_TO_FRONT brings an existing reply screen forward instead of stacking
                  	// another one; mContext must be an Activity for the cast below.
                  	Intent intent = new Intent(mContext,WeiboCommentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle b = new Bundle();
					b.putSerializable("weiboModel", weiboModel);
					intent.putExtras(b);
					intent.putExtra("commentId",
							commentList.get(position).getCommentId());
					intent.putExtra("userName",commentList.get(position).getUserName());
			// For a result, so WeiBoDetailActivity reloads the comments and the reply shows.
			((Activity) mContext).startActivityForResult(intent, 0);
            }
           
        }
    }

	static class ViewHolder {
		ImageView userFaceImg;
		TextView userNameTxt;
		TextView timeTxt;
		MyTextView contentTxt;
	}

}
