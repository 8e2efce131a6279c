/*
 * Shows the signed-in user's profile and saves changes to the nickname, sex and avatar. The
 * nickname comes back from MyInformationEditActivity, sex from an action sheet, and both are
 * posted only when the save button is tapped. A new avatar is saved in two steps. A camera or
 * gallery image is written to mFileTemp, cropped, and uploaded as a multipart file. The returned
 * picture URL is then posted in a second request. Both posts reply through mHandler, which calls
 * resultData. resultData reads the shared requestCode field, set just before each post, to tell
 * which reply arrived.
 */
package com.privavia.cggs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.util.MyConstant;
import com.privavia.cggs.util.PictureUtil2;
import com.privavia.cggs.widget.ActionSheet;
import com.privavia.cggs.widget.ActionSheet.ActionSheetListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************
 * 类描述：个人信息界面
 *
 ****************************************************************/
public class MyInformationActivity extends  BaseActivity implements OnClickListener {

	/**
	 * Request code passed to startActivityForResult when opening the nickname editor.
	 * onActivityResult matches the result by this value.
	 */
	public static final int REQUEST_CODE_NAME = 1;
	private View backLayout, psdLayout;
	private LinearLayout sexLayout, userFaceLayout, nameLayout;
	private View actionLayout;
	private TextView titleTxt, saveTxt, nameTxt, sexTxt;
	private ImageView userFaceImg;
	private UserModel user;

	/**
	 * Cropped bitmap from the crop result. It is shown in userFaceImg only after the save request
	 * succeeds, while the upload itself sends mFileTemp.
	 */
	private Bitmap userFaceBmp;// 上传到服务器的头像

