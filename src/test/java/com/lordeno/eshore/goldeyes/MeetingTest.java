/*
 * Covers the meeting screens reached from the meeting center and the join tab: current and later
 * meeting lists with pull-to-refresh and paging, cancelling and joining a listed meeting, meeting
 * detail with its invite QR code and members, the plus menu, joining by invite code, by scanned QR
 * code and from the trial list, and the meeting history. The helpers reach rows through the
 * adapter wrapped inside each list's HeaderViewListAdapter. They build each row with getView so
 * its bound texts and buttons can be read and clicked. Joins are checked with waitForSession
 * against strings such as "join_conf:room5001".
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.activity.MeetingPlanActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.CreateMeetingCodeActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingDetailActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingFeelActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingHistoryActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingJoinActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MemberListActivity;
import com.lordeno.eshore.goldeyes.scan.CaptureActivity;
import com.lordeno.eshore.goldeyes.util.EncodingHandler;
import com.oblerex.jst.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends AppTest {

	private static ListAdapter rows(ListView list) {
		// The cast requires the list to wrap its adapter, which a ListView does once it has header
		// or footer views. Positions in the returned adapter therefore skip the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row whose title is the given one, bound as the list would bind it. */
	private static View row(ListView list, String title) {
		// Each row is built again with a null convertView. Meeting rows and history rows use
		// different title ids, so the history id is tried when the meeting one is absent. Only an
		// exact title match is returned; otherwise an AssertionError names the title.
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView titleTv = row.findViewById(R.id.activity_goldeyes_meeting_item_title_tv);
			if (titleTv == null) {
				titleTv = row.findViewById(R.id.activity_goldeyes_meeting_history_item_title_tv);
			}
			if (titleTv.getText().toString().equals(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Rows whose title starts so (the list shortens long titles). */
	private static int count(ListView list, String title) {
		// Reads only the meeting-row title id, so it suits the meeting lists but not the history.
		// A title that starts several rows counts all of them.
		int n = 0;
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = rows(list).getView(i, null, list);
			if (((TextView) row.findViewById(R.id.activity_goldeyes_meeting_item_title_tv)).getText()
					.toString().startsWith(title)) {
				n++;
			}
		}
		return n;
	}

	private ListView currentList(MainActivity main) {
		ListView list = main.findViewById(R.id.activity_goldeyes_meeting_list_lv);
		// Waits for at least two rows, since the rows arrive only after the list has loaded.
		waitFor("the current meetings", () -> rows(list).getCount() >= 2);
		return list;
	}

	/** The guest's display-name dialog: a name, then the join goes on. */
	private void enterDisplayName(String name) {
		// The latest dialog is read again on each try until it is the name dialog. With an empty
		// name the dialog stays open and shows its error text.
		waitFor("the name dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.editDisplayNameDlg) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editDisplayNameDlg)).setText(name);
		dialog.findViewById(R.id.btnDisplayNameDlgok).performClick();
	}

	/** A finger's pull down: it moves a little first (a tappable row hands it to the list), then on. */
	private static void drag(View view, float fromY, float toY) {
		// The finger moves 50 px, then 10 px more, then to toY, all at x 10 and 20 ms apart,
		// lifting at 100 ms. From 5 to 900 this is a pull of 895 px.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, fromY + 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, fromY + 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void meetingCenterListsRefreshesAndPagesWithoutDuplicates() {
		// Ten more meetings of today: the current list has two pages.
		for (int i = 0; i < 10; i++) {
			// Ten meetings owned by user 1001. Together with the existing ones, the current list
			// spills onto a second page.
			servers.store.addMeeting("例会" + i, "1001", null, new java.util.ArrayList<String>());
		}
		MainActivity main = login("13800000001", "123456");
		ListView list = currentList(main);
		assertEquals(1, count(list, "研发周例会"));
		// The first row must show its date layout.
		assertEquals(View.VISIBLE, rows(list).getView(0, null, list)
				.findViewById(R.id.activity_goldeyes_meeting_item_date_layout).getVisibility());

		// A refused refresh folds the header away too.
		java.util.Map<String, String> tokens = new java.util.HashMap<String, String>(servers.store.tokens);
		servers.store.tokens.clear();
		drag(list, 5, 900);
		TextView tips = list.findViewById(R.id.head_tipsTextView);
		waitFor("the refusal", () -> ShadowToast.showedToast("登录已失效，请重新登录"));
		// Once the refusal toast shows, the header tip must be back to its pull-to-refresh text.
		assertEquals("下拉可以刷新", tips.getText().toString());
		servers.store.tokens.putAll(tokens);

		// Pulled down: page one again, now with the friend circle's meeting merged in.
		drag(list, 5, 900);
		// Right after the pull the tip reads refreshing; it returns to the pull text once the
		// refresh is done.
		assertEquals("正在刷新...", tips.getText().toString());
		waitFor("the refresh", () -> tips.getText().toString().equals("下拉可以刷新"));
		assertEquals(1, count(list, "合作伙伴-"));
		waitFor("the end of the list", () -> {
			// Each try selects past the last row to ask for the next page, until the no-more toast
			// appears. The list must end with 13 rows and still exactly one friend-circle meeting,
			// so paging adds no duplicates.
			list.setSelection(rows(list).getCount());
			return ShadowToast.showedToast("没有更多的信息了");
		});
		assertEquals(13, rows(list).getCount());
		assertEquals(1, count(list, "合作伙伴-"));

		click(main, R.id.activity_goldeyes_meeting_list_after_layout);
		ListView later = main.findViewById(R.id.activity_goldeyes_meeting_list_after_lv);
		waitFor("the later meetings", () -> rows(later).getCount() == 1);
		// The later tab holds a single meeting.
		assertEquals(1, count(later, "新产品评审"));

		// Back on the current tab the list is emptied at once (the list view is told), then page
		// one comes again and paging goes on from there.
		click(main, R.id.activity_goldeyes_meeting_list_current_layout);
		// Right after switching back, the ListView counts only its header rows: the adapter was
		// emptied and the view told at once. Page one then gives 11 rows, and selecting past the
		// end brings the count to 13 again.
		assertEquals(list.getHeaderViewsCount(), list.getCount());
		waitFor("page one again", () -> rows(list).getCount() == 11);
		waitFor("page two again", () -> {
			list.setSelection(rows(list).getCount());
			return rows(list).getCount() == 13;
		});
	}

	@Test
	public void cancellingMyMeetingRemovesIt() {
		MainActivity main = login("13800000001", "123456");
		ListView list = currentList(main);
		// The row's cancel button opens a confirmation. After the success toast, the meeting must
		// be gone from the list and meeting 5001 from the server store.
		row(list, "研发周例会").findViewById(R.id.activity_goldeyes_meeting_item_cancel_btn).performClick();
		alert("是否删除该条会议记录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the cancel", () -> ShadowToast.showedToast("会议撤销成功"));
		assertEquals(0, count(list, "研发周例会"));
		assertNull(servers.store.meetings.get("5001"));
	}

	@Test
	public void joiningAListedMeetingStartsItsConferenceAndAFutureOneWaits() {
		MainActivity main = login("13800000001", "123456");
		// Joining a meeting listed for today must start conference room5001.
		row(currentList(main), "研发周例会").findViewById(R.id.activity_goldeyes_meeting_item_join_btn).performClick();
		waitForSession("start_conf_jst:room5001");

		click(main, R.id.activity_goldeyes_meeting_list_after_layout);
		ListView later = main.findViewById(R.id.activity_goldeyes_meeting_list_after_lv);
		waitFor("the later meetings", () -> rows(later).getCount() == 1);
		row(later, "新产品评审").findViewById(R.id.activity_goldeyes_meeting_item_join_btn).performClick();
		// A later meeting is refused at once with the not-yet-started toast, so no waiting is
		// needed.
		assertEquals("会议时间尚未开始，请稍候...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsInviteQrAndMembers() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// Tapping the row's main layout opens the detail screen.
		row(currentList(main), "研发周例会").findViewById(R.id.activity_goldeyes_meeting_item_layout).performClick();
		MeetingDetailActivity detail = next(MeetingDetailActivity.class);

		click(detail, R.id.activity_meeting_detail_code_layout);
		CreateMeetingCodeActivity code = next(CreateMeetingCodeActivity.class);
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels go through ZXing's RGBLuminanceSource and HybridBinarizer so
		// QRCodeReader can decode them; the code must read 300001.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("300001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
		click(code, R.id.share_code);
		// Sharing the code must start a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(code).getNextStartedActivity().getAction());

		click(detail, R.id.activity_meeting_detail_member_layout);
		ListView members = next(MemberListActivity.class).findViewById(R.id.activity_meeting_member_lv);
		// The member list is filled later, so this waits until its adapter exists and holds three
		// members.
		waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
	}

	@Test
	public void plusMenuOpensJoinNewMeetingAndHistory() {
		MainActivity main = login("13800000001", "123456");
		int[] entries = { R.id.activity_goldeyes_meeting_popup_join_layout,
				R.id.activity_goldeyes_meeting_popup_call_layout,
				R.id.activity_goldeyes_meeting_popup_history_layout };
		Class<?>[] screens = { MeetingJoinActivity.class, ContactEditNewTreeActivity.class,
				MeetingHistoryActivity.class };
		// The plus button is pressed on every pass so the popup is showing before its entry is
		// looked up. Entry i must start screen i.
		for (int i = 0; i < entries.length; i++) {
			click(main, R.id.activity_goldeyes_meeting_add_btn);
			findInWindows(entries[i]).performClick();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void joinByInviteCodeAsGuestAndLoggedIn() {
		MainActivity main = startApp();
		click(main, R.id.join_meeting);
		// As a guest: an empty id gives a toast, 999999 is an unknown code, and 300002 needs a
		// login first. Only 300001 goes on to the name dialog.
		click(main, R.id.activity_goldeyes_join_join_btn);
		assertEquals("会议ID不能为空", ShadowToast.getTextOfLatestToast());
		type(main, R.id.activity_goldeyes_join_id_et, "999999");
		click(main, R.id.activity_goldeyes_join_join_btn);
		waitFor("the unknown code", () -> ShadowToast.showedToast("未有该邀请码"));
		type(main, R.id.activity_goldeyes_join_id_et, "300002");
		click(main, R.id.activity_goldeyes_join_join_btn);
		waitFor("the refusal", () -> ShadowToast.showedToast("登陆成功后才能入会"));
		type(main, R.id.activity_goldeyes_join_id_et, "300001");
		click(main, R.id.activity_goldeyes_join_join_btn);
		// A guest has to give a name first.
		enterDisplayName("");
		// With an empty name the dialog must still show and display the validate_name error.
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.validate_name),
				((TextView) nameDialog.findViewById(R.id.textDisplayNameDlgError)).getText().toString());
		assertTrue(nameDialog.isShowing());
		enterDisplayName("访客甲");
		waitForSession("join_conf:room5001");

		// A logged-in user joining 300002 from MeetingJoinActivity is still asked for a display
		// name before joining room5002.
		MainActivity logged = login("13800000002", "123456");
		click(logged, R.id.activity_goldeyes_meeting_add_btn);
		findInWindows(R.id.activity_goldeyes_meeting_popup_join_layout).performClick();
		MeetingJoinActivity join = next(MeetingJoinActivity.class);
		type(join, R.id.activity_goldeyes_meeting_join_id_et, "300002");
		click(join, R.id.activity_goldeyes_meeting_join_join_btn);
		enterDisplayName("李娜");
		waitForSession("join_conf:room5002");
	}

	@Test
	public void scanningAnInviteQrCodeJoinsItsMeeting() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.join_meeting);
		click(main, R.id.activity_goldeyes_join_code_btn);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The scan is started with the "tag" extra "main". The capture screen is then built from
		// that same intent.
		assertEquals("main", scan.getStringExtra("tag"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		// The camera's preview frame (NV21): a QR code the app made, as luminance.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		// The camera is read from the capture screen's private field so a preview frame can be fed
		// to its callback.
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code's side is the smaller preview dimension, so it fits inside the frame.
		Bitmap qr = EncodingHandler.createQRCode("300003", Math.min(size.width, size.height));
		// An NV21 frame is a full-size luminance plane followed by chroma at half that size. For a
		// 640×480 preview this is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Everything starts at 255, so the luminance outside the code reads as white.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Black QR pixels become luminance 0 and all others 255. They are written into the
				// top-left corner, with size.width as the row stride.
				frame[y * size.width + x] = (byte) (qr.getPixel(x, y) == 0xff000000 ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// After decoding the frame, the capture screen must be finishing.
		assertTrue(capture.isFinishing());

		// Focus is handed back to the main screen; it must then ask with a 温馨提示 dialog, and
		// accepting it leads to the name dialog and room5003.
		main.onWindowFocusChanged(true);
		alert("温馨提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		enterDisplayName("访客乙");
		waitForSession("join_conf:room5003");
	}

	@Test
	public void trialMeetingsListAndJoinOnTap() {
		MainActivity main = startApp();
		click(main, R.id.join_meeting);
		click(main, R.id.activity_goldeyes_join_test_tv);
		MeetingFeelActivity feel = next(MeetingFeelActivity.class);
		ListView list = feel.findViewById(R.id.activity_goldeyes_meeting_feel_list_lv);
		// The trial list must hold two rooms. performItemClick at position 1 must lead, after a
		// name, to room9001.
		waitFor("the trial rooms", () -> rows(list).getCount() == 2);
		list.performItemClick(null, 1, 1);
		enterDisplayName("体验者");
		waitForSession("join_conf:room9001");
	}

	@Test
	public void historyListsPastMeetingsWithMembersAndCallAgain() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.activity_goldeyes_meeting_add_btn);
		findInWindows(R.id.activity_goldeyes_meeting_popup_history_layout).performClick();
		MeetingHistoryActivity history = next(MeetingHistoryActivity.class);
		ListView list = history.findViewById(R.id.activity_goldeyes_meeting_history_list_lv);
		// Three past meetings must be listed.
		waitFor("the history", () -> rows(list).getCount() == 3);

		// Tapping the row must start MemberListActivity. Its call button must start
		// MeetingPlanActivity with the meeting's title and the is_history_go_to flag set, and the
		// list must still have rows afterwards.
		row(list, "上月项目复盘").performClick();
		Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
		row(list, "上月项目复盘").findViewById(R.id.activity_goldeyes_meeting_history_item_call_btn).performClick();
		Intent plan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MeetingPlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("上月项目复盘", plan.getStringExtra("meeting_title"));
		assertTrue(plan.getBooleanExtra("is_history_go_to", false));
		assertFalse(list.getAdapter().isEmpty());

		// A refused refresh folds the header away too.
		servers.store.tokens.clear();
		drag(list, 5, 900);
		TextView tips = list.findViewById(R.id.head_tipsTextView);
		waitFor("the refusal", () -> ShadowToast.showedToast("登录已失效，请重新登录"));
		assertEquals("下拉可以刷新", tips.getText().toString());
	}
}
