/*
 * Stores recordings in an SQLite table, one row per recording holding a name, duration and date,
 * and lets callers insert, list, look up by id, delete by name and rename. Each data method calls
 * open() first to get a writable database from the helper, and close() releases it.
 */
package com.galvivel.beautifulvoicerecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHandler {

	private SQLiteHelper dbManager;
	private SQLiteDatabase db;
	
	public DatabaseHandler(Context context) {
		dbManager = new SQLiteHelper(context);
	}
	
	void open(){
		db = dbManager.getWritableDatabase();
	}
	
	void close(){
		if(db != null) db.close();
	}
	
	public int newSound(String name, String duration, String date){
		ContentValues cv = new ContentValues();
		cv.put(SQLiteHelper.MUSIC_NAME, name);
		cv.put(SQLiteHelper.MUSIC_DURATION, duration);
		cv.put(SQLiteHelper.MUSIC_DATE, date);
		open();
		// insert returns the new row id as a long, or -1 on failure, and this narrows it to int.
		return (int) db.insert(SQLiteHelper.MUSIC_TABLE_NAME, null, cv);
	}
	
	public Cursor getAllRecordedFiles(){
		open();
		return db.query(SQLiteHelper.MUSIC_TABLE_NAME, null, null, null, null, null, null);
	}
	
	/**
	 * The cursor holds only the id and name columns, and is empty if no row has that id.
	 */
	public Cursor getCertainRecordedFile(int id){
		String[] columns = new String[] {SQLiteHelper.MUSIC_ID, SQLiteHelper.MUSIC_NAME};
		String selection = SQLiteHelper.MUSIC_ID + "=" + id;
		open();
		return db.query(SQLiteHelper.MUSIC_TABLE_NAME, columns, selection, null, null, null, null);
	}
	
	public void deleteFromDatabase(String name){
		String[] whereArgs = {name};
		open();
		// Removes every row with this exact name, so duplicate names all go at once.
		db.delete(SQLiteHelper.MUSIC_TABLE_NAME, SQLiteHelper.MUSIC_NAME+"=?", whereArgs);
	}
	
	public void renameName(String newName, String oldName){
		open();
		// Renames every row whose name equals oldName; no row changes if none matches.
		db.execSQL("UPDATE " + SQLiteHelper.MUSIC_TABLE_NAME
				+ " SET " + SQLiteHelper.MUSIC_NAME + "=?"
				+ " WHERE " + SQLiteHelper.MUSIC_NAME + "=?", new Object[] {newName, oldName});
    }
}
