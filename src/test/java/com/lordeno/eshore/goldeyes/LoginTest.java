/*
 * Exercises MainActivity's login page and what follows it: field checks and their toasts, a
 * refused password, remembered and automatic login across restarts made with startApp, the
 * login-history popup, single sign-on through a "sid" extra, and logging out. One test instead
 * calls NetworkEngine directly from a background thread. It checks that several replies other than
 * OK in a row do not stop later requests from finishing. Results are read from views, toasts and
 * BaseSharedPreferences, and after logout from the server store held in servers.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lordeno.eshore.goldeyes.net.NetworkEngine;
import com.lordeno.eshore.goldeyes.net.PooledExecutorController;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.oblerex.jst.R;

import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	/**
	 * The cast fails if the id names a view that is not an EditText.
	 */
	private static String text(MainActivity main, int id) {
		return ((EditText) main.findViewById(id)).getText().toString();
	}

	@Test
	public void loginShowsMeetingCenterWithTheAccountsMeetings() {
		// A request pool closed earlier gives way to a new one.
		PooledExecutorController.getDefaultExecutor();
		PooledExecutorController.close();
		MainActivity main = login("13800000001", "123456");

		assertEquals("会议中心", ((RadioButton) main.findViewById(R.id.join_meeting)).getText().toString());
		assertEquals("通讯录", ((RadioButton) main.findViewById(R.id.login_meeting)).getText().toString());
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(main);
		// Account 13800000001 must be stored as user 1001 and marked logged in.
		assertEquals("1001", prefs.getUserId());
		assertTrue(prefs.getIsLogin());
		ListView list = main.findViewById(R.id.activity_goldeyes_meeting_list_lv);
		// The meeting list loads after login returns, so this waits for more than one row.
		waitFor("the current meetings", () -> list.getAdapter().getCount() > 1);
	}

	@Test
	public void repliesOtherThanOkGiveTheirConnectionBack() throws Exception {
		// More refused requests to the meeting server's host than its pool holds connections.
		NetworkEngine engine = NetworkEngine.getInstance();
		// Three requests run one after another, each waiting for its reply before the next starts.
		String[] replies = new String[3];
		// The requests run off the test thread, so a request stuck waiting for a connection shows
		// as a thread still alive after the 10-second join instead of hanging the test.
		Thread requests = new Thread(() -> {
			try {
				for (int i = 0; i < replies.length; i++) {
					// The jst.requestIp system property gives the meeting server's base address;
					// the /none path gets a reply other than OK.
					replies[i] = engine.getStream(System.getProperty("jst.requestIp") + "/none", new StringEntity("{}"));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		requests.start();
		requests.join(10000);
		assertFalse(requests.isAlive());
		// The third reply must come back as the empty string.
		assertEquals("", replies[2]);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		MainActivity main = startApp();
		// The checks run in order: an empty username, then a ten-digit number rejected as a phone
		// number, then a missing password. Each gives its own toast.
		click(main, R.id.activity_goldeyes_login_login_btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(main, R.id.activity_goldeyes_login_username_et, "1380000000");
		click(main, R.id.activity_goldeyes_login_login_btn);
		assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		type(main, R.id.activity_goldeyes_login_username_et, "13800000001");
		click(main, R.id.activity_goldeyes_login_login_btn);
		assertEquals("请输入用户密码", ShadowToast.getTextOfLatestToast());

		type(main, R.id.activity_goldeyes_login_password_et, "wrong");
		// A wrong password must leave the meeting center hidden and the login flag false.
		click(main, R.id.activity_goldeyes_login_login_btn);
		waitFor("the refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
		assertEquals(View.GONE, main.meetingCenterLayout.getVisibility());
		assertFalse(BaseSharedPreferences.getInstance(main).getIsLogin());
	}

	@Test
	public void rememberedAccountLogsInByItselfOnTheNextStart() {
		MainActivity first = startApp();
		type(first, R.id.activity_goldeyes_login_username_et, "13800000002");
		type(first, R.id.activity_goldeyes_login_password_et, "123456");
		((CheckBox) first.findViewById(R.id.activity_goldeyes_login_remember_check)).setChecked(true);
		((CheckBox) first.findViewById(R.id.activity_goldeyes_login_check)).setChecked(true);
		// Both boxes are checked before logging in, so the next start can log in without a click.
		click(first, R.id.activity_goldeyes_login_login_btn);
		waitFor("login", () -> first.meetingCenterLayout.getVisibility() == View.VISIBLE);

		// A new startApp on the same preferences must show the remember box checked and reach the
		// meeting center by itself as user 1002.
		MainActivity next = startApp();
		assertTrue(((CheckBox) next.findViewById(R.id.activity_goldeyes_login_remember_check)).isChecked());
		waitFor("auto-login", () -> next.meetingCenterLayout.getVisibility() == View.VISIBLE);
		assertEquals("1002", BaseSharedPreferences.getInstance(next).getUserId());

		// Turned off on the settings tab, it stays off when the tab is built again and at the
		// next start.
		((RadioButton) next.findViewById(R.id.setting)).setChecked(true);
		// After saving on the settings tab, the test switches tabs and back so the tab is built
		// again. The auto-login preference must still be false, and a third start must stay on the
		// login page after one second.
		click(next, R.id.activity_set_save_btn);
		((RadioButton) next.findViewById(R.id.join_meeting)).setChecked(true);
		((RadioButton) next.findViewById(R.id.setting)).setChecked(true);
		assertFalse(BaseSharedPreferences.getInstance(next).getIsLoginAuto());
		MainActivity third = startApp();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, third.meetingCenterLayout.getVisibility());
	}

	@Test
	public void loginHistoryFillsTheFieldsAndForgetsADeletedAccount() {
		MainActivity first = startApp();
		type(first, R.id.activity_goldeyes_login_username_et, "13800000003");
		type(first, R.id.activity_goldeyes_login_password_et, "123456");
		((CheckBox) first.findViewById(R.id.activity_goldeyes_login_remember_check)).setChecked(true);
		click(first, R.id.activity_goldeyes_login_login_btn);
		waitFor("login", () -> first.meetingCenterLayout.getVisibility() == View.VISIBLE);
		// Auto-login is turned off so the next start stays on the login page and its history can
		// be used.
		BaseSharedPreferences.getInstance(first).setIsLoginAuto(false);

		MainActivity next = startApp();
		// Focusing the username field must open the history popup with the one remembered account.
		next.findViewById(R.id.activity_goldeyes_login_username_et).requestFocus();
		ListView history = next.findViewById(R.id.activity_goldeyes_login_popup_lv);
		assertEquals(View.VISIBLE, next.findViewById(R.id.activity_goldeyes_login_popup_layout).getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		// Tapping the account text must fill the username and also the saved password.
		row.findViewById(R.id.activity_goldeyes_login_history_list_item_account_tv).performClick();
		waitFor("the row's account", () -> text(next, R.id.activity_goldeyes_login_username_et).equals("13800000003"));
		assertEquals("123456", text(next, R.id.activity_goldeyes_login_password_et));

		// Focus is cleared and requested again to reopen the popup. The row is then rebuilt from
		// the adapter before its delete area is pressed, and the list must end up empty.
		next.findViewById(R.id.activity_goldeyes_login_username_et).clearFocus();
		next.findViewById(R.id.activity_goldeyes_login_username_et).requestFocus();
		history.getAdapter().getView(0, null, history)
				.findViewById(R.id.activity_goldeyes_login_history_list_item_delete_layout).performClick();
		waitFor("the row to go", () -> history.getAdapter().getCount() == 0);
	}

	@Test
	public void singleSignOnLogsInTheSessionsAccount() {
		// A start intent carrying a "sid" extra must log in on its own as user 1003.
		MainActivity main = startApp(new Intent().putExtra("sid", "wepi-demo-session"));
		waitFor("single sign-on", () -> main.meetingCenterLayout.getVisibility() == View.VISIBLE);
		assertEquals("1003", BaseSharedPreferences.getInstance(main).getUserId());
	}

	@Test
	public void logOutReturnsToTheLoginPageAndBackTwiceExits() {
		MainActivity main = login("13800000001", "123456");
		// The token is read before logout so the server store can be checked for it afterwards.
		String token = BaseSharedPreferences.getInstance(main).getTokenId();
		((RadioButton) main.findViewById(R.id.setting)).setChecked(true);
		click(main, R.id.activity_set_quit_layout);
		waitFor("log out", main::isFinishing);
		// After logout the server store must no longer know the token, and the local login flag
		// must be false.
		assertEquals(null, servers.store.user(token));
		assertFalse(BaseSharedPreferences.getInstance(main).getIsLogin());

		// The MainActivity started by logout must show the login tab.
		MainActivity fresh = next(MainActivity.class);
		assertEquals("登录", ((RadioButton) fresh.findViewById(R.id.login_meeting)).getText().toString());
		// Two back presses in a row: the first only shows the 再按一次退出程序 toast and keeps the screen,
		// the second finishes it. A null KeyEvent is passed.
		fresh.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(fresh.isFinishing());
		fresh.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(fresh.isFinishing());
	}
}
