/*
 * Settings tab: inflates the settings layout, sets its title and sends taps on seven rows through
 * a single onClick switch. Four rows open screens with REORDER_TO_FRONT, so an existing instance
 * is brought forward instead of created again. The other rows run an update check, show the about
 * text as a long toast, or open a confirmation dialog for logging out. The data and paging
 * callbacks that BaseFragment requires do nothing here.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.FollowManagerActivity;
import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.MessageCentreActivity;
import com.privavia.cggs.activity.MyInformationActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SettingFollowPriceActivity;
import com.privavia.cggs.util.ManageUserData;
import com.umeng.update.UmengUpdateAgent;

/**
 * 设置 (MainActivity tab 4): rows opening the profile, message centre, follow manager and follow
 * price screens, an update check, an about note and log out.
 */
public class SettingFragment extends BaseFragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		((TextView) view.findViewById(R.id.titleTxt)).setText(R.string.setting);
		view.findViewById(R.id.myInformationTxt).setOnClickListener(this);
		view.findViewById(R.id.messageCentreTxt).setOnClickListener(this);
		view.findViewById(R.id.followManagerTxt).setOnClickListener(this);
		view.findViewById(R.id.makeFollowPriceTxt).setOnClickListener(this);
		view.findViewById(R.id.checkUpdateTxt).setOnClickListener(this);
		view.findViewById(R.id.aboutTxt).setOnClickListener(this);
		view.findViewById(R.id.logoutTxt).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Used by the four cases that open a screen; stays null for the rest.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myInformationTxt:// 个人资料
			intent = new Intent(getActivity(), MyInformationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.messageCentreTxt:// 消息中心
			intent = new Intent(getActivity(), MessageCentreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.followManagerTxt:// 追踪管理
			intent = new Intent(getActivity(), FollowManagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.makeFollowPriceTxt:// 设置追踪价格
			intent = new Intent(getActivity(), SettingFollowPriceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.checkUpdateTxt:// 检查更新
			UmengUpdateAgent.forceUpdate(getActivity());
			break;
		case R.id.aboutTxt:// 关于
			Toast.makeText(getActivity(), R.string.intro, Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.logoutTxt:// 退出登录
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录确认框, built like BaseFragment's re-login dialog. OK clears the stored user, opens
	 * the login chooser and finishes the host activity.
	 */
	private void showLogoutDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the shared point dialog layout and swaps its text for the logout question.
		View view = inflater.inflate(R.layout.dialog_point, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialogSytle);
		// Touching outside the dialog does not close it; the buttons dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		// Shown before the buttons are looked up and wired; listeners set just after still take
		// effect because taps are handled later on the main thread.
		dialog.show();
		TextView pointTxt = (TextView) view.findViewById(R.id.pointTxt);
		pointTxt.setText(R.string.makeSureLoginOut);
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cleared while getActivity is still attached, and before the login screen starts.
				ManageUserData.clearUserData(getActivity());
				Intent intent = new Intent(getActivity(),
						LoginOrRegisterActivity.class);
				// setFlags rather than addFlags, so this is the only flag on the Intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				getActivity().startActivity(intent);
				// Finishing the host removes it from the back stack, so pressing back in the login
				// chooser does not return to it.
				getActivity().finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * This tab loads nothing, so the paging callbacks are empty.
	 */
	@Override
	public void submitData(boolean isShowDialog) {

	}

	/**
	 * Empty, as the tab submits no request.
	 */
	@Override
	public void resultData(String result) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLoad() {

	}
}
