/*
 * Supplies the main ViewPager's two pages. Position 0 builds a RecordFragment and any other
 * position builds a LibraryFragment; FragmentPagerAdapter asks only when it holds no fragment for
 * that position.
 */
package com.galvivel.beautifulvoicerecorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Page order matches the tabs: Record, then Library.
		if (position == 0) {
			return new RecordFragment();
		}
		return new LibraryFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
