/*
 * Shows one stock as three tab fragments sharing the R.id.content container. Tabs switch by hiding
 * every existing fragment and then showing or adding the chosen one. stockModel, set by initStock,
 * supplies the ids each fragment is created with, so fragments built for one stock must not be
 * kept for the next. onNewIntent therefore removes them and clears their fields before initStock
 * runs again. Each tab click recolours all three labels and commits one transaction.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.privavia.cggs.fragment.StockAnnouncementFragment;
import com.privavia.cggs.fragment.StockMarketFragment;
import com.privavia.cggs.fragment.StockNewsFragment;
import com.privavia.cggs.model.StockModel;

/**
 * 股票详情: the stock's name and code in the title bar over three tabs in R.id.content, market
 * (shown first), news and announcements. Started with the Serializable extra "stockModel".
 * Each tab fragment is created on its first selection and afterwards only hidden or shown.
 */
public class StockDetialActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private View backLayout;
	private TextView titleTxt, marketTxt, newsTxt, announcementTxt;
	private StockModel stockModel;
	private StockMarketFragment stockMarketFragment;
	private StockNewsFragment stockNewsFragment;
	private StockAnnouncementFragment stockAnnouncementFragment;
	private FragmentManager fragmentManager;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_detial);
		// Resources are cached once because setTabSelection reads colours from them on every tab
		// switch.
		resources = getResources();
		fragmentManager = getSupportFragmentManager();

		backLayout = findViewById(R.id.backLayout);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		marketTxt = (TextView) findViewById(R.id.market);
		newsTxt = (TextView) findViewById(R.id.news);
		announcementTxt = (TextView) findViewById(R.id.announcement);

		backLayout.setOnClickListener(this);
		marketTxt.setOnClickListener(this);
		newsTxt.setOnClickListener(this);
		announcementTxt.setOnClickListener(this);

		// This must run after the views are looked up, since it writes titleTxt and selects the
		// first tab.
		initStock(getIntent());
	}

	/**
	 * Callers start this screen with REORDER_TO_FRONT, so an open instance receives the next stock
	 * here: the old stock's tabs are removed and the new stock opens on the market tab.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new stock rather than the one that
		// first opened the screen.
		setIntent(intent);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (stockMarketFragment != null) {
			transaction.remove(stockMarketFragment);
		}
		if (stockNewsFragment != null) {
			transaction.remove(stockNewsFragment);
		}
		if (stockAnnouncementFragment != null) {
			transaction.remove(stockAnnouncementFragment);
		}
		// The removals are committed before initStock begins its own transaction, so the new
		// stock's fragment goes into an emptied container.
		transaction.commit();
		// Clearing the fields makes setTabSelection create new fragments for the new stock instead
		// of showing the removed ones.
		stockMarketFragment = null;
		stockNewsFragment = null;
		stockAnnouncementFragment = null;
		initStock(intent);
	}

	private void initStock(Intent intent) {
		// The intent must carry a StockModel under "stockModel"; without it, the title line below
		// throws a NullPointerException.
		stockModel = (StockModel) intent.getSerializableExtra("stockModel");
		titleTxt.setText(stockModel.getStockName() + "("
				+ stockModel.getStockCode() + ")");
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.market:
			setTabSelection(0);
			break;
		case R.id.news:
			setTabSelection(1);
			break;
		case R.id.announcement:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 0 行情, 1 新闻, 2 公告.
	 */
	private void setTabSelection(int index) {
		// Every label is reset to the unselected colour first, and only the chosen one is set to
		// tab_text_color1 below.
		marketTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		newsTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		announcementTxt.setTextColor(resources
				.getColor(R.color.tab_text_color2));

		// Every fragment that exists is hidden, so after the commit only the chosen tab is
		// visible.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (stockMarketFragment != null) {
			transaction.hide(stockMarketFragment);
		}
		if (stockNewsFragment != null) {
			transaction.hide(stockNewsFragment);
		}
		if (stockAnnouncementFragment != null) {
			transaction.hide(stockAnnouncementFragment);
		}
		// An index outside 0 to 2 leaves all tabs hidden and no label highlighted.
		switch (index) {
		case 0:
			marketTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
			// The market tab is built from the stock id and code on its first visit, whereas news
			// and announcements are built from the code and root id.
			if (stockMarketFragment == null) {
				stockMarketFragment = StockMarketFragment.newInstance(
						stockModel.getStockId(), stockModel.getStockCode());
				transaction.add(R.id.content, stockMarketFragment);
			} else {
				transaction.show(stockMarketFragment);
			}
			break;
		case 1:
			newsTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
			if (stockNewsFragment == null) {
				stockNewsFragment = StockNewsFragment.newInstance(
						stockModel.getStockCode(), stockModel.getRootId());
				transaction.add(R.id.content, stockNewsFragment);
			} else {
				transaction.show(stockNewsFragment);
			}
			break;
		case 2:
			announcementTxt.setTextColor(resources
					.getColor(R.color.tab_text_color1));
			if (stockAnnouncementFragment == null) {
				stockAnnouncementFragment = StockAnnouncementFragment
						.newInstance(stockModel.getStockCode(),
								stockModel.getRootId());
				transaction.add(R.id.content, stockAnnouncementFragment);
			} else {
				transaction.show(stockAnnouncementFragment);
			}
			break;
		}
		transaction.commit();
	}
}
