/*
 * Resolves the launch intent through the package manager rather than naming MainActivity, so it
 * starts whatever activity the manifest marks as the launcher. Nothing is asserted: the test fails
 * only if something throws, such as a missing launch intent, a missing action bar or a view id
 * absent from the first screen.
 */
package com.galvivel.beautifulvoicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: opens the launcher's activity and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galvivel.beautifulvoicerecorder");
		// asSubclass throws ClassCastException if the launcher component isn't an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing launch gives the activity the same intent a launcher would.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		ActionBar bar = activity.getActionBar();
		System.out.println("Title: " + bar.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab: " + bar.getTabAt(i).getText() + (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
		}
		System.out.println("Record page: timer " + ((TextView) activity.findViewById(R.id.timer)).getText()
				+ ", button " + activity.findViewById(R.id.recBtn).getContentDescription());
	}
}
