/*
 * Shows the stock search screen by placing a SearchStockFragment in R.id.content. The fragment is
 * added only on the first creation, because a recreated activity already has it restored.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;

import com.privavia.cggs.fragment.SearchStockFragment;

public class SearchActivity extends BaseFragmentActivity
{
	private SearchStockFragment searchStockFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Recreated, e.g. on rotation: the fragment manager has restored the fragment.
		if (savedInstanceState != null)
		{
			return;
		}
		searchStockFragment = new SearchStockFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, searchStockFragment).commit();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
