/*
 * Lists matches, each with a title, a time range and a sign-up button that is enabled only for
 * status "0". Pressing the button opens a confirm dialog. OK posts the match's gameId through
 * DataPostTask, and a Handler reads the JSON reply. On code "200" the Handler shows the message,
 * broadcasts "DealRefreshFlag", sets the status to "1" and removes the match from the list. Every
 * reply ends in notifyDataSetChanged. One listener class handles the button, both dialog buttons
 * and the row by switching on view ids. The pointDialog field links showDialog to the later OK or
 * cancel click.
 */
package com.privavia.cggs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.MatchDetailActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpMatchAdapter extends MyBaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private List<MatchModel> matchList;
	private	Resources	resource;
	private Dialog pointDialog;
	
	public SignUpMatchAdapter(Context mContext, 
			List<MatchModel> matchList) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.matchList = matchList;
		resource	=	mContext.getResources();
		initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return matchList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		if(convertView	==	null){
			convertView	=	inflater.inflate(R.layout.adapter_attend_match, null);
			holder	=	new ViewHolder();
			holder.title	=	(TextView) convertView.findViewById(R.id.match_title);
			holder.matchTime	=	(TextView) convertView.findViewById(R.id.match_time);
			holder.attendBtn	=	(TextView) convertView.findViewById(R.id.attendBtn);
			convertView.setTag(holder);
		} else {
			holder	=	(ViewHolder) convertView.getTag();
		}
		
		MatchModel model	= matchList.get(position);
		holder.title.setText(model.getTitle());
		// The begin and finish times are each formatted by DateUtil.transMatchTime and joined with
		// a hyphen.
		holder.matchTime.setText(DateUtil.transMatchTime(model.getBeginTime())+"-"+DateUtil.transMatchTime(model.getFinishTime()));
		// A new MyListener is made on each bind with the current position, so a recycled row acts
		// on the match it now shows.
		holder.attendBtn.setOnClickListener(new MyListener(position));
		convertView.setOnClickListener(new MyListener(position));
		// This uses the same match id "5" test as MyListener's default branch, which decides
		// whether a row click opens the detail screen.
		if(model.getMatchId().equals("5")){
			holder.title.setTextColor(resource.getColor(R.color.big_match_text_color));
		} else {
			holder.title.setTextColor(resource.getColor(R.color.text_gray_color2));
		}
		
		// Only status "0" enables the button. Any other status greys it out and disables it, also
		// on a recycled row that showed an open match.
		if(model.getSignupStatus().equals("0")){
			holder.attendBtn.setText(resource.getString(R.string.signUpMatch));
			holder.attendBtn.setTextColor(resource.getColor(R.color.white));
			holder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_blue_bg));
			holder.attendBtn.setEnabled(true);
		} else {
			holder.attendBtn.setText(resource.getString(R.string.signUpMatch));
			holder.attendBtn.setTextColor(resource.getColor(R.color.text_gray_color1));
			holder.attendBtn.setBackgroundDrawable(resource.getDrawable(R.drawable.corner_attend_match_gray_bg));
			holder.attendBtn.setEnabled(false);
		}
		
		return convertView;
	}

	/**
	 * The clicked view's id selects the action, and the position stored at bind or dialog time
	 * picks the matchList entry it acts on.
	 */
	class MyListener implements View.OnClickListener{
		
		int position;
		
		public MyListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.attendBtn:
				showDialog(position);
				break;
			case R.id.ok_btn:
				// The sign-up is sent first and the dialog is then dismissed. The server's reply
				// is handled later, in the Handler built in signUpMatch.
				signUpMatch(position);
				pointDialog.dismiss();
				break;
			case	R.id.cancel_btn:
				pointDialog.dismiss();
				break;
			default:
				// Clicks that match none of the three ids, such as the row itself, land here. Only
				// a match with id "5" starts MatchDetailActivity, with the model serialized under
				// "matchModel". Any other row click does nothing.
				MatchModel	model	=	matchList.get(position);
				if(model.getMatchId().equals("5")){
					Intent intent	=	new	Intent(mContext, MatchDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle	b	=	new Bundle();
					b.putSerializable("matchModel", model);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
				break;
			}
		}
	}
	
	static class ViewHolder{
		TextView title;
		TextView attendBtn;
		TextView matchTime;
	}
	
	/**
	 * A new dialog is built and stored in pointDialog on each call. The OK and cancel branches
	 * dismiss it through that field. Outside taps do not close it, so only those two buttons end
	 * it.
	 */
	private void showDialog(int position){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View	pointView	=	inflater.inflate(R.layout.dialog_follow_point, null);
		pointDialog	=	new	Dialog(mContext, R.style.dialogSytle);
		pointDialog.setCanceledOnTouchOutside(false);
		pointDialog.setContentView(pointView);
		pointDialog.show();
		
		TextView	pointTxt	=	(TextView) pointView.findViewById(R.id.pointTxt);
		Button	dialogOkBtn	=	(Button) pointView.findViewById(R.id.ok_btn);
		Button	dialogCancleBtn	=	(Button) pointView.findViewById(R.id.cancel_btn);
		
		dialogOkBtn.setOnClickListener(new MyListener(position));
		dialogCancleBtn.setOnClickListener(new MyListener(position));
		pointTxt.setText(resource.getString(R.string.signUp_match_point));
	}
	
	
	/**
	 * The model is captured as final so the Handler updates and removes the same object the
	 * request was built from.
	 */
	private void signUpMatch(final int position){
		final	MatchModel	model	=	matchList.get(position);
		Handler	handler	=	new Handler(){
			public void handleMessage(Message msg) {
				Object	obj	=	msg.obj;
				// A null reply object is treated as failure, and only the fixed toast is shown.
				if(obj	==	null){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject	json	=	new	JSONObject(obj.toString());
						String	code	=	json.getString("code");
						// On "200" the message comes from data.message. The match is marked "1"
						// and removed by object identity, so its row disappears at the notify
						// below. For any other code, the whole data field is shown as the toast
						// text.
						if(code.equals("200")){
							Toast.makeText(mContext, json.getJSONObject("data").getString("message"), Toast.LENGTH_LONG).show();
							sendBroadcast();
							model.setSignupStatus("1");
							matchList.remove(model);
						} else {
							Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A malformed reply is only logged. The list still gets refreshed below.
						e.printStackTrace();
					}
				}
				// This runs after every reply, whether it succeeded, failed or could not be
				// parsed.
				notifyDataSetChanged();
			}
		}; 
		//gameId
		List<NameValuePair>	nameValuePairs	=	new	ArrayList<NameValuePair>();
		// The server receives the model's match id under the key "gameId".
		nameValuePairs.add(new BasicNameValuePair("gameId", model.getMatchId()));
		new	DataPostTask(mContext, "http://match.example/index.php?app=cggs&mod=index&act=signup&device=2", nameValuePairs, handler, true).execute();
	}
	
	/**
	 * Receivers registered for the "DealRefreshFlag" action are notified. This is called only
	 * after a "200" sign-up reply.
	 */
	private	void	sendBroadcast(){
		Intent	intent	=	new	Intent();
		intent.setAction("DealRefreshFlag");
		mContext.sendBroadcast(intent);
	}	
	
}
