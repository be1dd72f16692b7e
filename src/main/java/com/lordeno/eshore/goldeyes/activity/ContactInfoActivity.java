/*
 * Shows one contact's details from a ContactModel passed serialized in the launching intent, and
 * lets the user call or text that number or go back. onCreate fills the text views once, and the
 * button handler reads the same stored model.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.ContactModel;

public class ContactInfoActivity extends Activity implements View.OnClickListener{
	private ContactModel contactModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_info_main);
		
		// Without a "contact_model" extra this is null and the lines below throw
		// NullPointerException on contactModel.name.
		contactModel = (ContactModel) getIntent().getSerializableExtra("contact_model");
		findViewById(R.id.contact_back).setOnClickListener(this);
		findViewById(R.id.contact_msg).setOnClickListener(this);
		findViewById(R.id.contact_phone).setOnClickListener(this);
		((TextView) findViewById(R.id.contact_name)).setText(contactModel.name);
		((TextView) findViewById(R.id.contact_head)).setText(contactModel.name.charAt(contactModel.name.length() - 1) + "");
		((TextView) findViewById(R.id.contact_phone_num)).setText(contactModel.phoneNum);
		((TextView) findViewById(R.id.contact_mail)).setText(contactModel.mail);
		((TextView) findViewById(R.id.contact_weixin)).setText(contactModel.weixin);
		((TextView) findViewById(R.id.contact_qq)).setText(contactModel.qq);
	}
	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id; back closes the screen, the other two act on the
		// stored phone number.
		switch (v.getId()) {
		case R.id.contact_back:
			finish();
			break;
		case R.id.contact_phone:
			phoneCall(contactModel.phoneNum);
			break;
		case R.id.contact_msg:
			sendSMS("", contactModel.phoneNum);
			break;

		default:
			break;
		}
	}
	/**
	 * Opens a messaging app on an smsto: URI with the body prefilled by the sms_body extra;
	 * onClick passes an empty body.
	 */
	private void sendSMS(String smsBody, String num) {
		final String phoneNum = "smsto:" + num;
		Uri smsToUri = Uri.parse(phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}

	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission; without it startActivity
	 * throws SecurityException.
	 */
	private void phoneCall(String num) {
		final String phoneNum = "tel:" + num;
		Uri smsToUri = Uri.parse(phoneNum);
		Intent intent = new Intent(Intent.ACTION_CALL, smsToUri);

		startActivity(intent);
	}
}
