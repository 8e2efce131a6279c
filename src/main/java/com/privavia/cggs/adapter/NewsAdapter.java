/*
 * Lists news titles from a list of NewsModel, one TextView per row, and reuses inflated rows
 * through a view holder. Each bind attaches a click listener to the whole row that starts the web
 * view screen with the item's title and url as extras. No images are shown, so the base class
 * loader is never set up.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WebViewCommonActivity;
import com.privavia.cggs.model.NewsModel;

import java.util.List;

/**
 * News or announcement titles of a stock. Tapping one opens it in WebViewCommonActivity.
 */
public class NewsAdapter extends MyBaseAdapter {

	/**
	 * Needed both for the inflater and for starting the activity on tap.
	 */
	private Context mContext;
	private List<NewsModel> newsList;
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<NewsModel> newsList) {
		mContext = context;
		this.newsList = newsList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_stock_news, null);
			holder = new ViewHolder();
			holder.newsTitleTxt = (TextView) convertView.findViewById(R.id.newsTitleTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsModel newsModel = newsList.get(position);
		holder.newsTitleTxt.setText(newsModel.getTitle());
		// Set again on every bind, so a recycled row opens the item it shows now, not the one it
		// was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewCommonActivity.class);
				intent.putExtra("title", newsModel.getTitle());
				intent.putExtra("url", newsModel.getUrl());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView newsTitleTxt;
	}
}
