/*
 * Drives the whole client from outside. Each test starts ClientLauncher in a JVM of its own and
 * plays both of its XMPP partners through two Peer objects logged in to the local server. It then
 * checks three things: the messages the client sends, the lines it prints, and the "STATE" answers
 * ClientLauncher gives to orders. The peers are made once for the class, and their queues are
 * cleared on each launch. started() answers the device request and then the rule request, in that
 * order, as the client needs. The rule counter is static and grows from test to test, so every run
 * follows a new rule id.
 */
package renletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import es.tid.osami.xmppclient.XMPPService;
import es.tid.osami.xmppclient.XMPPServiceListener;

/**
 * renletec.Main in a JVM of its own (ClientLauncher), talking through the XMPP server on this
 * machine to a locserver and a localserver that the test plays.
 */
class ClientTest {

	/**
	 * Address the peers send to; the rule request must name it as the address where events are
	 * delivered.
	 */
	static final String CLIENT = "clientuser@xmpp.example";
	/**
	 * SQLite file where the client keeps the stored SCO position; tests delete it to begin with no
	 * rows, and one test puts a directory in its place.
	 */
	static final String DATABASE = "target/classes/edutainment.sqlite";
	static Peer locserver;
	static Peer localserver;
	/**
	 * Last rule id handed out. Each started() pre-increments it, so the first run follows 41 and
	 * rules - 1 is an id the client does not follow.
	 */
	static int rules = 40;

	/**
	 * One client process per test; orders is its standard input, and lines collects every line of
	 * its merged output and error streams.
	 */
	Process client;
	PrintWriter orders;
	/**
	 * Filled by the reader thread from launch(); every access that walks it synchronizes on the
	 * list itself.
	 */
	final List<String> lines = new ArrayList<String>();

	/**
	 * Constructing a Peer connects and logs in; a failure surfaces here through xmppError as an
	 * AssertionError.
	 */
	@BeforeAll
	static void peers() {
		locserver = new Peer("locserver");
		localserver = new Peer("localserver");
	}

	/**
	 * destroyForcibly followed by waitFor keeps the next test's client from overlapping this one;
	 * it also runs when the client has already ended by itself.
	 */
	@AfterEach
	void end() throws Exception {
		client.destroyForcibly().waitFor();
	}

	@Test
	void startRegistersTheDeviceThenTheRuleAndFollowsOnlyThatRule() {
		// Full start handshake: the att request carries the device id and the user name, and only
		// after "Device attached" does the client ask for its rule.
		launch();
		String att = locserver.await("type=\"att\"");
		assertTrue(att.contains("<id>00:11:22:33:44:55</id>") && att.contains("<name>testuser</name>"), att);
		locserver.answer("Device attached");
		String rul = locserver.await("type=\"rul\"");
		assertTrue(rul.contains("<id>00:11:22:33:44:66</id>") && rul.contains("<address>" + CLIENT + "</address>"), rul);
		// The answer text carries the new id, for example "Rule [41] created", and the client
		// prints it back as "ruleId: 41".
		locserver.answer("Rule [" + (++rules) + "] created");
		awaitLine("ruleId: " + rules);

		// An event for the neighbouring rule id goes first, so when the followed rule's line
		// appears the other event has already been handled; exactly one localization line proves
		// it was ignored.
		locserver.send(event(String.valueOf(rules - 1), true));
		locserver.send(event(String.valueOf(rules), true));
		awaitLine("regla con id " + rules);
		expectState("windows=1 frame=VentanaSeleccionUnidad");
		assertEquals(1, lines.stream().filter(l -> l.startsWith("Localizado el usuario")).count());
	}

	@Test
	void withNoAnswerToItsDeviceTheClientExits() throws Exception {
		launch();
		locserver.await("type=\"att\"");
		// waitFor returns true only if the process ended within the limit.
		assertTrue(client.waitFor(20, TimeUnit.SECONDS));
		awaitLine("Salí porque no recibí respuesta");
	}

	@Test
	void startRequestOpensThePlayerAndIsIgnoredWhileStarted() {
		started();
		localserver.send("<edutainment type=\"clientStartReq\"><user id=\"testuser\"/></edutainment>");
		String reply = localserver.await("clientStartRes");
		assertTrue(reply.contains("<status>ok</status>"), reply);
		expectState("windows=1 frame=VentanaSeleccionUnidad");

		// The second start request gets no reply, so the next edutainment message must be the
		// answer to the stop request.
		localserver.send("<edutainment type=\"clientStartReq\"><user id=\"testuser\"/></edutainment>");
		localserver.send("<edutainment type=\"clientStopReq\"/>");
		assertTrue(localserver.await("<edutainment").contains("clientStopRes"));
	}

