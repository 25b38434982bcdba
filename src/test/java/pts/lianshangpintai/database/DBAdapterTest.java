/*
 * Exercises DBAdapter's row store on a fresh Robolectric database: open, select by row id, insert,
 * update by row id, close. The test relies on an empty table giving inserted rows the ids 1 and 2
 * in insert order, and the first assertion checks that row 1 starts absent.
 */
package pts.lianshangpintai.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	/**
	 * Returns the content column of one row, or null when select finds no row; the finally closes
	 * the cursor even if the column lookup throws.
	 */
	private static String content(DBAdapter db, long row) {
		Cursor cursor = db.select(row);
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("content")) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void rowsOneAndTwoAreInsertedThenUpdated() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		assertFalse(db.select(1).moveToFirst());
		db.insert("{\"home\":1}");
		db.insert("{\"types\":1}");
		db.update("{\"home\":2}", 1);
		assertEquals("{\"home\":2}", content(db, 1));
		assertEquals("{\"types\":1}", content(db, 2));
		db.close();
	}
}
