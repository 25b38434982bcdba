/*
 * Caches raw JSON text in one SQLite table whose ids count up from 1. open must run before select,
 * insert or update, because db stays null until then. The first insert gets row 1 and the second
 * row 2, so the order of the first inserts decides which answer lives in which row; later saves
 * update by id.
 */
package pts.lianshangpintai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps raw JSON answers for use without a network: row 1 the home page, row 2 the type list.
 */
public class DBAdapter {

	private static final String DB_NAME = "shop.db";
	private static final String TABLE = "json";
	private static final String KEY_ID = "_id";
	private static final String KEY_CONTENT = "content";

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new DBHelper(context);
	}

	public void open() {
		// Creates the database and its table on first use.
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closes the database the helper opened; call open again before any further query.
		helper.close();
	}

	/** The row's cursor, with the column "content". */
	public Cursor select(long rowId) {
		// The caller must close the cursor; when the row does not exist yet, the cursor is empty,
		// not null.
		return db.query(TABLE, new String[] { KEY_ID, KEY_CONTENT }, KEY_ID + "=?", new String[] { String.valueOf(rowId) },
				null, null, null);
	}

	public long insert(String content) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT, content);
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(TABLE, null, values);
	}

	public int update(String content, long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT, content);
		// Returns how many rows changed; 0 means the row does not exist yet, so it has to be
		// inserted first.
		return db.update(TABLE, values, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT hands out ids in insert order and never reuses them, which is what
			// ties the answers to rows 1 and 2.
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONTENT + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
