package com.privavia.cggs.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed list of fragments. Pages are never destroyed once created: several
 * pages (e.g. UserRankFragment) load their data only in onCreate and would come back empty if
 * their views were torn down and rebuilt.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Keep the page (and its view) alive.
	}
}
