/*
 * Shows the image whose drawable resource id arrives in the intent under PHOTOID, and closes when
 * it is tapped.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;


public class PointActivity extends BaseFragmentActivity{
	public static final String PHOTOID = "photoId";

	private ImageView pointView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point);
		
		pointView = (ImageView) findViewById(R.id.pointView);
		
		// With no extra the id defaults to 0, and setBackgroundResource(0) removes the background,
		// so the view shows nothing.
		int photoId = getIntent().getIntExtra(PHOTOID, 0);
		
		pointView.setBackgroundResource(photoId);
		
		pointView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	
}
