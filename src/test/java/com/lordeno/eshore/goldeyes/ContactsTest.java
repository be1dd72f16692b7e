/*
 * Tests the contacts features of a logged-in MainActivity against the seeded company data. Covered
 * are the department tree with head counts and online state, letter-bar jumps, search, the contact
 * card, one-to-one video invites, planning a meeting, adding meeting members, and older contact
 * screens started directly. row and rowText bind rows through the adapter's getView with no
 * recycled view, so each call yields a freshly bound row rather than the one on screen. open and
 * pickerPeople walk a department path in the main screen and the tree picker. online opens a raw
 * push socket as another user and keeps it in socket until the @After method closes it.
 */
package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordeno.eshore.goldeyes.activity.AutoConnectActivity;
import com.lordeno.eshore.goldeyes.activity.ContactActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.activity.ContactGroupActivity;
import com.lordeno.eshore.goldeyes.activity.ContactInfoActivity;
import com.lordeno.eshore.goldeyes.activity.MeetingPlanActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MemberListActivity;
import com.lordeno.eshore.goldeyes.widget.LetterTable;
import com.oblerex.jst.R;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Calendar;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {

	/** A row of the list, bound as the list binds it, whose view with textId reads text. */
	private static View row(ListView list, int textId, String text) {
		// Every row is bound and checked; the AssertionError when none matches lets callers use
		// row as an assertion that the row exists.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String rowText(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId))
				.getText().toString();
	}

	/** Logged in, on the contacts tab, with the company's departments loaded. */
	private MainActivity contacts(String phone) {
		MainActivity main = login(phone, "123456");
		((RadioButton) main.findViewById(R.id.login_meeting)).setChecked(true);
		ListView groups = main.findViewById(R.id.contact_group_list);
		// The adapter is set only after the departments load, so both null and empty are waited
		// out.
		waitFor("the departments", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
		return main;
	}

	/** Opens the department path, one level after the other. */
	private static void open(MainActivity main, String... path) {
		ListView groups = main.findViewById(R.id.contact_group_list);
		for (String name : path) {
			// contact_group_choose opens the department in place, and the next name is looked up
			// in the same list.
			row(groups, R.id.contact_group_name, name).findViewById(R.id.contact_group_choose).performClick();
			// An always-true condition makes waitFor idle the main looper once, so the opened
			// level is shown before the next lookup.
			waitFor(name, () -> true);
		}
	}

	/** Another user's push socket, kept open (and referenced) for the whole test. */
	private Socket socket;

	@After
	public void closeSocket() throws Exception {
		// socket stays null in tests that never call online.
		if (socket != null) {
			socket.close();
		}
	}

	private void online(String userId) throws Exception {
		// The push server's port comes from the jst.port system property.
		socket = new Socket("127.0.0.1", Integer.getInteger("jst.port"));
		// writeUTF sends a two-byte length before the text; the test then waits until the push
		// server lists the user online.
		new DataOutputStream(socket.getOutputStream()).writeUTF("\n101:" + userId + "\n");
		waitFor("user online", () -> servers.push.online().contains(userId));
	}

	@Test
	public void departmentTreeOpensAndGoesBackWithMembersAndOnlineState() throws Exception {
		// User 1003 goes online before the login, so the group list can report that state.
		online("1003");
		MainActivity main = contacts("13800000001");
		ListView groups = main.findViewById(R.id.contact_group_list);
		assertEquals("总部", rowText(groups, 0, R.id.contact_group_name));
		assertEquals("(14人)", rowText(groups, 0, R.id.contact_group_size));

		open(main, "总部");
		// row throws when the name is missing, so this line asserts that the department is listed
		// one level down.
		row(groups, R.id.contact_group_name, "研发部");
		open(main, "研发部", "移动组");
		ListView people = main.findViewById(R.id.contact_list);
		waitFor("the group's people", () -> people.getAdapter().getCount() == 2);
		// The online state can arrive after the people, so the test polls the row again each pass.
		waitFor("the online state", () -> ((TextView) row(people, R.id.contact_name, "王强")
				.findViewById(R.id.user_state_text)).getText().toString().equals("(在线)"));
		View wang = row(people, R.id.contact_name, "王强");
		// The invite button is visible for an online contact and invisible for an offline one, as
		// on the next rows.
		assertEquals(View.VISIBLE, wang.findViewById(R.id.contact_invite).getVisibility());
		View bai = row(people, R.id.contact_name, "白洁");
		assertEquals("(离线)", ((TextView) bai.findViewById(R.id.user_state_text)).getText().toString());
		assertEquals(View.INVISIBLE, bai.findViewById(R.id.contact_invite).getVisibility());

		// Back goes up one level: the parent name reads the top department, and its sibling
		// department is listed again.
		click(main, R.id.back_layout);
		assertEquals("总部", ((TextView) main.findViewById(R.id.parent_name)).getText().toString());
		row(groups, R.id.contact_group_name, "市场部");
	}

	/** A tap on the screen's letter bar, on the letter's band ('A' is band 1, 'Z' band 26). */
	private static void tapLetter(android.app.Activity screen, char letter) {
		LetterTable letters = screen.findViewById(R.id.myLetterTable);
		// At least 26 pixels of height gives each band a non-zero size.
		waitFor("the letter bar's layout", () -> letters.getHeight() >= 26);
		// The band height uses integer division: for a height of 530 each band is 20 px, so 'Z' is
		// tapped at y 520 and 'A' at y 20.
		tap(letters, 5, letters.getHeight() / 26 * (letter - 'A' + 1));
	}

	@Test
	public void letterBarsJumpToTheFirstContactOfTheLetter() {
		MainActivity main = contacts("13800000001");
		open(main, "总部", "研发部");
		ListView people = main.findViewById(R.id.contact_list);
		// The department lists its ten people, sorted by letters.
		waitFor("the department's people", () -> people.getAdapter().getCount() == 10);
		// fengxue, gaofeng, heping, ... zhaomin, zhenghao, zhoujie: Z from position 7, G at 1.
		tapLetter(main, 'Z');
		waitFor("the jump to Z", () -> people.getFirstVisiblePosition() == 7);
		tapLetter(main, 'G');
		waitFor("the jump to G", () -> people.getFirstVisiblePosition() == 1);

		// The invitee picker, on the same department.
		click(main, R.id.activity_goldeyes_contact_add_tv);
		// The add button opens the tree picker, checked by next to be the activity started last.
		ContactEditNewTreeActivity picker = next(ContactEditNewTreeActivity.class);
		ListView invitees = pickerPeople(picker, "总部", "研发部");
		// With the sub-department: baijie, fengxue, gaofeng, heping, ..., sunlei at 6, ...
		waitFor("the picker's people", () -> invitees.getAdapter().getCount() == 12);
		tapLetter(picker, 'S');
		waitFor("the picker's jump to S", () -> invitees.getFirstVisiblePosition() == 6);
		tapLetter(picker, 'F');
		waitFor("the picker's jump to F", () -> invitees.getFirstVisiblePosition() == 1);
	}

	@Test
	public void searchFindsByNameLettersAndNumber() {
		MainActivity main = contacts("13800000001");
		open(main, "总部", "研发部", "移动组");
		click(main, R.id.contact_search);
		ListView results = main.findViewById(R.id.contact_search_list);
		// "zh" matches by name letters and finds four people; a phone number and a Chinese
		// character are tried next.
		type(main, R.id.contact_search_et, "zh");
		assertEquals(4, results.getAdapter().getCount());
		type(main, R.id.contact_search_et, "13800000005");
		assertEquals("白洁", rowText(results, 0, R.id.contact_name));
		type(main, R.id.contact_search_et, "王");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("王强", rowText(results, 0, R.id.contact_name));
		// The shown department's list, kept for the whole app, is left as it was.
		int cached = 0;
		for (java.util.List<com.lordeno.eshore.goldeyes.model.ContactModel> group : MainActivity.contacts) {
			cached += group.size();
		}
		assertEquals(14, cached);
	}

	@Test
	public void contactInfoShowsTheContactAndCallsAndTexts() {
		MainActivity main = contacts("13800000001");
		open(main, "总部", "研发部", "移动组");
		ListView people = main.findViewById(R.id.contact_list);
		waitFor("the group's people", () -> people.getAdapter().getCount() == 2);
		// contact_item opens the contact card.
		row(people, R.id.contact_name, "王强").findViewById(R.id.contact_item).performClick();
		ContactInfoActivity info = next(ContactInfoActivity.class);
		assertEquals("13800000003", ((TextView) info.findViewById(R.id.contact_phone_num)).getText().toString());
		assertEquals("wangqiang@example.com", ((TextView) info.findViewById(R.id.contact_mail)).getText().toString());
		click(info, R.id.contact_phone);
		// The phone button starts ACTION_CALL with a tel: URI for the shown number, and the
		// message button starts ACTION_SENDTO.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		click(info, R.id.contact_msg);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(info).getNextStartedActivity().getAction());
	}

	@Test
	public void videoInviteStartsAOneToOneMeetingButNotWithOneself() throws Exception {
		online("1003");
		MainActivity main = contacts("13800000003");
		open(main, "总部", "研发部", "移动组");
		ListView people = main.findViewById(R.id.contact_list);
		waitFor("the group's people", () -> people.getAdapter().getCount() == 2);
		// The logged-in user tapping their own row gets a toast, and no session is requested.
		row(people, R.id.contact_name, "王强").findViewById(R.id.contact_invite).performClick();
		assertEquals("不能对自己发起单点视频！", ShadowToast.getTextOfLatestToast());

		row(people, R.id.contact_name, "白洁").findViewById(R.id.contact_invite).performClick();
		// Inviting the other person starts a one-to-one meeting in room6.
		waitForSession("start_conf_jst:room6");
	}

	/** In the tree picker: steps into the branches, then shows the last department's people. */
	private static ListView pickerPeople(ContactEditNewTreeActivity picker, String... path) {
		ListView groups = picker.findViewById(R.id.contact_group_list);
		waitFor("the departments", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
		for (int i = 0; i < path.length; i++) {
			// contact_next_layout steps into a branch; nameLayout on the last department shows its
			// people instead.
			row(groups, R.id.contact_group_name, path[i]).findViewById(
					i < path.length - 1 ? R.id.contact_next_layout : R.id.nameLayout).performClick();
		}
		// The list may still be filling, so callers wait for its count.
		return picker.findViewById(R.id.contact_list);
	}

	/** Picks 白洁 in the tree picker and opens the plan screen. */
	private MeetingPlanActivity plan(MainActivity main) {
		click(main, R.id.activity_goldeyes_contact_add_tv);
		ContactEditNewTreeActivity picker = next(ContactEditNewTreeActivity.class);
		ListView people = pickerPeople(picker, "总部", "研发部", "移动组");
		row(people, R.id.contact_name, "白洁").findViewById(R.id.contact_item).performClick();
		// The confirm button counts the ticked people: one after a single tap.
		assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.edit_sure)).getText().toString());
		click(picker, R.id.edit_sure);
		return next(MeetingPlanActivity.class);
	}

	@Test
	public void newMeetingStartsNowOrIsScheduledWithinAWeek() {
		MainActivity main = contacts("13800000003");
		MeetingPlanActivity now = plan(main);
		click(now, R.id.start_confi);
		// Starting with no title only shows a toast.
		assertEquals("请输入会议标题", ShadowToast.getTextOfLatestToast());
		type(now, R.id.meeting_title_et, "移动组碰头");
		click(now, R.id.start_confi);
		waitForSession("start_conf_jst:room6");

		MeetingPlanActivity later = plan(main);
		type(later, R.id.meeting_title_et, "移动组周会");
		// Dialog id 1 is the date picker, as the cast below requires.
		later.showDialog(1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar in3days = Calendar.getInstance();
		in3days.add(Calendar.DAY_OF_YEAR, 3);
		// Three days ahead falls within the week the plan allows.
		date.updateDate(in3days.get(Calendar.YEAR), in3days.get(Calendar.MONTH), in3days.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date callback run before the plan is sent.
		ShadowLooper.idleMainLooper();
		click(later, R.id.meeting_plan);
		// The plan screen finishes once the server has stored the meeting, so the store is read
		// after that.
		waitFor("the plan", later::isFinishing);
		JSONObject planned = servers.store.meetings.values().stream()
				.filter(m -> m.get("title").equals("移动组周会")).findFirst().get();
		assertTrue(((JSONArray) planned.get("members")).contains("1005"));

		((RadioButton) main.findViewById(R.id.join_meeting)).setChecked(true);
		ListView laterList = main.findViewById(R.id.activity_goldeyes_meeting_list_after_lv);
		waitFor("the later list", () -> laterList.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, laterList.getVisibility());
	}

	@Test
	public void membersAreAddedFromTheMeetingRowAndTheMemberList() {
		// 强 is part of a member's name (王强), but no member.
		JSONObject qiang = new JSONObject(servers.store.accounts.get("1005"));
		qiang.put("userAccountId", "1015");
		qiang.put("parentName", "强");
		qiang.put("nameLetter", "qiang");
		servers.store.accounts.put("1015", qiang);
		MainActivity main = login("13800000001", "123456");
		View row = currentMeeting(main, "研发周例会");
		// add_onther_contact opens the picker with the meeting's current members already ticked.
		row.findViewById(R.id.add_onther_contact).performClick();
		ContactEditNewTreeActivity picker = next(ContactEditNewTreeActivity.class);
		ListView people = pickerPeople(picker, "总部", "研发部", "移动组");
		// The three members (张伟, 李娜, 王强) come ticked, and no one else.
		assertEquals("确定(3)", ((TextView) picker.findViewById(R.id.edit_sure)).getText().toString());
		View wang = row(people, R.id.contact_name, "王强");
		assertEquals(View.VISIBLE, wang.findViewById(R.id.contact_check).getVisibility());
		row(people, R.id.contact_name, "白洁").findViewById(R.id.contact_item).performClick();
		click(picker, R.id.edit_sure);
		// Confirming adds the picked person, 1005, to meeting 5001 on the server.
		waitFor("the new member", () -> ((JSONArray) servers.store.meetings.get("5001").get("members")).contains("1005"));

		row.findViewById(R.id.activity_goldeyes_meeting_item_layout).performClick();
		// The row click starts the meeting detail; its "model" extra is handed straight to
		// MemberListActivity.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class,
				new Intent(main, MemberListActivity.class).putExtra("model", detail.getSerializableExtra("model")))
				.setup().get();
		ListView memberList = members.findViewById(R.id.activity_meeting_member_lv);
		// Four members: the three from the start plus the one just added.
		waitFor("the members", () -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 4);
		click(members, R.id.addOtherContact);
		ContactEditNewTreeActivity again = next(ContactEditNewTreeActivity.class);
		// This time the person is picked one level up, from the department's own people.
		row(pickerPeople(again, "总部", "研发部"), R.id.contact_name, "刘洋").findViewById(R.id.contact_item).performClick();
		click(again, R.id.edit_sure);
		waitFor("the second new member", () -> ((JSONArray) servers.store.meetings.get("5001").get("members")).contains("1006"));
	}

	@Test
	public void olderScreensOpenAndRunWhenStartedDirectly() {
		MainActivity main = contacts("13800000001");
		// ContactEditActivity reads the contacts the older contacts screen kept in SQLite.
		for (java.util.List<com.lordeno.eshore.goldeyes.model.ContactModel> group : MainActivity.contacts) {
			for (com.lordeno.eshore.goldeyes.model.ContactModel contact : group) {
				main.sqLiteDB.saveListItem(contact);
			}
		}
		Class<?>[] screens = { ContactActivity.class, ContactEditActivity.class,
				ContactEditNewActivity.class, ContactGroupActivity.class, AutoConnectActivity.class };
		for (Class<?> screen : screens) {
			// Each screen is built from an explicit intent and must have its window shown after
			// the looper idles.
			android.app.Activity activity = (android.app.Activity) Robolectric
					.buildActivity(screen.asSubclass(android.app.Activity.class), new Intent(main, screen))
					.setup().get();
			ShadowLooper.idleMainLooper();
			assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView().isShown());
		}
		// The older picker shows a tapped department's people.
		ContactEditNewActivity oldPicker = Robolectric.buildActivity(ContactEditNewActivity.class).setup().get();
		ListView departments = oldPicker.findViewById(R.id.contact_group_list);
		// Row 1's choose view opens that department in the older picker.
		departments.getAdapter().getView(1, null, departments).findViewById(R.id.contact_group_choose).performClick();
		ListView departmentPeople = oldPicker.findViewById(R.id.contact_list);
		assertTrue(departmentPeople.isShown());
		assertTrue(departmentPeople.getAdapter().getCount() > 0);
		// The group screen: its department rows read, its people rows call and text.
		ContactGroupActivity groupScreen = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		ListView groupRows = groupScreen.findViewById(R.id.contact_group_list);
		// The group screen's first row reads a fixed department label rather than a loaded name.
		assertEquals("部门", rowText(groupRows, 0, R.id.contact_group_name));
		ListView groupPeople = groupScreen.findViewById(R.id.contact_list);
		// Its people G, H, H, Y: the H heading shows on row 1, and not again on row 2.
		assertEquals(View.VISIBLE, groupPeople.getAdapter().getView(1, null, groupPeople)
				.findViewById(R.id.contact_key).getVisibility());
		assertEquals(View.GONE, groupPeople.getAdapter().getView(2, null, groupPeople)
				.findViewById(R.id.contact_key).getVisibility());
		View person = groupPeople.getAdapter().getView(0, null, groupPeople);
		// Each person row shows call and message buttons; the call button starts ACTION_CALL.
		assertTrue(person.findViewById(R.id.contact_phone).getVisibility() == View.VISIBLE
				&& person.findViewById(R.id.contact_msg).getVisibility() == View.VISIBLE);
		person.findViewById(R.id.contact_phone).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(groupScreen).getNextStartedActivity().getAction());

		ContactActivity older = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView people = older.findViewById(R.id.contact_list);
		waitFor("the older list's contacts", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
		// Its contacts: B, B, C, E, G, G, H, H, H, J, ...: J from position 9.
		tapLetter(older, 'J');
		waitFor("the older list's jump to J", () -> people.getFirstVisiblePosition() == 9);
	}
}
