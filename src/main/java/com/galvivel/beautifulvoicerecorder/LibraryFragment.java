/*
 * Shows the recordings from HelperClass.getDatabaseArrayList in a list and plays the chosen one
 * from the app's folder on external storage, using a single MediaPlayer. A tap on a row calls
 * playSound, which resets the player if a sound was loaded, opens "<title>.mp3" under filePath and
 * sets playerReady. The Runnable on seekHandler runs every 50 ms and copies the player position
 * into the seek bar and time label, but only while playerReady is true. The play button, the seek
 * bar and the completion callback all act on that same player and flag. A long press offers Delete
 * and Rename; each stops the player first, then changes the database row, the file on disk and the
 * shown list together.
 */
package com.galvivel.beautifulvoicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvivel.beautifulvoicerecorder.HelperClasses.CustomListViewAdapter;
import com.galvivel.beautifulvoicerecorder.HelperClasses.HelperClass;
import com.galvivel.beautifulvoicerecorder.HelperClasses.RecordDetails;
import com.galvivel.beautifulvoicerecorder.database.DatabaseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LibraryFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

	CustomListViewAdapter customAdapter;
	ListView lView;
	ImageButton playPause;
	SeekBar sBar;
	TextView current, duration;
	/**
	 * This is the same list object handed to the adapter. Changes are made to it in place and then
	 * followed by notifyDataSetChanged, so the adapter sees them.
	 */
	ArrayList<RecordDetails> components;
	MediaPlayer mp;
	DatabaseHandler db;
	/**
	 * currentSound is the last tapped row, which onCompletion reads. contextItemIndex is the row
	 * of the last context-menu action, which the rename callback reads later.
	 */
	int currentSound, contextItemIndex;
	Handler seekHandler;
	/**
	 * This is true from a successful prepare in playSound until the next playSound reset or
	 * wipePlayer. Every call that needs a prepared player checks it first.
	 */
	boolean playerReady = false;
	/**
	 * Holds the row chosen in the context menu, so the rename dialog's callback can use it after
	 * the menu closes.
	 */
	RecordDetails element;
	String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Recordings live here as "<title>.mp3". This is the folder RecordFragment writes to.
	 */
	String filePath = externalStoragePath + "/Android/data/com.galvivel.beautifulvoicerecorder/";
	Runnable run = new Runnable() {

		@Override
		public void run() {
			if (playerReady) {
				sBar.setProgress(mp.getCurrentPosition());
				current.setText(HelperClass.milliSecondsToTimer(mp.getCurrentPosition()));
			}
			// It reposts even when nothing is loaded, so polling picks up the next sound without
			// being restarted. Only onDestroyView stops it.
			seekHandler.postDelayed(this, 50);
		}
	};
	/**
	 * Set by onCreateContextMenu to title the menu. onContextItemSelected reads its own local copy
	 * instead.
	 */
	AdapterView.AdapterContextMenuInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_library, container, false);
		// Get my custom arraylist
		components = HelperClass.getDatabaseArrayList(getActivity());
		// Create an instance of my adapter
		customAdapter = new CustomListViewAdapter(components, getActivity());
		// Initialize the listview
		lView = (ListView) v.findViewById(R.id.listView);
		// Set the adapter
		lView.setAdapter(customAdapter);
		lView.setOnItemClickListener(this);
		// A long press on a row now calls onCreateContextMenu.
		registerForContextMenu(lView);
		// Initialize bottom section
		playPause = (ImageButton) v.findViewById(R.id.playPause);
		playPause.setOnClickListener(this);
		sBar = (SeekBar) v.findViewById(R.id.seekBar1);
		sBar.setOnSeekBarChangeListener(this);
		current = (TextView) v.findViewById(R.id.current);
		duration = (TextView) v.findViewById(R.id.duration);
		db = new DatabaseHandler(getActivity());
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		seekHandler = new Handler();
		// Polling starts at once and stays idle until a sound is prepared.
		seekHandler.post(run);

		/**
		 * Font
		 */
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/neou_thin.otf");
		current.setTypeface(tf);
		duration.setTypeface(tf);
		current.setTextSize(50);
		duration.setTextSize(50);

		return v;
	}

	/**
	 * Called from MainActivity on each page change. The list is refilled only when the database
	 * has more rows than are shown. For example, with 3 shown and 4 stored, the list is cleared
	 * and refilled with 4. With equal or fewer rows, the list is kept as is, but the adapter is
	 * still notified.
	 */
	public void updateComponents() {
		ArrayList<RecordDetails> newComponents = HelperClass.getDatabaseArrayList(getActivity());
		if (newComponents.size() > components.size()) {
			components.clear();
			for (int i = 0; i < newComponents.size(); i++) {
				components.add(newComponents.get(i));
			}
		}
		customAdapter.notifyDataSetChanged();
	}

	/**
	 * Any exception is printed and swallowed. Only an IOException also resets the player.
	 */
	private void playSound(int position) {
		try {
			if (playerReady) {

				mp.stop();
				mp.reset();
				playerReady = false;
			}
			Log.i("TAG", "Now playing: " + components.get(position).getTitle());
			mp.setDataSource(filePath + components.get(position).getTitle() + ".mp3");
			mp.prepare();
			// If prepare throws, playerReady stays false, so the poller and the play button leave
			// the player alone, and the player is reset so the next sound can be set.
			playerReady = true;
			// The seek bar's maximum is in milliseconds, so that the poller can set its progress
			// straight from getCurrentPosition.
			sBar.setMax(mp.getDuration());
			// The duration label shows the text stored with the row, not a value read from the
			// player.
			duration.setText(components.get(position).getDuration());
			mp.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mp.reset();
		}
		// The icon follows whether playback really began, so a failed load shows the play icon.
		playPause.setBackgroundResource(mp.isPlaying() ? R.drawable.pause_button_selector : R.drawable.play_button_selector);
	}

	/**
	 * Returns the player to idle and blanks the controls. It runs before a recording's file is
	 * deleted or renamed.
	 */
	private void wipePlayer() {
		mp.stop();
		mp.reset();
		playerReady = false;
		sBar.setProgress(0);
		current.setText("0:00");
		duration.setText("-:--");
		playPause.setBackgroundResource(R.drawable.play_button_selector);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentSound = position;
		playSound(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playPause:
			// Pauses if playing. Otherwise it resumes only when a sound is loaded, so a tap before
			// any row is picked does nothing.
			if (mp.isPlaying()) {
				mp.pause();
				playPause.setBackgroundResource(R.drawable.play_button_selector);
			} else if (playerReady) {
				mp.start();
				playPause.setBackgroundResource(R.drawable.pause_button_selector);
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The poller's own setProgress calls arrive with fromUser false, so they never cause a
		// seek. A user drag seeks and also resumes playback if it was paused.
		if (fromUser && playerReady) {
			mp.seekTo(progress);
			mp.start();
			playPause.setBackgroundResource(R.drawable.pause_button_selector);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(components.get(info.position).getTitle());
		// All three items share the list view's id, so onContextItemSelected picks the action by
		// the item's title.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Delete");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Rename");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		contextItemIndex = info.position;
		element = components.get(contextItemIndex);
		// Delete removes the database row, the file and the list entry for the chosen row, in that
		// order, after the player is wiped.
		if (item.getTitle() == "Delete") {
			wipePlayer();
			db.deleteFromDatabase(element.getTitle());
			new File(filePath, element.getTitle() + ".mp3").delete();
			components.remove(contextItemIndex);
			customAdapter.notifyDataSetChanged();
		} else if (item.getTitle() == "Rename") {
			renameDialog();
		} else if (item.getTitle() == "Cancel") {
		} else {
			// Returning false for a title not handled here lets the selection go on to other
			// handlers. Cancel returns true and does nothing.
			return false;
		}
		return true;
	}

	private void renameDialog() {
		final EditText eText = new EditText(getActivity());
		eText.setSingleLine(true);
		// Create rename dialog
		AlertDialog.Builder renameDialog = new AlertDialog.Builder(getActivity());
		renameDialog.setTitle("New name:");
		renameDialog.setView(eText);
		// Set positive button
		renameDialog.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Checks run in this order: a "/" first, then an empty name, then an existing
				// file. Each failing check shows a warning whose Ok button reopens this dialog.
				// For example, renaming "a" to "b" while "b.mp3" exists leads to nameAlreadyExists
				// and then back to this dialog.
				String renameTo = eText.getText().toString();
				if (renameTo.contains("/")) {
					forbiddenCharacterWarning();
				} else if (renameTo.matches("")) {
					emptyRenameWarning();
				} else if (new File(filePath, renameTo + ".mp3").exists()) {
					nameAlreadyExists();
				} else {
					wipePlayer(); // Wipe the player
					// DB
					db.renameName(renameTo, element.getTitle());
					// Real file
					new File(filePath, element.getTitle() + ".mp3").renameTo(new File(filePath, renameTo + ".mp3"));
					// ListView update
					RecordDetails elementToRename = components.get(contextItemIndex);
					// Removing and re-adding at the same index keeps the row where it was, now
					// with the new title.
					components.remove(contextItemIndex);
					elementToRename.setTitle(renameTo);
					components.add(contextItemIndex, elementToRename);
					customAdapter.notifyDataSetChanged();
				}
			}
		});
		renameDialog.setNegativeButton("Cancel", null);
		renameDialog.show();
	}

	private void nameAlreadyExists() {
		AlertDialog.Builder alreadyExistsError = new AlertDialog.Builder(getActivity());
		alreadyExistsError.setTitle("Warning");
		alreadyExistsError.setMessage("A recorded file with this name already exists");
		alreadyExistsError.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// element and contextItemIndex still point at the same row, so the reopened dialog
				// renames that row.
				renameDialog();
				dialog.dismiss();
			}
		});
		alreadyExistsError.show();
	}

	private void forbiddenCharacterWarning() {
		AlertDialog.Builder forbiddenChar = new AlertDialog.Builder(getActivity());
		forbiddenChar.setTitle("Warning");
		forbiddenChar.setMessage("Name cannot contain /");
		forbiddenChar.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameDialog();
			}
		});
		forbiddenChar.show();
	}

	private void emptyRenameWarning() {
		AlertDialog.Builder emptyName = new AlertDialog.Builder(getActivity());
		emptyName.setTitle("Warning");
		emptyName.setMessage("Please enter a new name");
		emptyName.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameDialog();
			}
		});
		emptyName.show();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playPause.setBackgroundResource(R.drawable.play_button_selector);
		// When playback ends, the current-time label shows the finished sound's full stored
		// duration.
		current.setText(components.get(currentSound).getDuration());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The poller and the player belong to this view; onCreateView makes new ones.
		seekHandler.removeCallbacks(run);
		mp.release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player stays prepared, so the play button can resume from the same spot.
		if (mp.isPlaying()) {
			mp.pause();
			playPause.setBackgroundResource(R.drawable.play_button_selector);
		}
	}
}
