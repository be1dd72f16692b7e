/*
 * Reads and writes login history rows in the t_gold table through LoginDbOpenHelper. Each method
 * opens a database handle, runs one insert, query, update or delete keyed by the user column, and
 * closes the handle before returning, so no connection is kept between calls. Rows are not unique
 * per user: onInsert always adds a row, while updates and deletes affect every row whose user
 * matches. Read methods return a new list, which is empty when nothing matches.
 */
package com.lordeno.eshore.goldeyes.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeno.eshore.goldeyes.model.LoginDbModel;

import java.util.ArrayList;
import java.util.List;

public class LoginMg {
	LoginDbOpenHelper dbHelper;

	public LoginMg(Context context) {
		dbHelper = new LoginDbOpenHelper(context);
	}

	/**
	 * 插入登录记录
	 * 
	 * @param userName
	 * @param time
	 * @param is_save
	 * @param is_login
	 * @param password
	 */
	public void onInsert(String userName, long time, int is_save, int is_login,
			String password) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String insertStr = "insert into t_gold(user,time,is_save,is_login,pass) values(?,?,?,?,?)";
			// The order of these values must match the column list in insertStr, because they bind
			// to the five placeholders by position.
			Object[] mValue = { userName, time, is_save, is_login, password };
			db.execSQL(insertStr, mValue);
			db.close();
		}
	}

	/**
	 * 获取登录历史记录
	 * 
	 * @return
	 */
	public List<LoginDbModel> getData() {
		List<LoginDbModel> historyList;
		if (dbHelper != null) {
			// Called first for its side effect: the helper's override creates the file and the
			// t_gold table when they are missing, so the read query below finds the table.
			dbHelper.getWritableDatabase();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Newest login first, because rows are ordered by the time column in descending order.
			String sql = "select * from t_gold order by time desc";
			Log.i("db", "sql:" + sql);
			Cursor cursor = db.rawQuery(sql, null);
			historyList = new ArrayList<LoginDbModel>();
			while (cursor.moveToNext()) {
				LoginDbModel history = new LoginDbModel();
				// Columns are looked up by name, so the order of columns in the table does not
				// matter here.
				history.userName = cursor.getString(cursor
						.getColumnIndex("user"));
				history.time = cursor.getLong(cursor.getColumnIndex("time"));
				history.is_save = cursor.getInt(cursor.getColumnIndex("is_save"));
				history.is_login = cursor.getInt(cursor.getColumnIndex("is_login"));
				history.password = cursor.getString(cursor.getColumnIndex("pass"));
				historyList.add(history);
				Log.i("loginDb", "loginmodel.time:" + history.time);
			}
			cursor.close();
			db.close();

		} else {
			historyList = new ArrayList<LoginDbModel>();
		}
		return historyList;
	}

	/**
	 * Returns the number of rows stored for userName, or 0 when there are none; String.valueOf
	 * turns a null userName into the text "null".
	 */
	public Integer findHistoryData(String userName) {
		SQLiteDatabase db;
		dbHelper.getWritableDatabase();
		db = dbHelper.getReadableDatabase();

		String sql = "select * from t_gold where user =?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userName) });

		Integer count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	public List<LoginDbModel> findHistoryData2(String userName) {
		List<LoginDbModel> historyList;
		if (dbHelper == null) {
			historyList = new ArrayList<LoginDbModel>(); // 返回一个长度为0的list
		} else {
			SQLiteDatabase db;
			dbHelper.getWritableDatabase();
			db = dbHelper.getReadableDatabase();

			String sql = "select * from t_gold where user =?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userName) });

			Integer count = cursor.getCount();
			historyList = new ArrayList<LoginDbModel>();

			// The count check only skips the loop; an empty cursor would give the same empty list
			// either way.
			if (count > 0) {
				while (cursor.moveToNext()) {
					LoginDbModel history = new LoginDbModel();
					history.userName = cursor.getString(cursor
							.getColumnIndex("user"));
					history.time = cursor.getLong(cursor.getColumnIndex("time"));
					history.is_save = cursor.getInt(cursor.getColumnIndex("is_save"));
					history.is_login = cursor.getInt(cursor.getColumnIndex("is_login"));
					history.password = cursor.getString(cursor.getColumnIndex("pass"));
					historyList.add(history);
					Log.i("loginDb", "loginmodel.time:" + history.time);
				}
			}
			cursor.close();
			db.close();
		}

		return historyList;
	}

	/**
	 * 更新登录历史记录
	 * 
	 * @param userName
	 * @param time
	 * @param pass
	 * @param is_save
	 * @param is_login
	 */
	public void updateTime(String userName, long time, String pass,
			int is_save, int is_login) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("time", time);
			values.put("is_save", is_save);
			values.put("is_login", is_login);
			values.put("pass", pass);
			Log.i("loginDb", "time:" + time);
			String[] args = { userName };
			db.update(LoginDbOpenHelper.TABLE_NAME, values, "user=?", args);
			db.close();

		}
	}

	/**
	 * 更新第一次登录
	 * 
	 * @param userName
	 * @param is_login
	 */
	public void updateISFirst(String userName,int is_login) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("is_login", is_login);
			String[] args = { userName };
			db.update(LoginDbOpenHelper.TABLE_NAME, values, "user=?", args);
			db.close();

		}
	}
	
	
	
	/**
	 * 更新密码
	 * 
	 * @param userName
	 * @param pass
	 */
	public void updatePass(String userName, String pass) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pass", pass);
			String[] args = { userName };
			db.update(LoginDbOpenHelper.TABLE_NAME, values, "user=?", args);
			db.close();
		}
	}

	/**
	 * 删除指定登录历史记录
	 */
	public int deleteHistory(String userName) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		int result = db.delete(LoginDbOpenHelper.TABLE_NAME, "user=?", new String[] { userName });
		db.close();
		return result;
	}
}
