/*
 * Activity that only shows the jst_auto_connected layout; its onPostCreate override just defers to
 * the superclass.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.os.Bundle;

import com.oblerex.jst.R;

public class AutoConnectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_auto_connected);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
}
