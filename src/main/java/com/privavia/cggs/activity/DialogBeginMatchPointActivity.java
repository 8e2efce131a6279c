/*
 * Shows the list of matches passed in under MATCHLIST through an AttendMatchAdapter, and the close
 * button finishes the screen. The refresh and load-more callbacks and the base-class hooks are
 * empty, so the list never reloads here.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privavia.cggs.adapter.AttendMatchAdapter;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.widget.XListView;

import java.util.List;

  public class DialogBeginMatchPointActivity extends BaseActivity implements
         XListView.IXListViewListener {
     public static final String MATCHLIST = "matchList";

      private ListView mListView;
      private List<MatchModel> matchList;
      private AttendMatchAdapter allMatchListAdapter;
      private ImageButton close_btn;
      private DataGetTask dataTask;

      @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_dialog_begin_matchpoint);
         // Unchecked cast: the extra must hold a List of MatchModel as put by the launcher, and it
         // is handed to the adapter as is.
         matchList = (List<MatchModel>) getIntent().getSerializableExtra(
              MATCHLIST);
         // Treated as a plain ListView with no listener attached, so onRefresh and onLoadMore
         // below are not wired from here.
         mListView = (ListView) findViewById(R.id.xListView);
         allMatchListAdapter = new AttendMatchAdapter(DialogBeginMatchPointActivity.this, matchList);
         mListView.setAdapter(allMatchListAdapter);
         
         close_btn = (ImageButton) findViewById(R.id.close_btn);
         close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogBeginMatchPointActivity.this.finish();
			}
		});
     }

      @Override
     public void submitData(boolean flag) {
     }

      @Override
     void onLoad() {
     }

      @Override
     public void onRefresh() {
     }

      @Override
     public void onLoadMore() {
     }

      @Override
     void resultData(String data) {
     }


 }
