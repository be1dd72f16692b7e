/*
 * Runs the settings tab and the screens it leads to (user info, password change and reset, about,
 * help) on Robolectric. It uses the screen helpers of AppTest and the fake servers' store, which
 * the tests read to see what the app sent and edit to change what the app will be told. Each test
 * reaches the tab by checking its radio button, clicks through the screens, and uses next(...) to
 * get the screen that a click started. Where an outcome shows only later, waitFor waits for a
 * toast or for a screen to finish. Stored preferences outlive a screen, so a second startApp reads
 * back the choices made before it.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordeno.eshore.goldeyes.activity.meeting.DownLoadCodeActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.NewFeatureActivity;
import com.lordeno.eshore.goldeyes.activity.set.AboutActivity;
import com.lordeno.eshore.goldeyes.activity.set.ChangePassActivity;
import com.lordeno.eshore.goldeyes.activity.set.ForgetActivity;
import com.lordeno.eshore.goldeyes.activity.set.ForgetUpdateActivity;
import com.lordeno.eshore.goldeyes.activity.set.HelpActivity;
import com.lordeno.eshore.goldeyes.activity.set.UserInfoActivity;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.oblerex.jst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Checking the settings radio button is how these tests reach the settings page. The same
	 * activity is returned, so the call can wrap startApp or login.
	 */
	private static MainActivity settingsTab(MainActivity main) {
		((RadioButton) main.findViewById(R.id.setting)).setChecked(true);
		return main;
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as an EditText or a
	 * Button. The text is copied to a String so assertEquals can compare it.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingTogglesAndPopupsStoreTheChoice() {
		MainActivity main = settingsTab(startApp());
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(main);
		// Each click on a toggle flips its stored flag: one click each sets begin and join to
		// true, and a second click on join sets it back to false.
		click(main, R.id.activity_set_begin_btn);
		click(main, R.id.activity_set_join_btn);
		assertTrue(prefs.getIsBeigin());
		assertTrue(prefs.getIsJoin());
		click(main, R.id.activity_set_join_btn);
		assertFalse(prefs.getIsJoin());

		// TCP is shown as the default before any connection type is chosen.
		assertEquals("TCP", text(main, R.id.activity_set_connect_tv));
		click(main, R.id.activity_set_connect_layout);
		// The choice sits in a popup window outside main's view tree, so it is looked up across
		// windows. Clicking the radio stores the choice at once, with no confirm step.
		findInWindows(R.id.activity_goldeyes_set_popup_connect_udp_radio).performClick();
		assertEquals("UDP", prefs.getConnect());
		click(main, R.id.activity_set_quality_layout);
		findInWindows(R.id.activity_goldeyes_set_popup_good_radio).performClick();
		assertEquals("GOOD", prefs.getQuality());

		// A new MainActivity reads the stored choices back. UDP is shown as stored, while the
		// stored GOOD is shown as the always-high-quality label rather than as the raw value.
		MainActivity next = settingsTab(startApp());
		assertEquals("UDP", text(next, R.id.activity_set_connect_tv));
		assertEquals("总是高质量", text(next, R.id.activity_set_quality_tv));
	}

	@Test
	public void userInfoEditsNicknameAndMailAndRefusesABadMail() {
		MainActivity main = settingsTab(login("13800000002", "123456"));
		click(main, R.id.activity_set_user_layout);
		UserInfoActivity info = next(UserInfoActivity.class);
		assertEquals("李娜", text(info, R.id.activity_set_user_name_et));
		assertEquals("13800000002", text(info, R.id.activity_set_user_phone_et));

		// The first click on this button turns editing on, and the later clicks on it submit the
		// form.
		click(info, R.id.edit_user_info);
		// A tap on the phone number, which can't be changed, is answered.
		tap(info.findViewById(R.id.activity_set_user_phone_et), 1, 1);
		// (the meeting center's load may answer with a toast of its own meanwhile)
		waitFor("the answer", () -> ShadowToast.showedToast("手机号码不允许修改！"));
		type(info, R.id.activity_set_user_nick_et, "娜娜");
		type(info, R.id.activity_set_user_email_et, "not-a-mail");
		click(info, R.id.edit_user_info);
		// A mail in the wrong form is refused with a mail-format toast, which is already there
		// when the click returns, so no wait is needed.
		assertEquals("邮箱格式不对！", ShadowToast.getTextOfLatestToast());
		type(info, R.id.activity_set_user_email_et, "nana@example.com");
		click(info, R.id.edit_user_info);
		// With a valid mail the edit goes through. It shows on the server as the account's
		// signName and locally as the stored mail.
		waitFor("the edit", () -> ShadowToast.showedToast("修改个人信息成功！"));
		assertEquals("娜娜", servers.store.accounts.get("1002").get("signName"));
		assertEquals("nana@example.com", BaseSharedPreferences.getInstance(info).getMail());
	}

	@Test
	public void changedPasswordReplacesTheOldOne() {
		MainActivity main = settingsTab(login("13800000004", "123456"));
		click(main, R.id.activity_set_user_layout);
		click(next(UserInfoActivity.class), R.id.activity_set_user_change_layout);
		ChangePassActivity change = next(ChangePassActivity.class);
		type(change, R.id.activity_goldeyes_change_old_et, "123456");
		type(change, R.id.activity_goldeyes_change_pass_et, "654321");
		// The repeat differs from the new password by one digit, so the change is refused with the
		// two-new-passwords-differ toast.
		type(change, R.id.activity_goldeyes_change_agin_et, "654320");
		click(change, R.id.activity_goldeyes_change_update_btn);
		assertEquals("两次新密码不一致，请修改", ShadowToast.getTextOfLatestToast());
		type(change, R.id.activity_goldeyes_change_agin_et, "654321");
		click(change, R.id.activity_goldeyes_change_update_btn);
		// A change that goes through finishes both the change screen and MainActivity, so the user
		// must log in again on a new main screen.
		waitFor("the change", change::isFinishing);
		assertTrue(main.isFinishing());

		next(MainActivity.class);
		// The new password is accepted here, and the old one is then refused with a
		// wrong-username-or-password toast.
		login("13800000004", "654321");
		MainActivity again = startApp();
		type(again, R.id.activity_goldeyes_login_username_et, "13800000004");
		type(again, R.id.activity_goldeyes_login_password_et, "123456");
		click(again, R.id.activity_goldeyes_login_login_btn);
		waitFor("the refusal", () -> ShadowToast.showedToast("用户名或密码错误"));

		// A process restored onto the change screen has no screens below it to close.
		UserInfoActivity.activity = null;
		MainActivity.activity = null;
		ChangePassActivity restored = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		type(restored, R.id.activity_goldeyes_change_old_et, "654321");
		type(restored, R.id.activity_goldeyes_change_pass_et, "111111");
		type(restored, R.id.activity_goldeyes_change_agin_et, "111111");
		click(restored, R.id.activity_goldeyes_change_update_btn);
		waitFor("the change", restored::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		MainActivity main = startApp();
		click(main, R.id.activity_goldeyes_login_forget_tv);
		ForgetActivity forget = next(ForgetActivity.class);
		type(forget, R.id.activity_goldeyes_login_forget_pass_et, "13800000005");
		click(forget, R.id.activity_goldeyes_login_forget_get_btn);
		waitFor("the code", () -> ShadowToast.showedToast("获取验证码成功，请到手机查收"));
		// Once a code is sent, the button label begins with get-again.
		assertTrue(text(forget, R.id.activity_goldeyes_login_forget_get_btn).startsWith("再次获取"));
		String code = servers.store.smsCodes.get("13800000005");

		// Any code other than the server's will do: if the store holds 000000 the test types
		// 000001, otherwise it types 000000, so the wrong-code toast is always reached.
		type(forget, R.id.activity_goldeyes_login_forget_code_et, code.equals("000000") ? "000001" : "000000");
		click(forget, R.id.activity_goldeyes_login_forget_update_btn);
		waitFor("the refusal", () -> ShadowToast.showedToast("验证码不正确"));
		type(forget, R.id.activity_goldeyes_login_forget_code_et, code);
		click(forget, R.id.activity_goldeyes_login_forget_update_btn);
		// No toast marks the step to the new-password screen, so the test waits for any activity
		// started on the application.
		waitFor("the next step", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		ForgetUpdateActivity update = next(ForgetUpdateActivity.class);
		type(update, R.id.activity_goldeyes_login_forget_update_pass_et, "777777");
		type(update, R.id.activity_goldeyes_login_forget_update_agin_et, "777777");
		click(update, R.id.activity_goldeyes_login_forget_update_update_btn);
		waitFor("the reset", update::isFinishing);

		next(MainActivity.class);
		// The reset is checked by logging in with the new password 777777.
		login("13800000005", "777777");
	}

	@Test
	public void aboutShowsVersionChecksForUpdatesAndOpensQrAndReleaseNotes() throws Exception {
		MainActivity main = settingsTab(startApp());
		click(main, R.id.activity_set_about_layout);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("版本：1.5.0", text(about, R.id.activity_goldeyes_about_vision_tv));

		click(about, R.id.activity_goldeyes_about_check_layout);
		// With the store's version as seeded, the check answers that the current version is
		// already the latest.
		waitFor("the check", () -> ShadowToast.showedToast("当前版本已是最新版本"));
		// Raising versionNo to 16 and versionName to 1.6.0 makes the same check open a new-version
		// dialog that names 1.6.0.
		servers.store.version.put("versionNo", "16");
		servers.store.version.put("versionName", "1.6.0");
		click(about, R.id.activity_goldeyes_about_check_layout);
		alert("发现新版本 1.6.0");

		click(about, R.id.sofe_download_code);
		DownLoadCodeActivity code = next(DownLoadCodeActivity.class);
		// The QR image is read back from the ImageView and its ARGB pixels are decoded with ZXing,
		// so the test checks the encoded install link rather than the picture.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://meeting.example/install/android2.htm", decoded);
		click(code, R.id.share_code);
		// Sharing starts a chooser intent, which is taken from the activities the code screen
		// started.
		Intent share = shadowOf(code).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());

		click(about, R.id.history_fix);
		ListView notes = next(NewFeatureActivity.class).findViewById(R.id.myList);
		// At least two release notes must be listed.
		assertTrue(notes.getAdapter().getCount() >= 2);
	}

	@Test
	public void helpOpensFromTheSettingsTabAndGoesBack() {
		MainActivity main = settingsTab(startApp());
		click(main, R.id.activity_set_help_layout);
		HelpActivity help = next(HelpActivity.class);
		// Help loads a page bundled in the app's assets into its WebView.
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.activity_goldeyes_help_wv)).getLastLoadedUrl());
		click(help, R.id.activity_goldeyes_help_back_btn);
		assertTrue(help.isFinishing());
	}

	@Test
	public void versionCheckAtStartOffersANewerVersion() {
		startApp();
		// One second of main looper time lets the start-up version check finish. With the seeded
		// version, no dialog appears.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Only versionNo is raised here, yet the dialog still names 1.5.0. So the decision to
		// offer an update follows versionNo, and the shown name comes from versionName.
		servers.store.version.put("versionNo", "16");
		startApp();
		alert("发现新版本 1.5.0");
	}
}
