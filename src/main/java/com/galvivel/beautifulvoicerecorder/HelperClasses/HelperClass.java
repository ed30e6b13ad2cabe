/*
 * Static helpers for the recorder's screens: milliseconds to an m:ss string, the whole recordings
 * table read into RecordDetails, and a month's name from its 1-based number.
 */
package com.galvivel.beautifulvoicerecorder.HelperClasses;

import android.content.Context;
import android.database.Cursor;

import com.galvivel.beautifulvoicerecorder.database.DatabaseHandler;
import com.galvivel.beautifulvoicerecorder.database.SQLiteHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class HelperClass {

	// Milliseconds to m:ss, the same form as RecordFragment.getDuration.
	public static String milliSecondsToTimer(int milliSeconds) {
		// Seconds within the minute: 65000 ms gives 65000 % 60000 = 5000, then 5000 / 1000 = 5, so
		// "1:05"; minutes are never capped at 59.
		int seconds = milliSeconds % 60000 / 1000;
		return milliSeconds / 60000 + (seconds < 10 ? ":0" : ":") + seconds;
	}

	// Every recording in the store's order.
	public static ArrayList<RecordDetails> getDatabaseArrayList(Context context) {
		ArrayList<RecordDetails> list = new ArrayList<RecordDetails>();
		Cursor c = new DatabaseHandler(context).getAllRecordedFiles();
		while (c.moveToNext()) {
			list.add(new RecordDetails(c.getString(c.getColumnIndexOrThrow(SQLiteHelper.MUSIC_NAME)),
					c.getString(c.getColumnIndexOrThrow(SQLiteHelper.MUSIC_DURATION)),
					c.getString(c.getColumnIndexOrThrow(SQLiteHelper.MUSIC_DATE))));
		}
		c.close();
		return list;
	}

	// month is 1 to 12.
	public static String getMonthName(int month) {
		// month - 1 turns the 1-based month into getMonths' 0-based index, giving the default
		// locale's name.
		return new DateFormatSymbols().getMonths()[month - 1];
	}
}
