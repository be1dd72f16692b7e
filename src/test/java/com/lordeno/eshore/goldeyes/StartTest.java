/*
 * Checks start-up on Robolectric. SplashScreen starts nothing at once, and after 2.5 s of main
 * looper time it starts MainActivity with the extra tag set to show and finishes itself. A
 * MainActivity built from that intent opens on pager page 1, with the login radio checked,
 * labelled login beside join meeting, and its login button shown.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.oblerex.jst.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainActivityOnItsLoginPage() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Nothing is started before the delay, so the timer alone moves the app on.
		assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("show", next.getStringExtra("tag"));
		assertTrue(splash.get().isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(1, main.myViewPager.getCurrentItem());
		RadioButton login = main.findViewById(R.id.login_meeting);
		assertTrue(login.isChecked());
		assertEquals("登录", login.getText().toString());
		assertEquals("加入会议", ((RadioButton) main.findViewById(R.id.join_meeting)).getText().toString());
		assertTrue(main.findViewById(R.id.activity_goldeyes_login_login_btn).isShown());
	}
}
