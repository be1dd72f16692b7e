/*
 * Starts the replacement servers (stand-ins, not the product's servers) on loopback: the meeting
 * server (JSON), its push socket and the conference server (XML), all from stubs/seed.json.
 * Run: java jstserver.Servers [meetingPort pushPort conferencePort] (0 picks a free port).
 */
package jstserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Servers {

	public final Store store;
	public final PushServer push;
	public final ConferenceServer conferenceServer;
	private final HttpServer meeting;
	private final HttpServer conference;

	public Servers(String seedFile, int meetingPort, int pushPort, int conferencePort)
			throws Exception {
		store = new Store(seedFile);
		push = new PushServer(pushPort);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		meeting = HttpServer.create(new InetSocketAddress(loopback, meetingPort), 0);
		meeting.createContext("/jst-mobile/", new MeetingServer(store, push));
		meeting.start();
		conference = HttpServer.create(new InetSocketAddress(loopback, conferencePort), 0);
		conferenceServer = new ConferenceServer(store,
				"127.0.0.1:" + conference.getAddress().getPort());
		conference.createContext("/oblerex-idm/v7/ci/default.asp", conferenceServer);
		conference.createContext("/oblerex-me/v7/ci/default.asp", conferenceServer);
		conference.start();
	}

	/** The app's setting (AppConstant.initServerInterFace) for these servers. */
	public void pointAppHere() {
		System.setProperty("jst.requestIp", "http://127.0.0.1:" + meeting.getAddress().getPort());
		System.setProperty("jst.amServer", "127.0.0.1:" + conference.getAddress().getPort());
		System.setProperty("jst.ip", "127.0.0.1");
		System.setProperty("jst.port", String.valueOf(push.getPort()));
	}

	public void stop() throws Exception {
		meeting.stop(0);
		conference.stop(0);
		push.close();
	}

	public static void main(String[] args) throws Exception {
		int[] ports = { 18080, 18082, 18081 };
		for (int i = 0; i < args.length && i < 3; i++) {
			ports[i] = Integer.parseInt(args[i]);
		}
		Servers servers = new Servers("stubs/seed.json", ports[0], ports[1], ports[2]);
		servers.pointAppHere();
		System.out.println("meeting server    http://127.0.0.1:" + servers.meeting.getAddress().getPort() + "/jst-mobile/");
		System.out.println("push socket       127.0.0.1:" + servers.push.getPort());
		System.out.println("conference server http://" + System.getProperty("jst.amServer") + "/oblerex-idm/v7/ci/default.asp");
	}
}
