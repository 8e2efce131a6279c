/*
 * Drives the sex picker of MyInformationActivity. Clicking the sex row shows an action sheet
 * fragment tagged "actionSheet". Pressing its "女" button writes that text into the sex field at
 * once. Once the main looper has run a further 400 ms, the sheet is gone from the fragment
 * manager.
 */
package com.privavia.cggs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.activity.MyInformationActivity;
import com.privavia.cggs.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The widgets, each as a screen of the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void actionSheetGivesTheSexPickerThePressedIndex() {
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		info.findViewById(R.id.sexLayout).performClick();
		// The sheet is added through the fragment manager, so the main looper has to run before
		// findFragmentByTag can find it.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment sheet = info.getSupportFragmentManager().findFragmentByTag("actionSheet");
		ArrayList<View> female = new ArrayList<View>();
		sheet.getView().findViewsWithText(female, "女", View.FIND_VIEWS_WITH_TEXT);
		female.get(0).performClick();
		assertEquals("女", ((TextView) info.findViewById(R.id.sexTxt)).getText().toString());
		// The sheet's removal after the press is not immediate, so 400 ms of main-looper time must
		// pass before the lookup can come back null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(info.getSupportFragmentManager().findFragmentByTag("actionSheet"));
	}

}
