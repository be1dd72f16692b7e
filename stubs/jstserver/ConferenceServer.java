/*
 * Replacement conference server (stand-in, not the product's server): answers the conference
 * client's GETs to /oblerex-idm/v7/ci/default.asp?functionid=... (and the AS probe on
 * /oblerex-me/v7/ci/default.asp) with the XML its tasks parse, RetCode first. Rooms are the
 * seed's meetings; the AM, the main AS and the one AS are this server itself, on loopback.
 */
package jstserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ConferenceServer implements HttpHandler {

	/** The key of the util_jni stand-in's encoding (stubs/native/util_jni.c). */
	private static final int KEY = 0x5A;

	private final Store store;
	/** "start_conf_jst:<modulename>" or "join_conf:<modulename>" for each session asked for. */
	public final List<String> sessionRequests = new CopyOnWriteArrayList<String>();
	/** host:port of this server, given out as the AM and AS addresses. */
	private final String self;

	public ConferenceServer(Store store, String self) {
		this.store = store;
		this.self = self;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String reply;
		synchronized (store) {
			reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result>" + answer(q) + "</Result>";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private String answer(Map<String, String> q) {
		String function = String.valueOf(q.get("functionid"));
		switch (function) {
		case "get_protocol_type":
			return "<RetCode>0</RetCode>";
		case "login":
			return login(q);
		case "get_content_list_jst":
			return rooms(q.get("userid"));
		case "get_user_conf_config":
			return ok("<MaxParticipants>16</MaxParticipants><MaxSpeekers>4</MaxSpeekers>"
					+ "<MaxBandWidth>512</MaxBandWidth><VBRMode>0</VBRMode><AVMode>2</AVMode>"
					+ "<StartMode>1</StartMode><ConfQuality>2</ConfQuality><Monitor>0</Monitor>"
					+ "<CallOut>0</CallOut><CallYou>0</CallYou><CallMe>0</CallMe><ClientGroups>"
					+ "<ClientGroup><Name>" + xml(store.company.get("companyAccount"))
					+ "</Name></ClientGroup></ClientGroups>");
		case "start_conf_jst":
		case "join_conf":
			sessionRequests.add(function + ":" + q.get("modulename"));
			return startSession(function.equals("join_conf"), q);
		case "opr_conf":
			return opr(q.get("modulename"));
		case "opr_conf_image":
			return ok("<Status>1|1|1|1|1</Status>");
		case "choose_main_as":
			return ok("<Prefix>-</Prefix><Gateway></Gateway><MainAS><GatewayIP>"
					+ xml(q.get("mainas")) + "</GatewayIP></MainAS>");
		default:
			return "<RetCode>0</RetCode>";
		}
	}

	private static String ok(String record) {
		return "<RetCode>1</RetCode><Records><Record>" + record + "</Record></Records>";
	}

	static String xml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads back what the util_jni stand-in's LoginEncrypt wrote. */
	static String decode(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ KEY);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** LoginErrorCode 1 company, 2 user, 3 password. */
	private String login(Map<String, String> q) {
		if (!store.company.get("companyAccount").equals(q.get("groupid"))) {
			return "<RetCode>0</RetCode><LoginErrorCode>1</LoginErrorCode>";
		}
		JSONObject a = store.accountByPhone(q.get("username"));
		if (a == null) {
			return "<RetCode>0</RetCode><LoginErrorCode>2</LoginErrorCode>";
		}
		String password;
		try {
			password = decode(String.valueOf(q.get("password")));
		} catch (RuntimeException e) {
			password = null;
		}
		if (!a.get("password").equals(password)) {
			return "<RetCode>0</RetCode><LoginErrorCode>3</LoginErrorCode>";
		}
		return ok("<UserID>" + a.get("userAccountId") + "</UserID><IsAcuConference>1</IsAcuConference>"
				+ "<IsGroupAdmin>" + (Boolean.TRUE.equals(a.get("admin")) ? 1 : 0) + "</IsGroupAdmin>");
	}

	private String rooms(String userId) {
		StringBuilder sb = new StringBuilder("<RetCode>1</RetCode><Records>");
		for (JSONObject m : store.meetings.values()) {
			if (!((JSONArray) m.get("members")).contains(userId)) {
				continue;
			}
			JSONObject v = store.view(m);
			String accessCode = (String) v.get("accessCode");
			sb.append("<Record><Title>").append(xml(v.get("title"))).append("</Title>")
					.append("<ModuleName>").append(v.get("sessionId")).append("</ModuleName>")
					.append("<ModuleType>acuconference</ModuleType>")
					.append("<Description>").append(xml(v.get("description"))).append("</Description>")
					.append("<CreatedDate>").append(v.get("createdDate")).append("</CreatedDate>")
					.append("<UserID>").append(v.get("hostId")).append("</UserID>")
					.append("<UserName>").append(xml(v.get("createUserName"))).append("</UserName>")
					.append("<Email>").append(xml(v.get("email"))).append("</Email>")
					.append("<MaxUser>16</MaxUser><MaxSpeaker>4</MaxSpeaker><MaxSpeed>512</MaxSpeed>")
					.append("<VBRMode>0</VBRMode><ConfMode>0</ConfMode><ClearTOC>0</ClearTOC>")
					.append("<AVMode>2</AVMode><StartMode>1</StartMode><CallOut>0</CallOut>")
					.append("<CallYou>0</CallYou><CallMe>0</CallMe><Active>1</Active>")
					.append(accessCode.isEmpty()
							? "<Authorization Type=\"domain\">aclpubliccontent|Access by all users</Authorization>"
							: "<Authorization Type=\"accesscode\">required</Authorization>")
					.append("</Record>");
		}
		return sb.append("</Records>").toString();
	}

	private JSONObject meetingOfSession(String moduleName) {
		for (JSONObject m : store.meetings.values()) {
			if (("room" + m.get("conferenceId")).equals(moduleName)) {
				return m;
			}
		}
		for (JSONObject m : store.trials.values()) {
			if (("room" + m.get("conferenceId")).equals(moduleName)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * ErrorCode (read by StartSessionTask): 1 no such session, 3 wrong access code (the room list
	 * only says that a room has one). The host starting the room is its moderator.
	 */
	private String startSession(boolean join, Map<String, String> q) {
		JSONObject m = meetingOfSession(q.get("modulename"));
		if (m == null) {
			return "<RetCode>0</RetCode><ErrorCode>1</ErrorCode>";
		}
		String accessCode = (String) m.get("accessCode");
		if (!accessCode.isEmpty() && !accessCode.equals(q.get("accesscode"))) {
			return "<RetCode>0</RetCode><ErrorCode>3</ErrorCode>";
		}
		String user = join ? q.get("clientuser") : q.get("userid");
		JSONObject host = store.accounts.get(m.get("createUserId"));
		boolean moderator = m.get("createUserId").equals(user) || host.get("accNbr").equals(user);
		return ok("<Port>7350</Port><IsModerator>" + (moderator ? 1 : 0) + "</IsModerator>"
				+ "<AcuManager>127.0.0.1</AcuManager><HostStream>127.0.0.1</HostStream>");
	}

	private String server(String tag, String type) {
		return "<" + tag + "><IP>" + self + "</IP><GatewayIP>127.0.0.1</GatewayIP><AccessType>"
				+ type + "</AccessType><WaitTime>3000</WaitTime><DelayTime>0</DelayTime></" + tag + ">";
	}

	private String opr(String moduleName) {
		if (meetingOfSession(moduleName) == null) {
			return "<RetCode>0</RetCode>";
		}
		return ok("<ModuleName>" + xml(moduleName) + "</ModuleName><SessionStatus>1</SessionStatus>"
				+ "<AMStatus>1</AMStatus>" + server("AM", "am") + server("MainAS", "as")
				+ "<ASs>" + server("AS", "as").replace("</AS>", "<Priority>1</Priority></AS>") + "</ASs>");
	}
}
