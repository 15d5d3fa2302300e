/*
 * Sustituto del cliente XMPP de OSAMI (es.tid.osami.xmppclient), que ningún registro
 * publica: solo las llamadas que hace renletec.Main, con el trabajo hecho por Smack 3.2.1.
 */
package es.tid.osami.xmppclient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XMPPService {

	private final String server;
	private final int port;
	private final String user;
	private final String domain;
	private final String password;
	private final boolean createAccount;
	private final List<XMPPServiceListener> listeners = new CopyOnWriteArrayList<XMPPServiceListener>();
	private XMPPConnection connection;

	public XMPPService(String server, int port, String user, String domain, String password, boolean createAccount) {
		this.server = server;
		this.port = port;
		this.user = user;
		this.domain = domain;
		this.password = password;
		this.createAccount = createAccount;
	}

	public void addXMPPServiceListener(XMPPServiceListener listener) {
		listeners.add(listener);
	}

	/**
	 * Conecta (sin cifrado), se identifica y vuelve; desde entonces cada mensaje que llega
	 * se entrega a los oyentes y un hilo no demonio mantiene vivo el programa mientras dure
	 * la conexión (los hilos de Smack son demonios).
	 */
	public void run() {
		ConnectionConfiguration config = new ConnectionConfiguration(server, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		try {
			for (XMPPServiceListener l : listeners) l.xmppConnecting(server, port);
			connection.connect();
			if (createAccount) {
				for (XMPPServiceListener l : listeners) l.xmppCreatingAccount(user, domain);
				new AccountManager(connection).createAccount(user, password);
			}
			connection.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					for (XMPPServiceListener l : listeners) l.xmppMessageReceived((Message) packet);
				}
			}, new PacketTypeFilter(Message.class));
			for (XMPPServiceListener l : listeners) l.xmppLogging(user, domain);
			connection.login(user, password);
			for (XMPPServiceListener l : listeners) l.xmppLogged();
		} catch (XMPPException e) {
			for (XMPPServiceListener l : listeners) l.xmppError(e);
			return;
		}
		new Thread("XMPPService " + user) {
			public void run() {
				while (connection.isConnected()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
				for (XMPPServiceListener l : listeners) l.xmppDisconnected();
			}
		}.start();
	}

	public void sendMessage(String to, String body) {
		Message message = new Message(to, Message.Type.normal);
		message.setBody(body);
		connection.sendPacket(message);
	}
}
