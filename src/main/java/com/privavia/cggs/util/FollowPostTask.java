/*
 * Posts URL-encoded form pairs to one URL in the background and returns the response body to a
 * Handler, tagged with a position given by the caller. onPreExecute can show a progress dialog,
 * doInBackground runs getData, and onPostExecute removes the dialog and sends the message.
 * Requests carry the shared cookie string from MyConstant.COOKIES. Set-Cookie values from each
 * response are merged into MyConstant.CookieContiner and may be written to preferences, so this
 * task shares session state with every other user of MyConstant.
 */
package com.privavia.cggs.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * 上传post数据到服务器
 * 
 */
public class FollowPostTask extends AsyncTask<String, Integer, String> {
    private String url;
    private List<NameValuePair> nameValuePairs;
    private Context mContext;
    /**
     * Gets one message per run; obj is the body, or null on failure, and what is the position.
     */
    private Handler handler;
    private String TAG = "DataTask";
    /**
     * Exists only when isShowDialog is true, which is why onPostExecute checks the flag before
     * dismissing.
     */
    private ProgressDialog progressDialog;
    // 自定义的进度条
    private LayoutInflater mInflater;
    private View view;
    private boolean isShowDialog;
    /**
     * Returned unchanged as Message.what, so the Handler can match the reply to the caller's
     * index.
     */
    private int position;

    /**
     * Stores its arguments only; the request starts with execute, whose arguments are not read.
     */
    public FollowPostTask(Context context, String url,
            List<NameValuePair> nameValuePairs, Handler handler,
            boolean isShowDialog, int position) {
        this.url = url;
        mContext = context;
        this.handler = handler;
        this.nameValuePairs = nameValuePairs;
        this.isShowDialog = isShowDialog;
        this.position = position;

    }

    // 建立网络连接
    private String getData() {

        // Left null when the status is not 200 or an exception is caught, and that null is what
        // the Handler receives.
        String result = null;

        // 创建一个post请求
        HttpPost post = new HttpPost(url);
        final HttpParams httpParameters = new BasicHttpParams();
        // A fresh client is made for each request and shut down in finally, so no connection is
        // reused across tasks.
        final DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        try {

            // 把获取的参数List按照URL编码转换成一个HttpEntity对象，这个对象传送到服务器的格式是一个字符串
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Has to come before saveCookies: it leaves MyConstant.COOKIES non-null for the equals
            // comparison there.
            AddCookies(post);
            // 设置连接超时
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    MyConstant.ConnectTimeOut);
            final HttpResponse httpResponse = client.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The entity's declared charset is used to decode the body, with ISO-8859-1 when
                // none is declared.
                result = EntityUtils.toString(httpResponse.getEntity());
            } else {
                Log.i(TAG, "请求失败");
            }
            // Runs whatever the status, so cookies from error responses are merged as well.
            saveCookies(httpResponse);

        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        Log.i("tag", "result==" + result);

        return result;
    }

    @Override
    protected void onPreExecute() {
        // Without a cancel listener, cancelling the dialog only closes it; the request continues
        // and the Handler is still called.
        if (isShowDialog) {
            mInflater = LayoutInflater.from(mContext);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(true);
            view = mInflater.inflate(R.layout.progress_dialog_layout, null);
            progressDialog.show();
            // The custom layout replaces the default dialog content only after show has created
            // the window.
            progressDialog.setContentView(view);
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // Executes on a worker thread and ignores the params passed to execute.
        return getData();

    }

    @Override
    protected void onPostExecute(String result) {
        if (isShowDialog) {
            progressDialog.dismiss();
        }
        final Message msg = new Message();
        msg.obj = result;
        msg.what = position;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 下一次的请求中带上现有的 cookies信息
     * 
     * @param httpost
     */
    public void AddCookies(HttpUriRequest httpost) {
        // The stored values are loaded only while the static is null, after startup or after
        // clearUserData; afterwards the cached strings are reused, with "" for any missing key.
        if (MyConstant.COOKIES == null) {
            final SharedPreferences cookiesSp = mContext
                    .getSharedPreferences(MyConstant.COOKIESDATA,
                            Context.MODE_PRIVATE);
            MyConstant.COOKIES = cookiesSp.getString("cookiesString", "");
            MyConstant.UserName = cookiesSp.getString("username", "");
            MyConstant.UserFaceUrl = cookiesSp.getString("userFace", "");
            MyConstant.UserId = cookiesSp.getString("userId", "");
        }
        // The header is added even when the cookie string is empty.
        httpost.addHeader("cookie", MyConstant.COOKIES);

    }

    /**
     * 保存响应中的 cookies信息
     * 
     * @param httpResponse
     */
    private void saveCookies(HttpResponse httpResponse) {

        // For "PHPSESSID=abc; path=/" the loops below store PHPSESSID->abc and path->/; a segment
        // without '=' is stored with "" as its value.
        final Header[] headers = httpResponse.getHeaders("Set-Cookie");
        headers.toString();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                final String cookie = headers[i].getValue();
                final String[] cookievalues = cookie.split(";");
                for (int j = 0; j < cookievalues.length; j++) {
                    final String[] keyPair = cookievalues[j].split("=");

                    final String key = keyPair[0].trim();
                    final String value = keyPair.length > 1 ? keyPair[1].trim()
                            : "";
                    // Same-named keys are overwritten by later headers, and the static map keeps
                    // entries across responses until clearUserData.
                    MyConstant.CookieContiner.put(key, value);

                }
            }
            // Joins every container entry as key=value; in iteration order, e.g.
            // "PHPSESSID=abc;path=/;".
            final StringBuilder sb = new StringBuilder();
            final Set<Entry<String, String>> set = MyConstant.CookieContiner
                    .entrySet();
            final Iterator<Entry<String, String>> iter = set.iterator();
            while (iter.hasNext()) {
                final Entry<String, String> entry = iter.next();
                final String key = entry.getKey().toString();
                final String val = entry.getValue().toString();
                sb.append(key);
                sb.append("=");
                sb.append(val);
                sb.append(";");
            }
            final String cookiesString = sb.toString();
            // Written only when a session id is included and the string differs from the cached
            // one, so repeated identical cookies do not trigger a write.
            if (cookiesString.contains("PHPSESSID")
                    && !MyConstant.COOKIES.equals(cookiesString)) {
                Log.i("tag", "getMyConstant.COOKIES==" + "保存");
                MyConstant.COOKIES = cookiesString;
                final SharedPreferences preferences = mContext
                        .getSharedPreferences(MyConstant.COOKIESDATA,
                                Context.MODE_PRIVATE);
                final Editor editor = preferences.edit();
                editor.putString("cookiesString", MyConstant.COOKIES);
                // commit blocks until written, and this code runs inside doInBackground, off the
                // main thread.
                editor.commit();
            }
        }

    }

}
