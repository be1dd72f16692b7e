/*
 * Shows the splash layout and records from the launching intent whether a non-empty "sid" extra
 * came with it. After 2.5 seconds it opens MainActivity with the extra tag "show" and finishes
 * itself. The result lives in public static fields, so it outlasts this activity for the rest of
 * the process.
 */
package com.lordeno.eshore.goldeyes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.oblerex.jst.R;

public class SplashScreen extends Activity {

	/** true为微拍进入  false为单独进入*/
	public static boolean intentFromWeiPai = false;

	/** 由微拍传进来的游戏信息 */
	public static String sid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		if(getIntent().hasExtra("sid")){
			intentFromWeiPai = true;
			sid = getIntent().getStringExtra("sid");
			// An empty sid is treated the same as having no "sid" extra at all.
			if(sid.equals("")){
				intentFromWeiPai = false;
			}else{
				intentFromWeiPai = true;
			}
			Log.e("test", "sid---------->>   "+sid);
		}else{
			intentFromWeiPai = false;
		}

		initView();
	}

	private void initView(){
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the delayed runnable also runs there and can
		// start activities directly.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent splashIntent = new Intent(SplashScreen.this, MainActivity.class);
				splashIntent.putExtra("tag", "show");
				SplashScreen.this.startActivity(splashIntent);
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return to it.
				SplashScreen.this.finish();
			}

		}, 2500);
	}
}
