/*
 * Exercises the trading screens as several logged-in accounts: My investment's totals and rows, a
 * buy that fills, a buy that waits and is cancelled, a sell, refused orders, deal records and the
 * follow price. Most tests log in and use list, find and unwrap to reach a list by its adapter
 * class. They click a row's button and follow the started activity with Screens.next. confirm
 * presses OK on the latest dialog, and waitText polls a view's text; both reset the recorded
 * toasts first, so the toast read afterwards comes from the steps that follow. Money values are
 * traced through each step, so any change in how cash, holdings or totals are worked out shows up
 * as a text mismatch.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.adapter.BusinessDynamicAdapter;
import com.privavia.cggs.adapter.MyInvestMentAdapter;
import com.privavia.cggs.adapter.MyStockDealRecordAdapter;
import com.privavia.cggs.adapter.OrderDealAdapter;
import com.privavia.cggs.model.StockModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Trading: buy, sell, my investment, cancel an order, deal records, the follow price. */
@RunWith(RobolectricTestRunner.class)
public class TradingJobsTest {

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void myInvestmentShowsTotalsHoldingsAndOpenOrdersThatOpenTheirStock() {
		MainActivity main = Screens.login("short@example.com");
		// The totals agree with each other. Cash of 938500 plus 91000 of stock plus 11500 held by
		// the open buy of 1000 at 11.50 gives 1041000 in total assets, and a gain of 41000 over
		// the 1000000 this implies is 4.10%.
		waitText(main, R.id.investBalanceTxt, "938500.00");
		assertEquals("41000.00", Screens.text(main, R.id.totalEarningTxt));
		assertEquals("(4.10%)", Screens.text(main, R.id.earningPercentTxt));
		assertEquals("排名:3", Screens.text(main, R.id.rankTxt));
		assertEquals("1041000.00", Screens.text(main, R.id.totalAssetsTxt));
		assertEquals("91000.00", Screens.text(main, R.id.stockMarketValue));
		String holding = Screens.texts(Screens.row(list(main, MyInvestMentAdapter.class), "中国石油"));
		// Holding row: 10000 shares at a cost of 9.20 are 92000 and are worth 91000 at 9.10. The
		// loss is -1000.00, and -1000/92000 rounds to -1.09%.
		assertTrue(holding, holding.contains("9.10(1.11%)\n成本\n9.20\n持股\n10000\n盈亏\n-1000.00(-1.09%)\n买入\n卖出"));
		View order = Screens.row(list(main, OrderDealAdapter.class), "平安银行");
		assertTrue(Screens.texts(order), Screens.texts(order).contains("买\n平安银行\n(000001)\n委托价\n11.50\n数量\n1000"));
		// With holdings present, the empty-state layout stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
		// Clicking an open order opens its stock. This account already follows that stock, so the
		// button offers to unfollow it.
		order.performClick();
		StockDetialActivity detail = Screens.next(main, StockDetialActivity.class);
		waitText(detail, R.id.addFollowStockBtn, "取消关注");
		detail.findViewById(R.id.addFollowStockBtn).performClick();
		assertEquals("取消关注成功", Screens.toast());
	}

	@Test
	public void aBuyThatFillsLowersTheCashAndRaisesTheHolding() {
		MainActivity main = Screens.login("wang@example.com");
		ListView holdings = list(main, MyInvestMentAdapter.class);
		Screens.row(holdings, "中信证券").findViewById(R.id.buyBtn).performClick();
		DealStockActivity buy = Screens.next(main, DealStockActivity.class);
		// The buy page starts with the account's 700000 of cash and puts the stock's current price
		// in as the buy price.
		waitText(buy, R.id.ownMoneyTxt, "可用资金：700000.00");
		assertEquals("中信证券 (600030)", Screens.text(buy, R.id.stockNameTxt));
		assertEquals("21.50", Screens.text(buy, R.id.buyPriceTxt));
		((EditText) buy.findViewById(R.id.numberEdt)).setText("200");
		// 200 shares at 21.50 come to 4300.
		assertEquals("买入金额：4300", Screens.text(buy, R.id.selectMoneyTxt));
		buy.findViewById(R.id.buyBtn).performClick();
		// At the current price the order fills at once, so the toast reports a completed buy.
		assertEquals("确定以21.50的价格挂单购买200股“中信证券”?", confirm());
		assertEquals("买入成功：以21.50元成交200股中信证券", Screens.toast());
		assertTrue(buy.isFinishing());
		// After a fill the page finishes and starts a share screen whose title restates the trade.
		Intent share = shadowOf(buy).getNextStartedActivity();
		assertEquals("炒股日记：我以21.50元的价格挂单买进200股中信证券。", share.getStringExtra("title"));
		// the "DealRefreshFlag" broadcast reloads My investment
		waitText(main, R.id.investBalanceTxt, "695700.00");
		// 700000 minus 4300 leaves 695700 in cash, and the 10000 shares held grow by 200.
		assertTrue(Screens.texts(Screens.row(holdings, "中信证券")).contains("持股\n10200"));
	}

