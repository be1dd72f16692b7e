/*
 * Replacement meeting server's data (stand-in, not the product's server): the company, its
 * department tree, accounts, meetings and trial rooms, read from stubs/seed.json at start and
 * kept in memory. Everything the replacement servers answer is worked out from here.
 */
package jstserver;

import java.io.FileReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class Store {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public final JSONObject company;
	public final List<JSONObject> groups = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	public final Map<String, JSONObject> meetings = new HashMap<String, JSONObject>();
	public final Map<String, JSONObject> trials = new HashMap<String, JSONObject>();
	public final JSONArray friendCircles;
	public final JSONObject wepiSessions;
	public final JSONObject version;
	/** token -> userAccountId */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** phone number -> SMS code sent */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 6000;

	public Store(String seedFile) throws Exception {
		JSONObject seed;
		try (Reader in = new FileReader(seedFile, java.nio.charset.StandardCharsets.UTF_8)) {
			seed = (JSONObject) new JSONParser().parse(in);
		}
		company = (JSONObject) seed.get("company");
		groups.addAll((JSONArray) seed.get("groups"));
		for (Object o : (JSONArray) seed.get("accounts")) {
			JSONObject a = (JSONObject) o;
			accounts.put((String) a.get("userAccountId"), a);
		}
		for (Object o : (JSONArray) seed.get("meetings")) {
			addSeedMeeting(meetings, (JSONObject) o);
		}
		for (Object o : (JSONArray) seed.get("trials")) {
			addSeedMeeting(trials, (JSONObject) o);
		}
		friendCircles = (JSONArray) seed.get("friendCircles");
		wepiSessions = (JSONObject) seed.get("wepiSessions");
		version = (JSONObject) seed.get("version");
	}

	/** Seed meetings start relative to now ("startInMinutes"), so the lists stay current. */
	private void addSeedMeeting(Map<String, JSONObject> into, JSONObject m) {
		long start = System.currentTimeMillis() + ((Number) m.get("startInMinutes")).longValue() * 60000;
		m.put("startTime", format(new Date(start)));
		m.put("createTime", format(new Date(Math.min(start, System.currentTimeMillis()))));
		into.put((String) m.get("conferenceId"), m);
	}

	static String format(Date date) {
		return new SimpleDateFormat(TIME).format(date);
	}

	public synchronized JSONObject accountByPhone(String accNbr) {
		for (JSONObject a : accounts.values()) {
			if (a.get("accNbr").equals(accNbr)) {
				return a;
			}
		}
		return null;
	}

	public synchronized String newToken(String userAccountId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userAccountId);
		return token;
	}

	/** The account a token was given to, or null. */
	public synchronized JSONObject user(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	public synchronized String newSmsCode(String accNbr) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(accNbr, code);
		return code;
	}

	public synchronized JSONObject meeting(String conferenceId) {
		JSONObject m = meetings.get(conferenceId);
		return m != null ? m : trials.get(conferenceId);
	}

	public synchronized JSONObject meetingByInviteCode(String inviteCode) {
		for (Map<String, JSONObject> all : List.of(meetings, trials)) {
			for (JSONObject m : all.values()) {
				if (m.get("inviteCode").equals(inviteCode)) {
					return m;
				}
			}
		}
		return null;
	}

	/** A new meeting (or, with an existing conferenceId, new members for it). */
	public synchronized JSONObject addMeeting(String title, String createUserId, String startTime,
			List<String> members) {
		String id = String.valueOf(nextId++);
		JSONObject m = new JSONObject();
		m.put("conferenceId", id);
		m.put("title", title);
		m.put("inviteCode", String.valueOf(400000 + random.nextInt(100000)) + id.substring(id.length() - 1));
		m.put("createUserId", createUserId);
		m.put("startTime", startTime == null ? format(new Date()) : startTime);
		m.put("createTime", format(new Date()));
		m.put("fromType", "0");
		JSONArray all = new JSONArray();
		all.add(createUserId);
		for (String member : members) {
			if (!all.contains(member)) {
				all.add(member);
			}
		}
		m.put("members", all);
		m.put("guestAllowed", Boolean.TRUE);
		m.put("accessCode", "");
		meetings.put(id, m);
		return m;
	}

	/** A meeting as the app reads it (MeetingCenterModel, AddJoin, the invite and info replies). */
	public synchronized JSONObject view(JSONObject m) {
		JSONObject host = accounts.get(m.get("createUserId"));
		String id = (String) m.get("conferenceId");
		String accessCode = (String) m.get("accessCode");
		JSONArray members = (JSONArray) m.get("members");
		JSONObject v = new JSONObject();
		v.put("conferenceId", id);
		v.put("sessionId", "room" + id);
		v.put("sessionType", "acuconference");
		v.put("title", m.get("title"));
		v.put("description", m.get("title"));
		v.put("hostId", m.get("createUserId"));
		v.put("hostAccount", host.get("accNbr"));
		v.put("email", host.get("mail"));
		v.put("createUserName", host.get("parentName"));
		v.put("createdDate", m.get("createTime"));
		v.put("createTime", m.get("createTime"));
		v.put("startTime", m.get("startTime"));
		v.put("fromType", m.get("fromType"));
		v.put("inviteCode", m.get("inviteCode"));
		v.put("codePic", m.get("inviteCode"));
		v.put("userAccountIds", members);
		v.put("memberCount", members.size());
		v.put("conferenceType", isLater(m) ? 2 : 1);
		v.put("active", "1");
		v.put("monitor", "0");
		v.put("allowRecording", "0");
		v.put("startMode", "1");
		v.put("maxParticipant", "16");
		v.put("maxSpeaker", "4");
		v.put("maxSpeed", "512");
		v.put("clearToc", "0");
		v.put("confMode", "0");
		v.put("confQuality", "2");
		v.put("qualityPower", "2");
		v.put("vbrmode", "0");
		v.put("avmode", "2");
		v.put("callOut", "0");
		v.put("callYou", "0");
		v.put("callMe", "0");
		v.put("authType", accessCode.isEmpty() ? "0" : "1");
		v.put("accessCode", accessCode);
		return v;
	}

	/** Current meetings start today or began in the last 12 hours; later ones start after today. */
	static boolean isCurrent(JSONObject m) {
		String start = (String) m.get("startTime");
		return !isLater(m) && (start.startsWith(format(new Date()).substring(0, 10))
				|| start.compareTo(format(new Date(System.currentTimeMillis() - 12 * 3600000L))) >= 0);
	}

	static boolean isLater(JSONObject m) {
		return ((String) m.get("startTime")).substring(0, 10).compareTo(format(new Date()).substring(0, 10)) > 0;
	}

	static boolean hasStarted(JSONObject m) {
		return ((String) m.get("startTime")).compareTo(format(new Date())) <= 0;
	}
}
