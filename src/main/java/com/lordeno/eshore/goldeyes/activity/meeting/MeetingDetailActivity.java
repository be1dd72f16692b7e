/*
 * Shows one meeting, passed in as the serializable "model" extra, and links to two follow-on
 * screens. initView fills the name, invite code and creator fields from the model and registers
 * this activity as the click listener. onClick then sends either the invite code to the QR screen
 * under "code_pic" or the whole model to the member list under "model".
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;

public class MeetingDetailActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private MeetingCenterModel meetingModel;
	private TextView nameEt;
	private EditText idEt;
	private EditText createrEt;
	private LinearLayout codeLayout;
	private LinearLayout memberLayout;
	private ListView memberLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_meeting_detail);
		initView();
	}

	private void initView() {
		meetingModel = (MeetingCenterModel) getIntent().getSerializableExtra(
				"model");
		backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_detail_back_btn);
		backBtn.setOnClickListener(this);
		nameEt = (TextView) findViewById(R.id.activity_meeting_detail_name_et);
		idEt = (EditText) findViewById(R.id.activity_meeting_detail_id_et);
		createrEt = (EditText) findViewById(R.id.activity_meeting_detail_creater_et);
		codeLayout = (LinearLayout) findViewById(R.id.activity_meeting_detail_code_layout);
		codeLayout.setOnClickListener(this);
		memberLayout = (LinearLayout) findViewById(R.id.activity_meeting_detail_member_layout);
		memberLayout.setOnClickListener(this);
		// With no model extra, the fields keep the values the layout defines, but the listeners
		// are still registered.
		if (meetingModel != null) {
			nameEt.setText(meetingModel.title);
			// The name field is a TextView, so focus and touch-mode focus are switched on
			// explicitly before focus is requested.
			nameEt.setFocusable(true); // 设置输入框可聚集
			nameEt.setFocusableInTouchMode(true);// 设置触摸聚焦
			nameEt.requestFocus();// 请求焦点
			idEt.setText(meetingModel.inviteCode);
			createrEt.setText(meetingModel.createUserName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_goldeyes_meeting_detail_back_btn:
			finish();
			break;

		case R.id.activity_meeting_detail_code_layout:
			Intent intent = new Intent(
					MeetingDetailActivity.this,
					CreateMeetingCodeActivity.class);
			// This key must match the one CreateMeetingCodeActivity reads, and an empty code there
			// shows a toast instead of an image.
			intent.putExtra("code_pic", meetingModel.inviteCode);
			startActivity(intent);
			break;

		case R.id.activity_meeting_detail_member_layout:
			Intent memberIntent = new Intent(
					MeetingDetailActivity.this,
					MemberListActivity.class);
			// The model is forwarded under the same key it was received under.
			memberIntent.putExtra("model", meetingModel);
			startActivity(memberIntent);
			break;
		default:
			break;
		}
	}
}
