/*
 * Tests the app's background push path. Logging in starts PollingService, and the test then
 * creates and starts that service itself. A second client is imitated by HTTP posts to the meeting
 * server at the jst.requestIp property: it logs in as the inviter and invites user 1002. The
 * pushed invitation shows up as a started activity carrying the single_video extra, and the test
 * feeds that intent to MainActivity.onNewIntent. One test accepts the invitation and then watches
 * the push socket close. The other declines it and follows the notification back to the meeting
 * center.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordeno.eshore.goldeyes.service.PollingService;
import com.lordeno.eshore.goldeyes.util.SocketClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTest {

	/** Logged in, with the polling service the login started running. */
	private MainActivity loggedInWithService(String phone) {
		// The login records the service start; Robolectric only records it, so the test builds the
		// service from that intent and runs its start command.
		MainActivity main = login(phone, "123456");
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PollingService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
		return main;
	}

	/** What another user's client sends to the meeting server. */
	private JSONObject post(String method, String token, String data) throws Exception {
		// The body is a JSON envelope with method, tokenId and data; data is spliced in as raw
		// text, so callers must pass valid JSON.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty("jst.requestIp") + "/jst-mobile/" + method).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"appId\":\"\",\"method\":\"" + method + "\",\"tokenId\":\"" + token
					+ "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws here on an error status, which fails the test.
		try (InputStream in = conn.getInputStream()) {
			return (JSONObject) new JSONParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** 张伟 (1001), on another client, invites 1002; the pushed id reaches the app. */
	private void inviteFromAnotherUser(MainActivity main) throws Exception {
		waitFor("the user online", () -> servers.push.online().contains("1002"));
		// The inviter's tokenId comes from the data object of the login reply and authorises the
		// addVideo post.
		JSONObject inviter = (JSONObject) post("login.action", "",
				"{\"userAccount\":\"13800000001\",\"passWord\":\"123456\",\"company\":\"jst\"}").get("data");
		post("meeting/addVideo.action", (String) inviter.get("tokenId"),
				"{\"createUserId\":\"1001\",\"createUserName\":\"张伟\",\"userInfo\":[{\"userAccountId\":\"1002\"}]}");
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
		// below.
		waitFor("the pushed invitation", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && "single_video_flag".equals(next.getStringExtra("single_video"));
		});
		// Robolectric does not deliver the intent to the running activity, so the test calls
		// onNewIntent itself.
		main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anInvitationPushedToTheAppLeadsIntoTheMeeting() throws Exception {
		// After the login the push socket shows the user online.
		MainActivity main = loggedInWithService("13800000002");
		waitFor("the user online", () -> servers.push.online().contains("1002"));

		inviteFromAnotherUser(main);

		alert("温馨提示");
		assertEquals("当前张伟向你发出视频邀请，是否接受",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The invitation has posted exactly one notification alongside the dialog.
		assertEquals(1, shadowOf(notifications).size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the invitation makes the app request the room6 session.
		waitForSession("start_conf_jst:room6");

		// The server closing the connection ends the receive loop, which closes the socket.
		Field socket = SocketClient.class.getDeclaredField("socket");
		// The socket field is private and static, so it is read by reflection with a null
		// receiver.
		socket.setAccessible(true);
		servers.push.close();
		waitFor("the socket closed", () -> {
			try {
				return socket.get(null) == null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void tappingTheNotificationBringsTheMeetingCenterToFront() throws Exception {
		MainActivity main = loggedInWithService("13800000002");
		inviteFromAnotherUser(main);
		// Declining closes the dialog but leaves the notification in place for the tap below.
		alert("温馨提示").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		((android.widget.RadioButton) main.findViewById(com.oblerex.jst.R.id.setting)).setChecked(true);
		// Checking the settings tab moves the pager to page 2, so the later return to page 0 is
		// visible.
		assertEquals(2, main.myViewPager.getCurrentItem());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(1);
		// Sending the content intent makes Robolectric record the activity start it targets.
		notification.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(tap.getBooleanExtra("notification_intent", false));
		main.onNewIntent(tap);
		// The notification_intent extra makes onNewIntent put the pager back on page 0.
		assertEquals(0, main.myViewPager.getCurrentItem());
	}
}
