package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privavia.cggs.activity.R;

/**
 * One page of the welcome guide. Its "imageUrl" argument is a drawable resource id, not a URL.
 */
public class WelcomeFragment extends BaseFragment {
	private int imageResId;
	
	public static WelcomeFragment newInstance(int imageResId) { 
		WelcomeFragment w = new WelcomeFragment();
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
		ImageView iv = (ImageView) view.findViewById(R.id.welcome_img);
		// With no arguments imageResId is 0, and setBackgroundResource(0) removes the background.
		iv.setBackgroundResource(imageResId);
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
}
