package com.privavia.cggs.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.ManageUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The adapters that carry a rule of their own. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void allMatchListMarksTheCurrentMatchAndUnmarksARecycledRow() {
		ManageUserData.saveUserData(app, "王", "", "7", "2");
		List<MatchModel> matches = new ArrayList<MatchModel>();
		for (String id : new String[] { "1", "2" }) {
			MatchModel m = new MatchModel();
			m.setMatchId(id);
			m.setTitle("赛" + id);
			matches.add(m);
		}
		AllMatchListAdapter adapter = new AllMatchListAdapter(app, matches);
		View row = adapter.getView(1, null, null);
		TextView title = (TextView) row.findViewById(R.id.title);
		assertEquals(app.getResources().getColor(R.color.ranking_dialog_color_forcus), title.getCurrentTextColor());
		adapter.getView(0, row, null);
		assertEquals(app.getResources().getColor(R.color.ranking_dialog_color_no_forcus), title.getCurrentTextColor());
	}
}
