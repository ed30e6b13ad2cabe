/*
 * Opens the recordings.db SQLite database at version 1 and, on first open, creates its single
 * music table: an autoincrementing _id plus name, duration and date, all stored as text. Other
 * code reads cursors through these column constants.
 */
package com.galvivel.beautifulvoicerecorder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String MUSIC_TABLE_NAME = "music";
	public static final String MUSIC_ID = "_id";
	public static final String MUSIC_NAME = "name";
	public static final String MUSIC_DURATION = "duration";
	public static final String MUSIC_DATE = "date";

	public SQLiteHelper(Context context) {
		super(context, "recordings.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MUSIC_TABLE_NAME + " (" + MUSIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MUSIC_NAME + " TEXT, " + MUSIC_DURATION + " TEXT, " + MUSIC_DATE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
