/*
 * Tests the stock screens built from fragments: my followed stocks, the search screen with its hot
 * list and paging, a visitor's hot-stock grid up to a first buy, one stock's quote and charts,
 * following and unfollowing, a stock's news and announcements, and top players' holdings.
 * Fragments attach and load in the background, so each test reaches its view through shown. shown
 * polls the activity's fragment tree, child fragments included, until a fragment of the wanted
 * class has a view. Searches and loads run on AsyncTask's serial executor, so a marker task queued
 * after them tells when they have all answered. Chart WebViews are driven by hand: the test checks
 * the asset page, fires onPageFinished, then reads the JavaScript call that follows.
 */
package com.privavia.cggs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.activity.DealStockActivity;
import com.privavia.cggs.activity.LinePhotoActivity;
import com.privavia.cggs.activity.MainActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SearchActivity;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.activity.WebViewCommonActivity;
import com.privavia.cggs.model.NewsModel;
import com.privavia.cggs.model.StockModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The stock jobs: my stocks, search, hot stocks, one stock, follow, news, top players' holdings. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void myStocksListsTheFollowedStocksAndOpensOne() {
		MainActivity main = Screens.login("wang@example.com");
		main.findViewById(R.id.stock_layout).performClick();
		// shown waits until StockFragment is attached and has a view, and the list is then taken
		// from inside that view.
		final ListView list = (ListView) shown(main, StockFragment.class).findViewById(R.id.xListView);
		Screens.waitRows(list, 3);
		View row = Screens.row(list, 0);
		String texts = Screens.texts(row);
		// 152.40, up 2.40 on a previous close of 150.00, is a 1.60% rise.
		assertTrue(texts, texts.startsWith("贵州茅台\n(600519)\n152.40\n2.40\n1.60%"));
		// A rise uses the red text colour, both for the price text and for the percentage's
		// background.
		assertEquals(main.getResources().getColor(R.color.text_red_color),
				((TextView) row.findViewById(R.id.new_priceTxt)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.text_red_color),
				((ColorDrawable) row.findViewById(R.id.change_percentTxt).getBackground()).getColor());
		// Drops the starts recorded earlier, so Screens.next reads the one this click causes.
		shadowOf(main).clearNextStartedActivities();
		row.performClick();
		StockDetialActivity detail = Screens.next(main, StockDetialActivity.class);
		assertEquals("贵州茅台(600519)", Screens.text(detail, R.id.titleTxt));
		// The search button of the same fragment opens SearchActivity.
		shown(main, StockFragment.class).findViewById(R.id.search_btn).performClick();
		Screens.next(main, SearchActivity.class);
	}

	@Test
	public void searchFindsAStockByNameAndOpensIt() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View screen = shown(search, SearchStockFragment.class);
		ListView hot = (ListView) screen.findViewById(R.id.recommendListView);
		// Before any key is typed, the hot list shows 8 stocks.
		Screens.waitRows(hot, 8);
		assertTrue(Screens.texts(Screens.row(hot, 0)).startsWith("浦发银行\n(600000)\n10.25"));
		((EditText) screen.findViewById(R.id.search_edt)).setText("平安银行");
		ListView found = (ListView) screen.findViewById(R.id.xListView);
		Screens.waitRows(found, 1);
		// Results show in place of the hot list.
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(View.GONE, hot.getVisibility());
		assertEquals("平安银行\n000001\n", Screens.texts(Screens.row(found, 0)));
		Screens.row(found, 0).performClick();
		StockDetialActivity detail = Screens.next(search, StockDetialActivity.class);
		assertEquals("平安银行(000001)", Screens.text(detail, R.id.titleTxt));
		// a space typed after the name goes with the key
		((EditText) screen.findViewById(R.id.search_edt)).setText("浦发银行 ");
		Screens.row(found, "浦发银行");
	}

	@Test
	public void searchResultsLoadPageByPage() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View screen = shown(search, SearchStockFragment.class);
		((EditText) screen.findViewById(R.id.search_edt)).setText("600");
		ListView found = (ListView) screen.findViewById(R.id.xListView);
		// A three-character key matches more than one page, and the first page brings 20 rows.
		Screens.waitRows(found, 20);
		loadMore(found);
		// One tap on the footer brings a 21st row.
		Screens.waitRows(found, 21);
		Set<String> codes = new HashSet<String>();
		for (int i = 0; i < 21; i++) {
			codes.add(((StockModel) found.getAdapter().getItem(found.getHeaderViewsCount() + i)).getStockCode());
		}
		// 21 distinct codes show that the second page does not repeat the first.
		assertEquals(21, codes.size());
		// The footer's content hides once no more pages remain.
		assertEquals(View.GONE, found.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void searchWithoutAHitSaysSoAndShowsTheHotList() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View screen = shown(search, SearchStockFragment.class);
		((EditText) screen.findViewById(R.id.search_edt)).setText("999999");
		// A key with no hit raises a toast, hides the results and brings back the hot list.
		assertEquals("搜不到相关内容", Screens.toast());
		assertEquals(View.GONE, screen.findViewById(R.id.xListView).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recommendListView).getVisibility());
	}

	@Test
	public void aKeyWithASpaceFindsItsStockAndClearingTheBoxDropsTheSearchesStillPending() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View screen = shown(search, SearchStockFragment.class);
		EditText box = (EditText) screen.findViewById(R.id.search_edt);
		ListView found = (ListView) screen.findViewById(R.id.xListView);
		box.setText("贵州茅台 ");
		// A trailing space does not stop the key from finding its one stock.
		Screens.waitRows(found, 1);
		assertEquals("贵州茅台\n600519\n", Screens.texts(Screens.row(found, 0)));
		// Two longer keys queue searches, and the box is then cleared before they answer.
		box.setText("600");
		box.setText("6000");
		box.setText("");
		final boolean[] done = new boolean[1];
		// The serial executor runs tasks one at a time in queue order, so this marker runs only
		// after the searches queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done[0] = true;
			}
		});
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		// Answers to the keys typed before the clear are dropped: the results stay hidden and the
		// hot list shows.
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recommendListView).getVisibility());
	}

	@Test
	public void holdingNothingShowsTheHotStockGridUntilTheFirstBuy() {
		// A visitor holds nothing, so My investment shows the hot-stock grid.
		MainActivity main = Screens.visitor();
		final GridView grid = (GridView) shown(main, RecommendStockFragment.class).findViewById(R.id.mGridView);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grid is empty until its stocks load in the background.
				return grid.getAdapter().getCount() > 0;
			}
		});
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
		// A visitor starts with 1000000.00 in cash and no holdings, so the empty-state layout
		// shows.
		assertEquals("1000000.00", Screens.text(main, R.id.investBalanceTxt));
		// Builds the first cell straight from the adapter and clicks it to open that stock.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("浦发银行\n600000\n", Screens.texts(cell));
		shadowOf(main).clearNextStartedActivities();
		cell.performClick();
		StockDetialActivity detail = Screens.next(main, StockDetialActivity.class);
		assertEquals("浦发银行(600000)", Screens.text(detail, R.id.titleTxt));

		View market = shown(detail, StockMarketFragment.class);
		waitText((TextView) market.findViewById(R.id.priceTxt), "10.25"); // the buttons show with the quote
		market.findViewById(R.id.buyBtn).performClick();
		DealStockActivity buy = Screens.next(detail, DealStockActivity.class);
		// The buy page takes the quoted 10.25 as its price.
		waitText((TextView) buy.findViewById(R.id.buyPriceTxt), "10.25");
		((EditText) buy.findViewById(R.id.numberEdt)).setText("100");
		buy.findViewById(R.id.buyBtn).performClick();
		// Presses OK on the buy confirmation for 100 shares, one whole lot.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		ListView holdings = (ListView) shown(main, MyInvestmentFragment.class).findViewById(R.id.xListView);
		Screens.waitRows(holdings, 1);
		// The first row after the header is the bought stock, and the hot-stock grid no longer
		// shows.
		assertTrue(Screens.texts(holdings.getAdapter().getView(holdings.getHeaderViewsCount(), null, holdings)).startsWith("浦发银行"));
		assertFalse(grid.isShown());
	}

	@Test
	public void oneStockShowsTheServersQuoteAndItsChart() {
		// open builds the detail screen from a stock model, as the lists do.
		StockDetialActivity detail = open("1", "600000", "浦发银行");
		View market = shown(detail, StockMarketFragment.class);
		final TextView price = (TextView) market.findViewById(R.id.priceTxt);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty price text means the quote has not arrived yet.
				return price.getText().length() > 0;
			}
		});
		// A change of 0.25 on the 10.00 previous close is 2.50%.
		assertEquals("浦发银行(600000)\n10.25\n0.25\n(2.50%)", texts(market, R.id.stockNameTxt, R.id.priceTxt,
				R.id.changePriceTxt, R.id.changePercentTxt));
		// The high of 10.30 and the low of 9.98 are 0.32 apart, which is 3.20% of the 10.00 close.
		assertEquals("10.02\n10.00\n10.30\n9.98\n3.20%\n1.76%\n35210000", texts(market, R.id.todayOpenPriceTxt,
				R.id.yesterdayClosePriceTxt, R.id.highestPriceTxt, R.id.lowestPriceTxt, R.id.zhenFuTxt,
				R.id.changeHandsTxt, R.id.dealNumberTxt));
		assertEquals(detail.getResources().getColor(R.color.text_red_color),
				((ColorDrawable) market.findViewById(R.id.color_layout).getBackground()).getColor());
		assertEquals("+自选股", ((TextView) market.findViewById(R.id.addFollowStockBtn)).getText().toString());
		// With nothing held, the sell button is hidden.
		assertEquals(View.GONE, market.findViewById(R.id.sellBtn).getVisibility());

		WebView chart = (WebView) market.findViewById(R.id.webview);
		// 300 ms of looper time runs whatever the screen posts to load its chart page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// a page still loading (a slow phone) gets no call yet: the chart is drawn once it has loaded
		assertEquals("file:///android_asset/timeline-small.html", shadowOf(chart).getLastLoadedUrl());
		// Robolectric's WebView does not load pages, so the test calls the client's onPageFinished
		// by hand.
		shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		String call = shadowOf(chart).getLastLoadedUrl();
		// The chart call passes the day's points as JSON, from 09:30 at the 10.02 open to 15:00 at
		// the 10.25 price.
		assertTrue(call, call.startsWith("javascript:initTimeGraph([{\"time\":\"09:30\",\"price\":10.02},"));
		assertTrue(call, call.endsWith("{\"time\":\"15:00\",\"price\":10.25}])"));

		// An ACTION_UP on the small chart opens the large chart screen.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		LinePhotoActivity big = Screens.next(detail, LinePhotoActivity.class);
		assertEquals("浦发银行\n600000\n10.25", texts(big.getWindow().getDecorView(), R.id.stockNameTxt,
				R.id.stockCodeTxt, R.id.priceTxt));
		WebView bigChart = (WebView) big.findViewById(R.id.webview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The large chart follows the same two steps: it loads its own asset page, then calls the
		// drawing function after the page finishes.
		assertEquals("file:///android_asset/timeline-big.html", shadowOf(bigChart).getLastLoadedUrl());
		shadowOf(bigChart).getWebViewClient().onPageFinished(bigChart, shadowOf(bigChart).getLastLoadedUrl());
		assertTrue(shadowOf(bigChart).getLastLoadedUrl().startsWith(
				"javascript:initTimeGraph([{\"time\":\"09:30\""));
	}

	@Test
	public void followingAStockPutsItInMyStocksAndUnfollowingTakesItOut() {
		MainActivity main = Screens.login("li@example.com");
		main.findViewById(R.id.stock_layout).performClick();
		final ListView mine = (ListView) shown(main, StockFragment.class).findViewById(R.id.xListView);
		// This account follows two stocks to begin with.
		Screens.waitRows(mine, 2);

		StockDetialActivity detail = open("3", "600519", "贵州茅台");
		final TextView follow = (TextView) shown(detail, StockMarketFragment.class).findViewById(R.id.addFollowStockBtn);
		waitText(follow, "+自选股");
		follow.performClick();
		assertEquals("关注成功", Screens.toast());
		assertEquals("取消关注", follow.getText().toString());
		// My stocks reloads when pulled, and the followed stock then appears as a third row.
		pullToRefresh(mine);
		Screens.waitRows(mine, 3);
		assertTrue(listed(mine).contains("贵州茅台"));

		follow.performClick();
		waitText(follow, "+自选股");
		// The toast is read directly because waitText above already waited for the label to change
		// back.
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		pullToRefresh(mine);
		// The row disappears after the refresh; the test waits because the reload runs in the
		// background.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !listed(mine).contains("贵州茅台");
			}
		});
	}

	@Test
	public void newsTabsListTheStocksNewsPageByPageAndOpenThem() {
		StockDetialActivity detail = open("7", "600030", "中信证券");
		detail.findViewById(R.id.news).performClick();
		ListView news = (ListView) shown(detail, StockNewsFragment.class).findViewById(R.id.xListView);
		// News comes 20 rows to a page. A footer tap brings 5 more, 25 distinct titles in all,
		// after which the footer content hides.
		Screens.waitRows(news, 20);
		loadMore(news);
		Screens.waitRows(news, 25);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 25; i++) {
			titles.add(((NewsModel) news.getAdapter().getItem(news.getHeaderViewsCount() + i)).getTitle());
		}
		assertEquals(25, titles.size());
		assertEquals(View.GONE, news.findViewById(R.id.xlistview_footer_content).getVisibility());

		// A news row opens the common web page, whose title starts with the news headline.
		Screens.row(news, 0).performClick();
		WebViewCommonActivity page = Screens.next(detail, WebViewCommonActivity.class);
		assertTrue(Screens.text(page, R.id.titleTxt).startsWith("中信证券：主力资金连续三日净流入"));

		detail.findViewById(R.id.announcement).performClick();
		// The announcement tab shows its own fragment with a list of two notices.
		ListView notices = (ListView) shown(detail, StockAnnouncementFragment.class).findViewById(R.id.xListView);
		Screens.waitRows(notices, 2);
		assertEquals("中信证券关于召开股东大会的公告\n", Screens.texts(Screens.row(notices, 0)));
	}

	@Test
	public void topPlayersHoldingsOpenTheirStocks() {
		MainActivity main = Screens.visitor();
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		ListView users = (ListView) shown(main, HoldingsUsersFragment.class).findViewById(R.id.xListView);
		// Four top players are listed. Each row lists a holding with its cost and current price.
		Screens.waitRows(users, 4);
		View top = Screens.row(users, 0);
		String texts = Screens.texts(top);
		assertTrue(texts, texts.startsWith("股神老王\n6.74%\n贵州茅台\n600519\n成本价\n140.00\n现价\n152.40\n"));
		shadowOf(main).clearNextStartedActivities();
		((ViewGroup) top.findViewById(R.id.childListView)).getChildAt(0).performClick();
		StockDetialActivity detail = Screens.next(main, StockDetialActivity.class);
		assertEquals("贵州茅台(600519)", Screens.text(detail, R.id.titleTxt));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens one stock's screen as the lists do. */
	private static StockDetialActivity open(String id, String code, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetialActivity.class);
		intent.putExtra("stockModel", Screens.stock(id, code, name));
		return Robolectric.buildActivity(StockDetialActivity.class, intent).setup().get();
	}

	/**
	 * Joins the texts of the views with these ids in the order given, separated by newlines, with
	 * no trailing newline.
	 */
	private static String texts(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() > 0 ? "\n" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return out.toString();
	}

	/**
	 * Polls until the view shows exactly that text.
	 */
	private static void waitText(final TextView view, final String text) {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		});
	}

	/** The texts of the list's rows. */
	private static String listed(ListView list) {
		// Makes the shadow list create its row views, so Screens.texts can read them.
		shadowOf(list).populateItems();
		return Screens.texts(list);
	}

	/** Taps the list's "more" footer. */
	private static void loadMore(ListView list) {
		// The last adapter position is the list's footer, and clicking that view asks for the next
		// page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down to refresh. */
	private static void pullToRefresh(ListView list) {
		// The rows are populated before the gesture, so the list has its views laid out.
		shadowOf(list).populateItems();
		// A 400-pixel drag from y 100 to y 500, then release: down, move and up at 0, 10 and 20
		// ms.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	/** The view of the activity's fragment (or child fragment) of that class, once it is shown. */
	private static View shown(final FragmentActivity activity, final Class<?> type) {
		// A one-element array lets the anonymous callable hand back the view it found.
		final View[] view = new View[1];
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				view[0] = find(activity.getSupportFragmentManager().getFragments(), type);
				return view[0] != null;
			}
		});
		return view[0];
	}

	/**
	 * Walks each fragment and then its child fragments, depth first, and returns the view of the
	 * first fragment of the type. A null list or null entry is skipped. A matching fragment whose
	 * view is still null gives null, so the walk moves on and shown keeps polling.
	 */
	private static View find(List<Fragment> fragments, Class<?> type) {
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
			View view = f == null ? null : type.isInstance(f) ? f.getView() : find(f.getChildFragmentManager().getFragments(), type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

}
