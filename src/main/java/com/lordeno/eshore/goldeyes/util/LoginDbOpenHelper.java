/*
 * Opens the login history database: a single t_gold table with user, time, is_save, is_login and
 * pass columns, stored as login.db in the app's database directory. On construction, if only an
 * older copy exists in the jst folder on external storage, it copies that file into the database
 * directory and deletes the old one only after the copy succeeds. getWritableDatabase is
 * overridden to create the file and table itself and to open the file directly. Callers therefore
 * receive a fresh handle they must close, or null when the file cannot be created.
 */
package com.lordeno.eshore.goldeyes.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LoginDbOpenHelper extends SQLiteOpenHelper {

	// data table
	public static final String TABLE_NAME = "t_gold";

	public static final String dbPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/jst";

	public static final String DB_NAME = dbPath + "/" + "login.db";
	public static final int DB_VERSION = 4;

	private static final String DB_FILE_NAME = "login.db";

	private File dbf = null;

	public LoginDbOpenHelper(Context context) {
			super(context, DB_FILE_NAME, null, DB_VERSION);
			dbf = context.getDatabasePath(DB_FILE_NAME);
			moveLegacyDatabase();
	}

	private void moveLegacyDatabase() {
		File legacy = new File(DB_NAME);
		// Runs only when the new location has no database yet, so an existing database is never
		// overwritten by the old copy.
		if (!dbf.exists() && legacy.exists()) {
			File parent = dbf.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (FileUtil.copyFile(legacy, dbf)) {
				legacy.delete();
			}
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String create_table = "create table if not exists "

				+ TABLE_NAME + "("

				+ "user" + "  text,  " + "time" + "  long,  " + "is_save"
				+ "  int,  " + "is_login" + "  int,  " + "pass" + "  text);";
		Log.e("loginDB", "SB:"+create_table.toString());
		db.execSQL(create_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from any older version drops the table, which discards the stored login
		// history, and then recreates it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		boolean isFileCreateSuccess = false;
		SQLiteDatabase database = null;
		File dbp = dbf.getParentFile();
		if (dbp != null && !dbp.exists()) {
			dbp.mkdirs();
		}
		if (!dbf.exists()) {
			try {
				isFileCreateSuccess = dbf.createNewFile();
				if (isFileCreateSuccess) {
					// 创建好文件后，开始创建表
					// 组装SQL
					String create_table = "create table if not exists "
							+ TABLE_NAME
							+ "("
							+ "user"
							+ "  text,  "
							+ "time"
							+ "  long,  "
							+ "is_save"
							+ "  int,  "
							+ "is_login"
							+ "  int,  "
							+ "pass" + "  text);";
					Log.e("loginDB", "SB:"+create_table.toString());
					database = SQLiteDatabase.openOrCreateDatabase(
							dbf, null);
					database.execSQL(create_table);
					database.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			isFileCreateSuccess = true;
		}
		// Reached with true when the file already existed or was just created with its table;
		// otherwise null is returned.
		if (isFileCreateSuccess) {
			database = SQLiteDatabase.openOrCreateDatabase(
					dbf, null);
		}
		return database;
	}
}
