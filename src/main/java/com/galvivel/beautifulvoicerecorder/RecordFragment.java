/*
 * Records audio into the fixed file "no_name.mp3" in the app's folder, then asks for a name,
 * renames the file and adds a database row. prepareForRecording builds and configures a
 * MediaRecorder, and startRecording prepares and starts it. stopRecording stops and releases the
 * recorder, then builds a fresh one, so each take starts on a new recorder. The record button
 * toggles between starting and stop-then-name, using isRecording, which MainActivity also reads. A
 * Chronometer shows the elapsed time as hh:mm:ss.
 */
package com.galvivel.beautifulvoicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.galvivel.beautifulvoicerecorder.HelperClasses.HelperClass;
import com.galvivel.beautifulvoicerecorder.database.DatabaseHandler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class RecordFragment extends Fragment implements View.OnClickListener {

	MediaRecorder recorder = null;
	Chronometer chTimer;
	ImageButton recBtn;
	boolean isRecording = false;
	String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Every take is first written here. noNameFile and noName point at this same file.
	 */
	String outputPath = externalStoragePath + "/Android/data/com.galvivel.beautifulvoicerecorder/no_name.mp3";
	File appDirectory = new File(externalStoragePath + "/Android/data/com.galvivel.beautifulvoicerecorder");
	File noNameFile = new File(appDirectory, "no_name.mp3");
	ListView libraryFragmentListView;
	MediaPlayer mediaPlayer;
	DatabaseHandler db;
	DecimalFormat formatter;
	String beforeRename = "no_name.mp3";
	File noName = new File(appDirectory, beforeRename);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the folder before the first recording. A take left from an earlier run that was
		// never named is then deleted.
		if (!appDirectory.exists()) {
			appDirectory.mkdirs();
		}
		if (noNameFile.exists()) {
			noNameFile.delete();
		}

		prepareForRecording();
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
			// Shows the recorder's what and extra codes as given, without interpreting them.
			Toast.makeText(getActivity(), "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Toast.makeText(getActivity(), "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record, container, false);
		/*
		 * Initializiations
		 */
		chTimer = (Chronometer) v.findViewById(R.id.timer);
		recBtn = (ImageButton) v.findViewById(R.id.recBtn);
		recBtn.setOnClickListener(this);
		db = new DatabaseHandler(getActivity());
		/*
		 * Font
		 */
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/neou_thin.otf");
		chTimer.setTypeface(tf);
		formatter = new DecimalFormat("00");
		chTimer.setTextSize(74);
		chTimer.setBase(SystemClock.elapsedRealtime());
		chTimer.setText("00:00:00");
		chTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Turns elapsed seconds into hours, minutes and seconds, each padded to two
				// digits. For example, 3725 s gives h=1, m=125/60=2 and s=125%60=5, shown as
				// "01:02:05".
				long countUp = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
				long h = countUp / 3600;
				long m = (countUp - h * 3600) / 60;
				long s = (countUp - h * 3600) % 60;
				String asText = formatter.format(h) + ":" + formatter.format(m) + ":" + formatter.format(s);
				chTimer.setText(asText);
			}
		});
		return v;
	}

	/**
	 * Follows MediaRecorder's required order: the source before the output format, and the format
	 * before the encoder. All of these must be set before prepare.
	 */
	public void prepareForRecording() {
		recorder = new MediaRecorder();
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputPath);
		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);
	}

	public void startRecording() {
		try {
			recorder.prepare();
			recorder.start();
			// isRecording, the button and the timer are only set once start succeeds.
			isRecording = true;
			recBtn.setBackgroundResource(R.drawable.microphone_clicked);
			startTimer();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			// A recorder that failed cannot be reused, so a new one is prepared for the next try.
			recorder.release();
			prepareForRecording();
		}
	}

	/**
	 * The icon is reset first. If recorder is null, nothing else happens, and the timer and
	 * isRecording are left as they are.
	 */
	public void stopRecording() {
		recBtn.setBackgroundResource(R.drawable.microphone);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// A stop right after the start fails and leaves no take, so its file is dropped.
				Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				noNameFile.delete();
			}
			// The stopped recorder is released and replaced by a newly configured one, so the next
			// start can prepare it.
			recorder.reset();
			recorder.release();
			recorder = null;
			stopTimer();
			isRecording = false;
			prepareForRecording();
		}
	}

	public void startTimer() {
		chTimer.setBase(SystemClock.elapsedRealtime());
		chTimer.start();
	}

	public void stopTimer() {
		chTimer.stop();
		// The display is reset to zero here, because the tick listener does not run while the
		// timer is stopped.
		chTimer.setBase(SystemClock.elapsedRealtime());
		chTimer.setText("00:00:00");
	}

	public String getDate() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, hence the +1. On March 5, this builds getMonthName(3)
		// followed by " 5".
		int month = cal.get(Calendar.MONTH) + 1;
		String monthName = HelperClass.getMonthName(month);
		String date = monthName + " " + day;
		return date;
	}

	public String getDuration() {
		String durationTxt = null;
		// Returns null when no take file exists. Otherwise it formats the stored length in
		// milliseconds as m:ss. For example, 125400 ms gives minutes 2 and seconds 5400/1000=5,
		// padded to "2:05". Minutes are not capped, so 61 minutes shows as "61:xx".
		if (noNameFile.exists()) {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(outputPath);
			String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long dur = Long.parseLong(duration);
			String seconds = String.valueOf((dur % 60000 / 1000));
			String minutes = String.valueOf(dur / 60000);
			if (seconds.length() == 1) {
				durationTxt = minutes + ":0" + seconds;
			} else {
				durationTxt = minutes + ":" + seconds;
			}
		}
		return durationTxt;
	}

	public void nameAlert() {
		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		AlertDialog.Builder nameAlert = new AlertDialog.Builder(getActivity());
		nameAlert.setMessage("Name of your recorded file:");
		nameAlert.setView(input);
		// Back cannot dismiss the dialog, so the user must choose Enter or Delete.
		nameAlert.setCancelable(false);
		input.requestFocus();
		final String duration = getDuration();
		// A take whose stop failed was dropped: there is nothing to name.
		if (duration == null) {
			return;
		}
		nameAlert.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File newFile = new File(appDirectory, input.getText().toString() + ".mp3");
				// An empty name saves the take as "unnamed", and the database row uses that same
				// name, unless a take of that name exists.
				if (input.getText().toString().matches("") && new File(appDirectory, "unnamed.mp3").exists()) {
					nameAlreadyExists();
				} else if (input.getText().toString().matches("")) {
					noName.renameTo(new File(appDirectory, "unnamed.mp3"));
					// Stored under the same name as the renamed file
					db.newSound("unnamed", duration, getDate());
				} else if (input.getText().toString().contains("/")) {
					forbiddenCharacterWarning();
				} else if (newFile.exists()) {
					nameAlreadyExists();
				} else {
					String newFileName = input.getText().toString();
					noName.renameTo(new File(appDirectory, newFileName + ".mp3"));
					db.newSound(newFileName, duration, getDate());
				}
			}
		});
		nameAlert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deleting removes the take without writing a database row.
				noName.delete();
			}
		});
		nameAlert.show();
	}

	public void nameAlreadyExists() {
		AlertDialog.Builder alreadyExistsError = new AlertDialog.Builder(getActivity());
		alreadyExistsError.setTitle("Warning");
		alreadyExistsError.setMessage("A recorded file with this name already exists");
		alreadyExistsError.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The take is still in no_name.mp3, so the reopened dialog reads its duration
				// again.
				nameAlert();
				dialog.dismiss(); // Not needed, but for sure
			}
		});
		alreadyExistsError.show();
	}

	public void forbiddenCharacterWarning() {
		AlertDialog.Builder forbiddenChar = new AlertDialog.Builder(getActivity());
		forbiddenChar.setTitle("Warning");
		forbiddenChar.setMessage("Name cannot contain /");
		forbiddenChar.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nameAlert();
			}
		});
		forbiddenChar.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopRecording always builds a new recorder after clearing the field, so the recorder
		// released here is the current one.
		recorder.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recBtn:
			if (isRecording) {
				// The stop must come before nameAlert, because nameAlert reads the duration from
				// the finished file.
				stopRecording();
				nameAlert();
			} else {
				startRecording();
			}
			break;
		}
	}
}
