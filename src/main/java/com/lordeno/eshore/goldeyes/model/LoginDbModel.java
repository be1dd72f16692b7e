/*
 * Login state kept on the device: a flag for saving the user's details, a flag for logging in
 * directly, the username and password, and a time. The string constants have names that match
 * these fields.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 本地存储的登录model
 */
public class LoginDbModel {

	public static final String IS_SAVE = "is_save";
	public static final String IS_LOGIN = "is_login";
	public static final String USER = "user";
	public static final String PASS = "pass";
	public static final String TIME = "time";

	public int is_save; // 是否保存登录用户信息
	public int is_login; // 是否已进后是否直接登录
	public String userName;
	public String password;
	public long time;

}