	@Test
	public void aBuyBelowThePriceStaysOpenUntilCancelled() {
		MainActivity main = Screens.login("wang@example.com");
		ListView holdings = list(main, MyInvestMentAdapter.class);
		Screens.row(holdings, "贵州茅台").findViewById(R.id.buyBtn).performClick();
		DealStockActivity buy = Screens.next(main, DealStockActivity.class);
		// Waiting for the quote first means the typed price goes in after the page has loaded.
		waitText(buy, R.id.stockPriceTxt, "152.40");
		((EditText) buy.findViewById(R.id.buyPriceTxt)).setText("150.00");
		((EditText) buy.findViewById(R.id.numberEdt)).setText("100");
		buy.findViewById(R.id.buyBtn).performClick();
		// A limit of 150.00, below the 152.40 quote, does not fill, so the order stays open.
		confirm();
		assertEquals("委托成功：以150.00元挂单买入100股贵州茅台，等待成交", Screens.toast());
		// The open order holds 100 × 150.00 = 15000, so cash drops from 700000 to 685000 while the
		// holding stays at 1000 shares.
		waitText(main, R.id.investBalanceTxt, "685000.00");
		assertTrue(Screens.texts(Screens.row(holdings, "贵州茅台")).contains("持股\n1000"));
		ListView orders = list(main, OrderDealAdapter.class);
		Screens.row(orders, "贵州茅台").findViewById(R.id.cancelOrderBtn).performClick();
		assertEquals("确定撤单吗", confirm());
		assertEquals("撤单成功", Screens.toast());
		// Cancelling empties the wrapped orders adapter. The HeaderViewListAdapter is unwrapped
		// because its own count includes the header and footer rows.
		assertEquals(0, ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount());
		// the cash the order held is free again
		Screens.row(holdings, "贵州茅台").findViewById(R.id.buyBtn).performClick();
		waitText(Screens.next(main, DealStockActivity.class), R.id.ownMoneyTxt, "可用资金：700000.00");
	}

	@Test
	public void aSellShowsTheSellableAmountAndMarketValueAtTheFreshPrice() {
		MainActivity main = Screens.login("wang@example.com");
		ListView holdings = list(main, MyInvestMentAdapter.class);
		Screens.row(holdings, "中信证券").findViewById(R.id.sellBtn).performClick();
		// The test reads the started intent instead of building the page from it, so the stock
		// extra can be changed before the sell page is created.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The buy intent built below passes 1 in the same extra.
		assertEquals(2, intent.getIntExtra("selector", 0));
		// the price moved since the list was loaded: the screen must use the quote it loads itself
		((StockModel) intent.getSerializableExtra("stockModel")).setPrice("20.00");
		DealStockActivity sell = Robolectric.buildActivity(DealStockActivity.class, intent).setup().get();
		// All 10000 shares held at a cost of 19.00 are offered for sale by default.
		waitText(sell, R.id.canSellNumberTxt, "成本价：19.00 可卖：10000");
		assertEquals("10000", Screens.text(sell, R.id.numberEdt));
		// 10000 × 21.50 = 215000.0, worked out from the quote the page loaded and not from the
		// 20.00 placed in the extra.
		assertEquals("市值：215000.0", Screens.text(sell, R.id.selectMoneyTxt));
		((EditText) sell.findViewById(R.id.numberEdt)).setText("1000");
		// 1000 shares are 10 lots of 100, so the slider follows the typed amount to 10. The market
		// value becomes 1000 × 21.50 = 21500.0.
		assertEquals(10, ((SeekBar) sell.findViewById(R.id.seekbar)).getProgress());
		assertEquals("市值：21500.0", Screens.text(sell, R.id.selectMoneyTxt));
		((EditText) sell.findViewById(R.id.sellPriceEdt)).setText(".");
		sell.findViewById(R.id.sellBtn).performClick();
		assertEquals("请输入卖出价格", Screens.toast());
		((EditText) sell.findViewById(R.id.sellPriceEdt)).setText("21.50");
		sell.findViewById(R.id.sellBtn).performClick();
		assertEquals("确定以21.50的价格卖出1000股“中信证券”?", confirm());
		assertEquals("卖出成功", Screens.toast());
		// 700000 + 1000 × 21.50 = 721500 in cash, and 10000 − 1000 leaves 9000 shares.
		waitText(main, R.id.investBalanceTxt, "721500.00");
		assertTrue(Screens.texts(Screens.row(holdings, "中信证券")).contains("持股\n9000"));
	}

