/*
 * Persists app settings and user session values in the private "goldeyes" SharedPreferences file,
 * with one getter and setter pair per key. Each setter writes through its own editor and commit(),
 * so every call is a separate synchronous write, and setting several values means several writes.
 * When a key is missing, each getter returns a fixed default: an empty string for text, 0 for the
 * day count, true for is_next_day, and false for every other flag. The settings field is assigned
 * only when the Context passed in is non-null, so every accessor depends on the instance being
 * built with a real Context.
 */
package com.lordeno.eshore.goldeyes.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储的工具
 */
public class BaseSharedPreferences {
	/**
	 * Cached by getInstance; only the Context passed on the first call is used, and contexts
	 * passed later are ignored.
	 */
	private static BaseSharedPreferences self = null;
	private SharedPreferences settings;

	/**
	 * Public, so callers can also build instances besides the cached one; all of them open the
	 * same "goldeyes" file.
	 */
	public BaseSharedPreferences(Context context) {
		if (context != null) {
			settings = context.getSharedPreferences(
					"goldeyes",
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * The first call creates the instance; every later call returns that same instance whatever
	 * its argument.
	 */
	public static BaseSharedPreferences getInstance(Context context) {
		if (self == null) {
			self = new BaseSharedPreferences(context);
		}
		return self;
	}
	public void setAppId(String appId) {
		// commit() writes synchronously and its boolean result is discarded; every setter below
		// follows the same pattern.
		settings.edit().putString("app_id", appId).commit();
	}

	public String getAppId() {
		// Returns an empty string, not null, when no app id was stored; the other string getters
		// behave the same way.
		return settings.getString("app_id", "");
	}
	
	
	public void setUser(String staffCode) {
		settings.edit().putString("user", staffCode).commit();
	}

	public String getUser() {
		return settings.getString("user", "");
	}
	
	
	public void setPass(String username) {
		settings.edit().putString("pass", username).commit();
	}

	public String getPass() {
		return settings.getString("pass", "");
	}
	
	
	public void setUserId(String staffCode) {
		settings.edit().putString("user_id", staffCode).commit();
	}

	public String getUserId() {
		return settings.getString("user_id", "");
	}
	
	public void setTokenId(String username) {
		settings.edit().putString("token_id", username).commit();
	}

	public String getTokenId() {
		return settings.getString("token_id", "");
	}
	
	public void setCompany(String company) {
		settings.edit().putString("company", company).commit();
	}

	public String getCompany() {
		return settings.getString("company", "");
	}
	
	/**
	 * Stored under the key parent_name, which is also the key getName reads.
	 */
	public void setName(String sessionId) {
		settings.edit().putString("parent_name", sessionId).commit();
	}

	public String getName() {
		return settings.getString("parent_name", "");
	}
	
	/**
	 * Stored under acc_nbr, the key getAccnbr reads back.
	 */
	public void setAccnbr(String password) {
		settings.edit().putString("acc_nbr", password).commit();
	}

	public String getAccnbr() {
		return settings.getString("acc_nbr", "");
	}
	
	
	
	/**
	 * Stored under parent_address, the key getAddress reads back.
	 */
	public void setAddress(String password) {
		settings.edit().putString("parent_address", password).commit();
	}

	public String getAddress() {
		return settings.getString("parent_address", "");
	}

	
	public void setMail(String password) {
		settings.edit().putString("mail", password).commit();
	}
	
	public String getMail() {
		return settings.getString("mail", "");
	}
	
	
	public void setSignName(String password) {
		settings.edit().putString("sign_name", password).commit();
	}

	public String getSignName() {
		return settings.getString("sign_name", "");
	}

	/**
	 * The Boolean argument is unboxed for putBoolean, so passing null throws a
	 * NullPointerException; the other Boolean setters work the same way.
	 */
	public void setIsLogin(Boolean isLogin) {
		settings.edit().putBoolean("is_login", isLogin).commit();
	}

	public boolean getIsLogin() {
		return settings.getBoolean("is_login", false);
	}

	public void setIsAdmin(Boolean isAdmin) {
		settings.edit().putBoolean("is_admin", isAdmin).commit();
	}

	public boolean getIsAdmin() {
		return settings.getBoolean("is_admin", false);
	}

	/**
	 * This setter and getIsBeigin both use the key is_begin.
	 */
	public void setIsBeigin(Boolean is) {
		settings.edit().putBoolean("is_begin", is).commit();
	}

	public boolean getIsBeigin() {
		return settings.getBoolean("is_begin", false);
	}
	
	public void setIsJoin(Boolean isJoin) {
		settings.edit().putBoolean("is_join", isJoin).commit();
	}

	public boolean getIsJoin() {
		return settings.getBoolean("is_join", false);
	}
	
	public void setIsSave(Boolean isSave) {
		settings.edit().putBoolean("is_save", isSave).commit();
	}

	public boolean getIsSave() {
		return settings.getBoolean("is_save", false);
	}
	
	/**
	 * Stored under is_auto, a key separate from the is_login flag that setIsLogin writes.
	 */
	public void setIsLoginAuto(Boolean IsLogin) {
		settings.edit().putBoolean("is_auto", IsLogin).commit();
	}
	
	public boolean getIsLoginAuto() {
		return settings.getBoolean("is_auto", false);
	}
	
	
	
	/**
	 * Stored as an int under jst_day; getDay returns 0 until a value has been saved.
	 */
	public void setDay(int day) {
		settings.edit().putInt("jst_day", day).commit();
	}

	public int getDay() {
		return settings.getInt("jst_day", 0);
	}
	
	public void setConnect(String connect) {
		settings.edit().putString("connect", connect).commit();
	}

	public String getConnect() {
		return settings.getString("connect","");
	}
	
	public void setQuality(String quality) {
		settings.edit().putString("quality", quality).commit();
	}

	public String getQuality() {
		return settings.getString("quality","");
	}

	/**
	 * 设置key = is_next_day
	 */
	public void setIsNextDay(boolean isNextDay) {
		settings.edit().putBoolean("is_next_day", isNextDay).commit();
	}

	/**
	 * 获得 key = is_next_day的值 默认为TRUE
	 */
	public boolean getIsNextDay() {
		// This is the only flag that defaults to true, so on a fresh install is_next_day reads as
		// set.
		return settings.getBoolean("is_next_day", true);
	}
	
	
	public void setIsSqliteSize(boolean IsSqliteSize) {
		settings.edit().putBoolean("is_sqlite_size", IsSqliteSize).commit();
	}

	/**
	 * 获得 key = is_sqlite_size的值 默认为false
	 */
	public boolean getIsSqliteSize() {
		return settings.getBoolean("is_sqlite_size", false);
	}
	
	
	public void setIsConnect(boolean IsConnect) {
		settings.edit().putBoolean("is_connect", IsConnect).commit();
	}

	/**
	 * 获得 key = is_connect的值 默认为false
	 */
	public boolean getIsConnect() {
		return settings.getBoolean("is_connect", false);
	}
	
	
	/**
	 * 设置key = is_first_m (the meeting help overlay's "don't show again")
	 */
	public void setIsFirstMeet(boolean IsFirstMeet) {
		settings.edit().putBoolean("is_first_m", IsFirstMeet).commit();
	}

	/**
	 * 获得 key = is_first_m的值 默认为false
	 */
	public boolean getIsFirstMeet() {
		return settings.getBoolean("is_first_m", false);
	}
	
	
	/**
	 * is_first is a separate key from is_first_m, which setIsFirstMeet writes.
	 */
	public void setIsFirst(boolean isFirst) {
		settings.edit().putBoolean("is_first", isFirst).commit();
	}
	
	public boolean getIsFirst() {
		return settings.getBoolean("is_first", false);
	}
	
	public void setIsHorHint(boolean is_hor_hint) {
		settings.edit().putBoolean("is_hor_hint", is_hor_hint).commit();
	}
	
	public boolean getIsHorHint() {
		return settings.getBoolean("is_hor_hint", false);
	}
	
	public void setIsVerHint(boolean is_ver_hint) {
		settings.edit().putBoolean("is_ver_hint", is_ver_hint).commit();
	}
	
	public boolean getIsVerHint() {
		return settings.getBoolean("is_ver_hint", false);
	}
	
}
