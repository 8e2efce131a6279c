/*
 * Shows recommended users, each with an avatar, a name and a checkbox, and reports every tick
 * change to the hosting context through RecommendUserListener. The tick state lives in the
 * adapter's set of unticked user ids, not in the views, so recycled rows show the right state
 * after scrolling. The host keeps its own selection in step by handling the add and remove
 * callbacks.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.widget.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recommended users with a tick each. Every user starts ticked; ticking and unticking are passed to
 * the context, which must implement RecommendUserListener (the cast in the constructor throws
 * ClassCastException otherwise).
 */
public class RecommendFollowUserAdapter extends MyBaseAdapter {

	private List<UserModel> userList;
	private LayoutInflater inflater;
	private RecommendUserListener recommendUserListener;
	/**
	 * Ids of the users the user unticked. Any user not in here shows as ticked.
	 */
	private Set<String> unSelectedSet;

	public RecommendFollowUserAdapter(Context context, List<UserModel> userList) {
		// The cast comes first, so a context of the wrong type fails at construction, before any
		// field is set.
		recommendUserListener = (RecommendUserListener) context;
		this.userList = userList;
		// Starts empty, which gives the all-ticked initial state.
		unSelectedSet = new HashSet<String>();
		inflater = LayoutInflater.from(context);
		// Sets up the avatar loader and options before getView can run.
		initImageLoader(context);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_follow_user, null);
			holder = new ViewHolder();
			holder.userFaceImg = (CircleImageView) convertView.findViewById(R.id.userFaceImg);
			holder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserModel userModel = userList.get(position);
		imageLoader.displayImage(userModel.getUserFace(), holder.userFaceImg, options);
		holder.userNameTxt.setText(userModel.getUserName());
		// Recomputed from the set on every bind; for example, once user id Y is unticked, any row
		// later bound to Y shows unchecked.
		holder.checkBox.setChecked(!unSelectedSet.contains(userModel.getId()));
		// An OnClickListener, so the setChecked call above never fires a callback; by the time
		// onClick runs, the box already shows its new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					unSelectedSet.remove(userModel.getId());
					recommendUserListener.addRecommendUser(userModel);
				} else {
					// Because it is a set, unticking the same id twice stores it once.
					unSelectedSet.add(userModel.getId());
					recommendUserListener.removeRecommendUser(userModel);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CircleImageView userFaceImg;
		TextView userNameTxt;
		CheckBox checkBox;
	}

	/**
	 * Implemented by the context given to the constructor, and called once per user tap.
	 */
	public interface RecommendUserListener {
		public void addRecommendUser(UserModel userModel);

		public void removeRecommendUser(UserModel userModel);
	}
}
