package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SocketClient;
import com.oblerex.jst.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jstserver.Servers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * App tests: the replacement servers run in-process on free loopback ports and the app is
 * pointed at them; the app starts from SplashScreen as it does on a phone.
 */
public abstract class AppTest {

	protected Servers servers;

	@Before
	public void startServers() throws Exception {
		servers = new Servers("stubs/seed.json", 0, 0, 0);
		servers.pointAppHere();
		// The app keeps state in statics; each test starts as a fresh install would.
		Field self = BaseSharedPreferences.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		SplashScreen.intentFromWeiPai = false;
		MainActivity.contacts.clear();
		MainActivity.friendMeetingList.clear();
		MainActivity.friendDataLoadSuccess = false;
		AppConstant.MEETING_CODE = 20;
		AppConstant.DETAIL_CODE = 10;
		AppConstant.IS_PLAN = false;
		AppConstant.IS_CHANGE = false;
	}

	@After
	public void stopServers() throws Exception {
		SocketClient.mainThread = false;
		SocketClient.socketClose();
		servers.stop();
	}

	/** SplashScreen, its 2.5 s, then the MainActivity it opens. */
	protected MainActivity startApp(Intent splashIntent) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	protected MainActivity startApp() {
		return startApp(new Intent());
	}

	/** The activity the app started last, created and shown. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A finger's tap on the view at x, y: pressed and lifted, as the touch screen reports it. */
	protected static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A shown view in any window, popups included (the newest window first). */
	protected static View findInWindows(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	/** Waits for an alert dialog titled so, and returns it. */
	protected static AlertDialog alert(String title) {
		waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).equals(title));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The conference server was asked for the session (request "start_conf_jst:<module>" or
	 * "join_conf:<module>", matched by its start), and the app went on into the meeting.
	 */
	protected Intent waitForSession(String request) {
		waitFor(request, () -> servers.conferenceServer.sessionRequests.stream()
				.anyMatch(r -> r.startsWith(request)));
		waitFor("the in-meeting screen", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(
					com.lordeno.eshore.goldeyes.activity.core.MainActivity.class.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The meeting center's row of the current meeting titled so, once the list has loaded. */
	protected static View currentMeeting(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.activity_goldeyes_meeting_list_lv);
		waitFor("the current meetings", () -> list.getAdapter().getCount() > 2);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.activity_goldeyes_meeting_item_title_tv)).getText()
					.toString().equals(title)) {
				return row;
			}
		}
		throw new AssertionError("no meeting " + title);
	}

	/** Logged in as 13800000001, joins 研发周例会 from the meeting center: the in-meeting screen. */
	protected com.lordeno.eshore.goldeyes.activity.core.MainActivity joinFromMeetingCenter() {
		MainActivity main = login("13800000001", "123456");
		currentMeeting(main, "研发周例会").findViewById(R.id.activity_goldeyes_meeting_item_join_btn).performClick();
		Intent meeting = waitForSession("start_conf_jst:room5001");
		return Robolectric.buildActivity(com.lordeno.eshore.goldeyes.activity.core.MainActivity.class, meeting)
				.setup().get();
	}

	/** Runs the main looper until the condition holds (server replies arrive on other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Logs in on the login page and waits for the meeting center. */
	protected MainActivity login(String phone, String password) {
		MainActivity main = startApp();
		type(main, R.id.activity_goldeyes_login_username_et, phone);
		type(main, R.id.activity_goldeyes_login_password_et, password);
		type(main, R.id.activity_goldeyes_login_company_et, "jst");
		click(main, R.id.activity_goldeyes_login_login_btn);
		waitFor("login", () -> main.meetingCenterLayout.getVisibility() == View.VISIBLE);
		return main;
	}
}
