package com.privavia.cggs.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.privavia.cggs.activity.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataPostTask extends AsyncTask<String, Integer, String> {

	private String url;
	private Context mContext;
	private LayoutInflater mInflater;
	private ProgressDialog progressDialog;
	private View view;
	private Handler handler;
	private List<NameValuePair> nameValuePairs;

	private String TAG = "DataTask";
	private boolean isShowDialog;

	public DataPostTask(Context context, String url, List<NameValuePair> nameValuePairs, Handler handler,
			boolean isShowDialog) {
		this.url = url;
		this.mContext = context;
		this.handler = handler;
		this.nameValuePairs = nameValuePairs;
		this.isShowDialog = isShowDialog;
		Log.i("tag", "Postrequest==" + url);
	}

	private String getData() {
		String result = null;
		// 创建HttpPost对象。
		HttpPost httpRequest = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		try {
			// 设置HTTP POST请求参数必须用NameValuePair对象。
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); // 设置字符集

			AddCookies(httpRequest);
			HttpConnectionParams.setConnectionTimeout(httpParameters, MyConstant.ConnectTimeOut);
			HttpResponse httpResponse = client.execute(httpRequest);
			// 若状态码为200，请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 读取服务器响应
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				Log.i(TAG, "请求失败");
			}
			saveCookies(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		Log.i("tag", "result==" + result);
		return result;
	}

	@Override
	protected void onPreExecute() {
		if (isShowDialog) {
			mInflater = LayoutInflater.from(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(true);
			view = mInflater.inflate(R.layout.progress_dialog_layout, null);
			progressDialog.show();
			progressDialog.setContentView(view);
		}
	}

	@Override
	protected String doInBackground(String... urls) {

		return getData();
	}

	@Override
	protected void onPostExecute(String result) {
		if (isShowDialog) {
			progressDialog.dismiss();
		}
		Message msg = new Message();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 给post请求添加cookies
	 * 
	 * @param request
	 */
	public void AddCookies(HttpUriRequest request) {

		if (MyConstant.COOKIES == null) {
			SharedPreferences cookiesSp = mContext.getSharedPreferences(MyConstant.COOKIESDATA,
			        mContext.MODE_PRIVATE);
			MyConstant.COOKIES = cookiesSp.getString("cookiesString", "");
			MyConstant.UserName = cookiesSp.getString("username", "");
			MyConstant.UserFaceUrl = cookiesSp.getString("userFace", "");
			MyConstant.UserId = cookiesSp.getString("userId", "");
		}
		Log.i("tag", "POSTaddcookies");
		request.addHeader("cookie", MyConstant.COOKIES);
	}

	private void saveCookies(HttpResponse httpResponse) {
		Header[] firstHeaders = httpResponse.getHeaders("Set-Cookie");
		firstHeaders.toString();
		if (firstHeaders != null) {
			for (int i = 0; i < firstHeaders.length; i++) {
				String headerString = firstHeaders[i].getValue();
				String[] cookievalues = headerString.split(";");
				for (int j = 0; j < cookievalues.length; j++) {
					String[] keyPair = cookievalues[j].split("=");
					String key = keyPair[0].trim();
					String value = keyPair.length > 1 ? keyPair[1].trim() : "";
					MyConstant.CookieContiner.put(key, value);
				}
			}
			StringBuilder sb = new StringBuilder();
			Iterator<Map.Entry<String, String>> iter = MyConstant.CookieContiner.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey().toString();
				String val = entry.getValue().toString();
				sb.append(key);
				sb.append("=");
				sb.append(val);
				sb.append(";");
			}
			String COOKIES = sb.toString();
			Log.i("tag", "POSTsavecookies");

			Log.i("tag", "getMyConstant.COOKIES");
			if (COOKIES.contains("PHPSESSID") && !MyConstant.COOKIES.equals(COOKIES)) {
				Log.i("tag", "getMyConstant.COOKIES==保存");
				MyConstant.COOKIES = COOKIES;
				SharedPreferences cookiesSp = mContext.getSharedPreferences(MyConstant.COOKIESDATA,
				        mContext.MODE_PRIVATE);
				SharedPreferences.Editor editor = cookiesSp.edit();
				editor.putString("cookiesString", MyConstant.COOKIES);
				editor.commit();
			}
		}
	}
}
