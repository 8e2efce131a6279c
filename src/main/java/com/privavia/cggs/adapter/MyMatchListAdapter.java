/*
 * Shows each match in the list as a row with its title, its begin and finish times joined by a
 * dash, and a fixed state label. Rows are reused through a view holder. This class never calls
 * initImageLoader, so the inherited imageLoader and options stay null here.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.DateUtil;

import java.util.List;

/**
 * The matches the user is playing in now: title, time span and a "比赛中" label.
 */
public class MyMatchListAdapter extends MyBaseAdapter {

	private List<MatchModel> matchList;
	private LayoutInflater inflater;

	public MyMatchListAdapter(Context context, List<MatchModel> matchList) {
		this.matchList = matchList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return matchList.size();
	}

	@Override
	public Object getItem(int position) {
		return matchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_my_match, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.match_title);
			holder.matchTime = (TextView) convertView.findViewById(R.id.match_time);
			// The view with id attendBtn serves as the state label in this row.
			holder.stateTxt = (TextView) convertView.findViewById(R.id.attendBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchModel matchModel = matchList.get(position);
		holder.title.setText(matchModel.getTitle());
		// Each end is formatted separately by transMatchTime, giving "begin-finish" with a plain
		// dash between.
		holder.matchTime.setText(DateUtil.transMatchTime(matchModel.getBeginTime()) + "-"
				+ DateUtil.transMatchTime(matchModel.getFinishTime()));
		// Every row gets the same label, whatever the match times are.
		holder.stateTxt.setText(R.string.being_match);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView matchTime;
		TextView stateTxt;
	}
}
