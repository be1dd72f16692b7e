/*
 * Tests three ways into a conference. From the meeting center, the connect popup is cancelled, and
 * then a meeting deleted on the server is refused. Next, a LoginTask run by hand fills
 * GrobalParams for the room list, which copies a room link and checks access codes: empty, wrong
 * and right. Last, ConferenceService is driven directly through a Handler that records message
 * codes. connectStatus finds the popup's status text through findInWindows, which returns only
 * shown views. A null result therefore means the popup is gone.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerex.jst.LoginListActivity;
import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.OPRResult;
import com.oblerex.jst.data.RoomProperty;
import com.oblerex.jst.data.SessionProperty;
import com.oblerex.jst.service.ConferenceService;
import com.oblerex.jst.task.LoginTask;
import com.oblerex.jst.util.LoginEncryption;
import com.oblerex.jst.util.ParticipantEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest extends AppTest {

	/** The connect dialog (a popup window) with its status text. */
	private static TextView connectStatus() {
		return (TextView) findInWindows(R.id.textStartDlgStatus);
	}

	@Test
	public void cancelClosesTheConnectDialogAndARefusalIsShownInIt() throws Exception {
		MainActivity main = login("13800000001", "123456");
		View row = currentMeeting(main, "研发周例会");
		row.findViewById(R.id.activity_goldeyes_meeting_item_join_btn).performClick();
		assertTrue(connectStatus().isShown());
		findInWindows(R.id.btnStartDlgcancel).performClick();
		assertEquals(null, connectStatus());
		// The start request still reaches the server after the cancel.
		waitFor("the abandoned start", () -> servers.conferenceServer.sessionRequests.contains("start_conf_jst:room5001"));
		// This idles about a second (50 × 20 ms) so that a late reply can arrive; the assertion
		// then checks that no in-meeting screen was started.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Meanwhile the meeting was cancelled on the server: the conference server refuses it.
		servers.store.meetings.remove("5001");
		row.findViewById(R.id.activity_goldeyes_meeting_item_join_btn).performClick();
		waitFor("the refusal", () -> connectStatus() != null
				&& connectStatus().getText().toString().equals(main.getString(R.string.error_wrong_session)));
		click(main, R.id.join_meeting);
		findInWindows(R.id.btnStartDlgcancel).performClick();
	}

	@Test
	public void roomListAfterALoginTaskCopiesLinksAsksForAccessCodesAndEntersARoom() {
		MainActivity main = startApp();
		GrobalParams params = GrobalParams.GetInstance();
		// The room list and login work against the server named by the jst.amServer property.
		params.Server = System.getProperty("jst.amServer");
		params.DisplayName = "";
		LoginTask login = new LoginTask();
		boolean[] done = { false };
		// The task reports completion through this Handler; done lets waitFor poll for it while
		// the looper runs.
		login.SetHandler(new Handler(msg -> done[0] = true));
		login.SetContext(main);
		login.execute(params.Server, "jst", "13800000001", LoginEncryption.LoginEncrypt("123456"));
		waitFor("the login task", () -> done[0]);
		assertTrue(login.GetResult());
		// The room list is opened directly, so the logged-in state the task produced is copied
		// into GrobalParams by hand.
		params.UserID = login.m_sUserID;
		params.User = "13800000001";
		params.bLogined = true;

		LoginListActivity rooms = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		ListView list = rooms.findViewById(R.id.listLoginList);
		waitFor("the rooms", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		rooms.findViewById(R.id.imageLoginListRefresh).performClick();
		// After a refresh the content panel must be visible again with the same four rooms.
		waitFor("the refreshed rooms", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4
				&& rooms.findViewById(R.id.layoutLoginListContentPanel).getVisibility() == View.VISIBLE);

		// This ends on the last room whose AuthType is "1"; it stays -1 if none has one.
		int coded = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((RoomProperty) list.getAdapter().getItem(i)).AuthType.equals("1")) {
				coded = i;
			}
		}
		// The operation icon opens a PopupMenu, and the test fires its copy-link item through the
		// menu's listener.
		list.getAdapter().getView(coded, null, list).findViewById(R.id.imageItemOperation).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popupmenu_copylink));
		ClipboardManager clipboard = (ClipboardManager) rooms.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("modulename=room5003&cat=acuconference"));
		assertTrue(ShadowToast.showedToast(rooms.getString(R.string.link_ok)));

		// The room list only says that the room has a code: the conference server checks it.
		assertEquals("", ((RoomProperty) list.getAdapter().getItem(coded)).AccessCode);
		list.performItemClick(null, coded, coded);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty code is refused inside the dialog, with wrong_accesscode, before the popup
		// opens.
		dialog.findViewById(R.id.btnAccessCodeDlgok).performClick();
		assertEquals(rooms.getString(R.string.wrong_accesscode),
				((TextView) dialog.findViewById(R.id.textAccessCodeDlgError)).getText().toString());
		((EditText) dialog.findViewById(R.id.editAccessCodeDlg)).setText("1234");
		dialog.findViewById(R.id.btnAccessCodeDlgok).performClick();
		waitFor("the refusal", () -> connectStatus() != null && connectStatus().getText().toString()
				.equals(rooms.getString(R.string.error_wrong_accesscode)));
		findInWindows(R.id.btnStartDlgcancel).performClick();
		list.performItemClick(null, coded, coded);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editAccessCodeDlg)).setText("8888");
		dialog.findViewById(R.id.btnAccessCodeDlgok).performClick();
		waitForSession("start_conf_jst:room5003");
	}

	@Test
	public void conferenceServiceStartsTheSameConference() {
		// The service is built and created directly, with no activity around it.
		ConferenceService service = Robolectric.buildService(ConferenceService.class).create().get();
		List<Integer> events = new ArrayList<Integer>();
		List<Object> lists = new ArrayList<Object>();
		// Every message code is recorded; for code 1006 the obj, a participant list, is kept as
		// well.
		service.SetHandler(new Handler(msg -> {
			events.add(msg.what);
			if (msg.what == 1006) {
				lists.add(msg.obj);
			}
			return true;
		}));
		// The session is minimal: room5001 with guest 1001.
		SessionProperty session = new SessionProperty();
		session.InitSession();
		session.room = new RoomProperty();
		session.room.InitRoom();
		session.room.SessionID = "room5001";
		session.GuestID = "1001";
		session.GuestDisplayName = "张伟";
		OPRResult opr = new OPRResult();
		// Both OPRResult addresses are loopback, where the test servers run.
		opr.mgwip = "127.0.0.1";
		opr.myStream = "127.0.0.1";
		service.StartSession(session, opr);
		waitFor("the conference entered", () -> events.contains(63) && events.contains(1006));
		// The first reported list begins with the guest, shown by the display name set above.
		assertEquals("张伟", ((List<ParticipantEntity>) lists.get(0)).get(0).name);
	}
}
