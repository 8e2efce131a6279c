/*
 * Shows one weibo post in detail and lets the user forward, comment on or praise it. newInstance
 * stores the model in the arguments, and onCreate reads it back and prepares the image loader and
 * the child fragment manager. onCreateView then inflates the post body as the XListView header,
 * hosts a WeiboCommentListFragment inside that header and fills the views through setData.
 * Pull-to-refresh posts the weibo id to the detail endpoint, and resultData parses the reply,
 * replaces the shared weiboModel and calls setData again. Praise is posted separately, and its
 * reply is shown as a toast through a handler of its own.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WeiBoDetailActivity;
import com.privavia.cggs.activity.WeiboCommentActivity;
import com.privavia.cggs.activity.WeiboTranspondActivity;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.MyTextView;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDetailFragment extends BaseFragment implements View.OnClickListener{
	private XListView mListView;
	private ImageView userFaceImg;
	private TextView userNameTxt;
	private MyTextView weiboContentTxt;
	private TextView timeTxt;
	private View transpondView;//转发布局
	private MyTextView tWeiboContentTxt;
	private TextView  transpondTxt, commentTxt, praiseTxt;
	private TextView  commentNumberTxt;
	private WeiboModel weiboModel;
	private DataPostTask dataTask;
	/**
	 * Child fragment that lists the comments inside the header. When the view is recreated it is
	 * found again by container id, so only one instance is added.
	 */
	private WeiboCommentListFragment commentListFragment;
	private FragmentManager fragmentManager;
	private View transpondLayout,commentLayout,praiseLayout;
	/**
	 * Stores the model under "weiboModel", the key onCreate reads, so the post travels with the
	 * fragment's arguments bundle.
	 */
	public static WeiboDetailFragment newInstance(WeiboModel weiboModel) {
		WeiboDetailFragment weiboDetialFragment = new WeiboDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("weiboModel",  weiboModel);
		weiboDetialFragment.setArguments(bundle);
		return weiboDetialFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Reads back the Serializable model that newInstance stored.
		weiboModel = args != null ? (WeiboModel) args.getSerializable("weiboModel") : null;
		super.onCreate(savedInstanceState);
		// setData uses the inherited imageLoader and options, and initImageLoader is called here,
		// before any view is built.
		initImageLoader(getActivity());// 图片加载
		// A child manager, so the comment list belongs to this fragment rather than to the host
		// activity.
		fragmentManager = getChildFragmentManager();// Fragment管理器
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_weibo_detial, container, false);
		// The post body is inflated without a parent because it becomes a list header, not a child
		// of the container.
		View bodyView = inflater.inflate(R.layout.fragment_weibo_detial_content, null);
		// 初始化列表
		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setAdapter(null);
		// Only pull-to-refresh is used; loading more is switched off, which is why onLoadMore is
		// empty.
		mListView.setPullLoadEnable(false);
		mListView.addHeaderView(bodyView);
		// 初始化控件
		userFaceImg = (ImageView) bodyView.findViewById(R.id.userFaceImg);
		userNameTxt = (TextView) bodyView.findViewById(R.id.userNameTxt);
		timeTxt = (TextView) bodyView.findViewById(R.id.timeTxt);
		weiboContentTxt = (MyTextView) bodyView.findViewById(R.id.weiboContentTxt);
		transpondView = bodyView.findViewById(R.id.transpondContentLayout);
		// The forwarded block reuses ids that also appear in the main body. Its views are looked
		// up inside transpondView so the outer weiboContentTxt is not found again.
		tWeiboContentTxt = (MyTextView)transpondView.findViewById(R.id.weiboContentTxt);
		transpondTxt = (TextView) transpondView.findViewById(R.id.transpondTxt);
		commentTxt = (TextView) transpondView.findViewById(R.id.commentTxt);
		praiseTxt = (TextView) transpondView.findViewById(R.id.praiseTxt);
		commentNumberTxt = (TextView) bodyView.findViewById(R.id.commentNumberTxt);
		// 下部
		transpondLayout = contactsLayout.findViewById(R.id.transpondLayout);
		commentLayout = contactsLayout.findViewById(R.id.commentLayout);
		praiseLayout = contactsLayout.findViewById(R.id.praiseLayout);
		// 监听下部控件
		transpondLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		userFaceImg.setOnClickListener(this);//点击头像
		// A recreated view keeps the comment list the child manager still holds or restored.
		commentListFragment = (WeiboCommentListFragment) fragmentManager.findFragmentById(R.id.comment_and_transpond_layout);
		if (commentListFragment == null) {
			commentListFragment = WeiboCommentListFragment.newInstance(weiboModel);
			// The container id is taken from the header view, so the comment list is drawn inside
			// the list header.
			fragmentManager.beginTransaction().add(bodyView.findViewById(R.id.comment_and_transpond_layout).getId(), commentListFragment).commit();// 添加
		}
		setData(weiboModel);
		return contactsLayout;
	}
	

	/**
	 * Fills the header views from a model. It is called from onCreateView and again from
	 * resultData after each refresh, so every view it touches is set again on each call.
	 */
	private void setData(WeiboModel weiboModel) {
		imageLoader.displayImage(weiboModel.getUserFace(), userFaceImg, options);
		userNameTxt.setText(weiboModel.getUserName());
		weiboContentTxt.setText(weiboModel.getContent());
		timeTxt.setText(weiboModel.getTime());
		// Shows the comment label, three spaces and the count; for example, a count of 12 gives
		// the label followed by "   12".
		commentNumberTxt.setText(new StringBuilder(getResources().getString(R.string.comment)).append("   ").append(weiboModel.getCommentNumber()).toString());
		if (weiboModel.getWeiboModel() != null) {// 此微博是否被转发
			transpondView.setVisibility(View.VISIBLE);
			final WeiboModel tWeiboModel = weiboModel.getWeiboModel();
			// Prefixes the original author; for example, user "abc" with content "hi" gives
			// "@abc:hi".
			tWeiboContentTxt.setText("@" +tWeiboModel.getUserName()+":" +tWeiboModel.getContent());
			transpondTxt.setText(new StringBuilder(getResources().getString(R.string.transpond)).append(" ").append(tWeiboModel.getTranspondNumber()).toString());
			commentTxt.setText(new StringBuilder(getResources().getString(R.string.comment)).append(" ").append(tWeiboModel.getCommentNumber()).toString());
			praiseTxt.setText(new StringBuilder(getResources().getString(R.string.praise)).append(" ").append(tWeiboModel.getPraiseNumber()).toString());

			// Tapping the forwarded block opens another detail screen for the original post, which
			// is passed under the same "weiboModel" key.
			transpondView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					Intent intent = new Intent(getActivity(), WeiBoDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("weiboModel",  tWeiboModel);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
		} else {
			// Hidden explicitly so that a block shown by an earlier setData call does not linger
			// when a refreshed model has no original post.
			transpondView.setVisibility(View.GONE);
		}
	}



	@Override
	public void onRefresh() {
		// Refreshes the post without a progress dialog, then refreshes the comment list.
		// commentListFragment is set only in onCreateView, so this relies on the view having been
		// created.
		submitData(false);
		commentListFragment.onRefresh();
	}


	@Override
	public void onLoadMore() {

	}

	@Override
	public void submitData(boolean isShowDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboModel.getWeiboId()));
		dataTask = new DataPostTask(getActivity(), "http://api.example/index.php?app=cggs&mod=Weibo&act=weiboDetail&device=2", nameValuePairs, handler,isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		// Ends both the refresh and the load-more states and labels the last refresh "刚刚" (just
		// now).
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String data) {
		// Replacing the field makes later avatar, forward, comment and praise clicks use the
		// refreshed post.
		weiboModel = JsonParse.getWeiboData(data);
		setData(weiboModel);
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the view id: the header avatar and the three bottom bars.
		switch (v.getId()) {
		case R.id.userFaceImg:
			Intent intent = new Intent(getActivity(), OtherUserMainPageActivity.class);
			intent.putExtra("userId", weiboModel.getUserId());
			intent.putExtra("userName", weiboModel.getUserName());
			startActivity(intent);
			break;
		case R.id.transpondLayout:// 转发
			Intent transpondIntent = new Intent(getActivity(), WeiboTranspondActivity.class);
			// REORDER_TO_FRONT brings an existing forward screen to the front instead of stacking
			// a second one.
			transpondIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle transpondBundle = new Bundle();
			transpondBundle.putSerializable("weiboModel", weiboModel);
			transpondIntent.putExtras(transpondBundle);
			transpondIntent.putExtra("commentId", "");
			startActivity(transpondIntent);
			break;
		case R.id.commentLayout:// 评论
			Intent commentIntent = new Intent(getActivity(), WeiboCommentActivity.class);
			commentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle commentBundle = new Bundle();
			commentBundle.putSerializable("weiboModel", weiboModel);
			commentIntent.putExtras(commentBundle);
			commentIntent.putExtra("commentId", "");
			// Unlike forwarding, the comment screen is started for a result, with request code 0.
			startActivityForResult(commentIntent, 0);
			break;
		case R.id.praiseLayout:// 赞
			// Uses the id of the current model, which resultData may have replaced.
			praiseWeibo(weiboModel.getWeiboId());
			break;
		}
	}
	
	/**
	 * 点赞
	 */
	private void praiseWeibo(String weiboId) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboId));
		// Passes a fresh handler from getHandler instead of the inherited handler, so the praise
		// reply goes through getHandler's toast logic, apart from the detail reply.
		DataPostTask dataTask = new DataPostTask(getActivity(), "http://api.example/index.php?app=cggs&mod=Weibo&act=submitLike&device=2", nameValuePairs, getHandler(),true);
		dataTask.execute();
	}
	
	/**
	 * Builds a new handler on each call. A null message object shows a failure toast. Otherwise
	 * the reply is parsed as JSON and its "data" string is toasted whether "code" is "200" or not;
	 * for example, {"code":"200","data":"ok"} shows "ok".
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (obj == null) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						if (object.getString("code").equals("200")) {
							Toast.makeText(getActivity(), object.getString("data"), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(getActivity(), object.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Unparseable replies are logged and shown as a failure.
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}

			}
		};
	}
	
	/**
	 * Null until onCreateView has run.
	 */
	public WeiboCommentListFragment getWeiboCommentListFragment() {
		return commentListFragment;
	}
}
