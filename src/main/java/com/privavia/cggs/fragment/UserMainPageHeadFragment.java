/*
 * Shows a user's profile header: the avatar, the follow and fan counts, and a blurred copy of the
 * large avatar as the background. The UserModel arrives serialized in the arguments and is drawn
 * at once by setData. onRefresh then fetches fresh user info, and resultData merges the response
 * into the same model and calls setData again. Both count buttons open the follow manager screen,
 * each at its own tab. Images are drawn with the loader and options the base class provides, set
 * up in onCreate.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privavia.cggs.activity.FollowManagerActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.GetBlurBitmapUtil;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class UserMainPageHeadFragment extends BaseFragment implements View.OnClickListener {

	private View bodyLayout;
	private CircleImageView userFaceImg;
	private Button genZongBtn, fansBtn;
	/**
	 * Replaced by JsonParse's result on each refresh.
	 */
	private UserModel userModel;

	public static UserMainPageHeadFragment newInstance(UserModel userModel) {
		UserMainPageHeadFragment userHeadFragment = new UserMainPageHeadFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("userModel", userModel);
		userHeadFragment.setArguments(bundle);
		return userHeadFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// setData and submitData read this model without a null check, so the fragment must be
		// built through newInstance.
		userModel = b != null ? (UserModel) b.getSerializable("userModel") : null;
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before onCreateView, which is the first place imageLoader
		// is used.
		initImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_user_headview, container, false);
		bodyLayout = contactsLayout.findViewById(R.id.bodyLayout);
		userFaceImg = (CircleImageView) contactsLayout.findViewById(R.id.userFaceImg);
		genZongBtn = (Button) contactsLayout.findViewById(R.id.genZongBtn);
		fansBtn = (Button) contactsLayout.findViewById(R.id.fansBtn);
		genZongBtn.setOnClickListener(this);
		fansBtn.setOnClickListener(this);
		// The header is drawn from the argument model before any network fetch.
		setData(userModel);
		return contactsLayout;
	}

	@SuppressWarnings("deprecation")
	private void setData(UserModel userModel) {
		// A null count would print as "null" in the button text; a blank one leaves just the label
		// and the spaces.
		if (userModel.getFollowsNumber() == null) {
			userModel.setFollowsNumber("");
		}
		if (userModel.getFans() == null) {
			userModel.setFans("");
		}
		// The small avatar shows first with the shared options; the large one requested below
		// targets the same view.
		imageLoader.displayImage(userModel.getUserFace(), userFaceImg, options);
		genZongBtn.setText(getResources().getString(R.string.genZong) + "   " + userModel.getFollowsNumber());
		fansBtn.setText(getResources().getString(R.string.fans) + "   " + userModel.getFans());
		/**
		 * 加载大图片
		 */
		if (userModel.getUserFace() != null) {
			// String.replace swaps every "middle" in the address, so ".../middle/face.jpg" becomes
			// ".../big/face.jpg".
			String imageUri = userModel.getUserFace().replace("middle", "big");
			// These options cache the large image in memory and on disk, and show the stub while
			// it loads and the error drawable if it fails or the address is empty.
			DisplayImageOptions options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_error)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader.displayImage(imageUri, userFaceImg, options2, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Log.i("tag", "face==onLoadingStarted");
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.i("tag", "face==onLoadingFailed");
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.i("tag", "face==onLoadingComplete");
					/**
					 * 设置模糊的背景图片
					 */
					Drawable d = new BitmapDrawable(GetBlurBitmapUtil.doBlur(loadedImage, 3, false));
					bodyLayout.setBackgroundDrawable(d);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Log.i("tag", "face==onLoadingCancelled");
					super.onLoadingCancelled(imageUri, bodyLayout);
				}
			});
		}
	}

	/**
	 * Measures the view with unspecified specs so it takes its wanted size, lays it out from 0,0
	 * at that size, then returns its drawing cache as a bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void onRefresh() {
		// Refresh runs without the progress dialog.
		submitData(false);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The user id goes into the query string as uid, and the inherited handler is passed so
		// the response can be delivered back.
		DataGetTask getTask = new DataGetTask(getActivity(), "http://api.backend.example/index.php?app=cggs&mod=index&act=getUserInfo&device=2&uid=" + userModel.getId(), handler, isShowDialog);
		getTask.execute();
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void resultData(String data) {
		// The current model is passed in so parsed values are merged into it, then the whole
		// header, images included, is redrawn.
		userModel = JsonParse.getUserInvestMentData(data, userModel);
		setData(userModel);
	}

	@Override
	public void onClick(View v) {
		// Follows opens tab 0 and fans opens tab 1; any other view falls back to 0.
		int page = 0;
		if (v.getId() == R.id.genZongBtn) {
			page = 0;
		} else if (v.getId() == R.id.fansBtn) {
			page = 1;
		}
		Intent intent = new Intent(getActivity(), FollowManagerActivity.class);
		// Brings an existing follow manager screen to the front instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("page", page);
		startActivity(intent);
	}

}
