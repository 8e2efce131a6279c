package com.privavia.cggs.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pager that creates a page only when it is shown: no neighbour is preloaded (which
 * android.support.v4.view.ViewPager cannot do, it keeps at least one page on each side).
 * <p>
 * Only the current page is visible; pages once created are kept (hidden) and reused when shown
 * again. A horizontal swipe moves to the next / previous page. Works with any support-v4
 * PagerAdapter, e.g. a FragmentPagerAdapter (the pager needs an id, as the layouts give it).
 */
public class LazyViewPager extends ViewGroup {

	/** Page change callbacks, as in ViewPager. */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	private PagerAdapter mAdapter;
	private int mCurItem;
	/** Pages instantiated so far, by position. */
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private OnPageChangeListener mOnPageChangeListener;
	private boolean mFirstLayout = true;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private boolean mIsDragging;

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mItems.clear();
		mCurItem = 0;
		if (mFirstLayout) {
			requestLayout();
		} else {
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/** Accepted for ViewPager compatibility; this pager never preloads pages, whatever the limit. */
	public void setOffscreenPageLimit(int limit) {
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/** Shows page item (creating it if needed); onPageSelected is called if the page changes. */
	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		if (!changed && mItems.get(item) != null) {
			return;
		}
		mCurItem = item;
		if (mFirstLayout) {
			requestLayout();
		} else {
			populate();
		}
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
			mOnPageChangeListener.onPageScrolled(item, 0, 0);
		}
	}

	/** Instantiates the current page if needed, makes it primary and hides all the others. */
	private void populate() {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		mAdapter.startUpdate(this);
		Object current = mItems.get(mCurItem);
		if (current == null) {
			current = mAdapter.instantiateItem(this, mCurItem);
			mItems.put(mCurItem, current);
		}
		mAdapter.setPrimaryItem(this, mCurItem, current);
		mAdapter.finishUpdate(this);
		for (int i = 0; i < getChildCount(); i++) {
			updateVisibility(getChildAt(i));
		}
	}

	private void updateVisibility(View child) {
		Object current = mItems.get(mCurItem);
		boolean shown = mAdapter != null && current != null && mAdapter.isViewFromObject(child, current);
		child.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// page views may arrive later than instantiateItem (e.g. fragment views)
		super.addView(child, index, params);
		updateVisibility(child);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		if (mFirstLayout) {
			mFirstLayout = false;
			populate();
		}
		int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(widthSpec, heightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(getPaddingLeft(), getPaddingTop(),
						getPaddingLeft() + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
			}
		}
	}

	// ---- swiping: a horizontal drag moves the page with the finger; on release it changes page
	// if dragged far or fast enough ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mIsDragging) {
				float offset = ev.getX() - mDownX;
				if ((offset > 0 && mCurItem == 0)
						|| (offset < 0 && mCurItem == mAdapter.getCount() - 1)) {
					offset = 0;
				}
				setCurrentPageTranslation(offset);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				float offset = ev.getX() - mDownX;
				int target = mCurItem;
				if (offset < -getWidth() / 3 || (offset < 0 && velocity < -mMinFlingVelocity)) {
					target = mCurItem + 1;
				} else if (offset > getWidth() / 3 || (offset > 0 && velocity > mMinFlingVelocity)) {
					target = mCurItem - 1;
				}
				setCurrentPageTranslation(0);
				endDrag();
				setCurrentItem(target);
			} else {
				endDrag();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setCurrentPageTranslation(0);
			endDrag();
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void checkStartDrag(MotionEvent ev) {
		if (mIsDragging) {
			return;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy * 2) {
			mIsDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
			}
		}
	}

	private void endDrag() {
		if (mIsDragging && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void setCurrentPageTranslation(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationX(child.getVisibility() == View.VISIBLE ? offset : 0);
		}
	}
}
