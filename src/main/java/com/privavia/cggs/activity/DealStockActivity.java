/*
 * Hosts a single buy or sell page for one stock, chosen by the SELECTOR extra and given the
 * StockModel passed in the intent.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;

import com.privavia.cggs.fragment.BuyStockFragment;
import com.privavia.cggs.fragment.SellStockFragment;
import com.privavia.cggs.model.StockModel;

public class DealStockActivity extends BaseFragmentActivity {
	public static final String SELECTOR = "selector";

	public static final int BUY = 1;
	public static final int SELL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_stock);
		// Recreated, e.g. on rotation: the fragment manager has restored the buy or sell page.
		if (savedInstanceState != null) {
			return;
		}

		// A missing selector means BUY; any value other than BUY, not only SELL, opens the sell
		// page.
		int selector = getIntent().getIntExtra(SELECTOR, BUY);
		StockModel stockModel = (StockModel) getIntent().getSerializableExtra("stockModel");
		if (selector == BUY) {
			BuyStockFragment buyStockFragment = BuyStockFragment.newInstance(stockModel);
			getSupportFragmentManager().beginTransaction().add(R.id.content, buyStockFragment).commit();
		} else {
			SellStockFragment sellStockFragment = SellStockFragment.newInstance(stockModel);
			getSupportFragmentManager().beginTransaction().add(R.id.content, sellStockFragment).commit();
		}

	}

}
