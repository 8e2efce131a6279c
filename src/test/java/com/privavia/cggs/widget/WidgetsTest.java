package com.privavia.cggs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.activity.AllMatchListDialogActivity;
import com.privavia.cggs.activity.MyInformationActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.fragment.AllMatchListFragment;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.GetBlurBitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The widgets, each as a screen of the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	private static void waitForCount(final XListView list, final int count) {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	@Test
	public void xListViewPullsReachTheMatchListAndItsHeaderStaysAtZero() {
		AllMatchListDialogActivity screen = Robolectric.buildActivity(AllMatchListDialogActivity.class).setup().get();
		final XListView list = (XListView) screen.findViewById(R.id.xListView);
		AllMatchListFragment fragment = (AllMatchListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 2;
			}
		});
		int loaded = list.getCount();
		View footer = list.getAdapter().getView(loaded - 1, null, list);
		footer.performClick(); // a short page left load-more off
		assertEquals(1, fragment.page);
		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(2, fragment.page);
		waitForCount(list, loaded + loaded - 2);

		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(1, fragment.page);
		waitForCount(list, loaded);

		assertEquals(1, list.getHeaderViewsCount());
		MatchModel first = (MatchModel) list.getItemAtPosition(1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(first.getTitle(), shadowOf(screen).getNextStartedActivity().getStringExtra(AllMatchListFragment.MATCHNAME));
	}

	@Test
	public void actionSheetGivesTheSexPickerThePressedIndex() {
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		info.findViewById(R.id.sexLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment sheet = info.getSupportFragmentManager().findFragmentByTag("actionSheet");
		ArrayList<View> female = new ArrayList<View>();
		sheet.getView().findViewsWithText(female, "女", View.FIND_VIEWS_WITH_TEXT);
		female.get(0).performClick();
		assertEquals("女", ((TextView) info.findViewById(R.id.sexTxt)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(info.getSupportFragmentManager().findFragmentByTag("actionSheet"));
	}

	@Test
	public void blurSoftensAnEdgeKeepsTheSizeAndLeavesTheLoadedImage() {
		Bitmap face = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.WHITE);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				face.setPixel(x, y, Color.BLACK);
			}
		}
		Bitmap blurred = GetBlurBitmapUtil.doBlur(face, 3, false);
		assertEquals(20, blurred.getWidth());
		assertEquals(10, blurred.getHeight());
		int edge = Color.red(blurred.getPixel(9, 5));
		assertTrue(String.valueOf(edge), edge > 0 && edge < 255);
		assertEquals(Color.BLACK, face.getPixel(9, 5));
	}
}
