package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.ManageUserData;

import java.util.List;

/**
 * Lists every match by title. The user's current match (the matchId saved by ManageUserData) is
 * highlighted. Row clicks are handled by the list's item click listener in AllMatchListFragment.
 */
public class AllMatchListAdapter extends MyBaseAdapter {

	private List<MatchModel> matchList;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Read once here; the screen closes as soon as a match is chosen.
	 */
	private String myMatchId;

	public AllMatchListAdapter(Context context, List<MatchModel> matchList) {
		this.matchList = matchList;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		myMatchId = ManageUserData.getUserData(context).getMatchId();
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
			convertView = inflater.inflate(R.layout.adapter_all_match_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchModel matchModel = matchList.get(position);
		holder.title.setText(matchModel.getTitle());
		// Both branches set colour and background, because rows are recycled.
		if (matchModel.getMatchId().equals(myMatchId)) {
			holder.title.setTextColor(resources.getColor(R.color.ranking_dialog_color_forcus));
			convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_all_match_my_match_bg));
		} else {
			holder.title.setTextColor(resources.getColor(R.color.ranking_dialog_color_no_forcus));
			convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_all_match_not_my_match_bg));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}
}
