/*
 * Exposes login string encryption and decryption implemented in the native util_jni library.
 */
package com.oblerex.jst.util;

public class LoginEncryption {
	
	static {
		System.loadLibrary("util_jni");
	}
	
	public static native String LoginEncrypt(String strIn);
	public static native String LoginDecrypt(String strIn);
	
}
