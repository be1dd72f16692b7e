/*
 * Application subclass whose startup adds nothing beyond the framework's own onCreate.
 */
package com.lordeno.eshore.goldeyes;

import android.app.Application;

public class MainApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
