/*
 * Replacement meeting server (stand-in, not the product's server): answers the app's POSTs to
 * /jst-mobile/<method> with body {"appId","method","tokenId","data":{..}}, from the data in
 * Store. Replies are {"errorCode","errorMsg","data"} as the app's result classes read them.
 */
package jstserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class MeetingServer implements HttpHandler {

	private final Store store;
	private final PushServer push;

	public MeetingServer(Store store, PushServer push) {
		this.store = store;
		this.push = push;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			JSONObject request = (JSONObject) new JSONParser().parse(
					new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			String method = exchange.getRequestURI().getPath().substring("/jst-mobile/".length());
			JSONObject data = (JSONObject) request.get("data");
			reply = answer(method, (String) request.get("tokenId"),
					data == null ? new JSONObject() : data).toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			reply = result(9, "请求格式错误", null).toJSONString();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static JSONObject result(int errorCode, String errorMsg, Object data) {
		JSONObject r = new JSONObject();
		r.put("errorCode", errorCode);
		r.put("errorMsg", errorMsg);
		r.put("data", data);
		return r;
	}

	static JSONObject ok(Object data) {
		return result(0, "", data);
	}

	private JSONObject answer(String method, String token, JSONObject data) {
		synchronized (store) {
			switch (method) {
			case "login.action":
				return login(data);
			case "wepiLogin.action":
				String id = (String) store.wepiSessions.get(data.get("wepiSessionId"));
				return id == null ? result(1, "认证失败，请重新登录", null) : loggedIn(store.accounts.get(id));
			case "system/checkVersion.action":
				return ok(store.version);
			case "meeting/getFriendCustMeetingList.action":
				return friendMeetings();
			case "PrivateIP/addPrivateIP.action":
				return ok(null);
			case "meeting/getMeetingByInviteCode.action":
				return byInviteCode(store.user(token), (String) data.get("inviteCode"));
			case "meeting/getConferenceToTrial.action":
				return ok(views(new ArrayList<JSONObject>(store.trials.values())));
			case "system/getSmsCode.action":
				return smsCode((String) data.get("accNbr"));
			case "system/checkSmsCode.action":
				return checkSmsCode(data);
			case "system/resetPassword.action":
				return resetPassword(data);
			}
			JSONObject user = store.user(token);
			if (user == null) {
				return result(2, "登录已失效，请重新登录", null);
			}
			switch (method) {
			case "logOut.action":
				store.tokens.remove(token);
				return ok(null);
			case "meeting/getMeetingList.action":
				return meetingList(user, data);
			case "meeting/getHisMeetingList.action":
				return historyList(user, data);
			case "meeting/cancelMeeting.action":
				return cancel(user, (String) data.get("conferenceId"));
			case "meeting/getMeetingMemberList.action":
				return members((String) data.get("conferenceId"));
			case "meeting/addMeeting.action":
				return addMeeting(user, data);
			case "meeting/addVideo.action":
				return addVideo(user, data);
			case "meeting/getMeetingInfo.action":
				JSONObject m = store.meeting((String) data.get("conferenceId"));
				return m == null ? result(1, "会议不存在", null) : ok(store.view(m));
			case "address/getAddressList.action":
				return addressList();
			case "address/getOnlineInfoList.action":
				return onlineList();
			case "system/editUser.action":
				return editUser(user, data);
			case "system/changePassword.action":
				return changePassword(user, data);
			default:
				return result(9, "未知的接口：" + method, null);
			}
		}
	}

	private JSONObject login(JSONObject data) {
		JSONObject a = store.accountByPhone((String) data.get("userAccount"));
		String company = (String) data.get("company");
		if (a == null || !a.get("password").equals(data.get("passWord"))) {
			return result(1, "用户名或密码错误", null);
		}
		if (company != null && !company.isEmpty()
				&& !company.equals(store.company.get("companyAccount"))) {
			return result(1, "企业名称不正确", null);
		}
		return loggedIn(a);
	}

	private JSONObject loggedIn(JSONObject a) {
		JSONObject u = new JSONObject();
		u.put("accNbr", a.get("accNbr"));
		u.put("bLogined", true);
		u.put("companyAccount", store.company.get("companyAccount"));
		u.put("mail", a.get("mail"));
		u.put("signName", a.get("signName"));
		u.put("stbAdmin", a.get("admin"));
		u.put("tokenId", store.newToken((String) a.get("userAccountId")));
		u.put("userAccountId", a.get("userAccountId"));
		u.put("userName", a.get("parentName"));
		u.put("userAddress", a.get("address"));
		return ok(u);
	}

	private JSONArray views(List<JSONObject> list) {
		list.sort(Comparator.comparing(m -> (String) m.get("startTime")));
		JSONArray out = new JSONArray();
		for (JSONObject m : list) {
			out.add(store.view(m));
		}
		return out;
	}

	/** Page startNum (from 1) of getNum rows. */
	private static JSONArray page(JSONArray all, JSONObject data) {
		int page = Integer.parseInt((String) data.get("startNum"));
		int size = Integer.parseInt((String) data.get("getNum"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private List<JSONObject> meetingsOf(JSONObject user) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : store.meetings.values()) {
			if (((JSONArray) m.get("members")).contains(user.get("userAccountId"))) {
				mine.add(m);
			}
		}
		return mine;
	}

	private JSONObject meetingList(JSONObject user, JSONObject data) {
		boolean later = "2".equals(data.get("conferenceType"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : meetingsOf(user)) {
			if (later ? Store.isLater(m) : Store.isCurrent(m)) {
				list.add(m);
			}
		}
		return ok(page(views(list), data));
	}

	private JSONObject historyList(JSONObject user, JSONObject data) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : meetingsOf(user)) {
			if (Store.hasStarted(m)) {
				list.add(m);
			}
		}
		JSONArray all = views(list);
		java.util.Collections.reverse(all);
		return ok(page(all, data));
	}

	private JSONObject friendMeetings() {
		JSONArray circles = new JSONArray();
		for (Object o : store.friendCircles) {
			JSONObject circle = (JSONObject) o;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object id : (JSONArray) circle.get("meetings")) {
				list.add(store.meeting((String) id));
			}
			JSONObject c = new JSONObject();
			c.put("circleName", circle.get("circleName"));
			c.put("meetingList", views(list));
			circles.add(c);
		}
		JSONObject data = new JSONObject();
		data.put("custCircleList", circles);
		JSONObject r = ok(data);
		r.put("resultCode", "0");
		return r;
	}

	/** accountType "0": the meeting needs a logged-in account and the asker has none. */
	private JSONObject byInviteCode(JSONObject user, String inviteCode) {
		JSONObject m = store.meetingByInviteCode(inviteCode);
		if (m == null) {
			return ok(null);
		}
		JSONObject v = store.view(m);
		v.put("accountType", user == null && !(Boolean) m.get("guestAllowed") ? "0" : "1");
		return ok(v);
	}

	private JSONObject cancel(JSONObject user, String conferenceId) {
		JSONObject m = store.meetings.get(conferenceId);
		if (m == null) {
			return result(1, "会议不存在", null);
		}
		if (!m.get("createUserId").equals(user.get("userAccountId"))) {
			return result(1, "只有会议创建者才能取消会议", null);
		}
		store.meetings.remove(conferenceId);
		return ok(null);
	}

	private JSONObject members(String conferenceId) {
		JSONObject m = store.meeting(conferenceId);
		if (m == null) {
			return result(1, "会议不存在", null);
		}
		JSONArray out = new JSONArray();
		for (Object id : (JSONArray) m.get("members")) {
			JSONObject a = store.accounts.get(id);
			JSONObject member = person(a);
			member.put("signName", a.get("signName"));
			member.put("parentAddress", a.get("address"));
			out.add(member);
		}
		return ok(out);
	}

	/** An account as the contact lists show it. */
	private static JSONObject person(JSONObject a) {
		JSONObject p = new JSONObject();
		p.put("userAccountId", a.get("userAccountId"));
		p.put("parentName", a.get("parentName"));
		p.put("nameLetter", a.get("nameLetter"));
		p.put("accNbr", a.get("accNbr"));
		p.put("mail", a.get("mail"));
		return p;
	}

	private static List<String> invitees(JSONObject data) {
		List<String> ids = new ArrayList<String>();
		for (Object o : (JSONArray) data.get("userInfo")) {
			ids.add((String) ((JSONObject) o).get("userAccountId"));
		}
		return ids;
	}

	/**
	 * conferenceType "1" starts now, "2" at startTime (yyyyMMddHHmmss); with a conferenceId the
	 * invitees join that meeting instead.
	 */
	private JSONObject addMeeting(JSONObject user, JSONObject data) {
		String conferenceId = (String) data.get("conferenceId");
		if (conferenceId != null && !conferenceId.isEmpty()) {
			JSONObject m = store.meetings.get(conferenceId);
			if (m == null) {
				return result(1, "会议不存在", null);
			}
			JSONArray members = (JSONArray) m.get("members");
			for (String id : invitees(data)) {
				if (!members.contains(id)) {
					members.add(id);
				}
			}
			return ok(store.view(m));
		}
		String title = (String) data.get("conferenceTitle");
		if (title == null || title.isEmpty()) {
			return result(1, "请输入会议标题", null);
		}
		String start = null;
		if ("2".equals(data.get("conferenceType"))) {
			String t = (String) data.get("startTime");
			if (t == null || !t.matches("\\d{14}")) {
				return result(1, "会议开始时间不正确", null);
			}
			start = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
					+ t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
		}
		return ok(store.view(store.addMeeting(title, (String) user.get("userAccountId"), start,
				invitees(data))));
	}

	/** A one-to-one video meeting; its id is pushed to the invited user's socket. */
	private JSONObject addVideo(JSONObject user, JSONObject data) {
		List<String> invited = invitees(data);
		JSONObject m = store.addMeeting(user.get("parentName") + "的视频通话",
				(String) user.get("userAccountId"), null, invited);
		for (String id : invited) {
			push.push(id, (String) m.get("conferenceId"));
		}
		return ok(store.view(m));
	}

	/** Departments in the seed's order, a department before its sub-departments. */
	private JSONObject addressList() {
		JSONArray groups = new JSONArray();
		for (JSONObject g : store.groups) {
			JSONArray elements = new JSONArray();
			for (JSONObject a : store.accounts.values()) {
				if (a.get("groupId").equals(g.get("groupId"))) {
					elements.add(person(a));
				}
			}
			JSONObject group = new JSONObject(g);
			group.put("elements", elements);
			group.put("groupNum", headCounts((String) g.get("groupName")));
			groups.add(group);
		}
		JSONObject data = new JSONObject();
		data.put("groups", groups);
		return ok(data);
	}

	/** Head count of each level of a department path: "A-B" gives "<people in A>-<in A-B>". */
	private String headCounts(String groupName) {
		StringBuilder counts = new StringBuilder();
		String prefix = "";
		for (String level : groupName.split("-")) {
			prefix = prefix.isEmpty() ? level : prefix + "-" + level;
			int n = 0;
			for (JSONObject g : store.groups) {
				String name = (String) g.get("groupName");
				if (name.equals(prefix) || name.startsWith(prefix + "-")) {
					for (JSONObject a : store.accounts.values()) {
						n += a.get("groupId").equals(g.get("groupId")) ? 1 : 0;
					}
				}
			}
			counts.append(counts.length() == 0 ? "" : "-").append(n);
		}
		return counts.toString();
	}

	/** Online = has the push socket open, which the phone app keeps: type "1", a phone. */
	private JSONObject onlineList() {
		JSONArray out = new JSONArray();
		for (String id : push.online()) {
			JSONObject o = new JSONObject();
			o.put("type", "1");
			o.put("userAccountId", id);
			out.add(o);
		}
		return ok(out);
	}

	private JSONObject editUser(JSONObject user, JSONObject data) {
		user.put("signName", data.get("signName"));
		user.put("mail", data.get("email"));
		JSONObject out = new JSONObject();
		out.put("signName", user.get("signName"));
		out.put("mail", user.get("mail"));
		return ok(out);
	}

	private JSONObject changePassword(JSONObject user, JSONObject data) {
		if (!user.get("password").equals(data.get("oldPassWord"))) {
			return result(1, "原密码不正确", null);
		}
		user.put("password", data.get("newPassWord"));
		return ok(null);
	}

	/** The SMS goes to the server's log. */
	private JSONObject smsCode(String accNbr) {
		if (store.accountByPhone(accNbr) == null) {
			return result(1, "该手机号码未注册", null);
		}
		System.out.println("SMS to " + accNbr + ": 验证码 " + store.newSmsCode(accNbr));
		JSONObject data = new JSONObject();
		data.put("time_out", "60");
		return ok(data);
	}

	private JSONObject checkSmsCode(JSONObject data) {
		String code = store.smsCodes.get(data.get("accNbr"));
		return code != null && code.equals(data.get("smsCode")) ? ok(null)
				: result(1, "验证码不正确", null);
	}

	private JSONObject resetPassword(JSONObject data) {
		JSONObject check = checkSmsCode(data);
		if (((Number) check.get("errorCode")).intValue() != 0) {
			return check;
		}
		store.smsCodes.remove(data.get("accNbr"));
		store.accountByPhone((String) data.get("accNbr")).put("password", data.get("newPassWord"));
		return ok(null);
	}
}
