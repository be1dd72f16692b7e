/*
 * Shared constants: a config name, login result code and model key.
 */
package com.lordeno.eshore.goldeyes.util;

public class App {
	public static final String CONFIG_NAME = "jst";
	
	public static final int LOGIN_SUCCESS=22;
	public static final String CONTACT_MODEL="contact_model";
}
