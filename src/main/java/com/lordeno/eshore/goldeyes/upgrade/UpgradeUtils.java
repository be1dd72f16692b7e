package com.lordeno.eshore.goldeyes.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.Version;
import com.lordeno.eshore.goldeyes.model.VersionResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;

import java.util.HashMap;

/**
 * The version check: asks the meeting server for the newest Android version (the reply reaches
 * the handler as what=207, a VersionResult), and offers the update when the caller finds it newer.
 */
public class UpgradeUtils {

	public static void checkNewVersion(Activity activity, Handler handler) {
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL);
		request.setMethod("system/checkVersion.action");
		request.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "android");
		try {
			map.put("versionNo", activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			map.put("versionNo", "0");
		}
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.CHECK_VERSION, request, VersionResult.class, handler);
	}

	/**
	 * The upgrade dialog for a newer version; "立即更新" opens its download address, "以后再说"
	 * puts it off.
	 */
	public static void createDidlog(final Activity activity, final Version version, String type) {
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + (version.versionName == null ? "" : version.versionName))
				.setMessage(version.versionRem == null ? "" : version.versionRem)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(version.updateUrl)));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