	/**
	 * Written by httpSaveUserInfo and httpSaveUserFace before each post. resultData reads it to
	 * choose between the avatar and profile branches.
	 */
	private int requestCode;// 请求提交的标识码
	private final int SAVEUSERFACE = 1;// 保存用户头像标识码
	private final int SAVEUSERINFO = 2;// 保存用户信息标识码
	/** 头像文件 */
	private File mFileTemp;
	/**
	 * mFileTemp is the single working file. The camera writes into it, gallery picks are copied
	 * into it, cropping starts from it and the upload sends it.
	 */
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated views and the sex
		// ActionSheet use it.
		setTheme(R.style.ActionSheetStyleIOS7);
		user = ManageUserData.getUserData(this);
		// Runs before the displayImage call below, which uses the inherited imageLoader and
		// options.
		initImageLoader(this);
		setContentView(R.layout.activity_my_information);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);// 返回键
		titleTxt = (TextView) findViewById(R.id.titleTxt);// 标题
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);// 保存按钮
		saveTxt = (TextView) findViewById(R.id.actionTxt);// 保存按钮字体
		userFaceImg = (ImageView) findViewById(R.id.userFaceImg);// 用户头像图片
		nameTxt = (TextView) findViewById(R.id.nameTxt);// 昵称
		sexTxt = (TextView) findViewById(R.id.sexTxt);// 性别
		userFaceLayout = (LinearLayout) findViewById(R.id.userFaceLayout);// 修改头像布局
		nameLayout = (LinearLayout) findViewById(R.id.nameLayout);// 修改昵称布局
		sexLayout = (LinearLayout) findViewById(R.id.sexLayout);// 修改性别布局
		psdLayout = (LinearLayout) findViewById(R.id.psdLayout);// 修改密码布局
		// 注册点击事件
		backLayout.setOnClickListener(this);
		userFaceLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		psdLayout.setOnClickListener(this);
		// 初始化用户数据
		nameTxt.setText(user.getUserName());
		imageLoader.displayImage(user.getUserFace(), userFaceImg, options);
		// 初始化标题
		initTitleView();
		// Creates mHandler, which each DataPostTask receives. Server replies are handled in its
		// handleMessage.
		initHandler();
		
		// 初始化图像文件
		initFile();
	}

	private void initTitleView() {
		backLayout.setOnClickListener(this);
		titleTxt.setText(R.string.my_information);
		saveTxt.setText(R.string.save);
	}

	// 文件初始化
	private void initFile() {
		// Uses a subfolder of external storage when it is mounted, otherwise the app's private
		// files directory. The folder is not created here.
		String sate = Environment.getExternalStorageState();
		// 存储在sdcard
		if (Environment.MEDIA_MOUNTED.equals(sate)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory()
					+ "/caogengushen/", TEMP_PHOTO_FILE_NAME);
		}
		// 存储在本地
		else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// Only RESULT_OK results are handled, so a cancelled editor, camera, gallery or crop
		// leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 修改昵称，选择昵称信息
			case REQUEST_CODE_NAME:
				// The edited nickname arrives under "key". It is only displayed here and is not
				// sent until the save button is tapped.
				nameTxt.setText(imageReturnIntent.getStringExtra("key"));
				break;
			// 打开相机
			case PictureUtil2.REQUEST_CODE_TAKE_PICTURE:
				// The camera was given mFileTemp as its output, so cropping starts from that file.
				PictureUtil2.startCropImage(this, mFileTemp);
				break;
			// 照片的原始资源地址
			case PictureUtil2.REQUEST_CODE_GALLERY:
				try {
					ContentResolver mResolver = getContentResolver();
					// The gallery returns a content URI. Its bytes are copied into mFileTemp so
					// that cropping works from the same file as the camera path. On any exception
					// the error is only logged and no crop starts.
					InputStream input = mResolver.openInputStream(imageReturnIntent.getData());// 获得图片的uri
					FileOutputStream output = new FileOutputStream(mFileTemp);// 将临时文件路径传进去
					PictureUtil2.copyStream(input, output);
					PictureUtil2.startCropImage(this, mFileTemp);
				} catch (Exception e) {
					Log.e("tag", "Error while creating temp file", e);
				}
				break;
			// 裁剪过后
			case PictureUtil2.REQUEST_CODE_CROP_IMAGE:
				// The crop returns its bitmap in the "data" extra. Only a non-null bitmap starts
				// the upload.
				if (imageReturnIntent != null && imageReturnIntent.getExtras() != null) {
					userFaceBmp = imageReturnIntent.getExtras()
							.getParcelable("data");
					if (userFaceBmp != null) {
						httpPostUpLoadUserFace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Left empty. onLoad is still called by mHandler after every message.
	 */
	@Override
	public void submitData(boolean isShowDialog) {

	}

	@Override
	void onLoad() {

	}

	@Override
	void resultData(String data) {
		// Called by mHandler only when the reply's "code" is "0". Each branch re-saves the stored
		// user, clears the image loader's caches so images are loaded again, and toasts the
		// server's "message".
		try {
			if (requestCode == SAVEUSERFACE) {
				JSONObject resultObject = new JSONObject(data);
				// The cropped bitmap is shown directly. The stored avatar URL below is kept as it
				// was.
				userFaceImg.setImageBitmap(userFaceBmp);// 显示图片
				UserModel user = ManageUserData.getUserData(this);
				ManageUserData.saveUserData(this, user.getUserName(),
						user.getUserFace(), user.getId(), user.getMatchId());
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				Toast.makeText(this, resultObject.getString("message"),
						Toast.LENGTH_SHORT).show();

			} else if (requestCode == SAVEUSERINFO) {
				JSONObject resultObject = new JSONObject(data);
				UserModel user = ManageUserData.getUserData(this);
				// Stores the displayed nickname as the new user name and keeps the face, id and
				// match id unchanged.
				ManageUserData.saveUserData(this, nameTxt.getText().toString(),
						user.getUserFace(), user.getId(), user.getMatchId());
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				Toast.makeText(this, resultObject.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Unparseable replies or a missing "message" are only printed, so no toast appears.
			e.printStackTrace();
		}
	}

	/*******************************************************************************************
	 * http请求用户修改保存信息
	 ******************************************************************************************/
	private void httpSaveUserInfo() {
		// Set before posting so that resultData treats the reply as a profile save.
		requestCode = SAVEUSERINFO;
		String userName = nameTxt.getText().toString();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("nickname", userName));
		// The sex field is added only when sexTxt has text, which the sex action sheet sets.
		// Otherwise only the nickname is posted.
		if (sexTxt.length() > 0) {// 选过性别：男为1，女为0
			nameValuePairs.add(new BasicNameValuePair("sex",
					sexTxt.getText().toString().equals("男") ? "1" : "0"));
		}
		// The reply comes back on mHandler, then goes to resultData with SAVEUSERINFO.
		new DataPostTask(
				this,
				"http://www.imaibo.net/index.php?app=csi&mod=User&act=updateProfie",
				nameValuePairs, mHandler, true).execute();
	}

	/*******************************************************************************************
	 * 上传用户图像
	 ******************************************************************************************/
	private void httpPostUpLoadUserFace() {
		// 进程重启后（如选图时）cookie还未从本地读取
		if (MyConstant.COOKIES == null) {
			// Falls back to an empty string when nothing is stored. getPhpSession then returns "".
			MyConstant.COOKIES = getSharedPreferences(MyConstant.COOKIESDATA, MODE_PRIVATE)
					.getString("cookiesString", "");
		}
		// The request carries the cookie as a header, the session id taken from it as a query
		// parameter, and mFileTemp as the multipart part "Filedata".
		RequestParams params = new RequestParams();
		params.addHeader("cookie", MyConstant.COOKIES);
		params.addQueryStringParameter("PHPSESSID",
				getPhpSession(MyConstant.COOKIES));
		params.addQueryStringParameter("request_uri_img",
				"http://www.imaibo.net");
		params.addBodyParameter("Filedata", mFileTemp);
		HttpUtils http = new HttpUtils();
		// First of the two avatar steps. A successful reply supplies data.picurl, which
		// httpSaveUserFace posts as the second step.
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://img.imaibo.net/index.php?app=image&mod=Avatar&act=avatarFromApp&t=upload&request_uri_img=1",
				params, new RequestCallBack<String>() {
					LayoutInflater mInflater;
					// Kept as callback fields so that onSuccess and onFailure can dismiss the
					// dialog created in onStart.
					ProgressDialog progressDialog;
					View view;

					@Override
					public void onStart() {
						// 获得提示框对象
						mInflater = LayoutInflater.from(MyInformationActivity.this);
						progressDialog = new ProgressDialog(MyInformationActivity.this);
						progressDialog.setCancelable(true);
						view = mInflater.inflate(R.layout.progress_dialog_layout, null);
						progressDialog.show();
						// The custom view is set after show() because the dialog installs its own
						// layout when first shown.
						progressDialog.setContentView(view);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so the dialog closes even when the JSON is
						// bad.
						progressDialog.dismiss();
						try {
							Log.i("tag", "onSuccess=" + responseInfo.result);
							JSONObject resultObject = new JSONObject(
									responseInfo.result);
							// A "code" of "0" means the upload worked. Any other code shows the
							// retry toast and skips the save step.
							if (resultObject.getString("code").equals("0")) {
								JSONObject jObject = resultObject
										.getJSONObject("data");
								String picUrl = jObject.getString("picurl");// 头像文件路径
								httpSaveUserFace(picUrl);// 保存用户头像
							} else {
								Toast.makeText(MyInformationActivity.this,
										"上传头像失败，请 重新上传", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure is only logged and the dialog closed. No message reaches the
						// user.
						Log.i("tag", "onFailure=" + msg);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 从cookie中截取PHPSESSID的值
	 */
	private String getPhpSession(String content) {
		// Example: "a=1; PHPSESSID=abc; b=2" is cut to "PHPSESSID=abc; b=2;", and the text between
		// the first "=" and the first ";" gives "abc". The appended ";" covers a cookie ending in
		// the session value: "PHPSESSID=xyz" gives "xyz".
		if (!content.contains("PHPSESSID")) {
			return "";
		}
		content = content.substring(content.indexOf("PHPSESSID"),
				content.length()) + ";";
		return content.substring(content.indexOf("=") + 1,
				content.indexOf(";"));
	}

	/*******************************************************************************************
	 * 保存用户头像
	 * 
	 * @param picUrl
	 *            头像文件路径
	 ******************************************************************************************/
	private void httpSaveUserFace(String picUrl) {
		// Set before posting so that resultData treats the reply as an avatar save.
		requestCode = SAVEUSERFACE;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("picurl", picUrl));
		// Reuses the session id from MyConstant.COOKIES, which the upload step has already loaded.
		nameValuePairs.add(new BasicNameValuePair("PHPSESSID",
				getPhpSession(MyConstant.COOKIES)));
		nameValuePairs
				.add(new BasicNameValuePair("request_uri_img",
						"http://www.imaibo.net"));
		// The reply goes through mHandler to resultData with SAVEUSERFACE.
		new DataPostTask(
				this,
				"http://img.imaibo.net/index.php?app=image&mod=Avatar&act=avatarFromApp&t=save&request_uri_img=1",
				nameValuePairs, mHandler, true).execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		} else if (v.getId() == R.id.actionLayout) {// 保存按钮
			// Saves only the nickname and sex. The avatar is saved separately as soon as a crop
			// finishes.
			httpSaveUserInfo();
		} else if (v.getId() == R.id.userFaceLayout) {// 照片
			showPhotoDialog();
		} else if (v.getId() == R.id.nameLayout) {// 昵称
			Intent intent = new Intent(this, MyInformationEditActivity.class);
			// Type 1 puts the editor into nickname mode, prefilled with the current name.
			intent.putExtra("net.cggs.intent.type", 1);
			intent.putExtra("net.cggs.intent.userName", nameTxt.getText()
					.toString());
			startActivityForResult(intent, REQUEST_CODE_NAME);
		} else if (v.getId() == R.id.sexLayout) {// 性别
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("男", "女").setCancelableOnTouchOutside(true)
					.setListener(new ActionSheetListener() {
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							// Index 0 sets "男" and index 1 sets "女". httpSaveUserInfo compares
							// this text to choose the sex value.
							if (index == 0) {
								sexTxt.setText("男");
							} else if (index == 1) {
								sexTxt.setText("女");
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						}
					}).show();
		} else if (v.getId() == R.id.psdLayout) {// 密码
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 显示选择图库或者拍照
	 */
	@SuppressLint("NewApi")
	private void showPhotoDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this,
				R.style.normalActivityDialog).create();
		// The dialog is shown before its window content is replaced with the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_make_userface);
		View relativeLayout = window.findViewById(R.id.relativeLayout);
		View takePhotoLayout = window.findViewById(R.id.takePhotoLayout);
		View selectPhotoLayout = window.findViewById(R.id.selectPhotoLayout);
		// 点击空余区域消失
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		// 拍照
		takePhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// The camera writes into mFileTemp, and its result returns as
				// REQUEST_CODE_TAKE_PICTURE.
				PictureUtil2.takePicture(MyInformationActivity.this, mFileTemp);
			}
		});
		// 选择照片
		selectPhotoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// The picked image returns as REQUEST_CODE_GALLERY and is copied into mFileTemp.
				PictureUtil2.openGallery(MyInformationActivity.this);
			}
		});

	}

	private Handler mHandler;

	private void initHandler() {
		// Created in onCreate with no looper argument, so messages are handled on the main thread.
		// A null obj shows a failure toast. A "code" of "0" calls resultData and broadcasts. Any
		// other code toasts the server's message. onLoad runs in every case.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(MyInformationActivity.this, "获取数据失败",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject object = new JSONObject(obj.toString());
						if (object.getString("code").equals("0")) {
							resultData(object.toString());
							sendBroadcast();
						} else {
							Toast.makeText(MyInformationActivity.this,
									object.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				onLoad();
			}
		};
	}
	
	private void sendBroadcast(){
		// Sent after every successful save, whether avatar or profile, with the action
		// "refreshUserFace" so that receivers can reload the user's data.
		Intent intent = new Intent();
		intent.setAction("refreshUserFace");
		sendBroadcast(intent);
	}
}