	@Test
	void stopRequestClosesThePlayerOrSaysItWasNotStarted() {
		started();
		localserver.send("<edutainment type=\"clientStopReq\"/>");
		assertTrue(localserver.await("clientStopRes").contains("<reason>player wasn't started</reason>"));

		localserver.send("<edutainment type=\"clientStartReq\"><user id=\"testuser\"/></edutainment>");
		localserver.await("clientStartRes");
		expectState("windows=1 frame=VentanaSeleccionUnidad");
		localserver.send("<edutainment type=\"clientStopReq\"/>");
		String reply = localserver.await("clientStopRes");
		assertTrue(reply.contains("<status>ok</status>") && !reply.contains("reason"), reply);
		expectState("windows=0 frame=none");
	}

	@Test
	void badMessagesFromTheLocalserverGetErrorReplies() {
		started();
		// Each bad input and the code it must produce: non-XML text 401, a foreign root element
		// 402, an unknown request type 403, a start request whose user has no id 404.
		String[][] cases = {
				{ "not xml", "401" },
				{ "<other/>", "402" },
				{ "<edutainment type=\"clientPauseReq\"/>", "403" },
				{ "<edutainment type=\"clientStartReq\"><user/></edutainment>", "404" } };
		for (String[] c : cases) {
			localserver.send(c[0]);
			// The reply is awaited before the next case is sent, so each reply is matched to its
			// own case.
			String reply = localserver.await("<edutainment");
			assertTrue(reply.contains("<status>error</status>") && reply.contains("<code>" + c[1] + "</code>"), reply);
		}
	}

