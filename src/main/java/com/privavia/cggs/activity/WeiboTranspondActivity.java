/*
 * Shows the post being forwarded and sends the user's text to the forward endpoint. onCreate binds
 * the views, reads the serialized WeiboModel from the "weiboModel" intent extra and passes it to
 * setData. A tap on send checks the text box and starts a DataPostTask. The reply text reaches
 * resultData, which shows it and closes the screen.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboTranspondActivity extends BaseActivity implements View.OnClickListener{

	private Button backBtn;
	private Button sendBtn;
	private EditText contentEdt;
	private ImageView tUserFaceImg;
	private TextView tUserNameTxt;
	private TextView tContentTxt;
	private WeiboModel weiboModel;
	
	private String commentId,transpond;
	private DataPostTask dataTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_transpond);
		backBtn = (Button) findViewById(R.id.back_btn);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		tUserNameTxt = (TextView) findViewById(R.id.userNameTxt);
		tContentTxt = (TextView) findViewById(R.id.contentTxt);
		tUserFaceImg = (ImageView) findViewById(R.id.userFaceImg);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		// If this extra is null, setData throws, because it calls getWeiboModel on it at once.
		weiboModel = (WeiboModel) getIntent().getSerializableExtra("weiboModel");
		
		
		// This runs before setData because setData draws the avatar with imageLoader and options.
		initImageLoader(this);
		setData(weiboModel);
	}

	/**
	 * When the post carries a nested WeiboModel, the nested post's name, text and avatar are shown
	 * instead of the outer one; Html.fromHtml(...).toString() turns markup into plain text for the
	 * TextView.
	 */
	private void setData(WeiboModel weiboModel) {
		if(weiboModel.getWeiboModel()!=null){
			WeiboModel tWeiboModel = weiboModel.getWeiboModel();
			tUserNameTxt.setText(tWeiboModel.getUserName());
			tContentTxt.setText(Html.fromHtml(tWeiboModel.getContent()).toString());
			imageLoader.displayImage(tWeiboModel.getUserFace(), tUserFaceImg,
					options);
		}else{
			tUserNameTxt.setText(weiboModel.getUserName());
			tContentTxt.setText(Html.fromHtml(weiboModel.getContent()).toString());
			imageLoader.displayImage(weiboModel.getUserFace(), tUserFaceImg,
					options);
		}
		
	}
	@Override
	public void submitData(boolean isShowDialog) {
		
	}

	@Override
	void onLoad() {
		
	}

	@Override
	void resultData(String data) {
		Toast.makeText(this, data, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Builds a form body of weiboId and content, posts it with the inherited handler, and keeps
	 * the task in dataTask.
	 */
	private void sendComment(String weiboId, String content,String commentId,
			String transpond) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboId));
		nameValuePairs.add(new BasicNameValuePair("content", content));

		dataTask = new DataPostTask(this,
				"https://api.example/index.php?app=cggs&mod=Weibo&act=submitTranspond&device=2",
				nameValuePairs, handler, true);
		dataTask.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.sendBtn:
			// Only an exactly empty string is rejected; text made only of spaces passes and is
			// sent.
			if (contentEdt.getText().toString().equals("")) {
				Toast.makeText(this, R.string.the_content_can_not_be_null,
						Toast.LENGTH_SHORT).show();
			} else {
				sendComment(weiboModel.getWeiboId(), contentEdt.getText().toString(),commentId,transpond);
			}
			break;

		default:
			break;
		}
	}
}