	@Test
	public void buysOutsideTheBandOfOddAmountsOrOfHaltedStocksAreRefused() {
		MainActivity main = Screens.login("wang@example.com");
		Screens.row(list(main, MyInvestMentAdapter.class), "中信证券").findViewById(R.id.buyBtn).performClick();
		DealStockActivity buy = Screens.next(main, DealStockActivity.class);
		// Waiting for the upper limit makes sure the price band is loaded before prices are tested
		// against it.
		waitText(buy, R.id.riseStopPriceTxt, "22.0");
		((EditText) buy.findViewById(R.id.buyPriceTxt)).setText("22.01");
		buy.findViewById(R.id.buyBtn).performClick();
		// 22.01 lies just above the 22.0 top of the 18.0–22.0 band.
		assertEquals("买入价格必须在18.0~22.0之间，请重新输入", Screens.toast());
		((EditText) buy.findViewById(R.id.buyPriceTxt)).setText("21.50");
		((EditText) buy.findViewById(R.id.numberEdt)).setText("150");
		buy.findViewById(R.id.buyBtn).performClick();
		// 150 is not a whole number of 100-share lots.
		assertEquals("买入数量必须是100的整数倍", Screens.toast());
		// a price that is no number yet, the slider still on 1 lot
		((EditText) buy.findViewById(R.id.buyPriceTxt)).setText(".");
		buy.findViewById(R.id.buyBtn).performClick();
		assertEquals("请输入买入价格", Screens.toast());
		((EditText) buy.findViewById(R.id.buyPriceTxt)).setText("");
		buy.findViewById(R.id.buyBtn).performClick();
		// An empty price gives the same message as the lone dot.
		assertEquals("请输入买入价格", Screens.toast());

		// a halted stock, as its detail screen opens the buy page
		Intent intent = new Intent(main, DealStockActivity.class).putExtra("selector", 1)
				.putExtra("stockModel", Screens.stock("4", "000002", "万科A"));
		// turned while open (recreated): one buy page, not a new one over the restored one
		DealStockActivity haltedBuy = Robolectric.buildActivity(DealStockActivity.class, intent).setup().recreate().get();
		// After recreate the content view holds a single child: the restored page, with no second
		// copy added over it.
		assertEquals(1, ((ViewGroup) haltedBuy.findViewById(R.id.content)).getChildCount());
		// For a halted stock the price text shows its state in place of a number, and the buy
		// button refuses the order.
		waitText(haltedBuy, R.id.stockPriceTxt, "停牌");
		haltedBuy.findViewById(R.id.buyBtn).performClick();
		assertEquals("该股票已停牌，暂不能交易", Screens.toast());
	}

