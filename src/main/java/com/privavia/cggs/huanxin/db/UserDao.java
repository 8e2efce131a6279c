/*
 * Stores the chat contact list in a local SQLite table with one row per username, holding the nick
 * and the header letter. saveContactList replaces the whole table with the given list inside a
 * single transaction. The private helper creates the table on first use.
 */
package com.privavia.cggs.huanxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privavia.cggs.huanxin.domain.User;

import java.util.List;

/**
 * 环信联系人的本地存储
 */
public class UserDao {

	private static final String TABLE_NAME = "users";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_NICK = "nick";
	private static final String COLUMN_NAME_HEADER = "header";

	/**
	 * Built on the application context, so the DAO does not hold on to an activity.
	 */
	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbOpenHelper(context.getApplicationContext());
	}

	/**
	 * 保存好友列表，替换原有数据
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts share one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, the transaction rolls back and the old rows stay.
		// A null list throws here and rolls back the same way.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// Username is the primary key, so two list entries with the same username leave
				// one row, holding the later entry's values. An empty list leaves the table empty.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Closes the helper after every save; the next call to getWritableDatabase opens it
			// again.
			dbHelper.close();
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "huanxin_users.db";
		/**
		 * onUpgrade is empty, so raising this number does not alter an existing table.
		 */
		private static final int DATABASE_VERSION = 1;

		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
