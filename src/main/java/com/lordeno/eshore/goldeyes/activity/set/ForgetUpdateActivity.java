/*
 * Lets a user who is not logged in set a new password, using the phone number and SMS code that
 * the previous screen passed in the launching intent. A tap on update checks the two password
 * fields and then sends a reset request through TaskEngineInvoke. The response comes back to the
 * handler, where the progress dialog is closed. On success the stored login state is cleared, the
 * earlier screens are finished and a fresh MainActivity is started.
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
import android.widget.TextView;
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

public class ForgetUpdateActivity extends Activity implements
		View.OnClickListener {
	private ImageButton backBtn;
	private TextView nameTv;
	private EditText passEt;
	private EditText aginEt;
	private Button updateBtn;
	
	private String passStr;
	private String aginStr;
	
	/**
	 * Both are read once from the intent extras in initView and are sent without change as smsCode
	 * and accNbr.
	 */
	private String codeStr;
	private String phoneStr;
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_login_forget_update);
		initView();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_login_forget_update_back_btn);
		backBtn.setOnClickListener(this);
		
		nameTv=(TextView) findViewById(R.id.activity_goldeyes_login_forget_update_name_tv);
		passEt=(EditText) findViewById(R.id.activity_goldeyes_login_forget_update_pass_et);
		aginEt=(EditText) findViewById(R.id.activity_goldeyes_login_forget_update_agin_et);
		updateBtn=(Button) findViewById(R.id.activity_goldeyes_login_forget_update_update_btn);
		updateBtn.setOnClickListener(this);
		
		// A missing extra leaves the field null, and that null is then put into the request map.
		codeStr=(String) getIntent().getSerializableExtra("code");
		phoneStr=(String) getIntent().getSerializableExtra("phone");
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在重置密码，请稍候...");
		// Because the dialog is cancelable, Back can close it while the request is still running;
		// the later dismissDialog call then does nothing.
		mDialog.setCancelable(true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This constant matches the message code passed to TaskEngineInvoke in changePass, so
			// the reset response is handled here.
			case AppConstant.RETSET_PASS:
				dismissDialog();
				ResetResult result = (ResetResult) msg.obj;
				if (result != null) {
					// An errorCode of 0 means success; any other value shows the server's errorMsg
					// instead.
					int code = Integer.valueOf(result.errorCode);
					if (code == 0) {
						Toast.makeText(ForgetUpdateActivity.this, "重置密码成功",
								Toast.LENGTH_SHORT).show();
//						本地登录信息存储
						BaseSharedPreferences.getInstance(ForgetUpdateActivity.this).setIsLogin(false);
						// The reset screen and the current MainActivity, where this process created
						// them, are finished before a new MainActivity starts, so Back does not
						// return to them.
						if (ForgetActivity.activity != null) ForgetActivity.activity.finish();
						if (MainActivity.activity != null) MainActivity.activity.finish();
						// Set to true before MainActivity is restarted.
						AppConstant.IS_CHANGE=true;
						LoginMg mg=new LoginMg(ForgetUpdateActivity.this);
						// Passes an empty password for this phone number to LoginMg.
						mg.updatePass(phoneStr, "");
						Intent intent=new Intent(ForgetUpdateActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ForgetUpdateActivity.this, result.errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForgetUpdateActivity.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	private void changePass(){
		showDialog();
		ParRequest request=new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL+"system/");
		request.setMethod("resetPassword.action");
		request.setToken_id("");
		HashMap<String , Object> map=new HashMap<String, Object>();
		map.put("accNbr", phoneStr);
		map.put("smsCode", codeStr);
		map.put("newPassWord", passStr);
		request.setBody(map);
		// The dialog shown at the start of this method stays up until the handler receives the
		// RETSET_PASS message.
		TaskEngineInvoke.invoke(AppConstant.RETSET_PASS, request,ResetResult.class, handler);
		
	}
	public void showDialog() {
		// The isShowing check keeps a second show call from acting on a dialog that is already
		// visible.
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
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.activity_goldeyes_login_forget_update_back_btn:
			finish();
			break;
		case R.id.activity_goldeyes_login_forget_update_update_btn:
			// The checks run in order: password empty, confirmation empty, then mismatch. The
			// first check that fails shows a toast and returns without a request. For example,
			// "abc" and "abd" pass both emptiness checks but fail equals.
			passStr=passEt.getText().toString();
			aginStr=aginEt.getText().toString();
			if (Tools.isEmpty(passStr)) {
				Toast.makeText(ForgetUpdateActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (Tools.isEmpty(aginStr)) {
				Toast.makeText(ForgetUpdateActivity.this, "请再次输入密码",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!passStr.equals(aginStr)) {
				Toast.makeText(ForgetUpdateActivity.this, "两次密码输入不一致，请确认",
						Toast.LENGTH_SHORT).show();
				return;
			}
			changePass();
			break;
		}
	}

}
