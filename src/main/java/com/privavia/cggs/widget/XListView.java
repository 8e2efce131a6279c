/*
 * Adds pull-to-refresh and load-more gestures to a ListView. The header's visible height is the
 * layout height of an inflated container, and the footer's pull distance is its content's bottom
 * margin; onTouchEvent grows them with damped finger movement. On release, past the thresholds, it
 * fires onRefresh or onLoadMore. One Scroller, driven from computeScroll, animates whichever of
 * the two was last reset back to its rest value. Callers end each load with stopRefresh or
 * stopLoadMore.
 */
package com.privavia.cggs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.privavia.cggs.activity.R;

/**
 * Pull-to-refresh / load-more ListView.
 * <p>
 * It adds exactly one header view of its own, always at position 0 (so item positions handed to an
 * OnItemClickListener are the adapter index + 1 + the caller's own header count), and one footer
 * after the adapter rows. Dragging the list down past the header height and releasing calls
 * {@link IXListViewListener#onRefresh()}; while load-more is enabled the footer calls
 * {@link IXListViewListener#onLoadMore()} when clicked or pulled up at the bottom.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Callbacks of the pull gestures. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: normal hint, ready-to-release hint, and loading with progress
	 * bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_DURATION = 400;
	/**
	 * Converted by dp(); at density 2 the footer must be pulled more than 100 px.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // dp pulled up to load more
	/**
	 * Finger movement is divided by this; e.g. a 90 px drag opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // drag resistance

	private Scroller mScroller;
	private boolean mScrollingHeader; // the Scroller runs for the header, otherwise for the footer
	private OnScrollListener mScrollListener;
	private IXListViewListener mListener;
	/**
	 * -1 marks no gesture in progress; reset on release or cancel.
	 */
	private float mLastY = -1;
	/**
	 * From onScroll, which counts header and footer rows too, so a last visible position of
	 * mTotalItemCount - 1 means the footer is on screen.
	 */
	private int mTotalItemCount;

	// header: a wrapper row whose inner container's height is the visible part
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private int mHeaderState = STATE_NORMAL;

	// footer: content's bottom margin is the pulled-up distance
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to itself through super; the overridden setOnScrollListener only stores
		// the caller's listener, which onScroll and onScrollStateChanged forward to.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerView = new LinearLayout(context);
		headerView.setGravity(android.view.Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, headerView, false);
		// The container starts at height 0, so the header is hidden until a pull grows it.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so it cannot be clicked as an item.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled, with the footer content GONE.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter (older platforms require that order)
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** Enables or disables pulling down to refresh. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the content; the height still follows pulls only while enabled.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Shows the load-more footer, or hides it and stops load-more. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any running load-more, so a later stopLoadMore finds nothing to stop.
		mPullLoading = false;
		if (!enable) {
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	/** Ends a refresh: the header slides back. */
	public void stopRefresh() {
		// With mPullRefreshing now false, resetHeaderHeight animates the header fully closed.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/** Ends a load-more: the footer shows its normal hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** Text after "last updated" in the header. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is kept separately, so the list stays its own scroll listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN reached this method, the first event becomes the reference so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header pulls apply only at the top of the list, when the header is already open or
			// the finger moves down.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Past the content height a release starts a refresh; resetHeaderHeight then settles
			// at the content height while refreshing, or at 0.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// The pull must exceed 50dp; a shorter one just springs back.
				if (mEnablePullLoad && getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still handles every event, so normal scrolling continues alongside the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; postInvalidate asks for another frame, which calls
		// computeScroll again until it ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollingHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private int dp(int value) {
		// Rounds to nearest; e.g. 50dp at density 1.5 is 75.5, stored as 75.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void startLoadMore() {
		// Prevents a second onLoadMore from a click or pull while one is running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	// ---- header ----

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights from upward drags are clamped to 0, the closed header.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The delta is truncated to int, so drags under one pixel per event add nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// Ready once the visible height exceeds the content's height; during a refresh the
			// loading state is kept.
			setHeaderState(getHeaderVisibleHeight() > mHeaderContent.getHeight() ? STATE_READY
					: STATE_NORMAL);
		}
		setSelection(0); // keep the list at the top while the header grows
	}

	/** Slides the header back: fully closed, or to its full height while refreshing. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// An already closed header needs no animation.
		if (height == 0) {
			return;
		}
		int contentHeight = mHeaderContent.getHeight();
		// While refreshing, a header no taller than its content stays as it is.
		if (mPullRefreshing && height <= contentHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? contentHeight : 0;
		mScrollingHeader = true;
		// E.g. height 150 while refreshing with content 100 animates from 150 by -50 to 100 over
		// 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		// Skips redundant updates, so the hint text and arrow change only on transitions.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// The arrow turns 180 degrees in the ready state and back otherwise.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	// ---- footer ----

	private int getFooterBottomMargin() {
		// The cast needs the footer layout to place the content inside a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!mPullLoading) {
			setFooterState(getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY
					: STATE_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollingHeader = false;
			// Animates the margin from its value down to 0; computeScroll writes each step into
			// the footer.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Unlike the header, no current state is stored, so each call updates the views.
	 */
	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
