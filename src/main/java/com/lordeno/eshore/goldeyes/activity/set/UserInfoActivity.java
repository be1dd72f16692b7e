/*
 * Shows the stored profile (name, nickname, phone, email) and lets the nickname and email be
 * edited and saved to the server. The edit/save button's own label holds the mode: "修改" means view
 * mode and "保存" means editing. Saving checks the fields, sends an editUser request through
 * TaskEngineInvoke with message code 400, and the handler parses the JSON reply. On success it
 * stores the new values in preferences and returns the form to view mode.
 */
package com.lordeno.eshore.goldeyes.activity.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private TextView phoneEt;

	private EditText userEt;

	private EditText nickEt;

	private EditText emailEt;

	/**
	 * These four values are loaded from preferences in initView, and any empty value is replaced
	 * by "" before it is shown.
	 */
	private String phoneStr;

	private String userName;

	private String nickStr;

	private String emailStr;

	private LinearLayout changeLayout;

	ImageButton backBtn;

	/**
	 * Obtained through getInstance and used to read the profile, while spf is a separate instance
	 * used for the token id and the user id.
	 */
	private BaseSharedPreferences preference;
	private TextView editUserInfo;
	private ProgressDialog mDialog;
	
	/**
	 * Assigned in onCreate, so it holds the most recently created instance of this screen.
	 */
	public static Activity  activity;
	
	 private BaseSharedPreferences spf;

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// The code 400 matches the message code that updateData passes to TaskEngineInvoke.
			case 400:
				// The reply is read as a raw JSON string, and success requires a "data" object
				// that contains both signName and mail.
				String result = (String) msg.obj;
				Log.w("test", "修改个人信息 result " + result);
				String newName = "";
				String newMail = "";
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject data = jsonObject.getJSONObject("data");
						if (data != null) {
							// org.json's getJSONObject and getString throw when a key is missing.
							// The exception is caught below, so no success toast appears, but the
							// dialog is still dismissed after the try block.
							newName = data.getString("signName");
							newMail = data.getString("mail");
							BaseSharedPreferences.getInstance(
									UserInfoActivity.this)
									.setSignName(newName);
							BaseSharedPreferences.getInstance(
									UserInfoActivity.this).setMail(newMail);
							Tools.showToast(UserInfoActivity.this,"修改个人信息成功！");
							// Restoring the "修改" label puts the form back in view mode, because
							// onClick reads the label text as its mode.
							editUserInfo.setText("修改");
							// 设置背景
							nickEt.setBackground(null);
							emailEt.setBackground(null);
							nickEt.setEnabled(false);
							emailEt.setEnabled(false);
							nickEt.setFocusableInTouchMode(false);
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null reply shows a failure toast, and the form stays in edit mode.
					Tools.showToast(UserInfoActivity.this, "修改个人信息失败！");
				}
				 
				 dismissDialog();
				


				break;
			}
			return true;
		}
	});

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_user);
		spf = new BaseSharedPreferences(this);
		mDialog = new ProgressDialog(this);
		
		editUserInfo = (TextView) findViewById(R.id.edit_user_info);
		initView();
		activity = this;
	}

	private void initView() {
		preference = BaseSharedPreferences.getInstance(UserInfoActivity.this);
		backBtn = (ImageButton) findViewById(R.id.activity_user_back_btn);
		backBtn.setOnClickListener(this);
		userEt = (EditText) findViewById(R.id.activity_set_user_name_et);
		nickEt = (EditText) findViewById(R.id.activity_set_user_nick_et);
		phoneEt = (TextView) findViewById(R.id.activity_set_user_phone_et);
		emailEt = (EditText) findViewById(R.id.activity_set_user_email_et);
		changeLayout = (LinearLayout) findViewById(R.id.activity_set_user_change_layout);
		changeLayout.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nickEt.setOnClickListener(this);
		emailEt.setOnClickListener(this);
		userName = preference.getName();
		nickStr = preference.getSignName();
		phoneStr = preference.getAccnbr();
		emailStr = preference.getMail();

		editUserInfo.setOnClickListener(this);
		if (Tools.isEmpty(userName)) {
			userName = "";
		}
		if (Tools.isEmpty(nickStr)) {
			nickStr = "";
		}
		if (Tools.isEmpty(phoneStr)) {
			phoneStr = "";
		}
		if (Tools.isEmpty(emailStr)) {
			emailStr = "";
		}
		userEt.setText(userName);
		nickEt.setText(nickStr);
		phoneEt.setText(phoneStr);
		emailEt.setText(emailStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_user_info:
			// A label of "修改" switches the form into edit mode. Any other label means save: the
			// fields are checked and then submitted.
			if (editUserInfo.getText().toString().equals("修改")) {
				editUserInfo.setText("保存");

				nickEt.setBackgroundResource(R.color.lightblue);
				emailEt.setBackgroundResource(R.color.lightblue);

				nickEt.setEnabled(true);
				emailEt.setEnabled(true);
				// Only the nickname field receives focus and the soft keyboard; the email field is
				// enabled but has to be tapped.
				nickEt.setFocusableInTouchMode(true);
				nickEt.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) nickEt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nickEt, 0);

			} else {
				// 提交修改的内容
				// 验证昵称，不可为空，验证邮箱格式

				String nicName = nickEt.getText().toString();
				String emailString = emailEt.getText().toString();

				// The checks run in order: empty nickname, empty email, then Tools.isEmail on the
				// email. The first check that fails shows a toast and returns before any request
				// is sent.
				if (nicName.equals("")) {
					Tools.showToast(this, "昵称不允许为空！");
					return;
				}
				if (emailString.equals("")) {
					Tools.showToast(this, "邮箱不允许为空！");
					return;
				}

				if (!Tools.isEmail(emailString)) {
					Tools.showToast(this, "邮箱格式不对！");
					return;
				}
				// updateData reads the text again from the EditTexts instead of using these local
				// variables.
				updateData();
				
			}
			break;

		case R.id.activity_user_back_btn:
			finish();
			break;

		case R.id.activity_set_user_phone_et:
			// The phone number is shown in a TextView. In edit mode, tapping it only shows a toast
			// saying it can't be changed; in view mode the tap does nothing.
			if (editUserInfo.getText().toString().equals("保存") ) {
				Tools.showToast(this, "手机号码不允许修改！");
			}
			break;
		case R.id.activity_set_user_change_layout:
			// 跳转到修改界面
			Intent intent = new Intent(this,
					ChangePassActivity.class);
			startActivity(intent);
			break;
		}
	}
	/*
	 * 关于加载的进度条
	 */
	// 显示对话框
	public void showDialog(String msg) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}
	// 取消对话框
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/*
	 * 提交修改的信息 1、昵称  2、邮箱  
	 */
	private void updateData()
	{
		
		showDialog("正在联网修改个人信息，请稍候...");
		ParRequest request = new ParRequest();

		request.setMethod("system/editUser.action");
		request.setRequestTip(true);
		request.setToken_id(spf.getTokenId());
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The user id and the token id both come from spf, the preference instance created in
		// onCreate.
		map.put("userAccountId", spf.getUserId());
		map.put("signName",
				nickEt.getText().toString());
		map.put("email", emailEt.getText()
				.toString());
		request.setBody(map);
		// The reply is delivered to the handler under code 400, where the dialog shown at the
		// start of this method is dismissed.
		TaskEngineInvoke.invoke(400, request, ContactResult.class, handler);
		
	}
}
