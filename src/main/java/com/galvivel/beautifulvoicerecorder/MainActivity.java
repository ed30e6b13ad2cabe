/*
 * Hosts two pages, Record at position 0 and Library at position 1, in a ViewPager with matching
 * action bar tabs. Selecting a tab moves the pager. A page change selects the matching tab,
 * refreshes the library list and pauses its playback. If a recording is running, a page change
 * also stops it and asks for its name.
 */
package com.galvivel.beautifulvoicerecorder;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	ActionBar aBar;
	ViewPager vPager;
	PagerAdapter pAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		aBar = getActionBar();
		aBar.setTitle("Beautiful Voice Recorder");
		// Initialization of ViewPager & FM
		vPager = (ViewPager) findViewById(R.id.pager);
		pAdapter = new PagerAdapter(getSupportFragmentManager());
		// Setting of ActionBar Navigation
		aBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		vPager.setAdapter(pAdapter);
		// Adding tabs & setting up listener
		aBar.addTab(aBar.newTab().setText("Record").setTabListener(this));
		aBar.addTab(aBar.newTab().setText("Library").setTabListener(this));
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Get fragments
				LibraryFragment listViewFragment = (LibraryFragment) pAdapter.instantiateItem(vPager, 1);
				RecordFragment recordFragment = (RecordFragment) pAdapter.instantiateItem(vPager, 0);
				// Update list view database
				listViewFragment.updateComponents();
				// Stop player
				if (listViewFragment.mp.isPlaying()) {
					listViewFragment.mp.pause();
					listViewFragment.playPause.setBackgroundResource(R.drawable.play_button_selector);
				}
				// Stop recorder if wasn't stopped, and ask for the take's name
				if (recordFragment.isRecording) {
					recordFragment.stopRecording();
					recordFragment.nameAlert();
				}
				// Keeps the tab in step when the page was changed by a swipe. When the change came
				// from a tab, that tab is already selected.
				aBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab index equals page index.
		vPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
}
