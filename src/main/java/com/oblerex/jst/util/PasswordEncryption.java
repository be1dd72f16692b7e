/*
 * Exposes password string encryption and decryption implemented in the native util_jni library,
 * which is loaded once.
 */
package com.oblerex.jst.util;

public class PasswordEncryption {
	
	static {
		System.loadLibrary("util_jni");
	}
	
	public static native String PasswordEncrypt(String strIn);
	public static native String PasswordDecrypt(String strIn);
	
}
