package com.privavia.cggs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privavia.cggs.activity.ImaiboLoginActivity;
import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.MainActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.VisitorLoginActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.MyConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test support: the stand-in server, a fresh app session, the logins, and waiting for the app's background tasks. */
public final class Screens {
	private Screens() {
	}

	/** Starts the stand-in server from its seed and forgets the session that an earlier test left in memory. */
	public static void freshApp() {
		StandInServer.start();
		StandInServer.reset();
		MyConstant.COOKIES = null;
		MyConstant.CookieContiner.clear();
	}

	/** Runs the main looper until the condition holds (the app's HTTP tasks run on real threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the activity starts one of the given class and creates it as the system would. Started activities are
	 * recorded app-wide, so others started meanwhile (e.g. a first-use guide of a screen still open) are passed over.
	 */
	public static <T extends Activity> T next(final Activity from, final Class<T> type) {
		final Intent[] started = new Intent[1];
		final StringBuilder others = new StringBuilder();
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Intent intent = shadowOf(from).getNextStartedActivity();
					if (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
						others.append(intent.getComponent().getClassName()).append(' ');
						return false;
					}
					started[0] = intent;
					return intent != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(type.getName() + " not started; started instead: " + others);
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Takes the fragment off and puts it back, as the back stack does: its view is made anew. */
	public static void comeBack(Fragment fragment) {
		FragmentManager manager = fragment.getFragmentManager();
		manager.beginTransaction().detach(fragment).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(fragment).commit();
		manager.executePendingTransactions();
	}

	/** Waits until the requests the app has made so far came back (its tasks run one at a time) and were handled. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Waits for a toast and returns its text. */
	public static String toast() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, one line each. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The text of the activity's TextView with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs a seed user (password 123456) in through the chooser and the e-mail login; returns the main screen. */
	public static MainActivity login(String email) {
		LoginOrRegisterActivity chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		chooser.findViewById(R.id.imaibo_login_btn).performClick();
		ImaiboLoginActivity login = next(chooser, ImaiboLoginActivity.class);
		((EditText) login.findViewById(R.id.email_edt)).setText(email);
		((EditText) login.findViewById(R.id.password_edt)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		return next(login, MainActivity.class);
	}

	/** The visitor login with a new device id, as a person starts the app; returns the main screen. */
	public static MainActivity visitor() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35" + System.nanoTime());
		LoginOrRegisterActivity chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		chooser.findViewById(R.id.visitor_login_btn).performClick();
		return next(next(chooser, VisitorLoginActivity.class), MainActivity.class);
	}

	/** A stock as the lists hand it to the stock screens. */
	public static StockModel stock(String id, String code, String name) {
		StockModel stock = new StockModel();
		stock.setStockId(id);
		stock.setStockCode(code);
		stock.setStockName(name);
		stock.setRootId(code.startsWith("6") ? "sh" : "sz");
		return stock;
	}

	/** Waits until the list holds at least this many rows besides its headers and footers. */
	public static void waitRows(final ListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
	}

	/** The view of the list's row (after its headers), laid out. */
	public static View row(ListView list, int index) {
		shadowOf(list).populateItems();
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	/**
	 * The innermost list row (not a header or footer) under the view whose texts contain the text, the screen laid out
	 * phone-sized; waits for it. When the view is a list, its own headers and footers are passed over.
	 */
	public static View row(final View in, final String text) {
		final View[] found = new View[1];
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					layout(in.getRootView());
					found[0] = rowIn(in, in, text);
					return found[0] != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no row " + text + " in\n" + texts(in));
		}
		return found[0];
	}

	private static View rowIn(View in, View view, String text) {
		if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			boolean row = view instanceof AbsListView && isRow((AbsListView) view, i);
			if (view == in && view instanceof AbsListView && !row) {
				continue;
			}
			View inner = rowIn(in, child, text);
			if (inner != null) {
				return inner;
			}
			if (row && texts(child).contains(text)) {
				return child;
			}
		}
		return null;
	}

	/** Whether the list's child at this index is a row of its adapter (not a header or footer). */
	private static boolean isRow(AbsListView list, int child) {
		int position = list.getFirstVisiblePosition() + child;
		if (!(list instanceof ListView)) {
			return true;
		}
		ListView l = (ListView) list;
		return position >= l.getHeaderViewsCount() && position < l.getCount() - l.getFooterViewsCount();
	}

	/** Measures and lays out the view tree as a phone-sized window (720 x 1280). */
	public static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** The view with this id under the view that is on screen (tabs of hidden pages share ids); null if none. */
	public static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
