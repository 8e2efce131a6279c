/*
 * Lists news items for one stock, fetched page by page with a POST to the stockNews action using
 * type 0. Refresh resets the inherited page counter to 1 and load-more increments it. Each call
 * builds the form and hands it, with the inherited handler, to a DataPostTask. resultData clears
 * the list only for page 1, appends the parsed items and turns pull-to-load off whenever a reply
 * holds fewer than 20.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.NewsAdapter;
import com.privavia.cggs.model.NewsModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StockAnnouncementFragment extends BaseFragment {
	private XListView mListView;
	/**
	 * Created in onCreate rather than onCreateView, so the items outlive a destroyed view; each
	 * new adapter wraps this same list.
	 */
	private List<NewsModel> newsList;
	private NewsAdapter newsAdapter;
	private DataPostTask dataTask;
	private String stockCode;
	private String rootId;

	/**
	 * Arguments go through a Bundle so onCreate can read them back, including after the system
	 * recreates the fragment.
	 */
	public static StockAnnouncementFragment newInstance(String stockCode,
			String rootId) {
		StockAnnouncementFragment stockAnnouncementFragment = new StockAnnouncementFragment();

		Bundle bundle = new Bundle();
		bundle.putString("stockCode", stockCode);
		bundle.putString("rootId", rootId);
		stockAnnouncementFragment.setArguments(bundle);
		return stockAnnouncementFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		stockCode = args != null ? args.getString("stockCode") : "";
		rootId = args != null ? args.getString("rootId") : "";
		super.onCreate(savedInstanceState);
		newsList = new ArrayList<NewsModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_stock_news,
				container, false);

		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		newsAdapter = new NewsAdapter(getActivity(), newsList);
		mListView.setAdapter(newsAdapter);

		return contactsLayout;
	}

	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		submitData(false);
	}

	@Override
	public void submitData(boolean isShowDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// rootId and stockCode are joined with no separator; Java concatenation writes a missing
		// (null) part as the text null.
		nameValuePairs.add(new BasicNameValuePair("stockCode", rootId
				+ stockCode));
		nameValuePairs.add(new BasicNameValuePair("type", "0"));
		nameValuePairs.add(new BasicNameValuePair("p", String.valueOf(page)));

		dataTask = new DataPostTask(getActivity(),
				"http://stocks.example/index.php?app=cggs&mod=stock&act=stockNews&device=2", nameValuePairs,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String data) {
		if (page == 1) {
			newsList.clear();
		}
		List<NewsModel> resultList = JsonParse.getNewsList(data);
		// 20 counts as a full page: a page-3 reply with 7 items disables load-more, and the next
		// refresh that returns 20 enables it again.
		if (resultList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}

		newsList.addAll(resultList);
		newsAdapter.notifyDataSetChanged();
	}


}
