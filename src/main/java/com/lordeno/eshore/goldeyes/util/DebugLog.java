package com.lordeno.eshore.goldeyes.util;

import android.util.Log;

import com.lordeno.eshore.goldeyes.constant.AppConstant;

/**
 * Log calls that are written only while AppConstant.LOGGINGENABLED is on.
 */
public class DebugLog {

	public static void e(String tag, String msg) {
		if (AppConstant.LOGGINGENABLED) {
			Log.e(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AppConstant.LOGGINGENABLED) {
			Log.i(tag, "" + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (AppConstant.LOGGINGENABLED) {
			Log.v(tag, "" + msg);
		}
	}
}
