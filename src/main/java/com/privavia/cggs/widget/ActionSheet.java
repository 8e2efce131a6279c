/*
 * Shows a bottom action sheet as a support Fragment built entirely in code. Builder.show() packs
 * the titles and the outside-touch flag into the arguments Bundle, sets the listener on the
 * instance and adds the fragment over the activity content with a back-stack entry. onCreateView
 * builds a dimmed background and a bottom panel of buttons whose view ids encode their role, and
 * onClick decodes those ids to report the tapped index. dismiss() animates out and then pops the
 * back stack, and onDestroyView reports onDismiss. mDismissed keeps a second dismiss, or clicks
 * during the slide-out, from acting twice.
 */
package com.privavia.cggs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privavia.cggs.activity.R;

/**
 * iOS-style action sheet: a column of buttons plus a cancel button sliding up from the bottom of
 * the activity content over a dimmed background.
 * <p>
 * It is a support Fragment added to android.R.id.content (and to the back stack, so the back key
 * closes it); it removes itself when dismissed. Its look comes from the style that the theme
 * attribute actionSheetStyle points at (attrs of the ActionSheet styleable), e.g. the theme
 * ActionSheetStyleIOS7.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/** Callbacks: index is 0-based in the order of setOtherButtonTitles. */
	public interface ActionSheetListener {
		/**
		 * Called from onDestroyView; isCancel stays true unless one of the other buttons was
		 * tapped.
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * The index is the view id minus 101; e.g. the third title has id 103, so index 2.
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Other buttons take ids 101, 102, ... after this one; the background id 10 lies below that
	 * range, so onClick can tell the three kinds of view apart by id alone.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;
	/**
	 * dismiss() waits the longer alpha duration, so both out animations have ended before the view
	 * is removed.
	 */
	private static final int TRANSLATE_DURATION = 200;
	private static final int ALPHA_DURATION = 300;

	private ActionSheetListener mListener;
	/**
	 * Starts true and turns false only once onCreateView has built the views, so dismiss() before
	 * then does nothing; set true again by dismiss() and onDestroyView.
	 */
	private boolean mDismissed = true;
	/**
	 * Reported to onDismiss; only a tap on an other button clears it.
	 */
	private boolean mIsCancel = true;
	private View mView;
	private View mBg;
	private LinearLayout mPanel;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/** Slides the sheet out, then removes it; onDismiss follows. */
	public void dismiss() {
		// Returns early on a second call, or when no view exists yet, so the animations and the
		// popBackStack are scheduled once.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// Fetched now, while the fragment is still attached; the delayed runnable uses this
		// reference.
		final FragmentManager fm = getFragmentManager();
		mPanel.startAnimation(createTranslationOutAnimation());
		mBg.startAnimation(createAlphaOutAnimation());
		// popBackStack undoes the add from show(); isAdded skips it if the sheet was already
		// removed, e.g. by the back key during the animation.
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					fm.popBackStack();
				}
			}
		}, ALPHA_DURATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		mBg = new View(context);
		mBg.setId(BG_VIEW_ID);
		// Alpha 136 of 255 dims the content behind with about 53% black.
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setOnClickListener(this);
		root.addView(mBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setClickable(true); // taps between buttons must not reach the background
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The panel sits at the bottom so the in-animation, which starts one panel height down,
		// slides it up from just off screen.
		panelParams.gravity = Gravity.BOTTOM;
		root.addView(mPanel, panelParams);
		createItems();

		mBg.startAnimation(createAlphaInAnimation());
		mPanel.startAnimation(createTranslationInAnimation());
		mView = root;
		mDismissed = false;
		return root;
	}

	@Override
	public void onDestroyView() {
		// Runs both when dismiss() pops the sheet and when the back key does, so the listener
		// hears about either path.
		mDismissed = true;
		super.onDestroyView();
		if (mListener != null) {
			mListener.onDismiss(this, mIsCancel);
		}
	}

	@Override
	public void onClick(View v) {
		// Background taps are dropped unless the builder allowed cancel on touch outside; then
		// they act like the cancel button.
		if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		if (mDismissed) {
			return;
		}
		// Cancel button and background fall through with mIsCancel still true, so onDismiss
		// reports a cancel.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			mIsCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
		}
		dismiss();
	}

	private void createItems() {
		// Reads the style that the theme attribute actionSheetStyle points at; each attribute
		// missing from it falls back to the default given in its read below.
		TypedArray a = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		Drawable background = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
		mPanel.setBackgroundDrawable(background != null ? background
				: new ColorDrawable(Color.TRANSPARENT));
		// getDimension returns pixels; defaults are 10dp padding, 16dp text size and no spacing
		// between other buttons.
		int padding = (int) a.getDimension(R.styleable.ActionSheet_actionSheetPadding, dp(10));
		mPanel.setPadding(padding, padding, padding, padding);
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, dp(16));
		int spacing = (int) a.getDimension(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				int bgIndex;
				// Picks the background by position: a lone button uses the single one, otherwise
				// the first uses top, the last bottom, the rest middle; e.g. three titles give
				// top, middle, bottom.
				if (titles.length == 1) {
					bgIndex = R.styleable.ActionSheet_otherButtonSingleBackground;
				} else if (i == 0) {
					bgIndex = R.styleable.ActionSheet_otherButtonTopBackground;
				} else if (i == titles.length - 1) {
					bgIndex = R.styleable.ActionSheet_otherButtonBottomBackground;
				} else {
					bgIndex = R.styleable.ActionSheet_otherButtonMiddleBackground;
				}
				// Without a theme drawable the button gets a plain white background.
				Button bt = createButton(titles[i], CANCEL_BUTTON_ID + i + 1, a.getDrawable(bgIndex),
						Color.WHITE, otherTextColor, textSize);
				LinearLayout.LayoutParams params = createButtonParams();
				// The spacing goes only between buttons, not above the first one.
				if (i > 0) {
					params.topMargin = spacing;
				}
				mPanel.addView(bt, params);
			}
		}

		// The cancel button is always added, even with no other titles, with a light gray fallback
		// background.
		Button cancel = createButton(getArguments().getString(ARG_CANCEL_BUTTON_TITLE), CANCEL_BUTTON_ID,
				a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground), Color.LTGRAY,
				a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK), textSize);
		LinearLayout.LayoutParams params = createButtonParams();
		params.topMargin = (int) a.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop, dp(10));
		mPanel.addView(cancel, params);
		// Recycled only after every attribute has been read.
		a.recycle();
	}

	private Button createButton(String title, int id, Drawable background, int defaultColor,
			int textColor, float textSize) {
		Button bt = new Button(getActivity());
		bt.setId(id);
		bt.setText(title);
		bt.setTextColor(textColor);
		// textSize is already in pixels from getDimension, so it is set as px rather than scaled
		// again.
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		bt.setBackgroundDrawable(background != null ? background : new ColorDrawable(defaultColor));
		bt.setOnClickListener(this);
		return bt;
	}

	private LinearLayout.LayoutParams createButtonParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Converts dp to pixels with the display density; e.g. at density 2, dp(10) is 20.
	 */
	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private Animation createTranslationInAnimation() {
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(TRANSLATE_DURATION);
		return an;
	}

	private Animation createAlphaInAnimation() {
		Animation an = new AlphaAnimation(0, 1);
		an.setDuration(ALPHA_DURATION);
		return an;
	}

	private Animation createTranslationOutAnimation() {
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		an.setDuration(TRANSLATE_DURATION);
		// Fill-after holds the panel off screen until popBackStack removes the view; otherwise it
		// would jump back into place during the wait.
		an.setFillAfter(true);
		return an;
	}

	private Animation createAlphaOutAnimation() {
		Animation an = new AlphaAnimation(1, 0);
		an.setDuration(ALPHA_DURATION);
		an.setFillAfter(true);
		return an;
	}

	/** Collects the sheet's settings; show() adds the sheet to the activity. */
	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The listener is set on the instance directly, not in the Bundle. The fragment is added
		 * over android.R.id.content with the tag "actionSheet"; commit is asynchronous, so the
		 * returned sheet has no view yet.
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// Fragment.instantiate creates the sheet through its no-argument constructor and
			// attaches the Bundle as its arguments.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext,
					ActionSheet.class.getName(), bundle);
			actionSheet.mListener = mListener;
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(android.R.id.content, actionSheet, "actionSheet");
			ft.addToBackStack(null);
			ft.commit();
			return actionSheet;
		}
	}
}
