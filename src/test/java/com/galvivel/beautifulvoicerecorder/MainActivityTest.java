/*
 * Robolectric tests that drive MainActivity through its real views. They click the record button,
 * idle the main looper so the clock moves, and answer the naming dialog. They also switch tabs and
 * tap or long-press library rows. Each test gets a freshly set-up activity, checks files in the
 * app's external folder and reads entries back through HelperClass. The audiodevice recorder
 * shadow writes one 20 ms frame per 20 ms of clock, so the idle times chosen set the lengths that
 * the assertions check.
 */
package com.galvivel.beautifulvoicerecorder;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvivel.beautifulvoicerecorder.HelperClasses.HelperClass;
import com.galvivel.beautifulvoicerecorder.HelperClasses.RecordDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Folder the takes are written to; the tests look files up in it by name plus ".mp3".
	 */
	File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.galvivel.beautifulvoicerecorder");

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Under Robolectric a Chronometer ticks only in a window marked visible.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	static void idle(long ms) {
		// Moves the main looper's clock on by ms and runs everything due by then, so the
		// chronometer, posted callbacks and the recorder's elapsed time all advance together.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int background(int id) {
		// Gives the drawable resource id the background was inflated from, which is how the tests
		// tell the microphone and play/pause states apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// idle(0) runs whatever the click posted, such as a dialog, before the test asserts.
		idle(0);
	}

	RecordFragment recordPage() {
		// instantiateItem returns the fragment already attached at that position rather than a new
		// one, so the test reads the live page's fields.
		return (RecordFragment) activity.pAdapter.instantiateItem(activity.vPager, 0);
	}

	LibraryFragment libraryPage() {
		return (LibraryFragment) activity.pAdapter.instantiateItem(activity.vPager, 1);
	}

	AlertDialog dialog() {
		// Null when no dialog has been shown in this test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the latest dialog's field and presses one of its buttons. */
	void answer(String text, int button) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(button);
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	/**
	 * Starts, runs for ms, stops, then confirms the name. For example 65000 ms gives 3250 frames,
	 * read back as 65000 ms and stored as "1:05".
	 */
	void record(String name, long ms) {
		click(R.id.recBtn);
		idle(ms);
		click(R.id.recBtn);
		answer(name, BUTTON_POSITIVE);
	}

	void showLibrary() {
		// Selects the tab rather than the pager, so the tab listener's page switch is what gets
		// exercised.
		activity.getActionBar().setSelectedNavigationItem(1);
		idle(0);
	}

	ListView list() {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Long-presses a library row and picks an item of its menu. */
	void menu(int row, String item) {
		ListView list = list();
		// Robolectric shows the row's context menu as an alert dialog whose adapter holds the
		// MenuItems.
		list.showContextMenuForChild(list.getChildAt(row));
		idle(0);
		Adapter items = shadowOf(dialog()).getAdapter();
		// The item is matched by title, so a title that matches nothing clicks nothing.
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().equals(item)) {
				shadowOf(dialog()).clickOnItem(i);
			}
		}
		idle(0);
	}

	String row(int index) {
		View row = list().getChildAt(index);
		// Joins the row's title, duration and date with spaces. getChildAt counts visible
		// children, which equal adapter positions only while the list is unscrolled.
		return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.rowDuration)).getText()
				+ " " + ((TextView) row.findViewById(R.id.date)).getText();
	}

	String stored() {
		String rows = "";
		for (RecordDetails r : HelperClass.getDatabaseArrayList(activity)) {
			// Each entry becomes "title duration;" in table order, e.g. "memo 1:05;unnamed 0:01;".
			// The date is left out because it depends on the day.
			rows += r.getTitle() + " " + r.getDuration() + ";";
		}
		return rows;
	}

	void play(int index) {
		// Both position and id are index, since the adapter's ids are positions.
		list().performItemClick(list().getChildAt(index), index, index);
		idle(0);
	}

	@Test
	public void startsOnRecordPageUnderTitleAndTabs() {
		assertEquals("Beautiful Voice Recorder", activity.getActionBar().getTitle());
		assertEquals("Record", activity.getActionBar().getTabAt(0).getText());
		assertEquals("Library", activity.getActionBar().getTabAt(1).getText());
		assertEquals(0, activity.vPager.getCurrentItem());
		assertEquals("00:00:00", text(R.id.timer));
		assertEquals(R.drawable.microphone, background(R.id.recBtn));
	}

	@Test
	public void tabsAndPagesFollowEachOther() {
		showLibrary();
		assertEquals(1, activity.vPager.getCurrentItem());
		activity.vPager.setCurrentItem(0);
		idle(0);
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void recordsTakeAndAsksForItsName() {
		// Without its folder the recorder can't open its file: no take starts and the error shows.
		dir.delete();
		click(R.id.recBtn);
		// 1500 ms pass with no take running, so the timer must still read zero.
		idle(1500);
		assertEquals(R.drawable.microphone, background(R.id.recBtn));
		assertEquals("00:00:00", text(R.id.timer));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
		dir.mkdirs();
		// A stop right after the start fails: there is no take to name. (Robolectric's frames each
		// move its clock 15 ms, so they are paused.)
		ShadowChoreographer.setPaused(true);
		click(R.id.recBtn);
		click(R.id.recBtn);
		ShadowChoreographer.setPaused(false);
		// no_name.mp3 holds a take until it is named; a failed stop must leave neither it nor a
		// naming dialog.
		assertFalse(new File(dir, "no_name.mp3").exists());
		assertNull(dialog());
		click(R.id.recBtn);
		assertTrue(recordPage().isRecording);
		assertEquals(R.drawable.microphone_clicked, background(R.id.recBtn));
		idle(2500);
		// 2500 ms shows as 00:00:02 because the chronometer shows whole seconds.
		assertEquals("00:00:02", text(R.id.timer));
		click(R.id.recBtn);
		assertFalse(recordPage().isRecording);
		assertEquals("00:00:00", text(R.id.timer));
		assertEquals("Name of your recorded file:", shadowOf(dialog()).getMessage());
	}

	@Test
	public void namesTakeWithItsLengthAndDate() {
		record("memo", 65000);
		// An empty answer is saved as "unnamed".
		record("", 1000);
		assertTrue(new File(dir, "memo.mp3").exists());
		assertTrue(new File(dir, "unnamed.mp3").exists());
		assertFalse(new File(dir, "no_name.mp3").exists());
		// 65000 ms reads back as 1:05 and 1000 ms as 0:01, in recording order.
		assertEquals("memo 1:05;unnamed 0:01;", stored());
		// The date is stored as month name and day, e.g. "May 3", in the default locale.
		assertEquals(new SimpleDateFormat("MMMM d").format(new Date()), HelperClass.getDatabaseArrayList(activity).get(0).getDate());
	}

	@Test
	public void slashOrExistingNameWarnsAndReopensDialog() {
		record("memo", 1000);
		record("", 1000);
		record("a/b", 1000);
		// A name containing / is refused with its own warning.
		assertEquals("Name cannot contain /", shadowOf(dialog()).getMessage());
		press(BUTTON_POSITIVE);
		// An empty answer clashes with the earlier take saved as "unnamed"; for each clash,
		// confirming the warning brings the naming prompt back.
		for (String existing : new String[] {"memo", ""}) {
			answer(existing, BUTTON_POSITIVE);
			assertEquals("A recorded file with this name already exists", shadowOf(dialog()).getMessage());
			press(BUTTON_POSITIVE);
			assertEquals("Name of your recorded file:", shadowOf(dialog()).getMessage());
		}
		// No name was accepted, so the take still waits in no_name.mp3 and no entry was added.
		assertTrue(new File(dir, "no_name.mp3").exists());
		assertEquals("memo 0:01;unnamed 0:01;", stored());
	}

	@Test
	public void deleteDropsTake() {
		click(R.id.recBtn);
		idle(1000);
		click(R.id.recBtn);
		// The negative button discards the take whatever was typed: no file under either name and
		// no entry.
		answer("memo", BUTTON_NEGATIVE);
		assertFalse(new File(dir, "no_name.mp3").exists());
		assertFalse(new File(dir, "memo.mp3").exists());
		assertEquals("", stored());
	}

	@Test
	public void libraryListsEachRecording() {
		record("first", 1000);
		// 62000 ms formats as 1:02.
		record("second", 62000);
		showLibrary();
		String today = new SimpleDateFormat("MMMM d").format(new Date());
		assertEquals(2, list().getChildCount());
		assertEquals("first 0:01 " + today, row(0));
		assertEquals("second 1:02 " + today, row(1));
	}

	@Test
	public void playsToTheEnd() throws IOException {
		// 2500 ms is 125 frames, read back as exactly 2500 ms; m:ss truncates this to 0:02.
		record("memo", 2500);
		record("broken", 1000);
		showLibrary();
		play(0);
		assertTrue(libraryPage().mp.isPlaying());
		assertEquals("0:02", text(R.id.duration));
		assertEquals(R.drawable.pause_button_selector, background(R.id.playPause));
		idle(1100);
		// After 1100 ms the label shows the whole second played, and the seek bar has passed 1000.
		assertEquals("0:01", text(R.id.current));
		assertTrue(((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress() >= 1000);
		idle(2000);
		// 2000 more ms carries past the 2500 ms end, so playback has completed, the button is back
		// to play and the label reads 0:02.
		assertFalse(libraryPage().mp.isPlaying());
		assertEquals(R.drawable.play_button_selector, background(R.id.playPause));
		assertEquals("0:02", text(R.id.current));
		// A file that isn't audio doesn't play, and the next row still does.
		try (FileWriter out = new FileWriter(new File(dir, "broken.mp3"))) {
			out.write("not audio");
		}
		// The player shadow fails prepare on a file without the AMR header; the library must stay
		// idle rather than crash.
		play(1);
		assertFalse(libraryPage().mp.isPlaying());
		play(0);
		assertTrue(libraryPage().mp.isPlaying());
		// When the view goes, as on rotation, its player is released and its poller stops.
		LibraryFragment old = libraryPage();
		controller.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old.mp).getState());
		// False only if the periodic position update was removed, not merely left pending.
		assertFalse(old.seekHandler.hasCallbacks(old.run));
	}

	@Test
	public void pausesResumesAndSeeks() {
		// A 60 s take leaves room for a forward seek.
		record("memo", 60000);
		showLibrary();
		play(0);
		// Each click toggles the player: pause, resume, then pause again before seeking.
		click(R.id.playPause);
		assertFalse(libraryPage().mp.isPlaying());
		assertEquals(R.drawable.play_button_selector, background(R.id.playPause));
		click(R.id.playPause);
		assertTrue(libraryPage().mp.isPlaying());
		assertEquals(R.drawable.pause_button_selector, background(R.id.playPause));
		click(R.id.playPause);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar1);
		// A key step on a SeekBar defaults to a twentieth of its max. The 3000 to 3500 ms window
		// expects that step from a 60000 ms bar, and expects the seek to restart the paused
		// player.
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(0);
		assertTrue(libraryPage().mp.isPlaying());
		int position = libraryPage().mp.getCurrentPosition();
		assertTrue(position >= 3000 && position < 3500);
	}

	@Test
	public void pageChangePausesPlaybackAndStopsRecording() {
		record("memo", 2000);
		showLibrary();
		play(0);
		activity.vPager.setCurrentItem(0);
		// Leaving the library page pauses playback and resets the button.
		idle(0);
		assertFalse(libraryPage().mp.isPlaying());
		assertEquals(R.drawable.play_button_selector, background(R.id.playPause));
		click(R.id.recBtn);
		idle(1000);
		// Leaving the record page mid-take stops it and opens the naming dialog, answered below.
		showLibrary();
		assertFalse(recordPage().isRecording);
		assertEquals(R.drawable.microphone, background(R.id.recBtn));
		answer("memo2", BUTTON_POSITIVE);
		// The interrupted take keeps its 1000 ms length, 0:01.
		assertEquals("memo 0:02;memo2 0:01;", stored());
	}

	@Test
	public void deleteFromMenuRemovesRowFileAndEntryAndCancelKeepsThem() {
		record("first", 1000);
		record("second", 1000);
		showLibrary();
		// Cancel closes the menu and changes neither files nor entries.
		menu(0, "Cancel");
		assertEquals("first 0:01;second 0:01;", stored());
		menu(0, "Delete");
		assertFalse(new File(dir, "first.mp3").exists());
		assertEquals("second 0:01;", stored());
		// The ListView and the fragment's list both shrink to the one remaining recording.
		assertEquals(1, list().getCount());
		assertEquals("second", libraryPage().components.get(0).getTitle());
	}

	@Test
	public void renameFromMenuRenamesInPlaceAndWarnsOnBadNames() {
		record("first", 1000);
		record("second", 2000);
		showLibrary();
		menu(1, "Rename");
		// Each bad name (containing /, empty, or an existing title) shows a Warning dialog, and
		// confirming it returns to the "New name:" prompt.
		for (String bad : new String[] {"a/b", "", "first"}) {
			answer(bad, BUTTON_POSITIVE);
			assertEquals("Warning", shadowOf(dialog()).getTitle());
			press(BUTTON_POSITIVE);
			assertEquals("New name:", shadowOf(dialog()).getTitle());
		}
		// None of the bad names changed anything.
		assertEquals("first 0:01;second 0:02;", stored());
		answer("renamed", BUTTON_POSITIVE);
		assertEquals("first 0:01;renamed 0:02;", stored());
		// The file is moved rather than copied: second.mp3 is gone.
		assertFalse(new File(dir, "second.mp3").exists());
		assertEquals("renamed", libraryPage().components.get(1).getTitle());
		// Lets the list redraw before its row text is read.
		idle(0);
		assertTrue(row(1).startsWith("renamed 0:02"));
		play(1);
		// Playing the renamed row finds the moved file with its 2000 ms length.
		assertEquals(2, libraryPage().mp.getDuration() / 1000);
	}
}
