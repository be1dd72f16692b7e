/*
 * Drives MainActivity's in-meeting screen under Robolectric. Before each test, enterMeeting swaps
 * ConferenceSession.m_confMediator for a subclass that records every SendCommand call as
 * "command:param" in commands. It then joins a meeting and waits until the participant list holds
 * one row. Tests press views, post handler messages or feed engine events through event, then
 * check the recorded commands, dialogs, toasts and view visibility. restoreEngine puts the saved
 * mediator back after each test so the static field does not keep the recording subclass into
 * later tests.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lordeno.eshore.goldeyes.activity.core.MainActivity;
import com.oblerex.jst.R;
import com.oblerex.jst.service.ConferenceMediator;
import com.oblerex.jst.util.ConferenceSession;
import com.oblerex.jst.util.ParticipantEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The in-meeting screen, entered as the host of 研发周例会 (a one-person meeting on the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest extends AppTest {

	/** The commands the screen sends, as they reach the conference engine. */
	private final List<String> commands = new ArrayList<String>();
	/**
	 * The mediator found in ConferenceSession before the test; kept only so restoreEngine can put
	 * it back.
	 */
	private ConferenceMediator engine;
	private MainActivity meeting;

	@Before
	public void enterMeeting() {
		// Saved before the replacement below, because m_confMediator is a static field seen by
		// every test in the run.
		engine = ConferenceSession.m_confMediator;
		ConferenceSession.m_confMediator = new ConferenceMediator() {
			@Override
			public boolean SendCommand(int command, String param) {
				// Command 2 with {"user_id":2} is stored as "2:{"user_id":2}", the exact form the
				// assertions look for. The inherited SendCommand is still called and its result
				// returned.
				commands.add(command + ":" + param);
				return super.SendCommand(command, param);
			}
		};
		// The mediator is replaced before joining, so the screen joins with the recording one
		// already in place.
		meeting = joinFromMeetingCenter();
		ListView participants = meeting.findViewById(R.id.list_participant);
		// Exactly one row means only the joining user is listed; the tests start from this state,
		// for example a size label reading 1.
		waitFor("this user listed", () -> participants.getAdapter().getCount() == 1);
	}

	@After
	public void restoreEngine() {
		// Runs after every test, pass or fail, so the next test's enterMeeting saves the mediator
		// found before the swap, not this one.
		ConferenceSession.m_confMediator = engine;
	}

	/**
	 * Hands an engine event straight to the current mediator's OnUserEvent, then runs the main
	 * looper so whatever the event posts to the UI is done before the caller asserts.
	 */
	private void event(int id, String json) {
		ConferenceSession.m_confMediator.OnUserEvent(id, json);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idles the main looper before the lookup so a command sent from a posted message is counted.
	 * The match is on whole strings: sent("9:") is true only if command 9 went out with an empty
	 * parameter, since a null one would be stored as "9:null".
	 */
	private boolean sent(String command) {
		ShadowLooper.idleMainLooper();
		return commands.contains(command);
	}

	/**
	 * getDeclaredField searches only the owner's own runtime class, not its superclasses;
	 * setAccessible lets private fields such as the screen's handlers be read.
	 */
	private Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Only id and name are set; every other participant field keeps its default until a test
	 * changes it.
	 */
	private static ParticipantEntity participant(int id, String name) {
		ParticipantEntity p = new ParticipantEntity();
		p.id = id;
		p.name = name;
		return p;
	}

	@Test
	public void participantMenuCommandGoesToThePressedParticipant() throws Exception {
		ListView participants = meeting.findViewById(R.id.list_participant);
		assertEquals("会议总人数：1", ((TextView) meeting.findViewById(R.id.meetting_size)).getText().toString());
		assertEquals("张伟", ((TextView) participants.getAdapter().getView(0, null, participants)
				.findViewById(R.id.pl_name)).getText().toString());
		// 李娜 comes in (the engine reports the new list).
		ArrayList<ParticipantEntity> two = new ArrayList<ParticipantEntity>();
		two.add(participant(1, "张伟"));
		two.add(participant(2, "李娜"));
		// Message 1006 carrying the new two-person list goes straight to the screen's private
		// handler. After the looper idles, the size label must move from 1 to 2.
		Handler screen = (Handler) field(meeting, "mServiceHandler");
		screen.sendMessage(Message.obtain(screen, 1006, two));
		ShadowLooper.idleMainLooper();
		assertEquals("会议总人数：2", ((TextView) meeting.findViewById(R.id.meetting_size)).getText().toString());

		// The first row is checked, but the long press is on position 1, the second participant
		// with id 2. The kick-out command must carry user_id 2, which shows the menu acts on the
		// pressed row, not the checked one.
		participants.setItemChecked(0, true);
		participants.getOnItemLongClickListener().onItemLongClick(participants, null, 1, 1);
		// The context menu is built by hand so it can be created from the list and its items
		// looked up by id; item 2 must be the kick-out entry.
		ContextMenuBuilder menu = new ContextMenuBuilder(meeting);
		participants.createContextMenu(menu);
		assertEquals(meeting.getString(R.string.menu_item_kick_out), menu.findItem(2).getTitle().toString());
		meeting.onContextItemSelected(menu.findItem(2));
		assertTrue(commands.contains("2:{\"user_id\":2}"));
	}

	@Test
	public void chatIsSentAndReceived() throws Exception {
		ListView chat = meeting.findViewById(R.id.main_chat_list);
		type(meeting, R.id.input_text, "大家好");
		click(meeting, R.id.send_button);
		// waitFor is needed because the chat command appears only after the send is handled;
		// command 36 must carry the typed text.
		waitFor("the chat command", () -> commands.stream().anyMatch(c -> c.startsWith("36:") && c.contains("大家好")));
		assertEquals(1, chat.getAdapter().getCount());
		assertEquals("大家好", ((TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.message)).getText().toString());
		// The ListView's own count must match the adapter's, so the view itself has been told
		// about the new row, not just its adapter.
		assertEquals(1, chat.getCount());

		// Event 32 is an incoming chat. sender_id 1 must come out as participant 1's name on the
		// new second row.
		event(32, "{\"sender_id\":1,\"receive_id\":0,\"message\":\"收到\"}");
		assertEquals(2, chat.getCount());
		View received = chat.getAdapter().getView(1, null, chat);
		assertEquals("收到", ((TextView) received.findViewById(R.id.message)).getText().toString());
		assertEquals("张伟", ((TextView) received.findViewById(R.id.msg_sender)).getText().toString());
		// After a received message the chat_state indicator must be visible.
		assertEquals(View.VISIBLE, meeting.findViewById(R.id.chat_state).getVisibility());
	}

	@Test
	public void micAndCameraSwitchOffAndOn() {
		// Both indicators start invisible; each becomes visible only while its device is switched
		// off.
		assertEquals(View.INVISIBLE, meeting.findViewById(R.id.audio_state).getVisibility());
		assertEquals(View.INVISIBLE, meeting.findViewById(R.id.video_state).getVisibility());
		// The preview's surface is ready (the window system says so on a phone): the camera opens.
		meeting.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 320, 240);
		// Preview button 2 turns the mic off; clicking the audio_state indicator itself turns it
		// back on, which must send command 39 with "enable":1.
		click(meeting, R.id.main_preview_button2);
		waitFor("mic off", () -> meeting.findViewById(R.id.audio_state).getVisibility() == View.VISIBLE);
		click(meeting, R.id.audio_state);
		waitFor("mic on", () -> meeting.findViewById(R.id.audio_state).getVisibility() == View.INVISIBLE);
		assertTrue(commands.stream().anyMatch(c -> c.startsWith("39:") && c.contains("\"enable\":1")));

		click(meeting, R.id.main_preview_button3);
		// Preview button 3 must send command 41 with "enable":0 before the video_state indicator
		// shows.
		waitFor("camera off", () -> commands.stream().anyMatch(c -> c.startsWith("41:") && c.contains("\"enable\":0")));
		waitFor("camera off shown", () -> meeting.findViewById(R.id.video_state).getVisibility() == View.VISIBLE);
		click(meeting, R.id.video_state);
		waitFor("camera on shown", () -> meeting.findViewById(R.id.video_state).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void askToSpeakGiveUpPresentAndAcceptInvitations() {
		click(meeting, R.id.main_buttonbar_button3);
		// Command 9 must go out with an empty parameter, together with the toast, only after the
		// dialog's positive button is pressed.
		alert("温馨提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the present request", () -> ShadowToast.showedToast("正在发出请求要求成为主讲") && sent("9:"));

		CheckBox speak = meeting.findViewById(R.id.main_buttonbar_button2);
		speak.performClick();
		waitFor("the request", () -> ShadowToast.showedToast("正在发出请求要求发言"));
		// The first press must send command 12 and leave the box checked and enabled. The second
		// must send command 15 and uncheck it.
		waitFor("speaking", () -> sent("12:") && speak.isChecked() && speak.isEnabled());
		speak.performClick();
		waitFor("given up", () -> ShadowToast.showedToast("放弃要求发言") && sent("15:") && !speak.isChecked());

		// Event 22 with an empty payload must open a dialog titled with the app name; accepting it
		// must send command 14 and check the speak box.
		event(22, "");
		alert(meeting.getString(R.string.app_name)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the speaker invitation accepted", () -> sent("14:") && speak.isChecked());
		event(21, "");
		// Event 21's dialog is taken as the latest one, not looked up by title; accepting it must
		// send command 11.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the presenter invitation accepted", () -> sent("11:"));
	}

	@Test
	public void moderatorChangesTheConferenceMode() throws Exception {
		Spinner mode = meeting.findViewById(R.id.conference_mode);
		// The mode spinner must become visible to the moderator before it can be used.
		waitFor("the moderator's mode choice", () -> mode.getVisibility() == View.VISIBLE);
		// Selecting spinner position 2 must send mode 3, and the spinner must then show position
		// 2.
		mode.getOnItemSelectedListener().onItemSelected(mode, null, 2, 2);
		waitFor("the mode command", () -> sent("21:{\"mode\":3}"));
		waitFor("the mode shown", () -> mode.getSelectedItemPosition() == 2);
	}

	@Test
	public void layoutPopupSwitchesTheLayoutAndTellsTheOthers() throws Exception {
		View layoutButton = meeting.findViewById(R.id.main_buttonbar_button1);
		assertEquals(View.GONE, layoutButton.getVisibility());
		// The layout button is GONE at first and appears only after two seconds of main-looper
		// time. The clock is advanced because idling alone would leave it hidden.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, layoutButton.getVisibility());
		layoutButton.performClick();
		ShadowLooper.idleMainLooper();
		// Popup button 6 must send view_id 8.
		findInWindows(R.id.main_popup_button6).performClick();
		waitFor("the layout command", () -> sent("19:{\"view_id\":8}"));
		// The layout the screen settles on for the meeting's people is the one drawn.
		com.lordeno.eshore.goldeyes.activity.core.BaseMeeting layout =
				(com.lordeno.eshore.goldeyes.activity.core.BaseMeeting) field(meeting, "baseMeeting");
		// The screen's own mCurView must agree with the layout object's current view.
		assertEquals(layout.getCurrentView(), field(meeting, "mCurView"));

		// In the teaching mode one view shows while only this user, the presenter, speaks ...
		Spinner mode = meeting.findViewById(R.id.conference_mode);
		// Spinner position 0 with this user alone speaking must settle on VIEW_1V and send view_id
		// 6, once two seconds of looper time have run.
		mode.getOnItemSelectedListener().onItemSelected(mode, null, 0, 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(com.oblerex.jst.util.BaseView.VIEWS.VIEW_1V, layout.getCurrentView());
		assertTrue(sent("19:{\"view_id\":6}"));
		// ... and two as soon as 李娜 speaks too.
		commands.clear();
		ArrayList<ParticipantEntity> two = new ArrayList<ParticipantEntity>();
		two.add(participant(1, "张伟"));
		two.get(0).image_col_2 = 9;
		two.add(participant(2, "李娜"));
		// With the second participant also speaking, the layout must move to VIEW_2V and send
		// view_id 7.
		two.get(1).is_speaker = true;
		Handler screen = (Handler) field(meeting, "mServiceHandler");
		screen.sendMessage(Message.obtain(screen, 1006, two));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(sent("19:{\"view_id\":7}"));
		assertEquals(com.oblerex.jst.util.BaseView.VIEWS.VIEW_2V, layout.getCurrentView());
	}

	@Test
	public void leavingShowsTheClosingNoticeAndFinishesTheScreen() throws Exception {
		// Leaving goes through a confirmation dialog titled with the app name. The closing notice
		// must show at once, and the activity must be finishing only after three more seconds of
		// looper time.
		click(meeting, R.id.main_buttonbar_button6);
		alert(meeting.getString(R.string.app_name)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, meeting.findViewById(R.id.common_dialog_layout_finish).getVisibility());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(meeting.isFinishing());
		// Destroyed, the screen no longer asks for its next frame.
		java.lang.reflect.Method destroy = meeting.getClass().getDeclaredMethod("onDestroy");
		destroy.setAccessible(true);
		destroy.invoke(meeting);
		assertFalse(((Handler) field(meeting, "mRenderHandler")).hasCallbacks((Runnable) field(meeting, "mRenderRunnable")));
	}

	@Test
	public void kickOutEndAndDisconnectShowTheirDialogs() {
		// Event 1 with this connection report must open the 温馨提示 dialog asking whether to
		// reconnect.
		event(1, "{\"server\":\"127.0.0.1\",\"server_port\":7350,\"connection_type\":1,\"channel_type\":1,\"channel_conn_status\":2}");
		assertEquals("与服务器断开连接,是否断开重连",
				shadowOf(alert("温馨提示")).getMessage().toString());
		// Event 3 picks its dialog text by exit_reason: 0 gives the reason0 exit message and 3 the
		// kick-out message. Neither must finish the activity.
		event(3, "{\"exit_reason\":0,\"reason_description\":\"\"}");
		assertEquals(meeting.getString(R.string.main_exit_conference_reason0),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		event(3, "{\"exit_reason\":3,\"reason_description\":\"\"}");
		assertEquals(meeting.getString(R.string.main_kickout_dlg_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(meeting.isFinishing());
	}

	@Test
	public void meetingHelpStaysDismissedAfterLoggingInAgain() {
		View help = meeting.findViewById(R.id.activity_goldeyes_meeting_help_layout);
		// The help overlay shows on entering the meeting, and its next button hides it.
		assertEquals(View.VISIBLE, help.getVisibility());
		click(meeting, R.id.activity_goldeyes_meeting_help_next_btn);
		assertEquals(View.GONE, help.getVisibility());

		login("13800000001", "123456");
		// After logging in again, the getIsFirstMeet preference must read true.
		assertTrue(com.lordeno.eshore.goldeyes.util.BaseSharedPreferences.getInstance(meeting).getIsFirstMeet());
	}
}
