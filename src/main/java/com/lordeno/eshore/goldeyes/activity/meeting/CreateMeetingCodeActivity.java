/*
 * Shows a meeting invite code as a QR image and lets the user share it as text. onCreate records
 * the screen width before calling initView, because initView sizes the bitmap from it. The code
 * arrives as the "code_pic" extra and is kept in contentString, and the share click reuses that
 * field.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.util.EncodingHandler;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.google.zxing.WriterException;

public class CreateMeetingCodeActivity extends Activity implements
		View.OnClickListener {
	private ImageButton backBtn;
	private int winWidth;
	private ImageView qrImgImageView;
	private String contentString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_meeting_feel_code);
		winWidth = getWindowManager().getDefaultDisplay().getWidth();
		initView();
	}

	private void initView() {
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_feel_code_back_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.share_code).setOnClickListener(this);
		contentString = (String) getIntent().getSerializableExtra("code_pic");
		if (!contentString.equals("")) {
			// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小
			try {
				// Three quarters of the screen width, using integer division: a 1080 px screen
				// gives 3240 / 4 = 810 px.
				int bitmapWith = (winWidth * 3) / 4;
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						contentString, bitmapWith);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_goldeyes_meeting_feel_code_back_btn:
			finish();
			break;

		case R.id.share_code:
			// The shared text is the invite-code prefix followed by the raw code string.
			Tools.shareFriends(this, "会议邀请码:" + contentString);
			break;
		default:
			break;
		}
	}
}
