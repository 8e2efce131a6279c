package com.privavia.cggs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An XListView that measures to the full height of all its rows, for use inside list headers and
 * scroll views (it does not scroll by itself).
 */
public class ChildListView extends XListView {

	public ChildListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
