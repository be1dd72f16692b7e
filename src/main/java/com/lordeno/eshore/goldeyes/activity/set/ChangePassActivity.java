/*
 * Lets a signed-in user change their password. Three fields are checked locally, then the old and
 * new values go to the server's changePassword.action with the stored token and user id.
 * TaskEngineInvoke is given the handler and the CHANGE_PASS code, and the handler's matching case
 * closes the progress dialog and acts on the ResetResult. On success the stored login flag is
 * cleared and LoginMg.updatePass is called with the stored user and an empty string. The user and
 * main screens are then closed, AppConstant.IS_CHANGE is raised, and a fresh MainActivity is
 * started before this screen finishes.
 */
package com.lordeno.eshore.goldeyes.activity.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ResetResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.LoginMg;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;

public class ChangePassActivity extends Activity implements View.OnClickListener {

    private ImageButton backBtn;
    private EditText oidEt, passEt, aginEt;
    private Button updateBtn;
    private BaseSharedPreferences preference;
    /**
     * Copied from the fields on each tap of the update button. changePass reads oldStr and newStr
     * from here, so it must run after that copy.
     */
    private String oldStr, newStr, aginStr;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_change);

        initView();
    }

    private void initView() {

        // Preferences wrapper that supplies the token, user id and user to both the request and
        // the success path.
        preference = BaseSharedPreferences.getInstance(this);
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_change_back_btn);
        backBtn.setOnClickListener(this);

        oidEt = (EditText) findViewById(R.id.activity_goldeyes_change_old_et);
        passEt = (EditText) findViewById(R.id.activity_goldeyes_change_pass_et);
        aginEt = (EditText) findViewById(R.id.activity_goldeyes_change_agin_et);

        updateBtn = (Button) findViewById(R.id.activity_goldeyes_change_update_btn);
        updateBtn.setOnClickListener(this);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在修改密码...");
        mDialog.setCancelable(true);
    }

    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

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
            case R.id.activity_goldeyes_change_back_btn:
                finish();

                break;

            case R.id.activity_goldeyes_change_update_btn:

                oldStr = oidEt.getText().toString();
                newStr = passEt.getText().toString();
                aginStr = aginEt.getText().toString();

                // The checks run in order and stop at the first failure; an empty new password and
                // an empty repeat share the same prompt. Example: old "a", new "b", repeat "c"
                // passes every empty check and is rejected by the mismatch check.
                if (Tools.isEmpty(oldStr)) {
                    Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
                } else if (Tools.isEmpty(newStr)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (Tools.isEmpty(aginStr)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (!newStr.equals(aginStr)) {
                    Toast.makeText(this, "两次新密码不一致，请修改", Toast.LENGTH_SHORT).show();
                } else {
                    changePass();
                }

                break;

            default:
                break;
        }
    }

    private void changePass() {
        showDialog();
        ParRequest request = new ParRequest();
        // The URL is REQUEST_URL plus the "system/" segment, and the action name is set separately
        // as the method.
        request.setSendUrl(AppConstant.REQUEST_URL + "system/");
        request.setMethod("changePassword.action");
        request.setToken_id(preference.getTokenId());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userAccountId", preference.getUserId());
        map.put("oldPassWord", oldStr);
        map.put("newPassWord", newStr);
        request.setBody(map);
        // The reply comes back on handler with what = CHANGE_PASS. The dialog shown above stays up
        // until that case dismisses it.
        TaskEngineInvoke.invoke(AppConstant.CHANGE_PASS, request, ResetResult.class, handler);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AppConstant.CHANGE_PASS:
                    ResetResult result = (ResetResult) msg.obj;
                    dismissDialog();
                    if (result != null) {
                        // errorCode is parsed with Integer.valueOf, so it must hold a decimal
                        // integer. 0 means success, and any other value shows the server's
                        // errorMsg.
                        int code = Integer.valueOf(result.errorCode);
                        if (code == 0) {
                            Toast.makeText(ChangePassActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            // These state changes happen before startActivity, so they are already
                            // in place when the new MainActivity is created.
                            preference.setIsLogin(false);
                            LoginMg mg = new LoginMg(ChangePassActivity.this);
                            mg.updatePass(preference.getUser(), "");
                            // The screens below are closed where this process created them; a
                            // process restored onto this screen has neither.
                            if (UserInfoActivity.activity != null) UserInfoActivity.activity.finish();
                            if (MainActivity.activity != null) MainActivity.activity.finish();
                            AppConstant.IS_CHANGE = true;
                            Intent intent = new Intent(ChangePassActivity.this, MainActivity.class);

                            // Started before finish(), so the new MainActivity is left as the
                            // visible screen once this one closes.
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ChangePassActivity.this, result.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangePassActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
        }

    };
}
