package com.lordeno.eshore.goldeyes.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.AddJoinResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.scan.CaptureActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Helpers shared by the meeting app's screens.
 */
public class Tools {

	private static final Random random = new Random();

	/** Large and extra-large screens count as tablets. */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The SIM's IMSI, or null where the phone gives none. */
	public static String getPhoneIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/** True when the active connection is the mobile network's LTE (4G). */
	public static boolean checkIsTel4G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	/** The first IPv4 address of this device that is not a loopback one, or null. */
	public static String getLocalIPAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.e("Tools", "getLocalIPAddress: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Asks whether to join the meeting whose invite code CaptureActivity scanned; on yes it looks
	 * the code up and posts the AddJoinResult to handler as what=30.
	 */
	public static void createDidlog(final Activity activity, final Handler handler,
			final ProgressDialog dialog) {
		final String inviteCode = CaptureActivity.scanResult;
		new AlertDialog.Builder(activity).setTitle("温馨提示")
				.setMessage("扫描到会议邀请码：" + inviteCode + "，是否加入会议？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
						ParRequest request = new ParRequest();
						request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
						request.setMethod("getMeetingByInviteCode.action");
						request.setToken_id(BaseSharedPreferences.getInstance(activity).getTokenId());
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("inviteCode", inviteCode);
						request.setBody(map);
						TaskEngineInvoke.invoke(AppConstant.JOIN_MEETING_SUCCESS_CODE, request,
								AddJoinResult.class, handler);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
	}

	public static String formatDateCurrentTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** A random int from min (included) to max (excluded). */
	public static int getRandom(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

	/** Opens the system share sheet with the text. */
	public static void shareFriends(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