	@Test
	void outOfRangeClosesTheMenuOrStoresTheOpenScoAndInRangeRestoresIt() throws Exception {
		// Starts with no database file, so any row found later was written during this test.
		new File(DATABASE).delete();
		started();
		locserver.send(event(String.valueOf(rules), true));
		// A repeated in-range event while the menu is open must not open a second window.
		locserver.send(event(String.valueOf(rules), true)); // already open: no second player
		expectState("windows=1 frame=VentanaSeleccionUnidad");
		locserver.send(event(String.valueOf(rules), false));
		expectState("windows=0 frame=none");
		// Going out of range while only the unit menu is open closes it without storing a
		// position.
		assertFalse(rowStored());

		locserver.send(event(String.valueOf(rules), true));
		expectState("windows=1 frame=VentanaSeleccionUnidad");
		// The first enter opens the first unit, the second opens its first SCO, and the third
		// presses the button the SCO focuses first.
		order("key enter");
		order("key enter");
		expectState("windows=1 frame=VentanaSCO");
		order("key enter");

		locserver.send(event(String.valueOf(rules), false));
		expectState("windows=0 frame=none");
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + DATABASE);
				ResultSet row = db.createStatement().executeQuery("SELECT * FROM user_position")) {
			assertTrue(row.next());
			assertEquals("MANIFEST-SAMPLE", row.getString("courseid"));
			assertEquals("testuser", row.getString("userid"));
			assertEquals("ITEM-SCO1", row.getString("scoid"));
			// scopath is the organization id and the unit id joined by a space, the chain of menus
			// leading to the SCO.
			assertEquals("ORG-SAMPLE ITEM-UNIT1", row.getString("scopath"));
			// The point depends on how far playback got, so only its sign is checked.
			assertTrue(Double.parseDouble(row.getString("scopoint")) >= 0);
			assertFalse(row.next());
		}

		locserver.send(event(String.valueOf(rules), true));
		expectState("windows=1 frame=VentanaSCO");
		// Coming back in range reopens the SCO straight away and consumes the stored row.
		assertFalse(rowStored());
	}

	@Test
	void withADatabaseThatCannotBeOpenedThePlayerStillOpens() {
		File database = new File(DATABASE);
		database.delete();
		// A directory at the database path cannot be opened as a SQLite file, yet the player must
		// still come up.
		assertTrue(database.mkdir());
		try {
			started();
			locserver.send(event(String.valueOf(rules), true));
			expectState("windows=1 frame=VentanaSeleccionUnidad");
		} finally {
			database.delete();
		}
	}

	/**
	 * Opens a fresh connection on each call and reports whether user_position has any row at all.
	 */
	static boolean rowStored() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + DATABASE);
				ResultSet row = db.createStatement().executeQuery("SELECT * FROM user_position")) {
			return row.next();
		}
	}

	@Test
	void trayExitRemovesTheRuleAndEnds() throws Exception {
		started();
		// ClientLauncher fires the listeners of the tray menu's first item, which is Exit; the
		// client must then ask to remove the rule it created.
		order("exit");
		String remove = locserver.await("remove=\"true\"");
		assertTrue(remove.contains("<id>" + rules + "</id>"), remove);
		locserver.answer("Rule [" + rules + "] removed");
		awaitLine("La regla fue eliminada correctamente");
		assertTrue(client.waitFor(20, TimeUnit.SECONDS));
	}

	/** Starts the client and answers its device and rule requests as the locserver does. */
	void started() {
		launch();
		locserver.await("type=\"att\"");
		locserver.answer("Device attached");
		locserver.await("type=\"rul\"");
		locserver.answer("Rule [" + (++rules) + "] created");
		awaitLine("ruleId: " + rules);
	}

	void launch() {
		// Leftover messages from an earlier test would otherwise match this test's awaits.
		locserver.received.clear();
		localserver.received.clear();
		try {
			// Uses the same Java home and class path as the test, so the child sees the test
			// classes and ClientLauncher.
			client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), ClientLauncher.class.getName()).redirectErrorStream(true).start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Auto-flush makes each println reach the client at once; ClientLauncher reads orders line
		// by line.
		orders = new PrintWriter(client.getOutputStream(), true);
		// Reads until the client closes its output; the exception path only means the stream
		// ended.
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"))) {
				for (String line; (line = out.readLine()) != null;) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (Exception e) {
				// el cliente terminó
			}
		}).start();
	}

	void order(String order) {
		orders.println(order);
	}

	/** Index of the first line from the client that holds text. */
	int awaitLine(String text) {
		return awaitLine(0, text);
	}

	/**
	 * Scans from index from so earlier lines are skipped, polling every 50 ms for up to 20 s. fail
	 * throws, so the -1 is never returned.
	 */
	int awaitLine(int from, String text) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			synchronized (lines) {
				for (int i = from; i < lines.size(); i++) {
					if (lines.get(i).contains(text)) {
						return i;
					}
				}
			}
			sleep(50);
		}
		fail("the client did not print " + text + "\n" + String.join("\n", lines));
		return -1;
	}

	void expectState(String state) {
		long end = System.currentTimeMillis() + 20000;
		String last = null;
		while (System.currentTimeMillis() < end) {
			// The size is taken before the order is sent, so the STATE line found answers this
			// order, not an earlier one. For example, right after an out-of-range event the first
			// answer may still read windows=1, and a later poll reads windows=0 frame=none.
			int from = lines.size();
			order("state");
			last = lines.get(awaitLine(from, "STATE "));
			if (last.equals("STATE " + state)) {
				return;
			}
			sleep(100);
		}
		fail("expected STATE " + state + " but was " + last);
	}

	/**
	 * For rule 41 in range, this yields an eve message whose device has range="true" and carries
	 * the device id and user name the client registered, so its only variables are the rule id and
	 * the range flag.
	 */
	static String event(String rule, boolean inRange) {
		return "<osami type=\"eve\"><rule><id>" + rule + "</id></rule><pairs><pair><device range=\"" + inRange
				+ "\"><id>00:11:22:33:44:55</id></device><user><name>testuser</name></user></pair></pairs>"
				+ "<localization><name>aula</name><coor>0,0</coor><date>hoy</date></localization></osami>";
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A peer of the client logged in to the XMPP server. */
	static class Peer implements XMPPServiceListener {
		final XMPPService service;
		/**
		 * Message bodies in arrival order, added by the XMPP listener thread; String.valueOf turns
		 * a missing body into the text "null".
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		Peer(String name) {
			// createAccount is false, so both accounts must already exist on the server.
			service = new XMPPService("localhost", 5222, name, "xmpp.example", "changeme", false);
			service.addXMPPServiceListener(this);
			service.run();
		}

		/** The next message whose body holds text; the ones before it are passed over. */
		String await(String text) {
			try {
				long end = System.currentTimeMillis() + 20000;
				// Polls with the time left; poll returns null once the 20 s run out, which ends
				// the loop. Each message that does not match is removed from the queue and lost.
				for (String body; (body = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
					if (body.contains(text)) {
						return body;
					}
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// fail throws, and its generic return type only lets this line compile as a String.
			return fail("no message with " + text);
		}

		void send(String body) {
			service.sendMessage(CLIENT, body);
		}

		void answer(String text) {
			// A successful ans message; the client reads its text, for example the rule id inside
			// "Rule [41] created".
			send("<osami type=\"ans\"><message><result>true</result><code>200</code><text>" + text + "</text></message></osami>");
		}

		public void xmppMessageReceived(Message message) {
			received.add(String.valueOf(message.getBody()));
		}

		public void xmppError(XMPPException xmppException) {
			// run() calls this on the thread that started it, so the error reaches peers() during
			// class setup.
			throw new AssertionError("the XMPP server on this machine must be running", xmppException);
		}

		public void xmppConnecting(String server, int port) {
		}

		public void xmppCreatingAccount(String user, String domain) {
		}

		public void xmppLogging(String user, String domain) {
		}

		public void xmppLogged() {
		}

		public void xmppDisconnected() {
		}
	}
}
