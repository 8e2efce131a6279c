/*
 * Lets the user write a comment on a post, or a reply when a commentId extra is given. Send
 * rejects empty text and posts it with the post id, commentId and transpond. resultData shows the
 * server text, returns the WeiboModel with RESULT_OK and finishes.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboCommentActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String COMMENTID = "commentId";
	public static final String USERNAME = "userName";
	private TextView titleTxt;
	private EditText contentEdt;
	private Button backBtn;
	private Button sendBtn;
	private String commentId;
	private String userName;
	private WeiboModel weiboModel;
	private String transpond;
	private DataPostTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_comment);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		backBtn = (Button) findViewById(R.id.back_btn);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		weiboModel = (WeiboModel) getIntent().getSerializableExtra(
				WeiBoDetailActivity.WEIBOMODEL);
		commentId = getIntent().getStringExtra(COMMENTID);
		userName = getIntent().getStringExtra(USERNAME);
		// A non-empty commentId makes this a reply, which only changes the title and the
		// comment_id sent.
		if (commentId != null && !commentId.equals("")) {
			titleTxt.setText(R.string.reply_comment);
		} else
			titleTxt.setText(R.string.send_comment);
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
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(WeiBoDetailActivity.WEIBOMODEL, weiboModel);
		intent.putExtras(bundle);
		// The post goes back with RESULT_OK so the caller can refresh its comments or add the
		// post.
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 发表微博评论
	 * 
	 * @param weibo_id
	 * @param content
	 * @param comment_id
	 * @param transpond
	 */
	private void sendComment(String weibo_id, String content,
			String comment_id, String transpond) {
		String sendContent;
		// A non-empty userName adds a reply prefix: userName "abc" with content "ok" sends
		// "回复@abc: ok".
		if(userName != null && !userName.equals("")){
			sendContent="回复@"+userName+": "+content;
		}else
			sendContent=content;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weibo_id));
		nameValuePairs.add(new BasicNameValuePair("content", sendContent));
		nameValuePairs.add(new BasicNameValuePair("comment_id", comment_id));
		nameValuePairs.add(new BasicNameValuePair("transpond", transpond));
		// The reply goes to the inherited handler; this screen stays open until resultData
		// finishes it.
		dataTask = new DataPostTask(
				this,
				"http://api.example/index.php?app=cggs&mod=Weibo&act=submitComment&device=2",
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
			// Only exactly empty text is rejected; text made only of spaces is still sent.
			if (contentEdt.getText().toString().equals("")) {
				Toast.makeText(this, R.string.the_content_can_not_be_null,
						Toast.LENGTH_SHORT).show();
				return;
			}
			sendComment(weiboModel.getWeiboId(), contentEdt.getText()
					.toString(), commentId, transpond);
			break;

		default:
			break;
		}
	}
}
