/*
 * Renders a fixed app download address as a QR code sized to the screen, and shares the same
 * address as text. It reuses the invite-code layout and view ids, so the back and share buttons
 * are wired exactly as on the invite screen. Only the source of contentString and the share prefix
 * differ.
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

public class DownLoadCodeActivity extends Activity implements View.OnClickListener {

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
		// The content comes from this constant rather than an intent extra, so the screen needs no
		// extras to start.
		contentString = "http://meeting.example/install/android2.htm";
		if (!contentString.equals("")) {
			// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小
			try {
				// Sized the same way as the invite screen: three quarters of the width, rounded
				// down, so 720 px gives 540 px.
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
			Tools.shareFriends(this, "软件下载地址:" + contentString);
			break;
		default:
			break;
		}

	}
}
