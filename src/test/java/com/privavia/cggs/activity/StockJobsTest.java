/*
 * Runs the onboarding that follows registration: pick stocks, then users, in one pass. It then
 * checks that MainActivity's stock tab and the follow manager show what was ticked. A second test
 * holds the AsyncTask serial executor with a latch, so list loads, searches and next-page requests
 * queue up and then answer in order. It checks that those late answers do not clear a loaded page,
 * do not show results for a key that was cut back, and that a second search replaces the first. It
 * also checks that a full first page of recommended users can be extended by the footer.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.privavia.cggs.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Following several stocks, then several users, at once after registering. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void afterRegisteringTheTickedStocksAndUsersAreFollowed() {
		LoginOrRegisterActivity chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		chooser.findViewById(R.id.imaibo_register_btn).performClick();
		RegisterActivity register = Screens.next(chooser, RegisterActivity.class);
		((EditText) register.findViewById(R.id.email_edt)).setText("zhao@example.com");
		((EditText) register.findViewById(R.id.username_edt)).setText("老赵");
		((EditText) register.findViewById(R.id.password_edt)).setText("123456");
		((EditText) register.findViewById(R.id.repeat_password_edt)).setText("123456");
		// Registering with the four filled fields moves straight on to the recommended stocks.
		register.findViewById(R.id.register_btn).performClick();
		RecommendFollowStockActivity pick = Screens.next(register, RecommendFollowStockActivity.class);

		ListView list = (ListView) pick.findViewById(R.id.xListView);
		// The recommended list holds 6 stocks and the first one comes ticked. Clicking its box
		// unticks it, so it must be missing from my stocks at the end.
		Screens.waitRows(list, 6);
		View first = Screens.row(list, 0);
		assertEquals("浦发银行\n600000\n", Screens.texts(first));
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox)).isChecked());
		first.findViewById(R.id.checkBox).performClick();

		((EditText) pick.findViewById(R.id.search_edt)).setText("比亚迪");
		// Typing a name fills a separate search list. Ticking the hit appends it to the
		// recommended list, which goes from 6 to 7 rows once header and footer rows are
		// subtracted.
		ListView found = (ListView) pick.findViewById(R.id.searchListView);
		Screens.waitRows(found, 1);
		View hit = Screens.row(found, 0);
		assertEquals("比亚迪\n002594\n", Screens.texts(hit));
		hit.findViewById(R.id.checkBox).performClick();
		assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		pick.findViewById(R.id.nextBtn).performClick();
		RecommendFollowUserActivity people = Screens.next(pick, RecommendFollowUserActivity.class);
		View wang = Screens.row((ListView) people.findViewById(R.id.xListView), 0);
		assertEquals("股神老王\n", Screens.texts(wang));
		// As with the stocks, the first user starts ticked, so this click drops that user from the
		// follows checked at the end.
		wang.findViewById(R.id.checkBox).performClick();
		people.findViewById(R.id.nextBtn).performClick();
		// The user step ends on MatchDetailActivity.
		Screens.next(people, MatchDetailActivity.class);

		// Opening MainActivity on tab 2 shows the followed stocks. populateItems creates the row
		// views so Screens.texts can read them.
		Intent stocks = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.TAB, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, stocks).setup().get();
		ListView mine = (ListView) main.findViewById(R.id.xListView);
		Screens.waitRows(mine, 6);
		shadowOf(mine).populateItems();
		String texts = Screens.texts(mine);
		// The searched stock and a still-ticked recommended stock are followed; the unticked first
		// stock is not.
		assertTrue(texts, texts.contains("比亚迪") && texts.contains("中信证券"));
		assertFalse(texts, texts.contains("浦发银行"));

		// The follow manager's whole window is searched for text. Waiting for one followed user's
		// name gives its list time to load before all the names are checked.
		final View follows = Robolectric.buildActivity(FollowManagerActivity.class).setup().get().getWindow().getDecorView();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(follows).contains("短线高手");
			}
		});
		texts = Screens.texts(follows);
		assertTrue(texts, texts.contains("价值投资者") && texts.contains("小散李四"));
		assertFalse(texts, texts.contains("股神老王"));
	}

	@Test
	public void theOnboardingListsKeepTheirLoadsSearchesAndPages() throws Exception {
		// twenty more players: the recommended users fill a first page of 20
		for (int i = 0; i < 20; i++) {
			// Each connection posts a form body for one new account. Reading the input stream is
			// what sends the request and waits for the server's answer.
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://127.0.0.1/index.php?app=cggs&mod=public&act=doRegister&device=2").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("uname=player" + i + "&email=p" + i + "@example.com&password=123456").getBytes("UTF-8"));
			c.getInputStream().close();
		}
		// Logs in an existing account, so the onboarding screens below load for that user.
		Screens.login("li@example.com");
		// The task queued below blocks the serial executor, which runs one task at a time, so
		// every list load queued after it waits. countDown releases them in the order they were
		// queued.
		final CountDownLatch loading = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { // holds the lists' loads back, as a slow network does
			public void run() {
				try {
					loading.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		// while the recommended stocks load: one character typed on one screen, a pull up for the next page on another
		RecommendFollowStockActivity pick = Robolectric.buildActivity(RecommendFollowStockActivity.class).setup().get();
		EditText search = (EditText) pick.findViewById(R.id.search_edt);
		// One typed character queues a search while the first page is still held back.
		search.setText("6");
		RecommendFollowStockActivity again = Robolectric.buildActivity(RecommendFollowStockActivity.class).setup().get();
		ListView stocks = (ListView) again.findViewById(R.id.xListView);
		// The adapter's last position is the footer. Clicking it asks for the next page before the
		// first page has arrived.
		stocks.getAdapter().getView(stocks.getAdapter().getCount() - 1, null, stocks).performClick();
		loading.countDown();
		// Both screens must still end with the first page's 6 rows: neither the early search nor
		// the early page request may clear or replace them.
		Screens.waitRows((ListView) pick.findViewById(R.id.xListView), 6);
		Screens.waitRows(stocks, 6);

		// typed quickly, then deleted down to two characters: no search answers show
		search.setText("600");
		search.setText("6000");
		search.setText("60");
		// A marker task on the same serial executor runs only after the searches queued before it.
		// When its latch reaches zero, every one of those searches has answered.
		final CountDownLatch searched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { // runs after the searches started before it
			public void run() {
				searched.countDown();
			}
		});
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return searched.getCount() == 0;
			}
		});
		// With a two-character key the search list stays hidden, even after the longer keys'
		// answers come back.
		assertEquals(View.GONE, pick.findViewById(R.id.searchListView).getVisibility());

		// on the screen pulled up for a next page, a second search's results replace the first's
		ListView found = (ListView) again.findViewById(R.id.searchListView);
		((EditText) again.findViewById(R.id.search_edt)).setText("600000");
		// Waits for the first key's single hit before typing the second, so the second answer
		// arrives over a list that is already filled.
		Screens.waitRows(found, 1);
		((EditText) again.findViewById(R.id.search_edt)).setText("002594");
		Screens.row(found, "比亚迪");
		// After the second search exactly one row remains, the second key's stock. The first key's
		// hit was replaced, not kept next to it.
		assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());

		// a full page of recommended users loads the next one
		pick.findViewById(R.id.nextBtn).performClick();
		// The recommended users screen is reached with Next from the first screen, whose loads
		// have all finished.
		ListView users = (ListView) Screens.next(pick, RecommendFollowUserActivity.class).findViewById(R.id.xListView);
		// The first page holds 20 users. A click on the footer fetches the next page, which brings
		// a 21st row.
		Screens.waitRows(users, 20);
		users.getAdapter().getView(users.getAdapter().getCount() - 1, null, users).performClick();
		Screens.waitRows(users, 21);
	}

}