	@Test
	public void dealRecordsListMyTradesAndTheOthersTrades() {
		MainActivity main = Screens.login("wang@example.com");
		// Screens.shown returns the visible view with that id, which here is the deal records tab
		// of the current section.
		Screens.shown(main.getWindow().getDecorView(), R.id.business_dynamic).performClick();
		ListView mine = list(main, MyStockDealRecordAdapter.class);
		// sold out: no sell button on that row
		String sold = Screens.texts(Screens.row(mine, "浦发银行(600000)"));
		// A sell row: 5000 × 10.20 = 51000, and a 2000 profit on a 49000 cost is 4.08%. A sold-out
		// row ends with a buy button only.
		assertTrue(sold, sold.startsWith("卖出\n股神老王\n") && sold.endsWith("10.20\n数量\n5000\n成交额\n51000.00\n盈亏\n2000.00(4.08%)\n买入\n"));
		String bought = Screens.texts(Screens.row(mine, "中信证券(600030)"));
		// A buy row has no profit figure: 10000 × 19.00 = 190000.
		assertTrue(bought, bought.endsWith("买入价\n19.00\n买入数量\n10000\n成交额\n190000.00\n买入\n卖出\n"));
		assertEquals(4, ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter().getCount());

		// Switching to the players' section and idling the main looper lets the fragment change
		// finish before the same tab id is looked up there.
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.shown(main.getWindow().getDecorView(), R.id.business_dynamic).performClick();
		ListView others = list(main, BusinessDynamicAdapter.class);
		String other = Screens.texts(Screens.row(others, "格力电器(000651)"));
		// 91500 traded with a 7500 profit on an 84000 cost is 8.93%.
		assertTrue(other, other.startsWith("卖出\n短线高手\n") && other.endsWith("成交额\n91500.00\n盈亏\n7500.00(8.93%)\n"));
		assertEquals(7, ((HeaderViewListAdapter) others.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void theFollowPriceIsReadAndSaved() {
		MainActivity main = Screens.login("wang@example.com");
		main.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.makeFollowPriceTxt).performClick();
		SettingFollowPriceActivity price = Screens.next(main, SettingFollowPriceActivity.class);
		// The page loads the saved price of 10 from the server.
		waitText(price, R.id.priceTxt, "10麦播金");
		price.findViewById(R.id.one_month_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.makePrice_edit)).setText("25");
		// Clears earlier toasts, so the one read next is raised by the save.
		ShadowToast.reset();
		dialog.findViewById(R.id.ok_btn).performClick();
		// The returned text is not checked; the call reads the toast the save raises before the
		// label is checked.
		Screens.toast();
		assertEquals("25麦播金", Screens.text(price, R.id.priceTxt));
		assertFalse(dialog.isShowing());
		// A newly built settings page loads 25 again, which shows the price was saved and not only
		// displayed.
		waitText(Robolectric.buildActivity(SettingFollowPriceActivity.class).setup().get(), R.id.priceTxt, "25麦播金");
	}

	/** Clicks OK on the confirm dialog now showing and returns its question; clears the last toast. */
	private String confirm() {
		// Uses the most recent dialog, so it must be called right after the click that opened the
		// confirmation.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String question = ((TextView) dialog.findViewById(R.id.pointTxt)).getText().toString();
		ShadowToast.reset();
		dialog.findViewById(R.id.ok_btn).performClick();
		return question;
	}

	/**
	 * Polls until the view with that id in the activity shows exactly the expected text. Toasts
	 * recorded before the wait are cleared first.
	 */
	private static void waitText(final Activity activity, final int id, final String expected) {
		ShadowToast.reset();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(Screens.text(activity, id));
			}
		});
	}

	/** The list on the screen whose adapter is of the given class; waits for it. */
	private static ListView list(final Activity activity, final Class<?> adapterType) {
		// A one-element array lets the anonymous callable hand back the view it found.
		final View[] found = new View[1];
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = find(activity.getWindow().getDecorView(), adapterType);
				return found[0] != null;
			}
		});
		return (ListView) found[0];
	}

	/**
	 * Searches the view tree depth first for the first AdapterView whose adapter, with any
	 * header/footer wrapper removed, is of the given class. Returns null when there is none yet,
	 * which keeps list polling.
	 */
	private static View find(View view, Class<?> adapterType) {
		if (view instanceof AdapterView && adapterType.isInstance(unwrap(((AdapterView<?>) view).getAdapter()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), adapterType);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object unwrap(Object adapter) {
		// A ListView wraps its adapter in HeaderViewListAdapter when headers or footers are added,
		// so the wrapped adapter is the one compared.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

}
