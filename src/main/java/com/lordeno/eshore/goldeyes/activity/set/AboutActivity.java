/*
 * Shows the installed version name and offers a manual update check, plus links to two other
 * screens. Tapping the check row shows a cancellable progress dialog and hands this activity's
 * handler to UpgradeUtils.checkNewVersion. The handler's CHECK_VERSION case closes the dialog and
 * compares the server's version number with the installed versionCode. A newer server number opens
 * the UpgradeUtils dialog; otherwise a toast reports the outcome. The dialog helpers act only when
 * the dialog is in the opposite state, so a second tap while it is up does not show it twice.
 */
package com.lordeno.eshore.goldeyes.activity.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.activity.meeting.DownLoadCodeActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.NewFeatureActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.Version;
import com.lordeno.eshore.goldeyes.model.VersionResult;
import com.lordeno.eshore.goldeyes.upgrade.UpgradeUtils;

public class AboutActivity extends Activity implements View.OnClickListener {

    private ImageButton backBtn;
    private TextView visionTv;
    private RelativeLayout checkLayout;
    /**
     * Package info for this app, filled in initView; it stays null if the lookup throws.
     */
    private PackageInfo info;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_about);

        initView();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_about_back_btn);
        backBtn.setOnClickListener(this);

        visionTv = (TextView) findViewById(R.id.activity_goldeyes_about_vision_tv);

        checkLayout = (RelativeLayout) findViewById(R.id.activity_goldeyes_about_check_layout);
        checkLayout.setOnClickListener(this);

        findViewById(R.id.sofe_download_code).setOnClickListener(this);
        findViewById(R.id.history_fix).setOnClickListener(this);
        try {
            // Flag 0 asks for no extra package details, since only versionName is displayed. If
            // the lookup fails, the label keeps its layout text.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String mVersonName = info.versionName;
            visionTv.setText("版本：" + mVersonName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Built once here and reused by every check; the dialog helpers rely on it being non-null
        // after onCreate.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在检测新版本...");
        mDialog.setCancelable(true);
    }

    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Applies msg only when the dialog is not already showing, and the new message stays for later
     * showDialog() calls.
     */
    public void showDialog(String msg) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setMessage(msg);
            mDialog.setCancelable(true);
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_goldeyes_about_back_btn:
                finish();

                break;

            case R.id.activity_goldeyes_about_check_layout:
                // The dialog goes up before the request so it covers the whole wait. Because it is
                // cancellable, the user can close it and the reply still arrives later.
                showDialog();
                UpgradeUtils.checkNewVersion(this, handler);

                break;

            case R.id.sofe_download_code:
                startActivity(new Intent(this,DownLoadCodeActivity.class));
                break;

            case R.id.history_fix:
                startActivity(new Intent(this,NewFeatureActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Created during construction on the main thread, so it takes that thread's Looper and every
     * reply is handled on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AppConstant.CHECK_VERSION:

                    dismissDialog();

                    VersionResult result = (VersionResult) msg.obj;

                    try {
                        // Looked up again rather than reading the info field, so this path does
                        // not depend on initView's lookup having succeeded.
                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                                0);
                        String versionName = info.versionName;
                        if (result != null) {
                            int code = result.errorCode;

                            // errorCode 0 means the data can be used, and any other value shows
                            // the server's errorMsg. A null data with code 0 shows nothing.
                            if (code == 0) {
                                Version mInfo = result.data;
                                if (mInfo != null) {
                                    int versionCode = info.versionCode;
                                    // versionNo must hold a decimal integer, since Integer.valueOf
                                    // parses it. Example: server 12 against installed 11 opens the
                                    // upgrade dialog; 11 against 11, or 10 against 11, shows the
                                    // up-to-date toast.
                                    int serviceCode = Integer.valueOf(mInfo.versionNo);
                                    if (serviceCode > versionCode) {
                                        UpgradeUtils.createDidlog(AboutActivity.this, mInfo,
                                                "check");
                                    } else {

                                        Toast.makeText(AboutActivity.this, "当前版本已是最新版本", Toast.LENGTH_SHORT)
                                            .show();
                                    }
                                }
                            } else {
                                Toast.makeText(AboutActivity.this, result.errorMsg, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(AboutActivity.this, "数据异常，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }
    };

}
