/*
 * Keeps saved accounts in a local SQLite table keyed by name. saveUser inserts or replaces a whole
 * row, and the update methods change one column of the row with a given name. Each call opens the
 * writable database and closes it before returning.
 */
package com.velberen.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velberen.bean.User;

/**
 * 本地保存的账号
 */
public class UserDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "velberen_user.db";
	private static final String TABLE = "user";

	public UserDao(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, which is what makes CONFLICT_REPLACE in saveUser overwrite an
		// account with the same name.
		db.execSQL("create table " + TABLE
				+ " (name text primary key, password text, state integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存账号，同名则替换
	 */
	public void saveUser(User user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", user.getUsername());
		values.put("password", user.getPassword());
		values.put("state", user.getState());
		db.insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void updateState(String name, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		update(name, values);
	}

	public void updatePassword(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		update(name, values);
	}

	private void update(String name, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// If no row has this name, nothing changes and no error is raised.
		db.update(TABLE, values, "name=?", new String[] { name });
		db.close();
	}
}
