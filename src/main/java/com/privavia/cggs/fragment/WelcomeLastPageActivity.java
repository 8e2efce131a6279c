/*
 * Shows the last page of the welcome guide as a drawable background and leaves the guide for the
 * login or register screen. Tapping the image, or dragging left by more than 50 pixels, starts
 * LoginOrRegisterActivity and finishes the host activity. onTouch records the press position in
 * lastX and compares each later move against it.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.R;

/**
 * 最后一个引导页面Fragment(点击进入登录或注册)
 */
public class WelcomeLastPageActivity extends BaseFragment implements View.OnTouchListener{
	/**
	 * Drawable resource id read from the "imageUrl" argument; 0 when there are no arguments.
	 */
	private int imageResId;
	private ImageView iv;
	/**
	 * X coordinate of the last ACTION_DOWN, in pixels relative to the touched view.
	 */
	private int lastX;

	public static WelcomeLastPageActivity newInstance(int imageResId) { 
		WelcomeLastPageActivity w = new WelcomeLastPageActivity();
		Bundle args = new Bundle();
		args.putInt("imageUrl", imageResId);
		w.setArguments(args);
		return w;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		imageResId = args != null ? args.getInt("imageUrl") : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome_page, container, false);
		iv = (ImageView) view.findViewById(R.id.welcome_img);
		iv.setBackgroundResource(imageResId);
		// Swipes are tracked on the root view, while clicks are tracked on the image itself.
		view.setOnTouchListener(this);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// Finishing the host activity keeps the back button from returning to the guide.
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void submitData(boolean isShowDialog) {
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void resultData(String data) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向左滑动超过50像素时进入登录或注册
			if (lastX - event.getX() > 50.0F) {
				// Only leftward motion counts. For example, a press at x=300 moved to x=240 gives
				// 60 > 50 and leaves the guide, while moving right gives a negative difference.
				Intent it = new Intent(getActivity(), LoginOrRegisterActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

}
