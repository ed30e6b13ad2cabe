/*
 * Exercises DatabaseHandler directly on a fresh Robolectric SQLite database: inserts, a lookup by
 * id, and renaming and deleting by name. Each result is checked by flattening the returned cursor
 * into a string.
 */
package com.galvivel.beautifulvoicerecorder.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	/**
	 * Turns each row into its columns joined by spaces and ended by ";", whatever the column
	 * count, then closes the cursor.
	 */
	String read(Cursor c) {
		String rows = "";
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				rows += c.getString(i) + (i + 1 < c.getColumnCount() ? " " : ";");
			}
		}
		c.close();
		return rows;
	}

	@Test
	public void storesReadsRenamesAndDeletesEveryRowOfAName() {
		// newSound returns the new row's _id, which counts 1, 2, 3 on the empty database.
		assertEquals(1, db.newSound("it's", "0:01", "May 1"));
		assertEquals(2, db.newSound("it's", "0:02", "May 2"));
		assertEquals(3, db.newSound("other", "1:03", "May 3"));
		// The lookup by id returns only _id and name.
		assertEquals("3 other;", read(db.getCertainRecordedFile(3)));
		// Quotes in both names check that they are stored and matched literally; the rename
		// changes both rows named "it's".
		db.renameName("new 'one'", "it's");
		assertEquals("1 new 'one' 0:01 May 1;2 new 'one' 0:02 May 2;3 other 1:03 May 3;", read(db.getAllRecordedFiles()));
		// Deleting by name likewise removes every row with that name.
		db.deleteFromDatabase("new 'one'");
		assertEquals("3 other 1:03 May 3;", read(db.getAllRecordedFiles()));
	}
}
