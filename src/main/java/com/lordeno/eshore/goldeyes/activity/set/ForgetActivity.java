/*
 * Runs the first half of password recovery by SMS: the user enters a phone number, requests a
 * code, then submits the code for checking. The get-code tap validates the number, starts a
 * 60-second countdown on the button and posts getSmsCode.action. The handler stores the reply's
 * errorCode, which later gates the submit tap. Submitting posts checkSmsCode.action and, on
 * success, opens ForgetUpdateActivity with the code and phone as extras while this screen stays
 * open. Any failed or null reply cancels the countdown and re-enables the button through
 * TimeCount.onFinish.
 */
package com.lordeno.eshore.goldeyes.activity.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.CodeResult;
import com.lordeno.eshore.goldeyes.model.ResetResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;

public class ForgetActivity extends Activity implements View.OnClickListener {

    private ImageButton backBtn;
    private EditText codeEt, passEt;
    private Button updateBtn, codeBtn;
    /**
     * Countdown that locks the get-code button for 60000 ms and updates its label every 1000 ms.
     */
    private TimeCount time;
    private BaseSharedPreferences preference;
    private String codeStr, passStr;
    private ProgressDialog mDialog;
    /**
     * errorCode from the most recent get-code reply. Submit is refused while it is nonzero, and a
     * later successful request sets it back to 0.
     */
    private int errorCode;
    private boolean is_first;
    private long timeCurrent, timeBefore;
    private String verCode;
    /**
     * Set to the current instance in onCreate so other code can reach or finish this screen; a
     * newer instance overwrites it.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_login_forget);
        initView();
        activity = this;
    }

    private void initView() {
        time = new TimeCount(60000, 1000);
        preference = BaseSharedPreferences.getInstance(this);
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_login_forget_back_btn);
        backBtn.setOnClickListener(this);

        codeEt = (EditText) findViewById(R.id.activity_goldeyes_login_forget_code_et);
        passEt = (EditText) findViewById(R.id.activity_goldeyes_login_forget_pass_et);
        updateBtn = (Button) findViewById(R.id.activity_goldeyes_login_forget_update_btn);
        updateBtn.setOnClickListener(this);
        codeBtn = (Button) findViewById(R.id.activity_goldeyes_login_forget_get_btn);
        codeBtn.setOnClickListener(this);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在获取验证码，请稍候...");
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
            case R.id.activity_goldeyes_login_forget_back_btn:
                finish();

                break;

            case R.id.activity_goldeyes_login_forget_get_btn:
                // The text of passEt is the phone number: it is validated with Tools.isMobileNum
                // and sent as accNbr.
                passStr = passEt.getText().toString();
                if (Tools.isEmpty(passStr)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!Tools.isMobileNum(passStr)) {
                    Toast.makeText(this, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request is sent, so the button locks at
                    // once. A failed reply undoes this through cancel and onFinish.
                    time.start();
                    getCode();
                }

                break;

            case R.id.activity_goldeyes_login_forget_update_btn:

                // The phone is read again here, so if the number was edited after the code was
                // sent, the edited number is checked together with the code.
                codeStr = codeEt.getText().toString();
                passStr = passEt.getText().toString();
                // The checks run in this order: phone empty, phone format, code empty, then the
                // last get-code errorCode. The code is sent for checking only when all of them
                // pass.
                if (Tools.isEmpty(passStr)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!Tools.isMobileNum(passStr)) {
                    Toast.makeText(this, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (Tools.isEmpty(codeStr)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (errorCode != 0) {
                    Toast.makeText(this, "未成功发送验证码，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    compareCode();
                }

                break;

            default:
                break;
        }
    }

    private void getCode() {
        showDialog();
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "system/");
        request.setMethod("getSmsCode.action");
        request.setToken_id("");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("accNbr", passStr);
        request.setBody(map);
        TaskEngineInvoke.invoke(AppConstant.GET_CODE_SUCCESS, request, CodeResult.class, handler);
    }

    private void compareCode() {
        // This message replaces the dialog's get-code text and stays in place. A later get-code
        // request shows it too, because showDialog() does not reset the message.
        showDialog("正在验证您的身份信息，请稍候。。");
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "system/");
        request.setMethod("checkSmsCode.action");
        request.setToken_id("");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("accNbr", passStr);
        map.put("smsCode", codeStr);
        request.setBody(map);
        TaskEngineInvoke.invoke(AppConstant.COMPARE_CODE_SUCCESS, request, ResetResult.class, handler);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs when the 60 seconds run out, and is also called by hand from the handler after
            // any failed reply.
            codeBtn.setText("获取验证码");
            codeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeBtn.setClickable(false);
            // Integer division truncates the seconds, so 59500 ms left shows 59.
            codeBtn.setText(String.format("再次获取%1$s秒", millisUntilFinished / 1000));
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AppConstant.GET_CODE_SUCCESS:
                    dismissDialog();
                    CodeResult result = (CodeResult) msg.obj;
                    if (result != null) {
                        // Stored in the field rather than a local so the submit tap can refuse to
                        // check after a failed send. It must parse as a decimal integer.
                        errorCode = Integer.valueOf(result.errorCode);
                        if (errorCode == 0) {
                            Toast.makeText(ForgetActivity.this, "获取验证码成功，请到手机查收", Toast.LENGTH_SHORT).show();
                        } else {
                            // cancel stops further ticks but does not call onFinish, so onFinish
                            // is called directly to unlock the button at once.
                            time.cancel();
                            time.onFinish();
                            Toast.makeText(ForgetActivity.this, result.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        time.cancel();
                        time.onFinish();
                        Toast.makeText(ForgetActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case AppConstant.COMPARE_CODE_SUCCESS:
                    dismissDialog();
                    ResetResult compareResult = (ResetResult) msg.obj;
                    if (compareResult != null) {
                        int code = Integer.valueOf(compareResult.errorCode);
                        if (code == 0) {
                            // This screen is not finished, so going back from ForgetUpdateActivity
                            // returns here with the fields still filled.
                            Intent intent = new Intent(ForgetActivity.this,
                                    ForgetUpdateActivity.class);
                            intent.putExtra("code", codeStr);
                            intent.putExtra("phone", passStr);
                            startActivity(intent);
                        } else {
                            // A failed check also unlocks the get-code button early, so the user
                            // can request a new code right away.
                            time.cancel();
                            time.onFinish();
                            Toast.makeText(ForgetActivity.this, compareResult.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        time.cancel();
                        time.onFinish();
                        Toast.makeText(ForgetActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }
    };
}
