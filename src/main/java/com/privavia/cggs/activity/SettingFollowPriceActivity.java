/*
 * Shows and edits the one-month price for the user's fan follow setting. An XListView holds only a
 * header row that displays the price. A pull-to-refresh calls submitData(false), which GETs the
 * current setting, and resultData writes the month_one value into the header. Tapping the header
 * builds a dialog whose OK button POSTs the typed price through dealHandler. On a code of "200",
 * dealHandler copies the typed value into the header and closes the dialog. makePriceEdt and
 * makePriceDialog exist only after showDialog has run, so the dialog buttons and dealHandler
 * depend on that order.
 */
package com.privavia.cggs.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFollowPriceActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener
{

	private View oneMonthView;
	private Button backBtn;
	private EditText makePriceEdt;
	private TextView priceTxt;
	private Button dialogOkBtn, dialogCancleBtn;
	private View makePriceView;
	private Dialog makePriceDialog;
	private XListView mListView;
	private DataPostTask dataTask;
	/**
	 * Separate from the inherited handler so that POST replies get their own code check instead of
	 * going through resultData.
	 */
	private Handler dealHandler;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_follow_price);
		 imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		View headView = ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.head_setfollowprice, null);
		oneMonthView = headView.findViewById(R.id.one_month_layout);
		priceTxt = (TextView) headView.findViewById(R.id.priceTxt);
		mListView = (XListView) this.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Load-more is off and the adapter is null, so the list shows only the header and is used
		// for its pull-to-refresh.
		mListView.setPullLoadEnable(false);
		mListView.addHeaderView(headView);
		mListView.setAdapter(null);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		oneMonthView.setOnClickListener(this);
		initHandler();

	}

	@Override
	public void submitData(boolean isShowDialog)
	{
		new DataGetTask(
				SettingFollowPriceActivity.this,
				"http://api.stockapp.example/index.php?app=cggs&mod=index&act=getIronFansSet&device=2",
				handler, isShowDialog).execute();
	}

	@Override
	void resultData(String data)
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject(data);
			// A missing "month_one" throws JSONException, which is caught, and the price text
			// stays unchanged.
			String price = obj.getString("month_one");
			priceTxt.setText(price
					+ getResources().getString(R.string.maiboGold));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void settingPrice()
	{
		// Input made only of spaces counts as empty. Any other text is sent unchecked as monthOne.
		if (makePriceEdt.getText().toString().replaceAll(" ", "").equals(""))
		{
			Toast.makeText(SettingFollowPriceActivity.this, "输入不能为空",
					Toast.LENGTH_SHORT).show();
		} else
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("monthOne", makePriceEdt
					.getText().toString()));
			dataTask = new DataPostTask(SettingFollowPriceActivity.this,
					"http://api.stockapp.example/index.php?app=cggs&mod=index&act=setIronFansSet&device=2",
					nameValuePairs, dealHandler, true);
			dataTask.execute();
			 // The keyboard is hidden as soon as the request starts. The dialog stays open until
			 // dealHandler sees a success.
			 imm.hideSoftInputFromWindow(makePriceEdt.getWindowToken(), 0);

		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.ok_btn:
				settingPrice();
				break;
			case R.id.cancel_btn:
				makePriceDialog.dismiss();
				imm.hideSoftInputFromWindow(makePriceEdt.getWindowToken(), 0);

				break;
			case R.id.one_month_layout:
				// Every tap inflates a new dialog and rebinds the button and edit-text fields, so
				// later handlers always act on the most recent dialog.
				showDialog();
				// Shows the keyboard for the new edit text 200 ms after the dialog appears, then
				// cancels the timer so its thread ends.
				final Timer timer = new Timer();  
		        timer.schedule(new TimerTask()  
		        {  
		           
		            public void run()  
		            {  
		                imm.showSoftInput(makePriceEdt, 0);  
		                timer.cancel(); // ends the timer's thread after its one task
		            }  
		        }, 200);  
				break;

			default:
				break;
		}
	}

	private void showDialog()
	{
		makePriceView = ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_follow_make_price, null);
		makePriceDialog = new Dialog(SettingFollowPriceActivity.this,
				R.style.dialogSytle);
		makePriceDialog.setCanceledOnTouchOutside(false);
		makePriceDialog.setContentView(makePriceView);
		makePriceDialog.show();
		dialogOkBtn = (Button) makePriceView.findViewById(R.id.ok_btn);
		dialogCancleBtn = (Button) makePriceView.findViewById(R.id.cancel_btn);
		makePriceEdt = (EditText) makePriceView
				.findViewById(R.id.makePrice_edit);
		dialogOkBtn.setOnClickListener(this);
		dialogCancleBtn.setOnClickListener(this);
	}

	private void initHandler()
	{
		dealHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Object data = msg.obj;

				// A null reply object is treated as a failed request.
				if (data == null)
				{
					Toast.makeText(SettingFollowPriceActivity.this,
							"获取数据失败", Toast.LENGTH_LONG).show();
				} else
				{
					try
					{
						JSONObject obj = new JSONObject(data.toString());
						// The code is compared as a string. For example,
						// {"code":"200","data":"ok"} shows "ok", sets the header to the typed
						// value followed by the gold unit string, and closes the dialog. Any other
						// code shows data and leaves the dialog open.
						if (obj.getString("code").equals("200"))
						{
							Toast.makeText(SettingFollowPriceActivity.this,
									obj.getString("data"), Toast.LENGTH_SHORT)
									.show();
							// The header shows the value typed locally, not a value returned by
							// the server.
							priceTxt.setText(makePriceEdt.getText().toString()
									+ getResources().getString(
											R.string.maiboGold));
							makePriceDialog.dismiss();
						} else
						{
							Toast.makeText(SettingFollowPriceActivity.this,
									obj.getString("data"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e)
					{
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
					}
				}
			}

		};
	}

	@Override
	public void onRefresh()
	{
		submitData(false);
	}

	@Override
	public void onLoadMore()
	{

	}

	@Override
	void onLoad()
	{
		// Stops both the refresh and load-more indicators and sets the refresh-time label to the
		// fixed "just now" text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
