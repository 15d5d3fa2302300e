/*
 * Sustituto de los dos pares del cliente renletec, que ningún registro publica: el servidor
 * de localización OSAMI (locserver, que sigue dispositivos Bluetooth) y el localserver de
 * edutainment. Entra en el servidor XMPP como locserver y como localserver, responde como
 * locserver a las peticiones att y rul del cliente, y envía lo que se le pide por la entrada
 * estándar (ver ayuda()). Imprime todo lo que recibe.
 *
 * Uso: java peers.Peers [usuario] [servidor XMPP]   (por defecto testuser y localhost)
 */
package peers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import es.tid.osami.xmppclient.XMPPService;
import es.tid.osami.xmppclient.XMPPServiceListener;

public class Peers {

	private static final String DOMAIN = "xmpp.example";
	private static final String PASSWORD = "changeme";

	private static XMPPService locserver;
	private static XMPPService localserver;
	private static String client = "clientuser@" + DOMAIN;
	private static String device = "00:11:22:33:44:55";
	private static int rules = 0;

	public static void main(String[] args) throws Exception {
		String user = args.length > 0 ? args[0] : "testuser";
		String server = args.length > 1 ? args[1] : "localhost";
		locserver = login(server, "locserver");
		localserver = login(server, "localserver");
		ayuda();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 2);
			String arg = words.length > 1 ? words[1] : "";
			if (words[0].equals("start")) {
				String[] a = arg.isEmpty() ? new String[] { user } : arg.split("\\s+");
				String course = a.length < 4 ? "" : "<course><id>" + a[1] + "</id><sco id=\"" + a[2] + "\" timestamp=\"" + a[3] + "\"/></course>";
				send(localserver, "<edutainment type=\"clientStartReq\"><user id=\"" + a[0] + "\"/>" + course + "</edutainment>");
			} else if (words[0].equals("stop")) {
				send(localserver, "<edutainment type=\"clientStopReq\"/>");
			} else if (words[0].equals("in") || words[0].equals("out")) {
				send(locserver, "<osami type=\"eve\"><rule><id>" + rules + "</id></rule><pairs><pair><device range=\""
						+ words[0].equals("in") + "\"><id>" + device + "</id></device><user><name>" + (arg.isEmpty() ? user : arg)
						+ "</name></user></pair></pairs><localization><name>aula</name><coor>0,0</coor><date>"
						+ new java.util.Date() + "</date></localization></osami>");
			} else if (words[0].equals("loc")) {
				send(locserver, arg);
			} else if (words[0].equals("local")) {
				send(localserver, arg);
			} else if (words[0].equals("quit")) {
				System.exit(0);
			} else if (!words[0].isEmpty()) {
				ayuda();
			}
		}
	}

	private static void ayuda() {
		System.out.println("Órdenes: start [usuario [curso sco instante]] | stop | in [usuario] | out [usuario]"
				+ " | loc <xml> | local <xml> | quit");
	}

	private static void send(XMPPService service, String body) {
		System.out.println((service == locserver ? "locserver" : "localserver") + " -> " + client + ": " + body);
		service.sendMessage(client, body);
	}

	private static XMPPService login(String server, final String name) {
		final XMPPService service = new XMPPService(server, 5222, name, DOMAIN, PASSWORD, false);
		service.addXMPPServiceListener(new XMPPServiceListener() {
			public void xmppConnecting(String server, int port) {
			}

			public void xmppCreatingAccount(String user, String domain) {
			}

			public void xmppLogging(String user, String domain) {
			}

			public void xmppLogged() {
				System.out.println(name + " conectado");
			}

			public void xmppMessageReceived(Message message) {
				String body = message.getBody();
				System.out.println(name + " <- " + message.getFrom() + ": " + body);
				client = message.getFrom();
				if (name.equals("locserver") && body != null) {
					answer(service, body);
				}
			}

			public void xmppError(XMPPException xmppException) {
				System.out.println(name + ": " + xmppException);
				System.exit(1);
			}

			public void xmppDisconnected() {
				System.out.println(name + " desconectado");
			}
		});
		service.run();
		return service;
	}

	/** Respuesta del servidor de localización a las peticiones att y rul */
	private static void answer(XMPPService service, String body) {
		String text;
		Matcher id = Pattern.compile("<id>([^<]*)</id>").matcher(body);
		if (body.contains("type=\"att\"")) {
			if (id.find()) {
				device = id.group(1);
			}
			text = "Device " + device + " attached";
		} else if (body.contains("remove=\"true\"")) {
			text = "Rule [" + (id.find() ? id.group(1) : "") + "] removed";
		} else if (body.contains("type=\"rul\"")) {
			text = "Rule [" + (++rules) + "] created";
		} else {
			return;
		}
		send(service, "<osami type=\"ans\"><message><result>true</result><code>200</code><text>" + text + "</text></message></osami>");
	}
}
