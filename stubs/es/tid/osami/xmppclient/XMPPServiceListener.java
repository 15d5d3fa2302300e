/*
 * Sustituto del cliente XMPP de OSAMI (es.tid.osami.xmppclient), que ningún registro
 * publica: solo las llamadas que hace renletec.Main. Avisos de XMPPService.
 */
package es.tid.osami.xmppclient;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public interface XMPPServiceListener {

	void xmppConnecting(String server, int port);

	void xmppCreatingAccount(String user, String domain);

	void xmppLogging(String user, String domain);

	void xmppLogged();

	void xmppMessageReceived(Message message);

	void xmppError(XMPPException xmppException);

	void xmppDisconnected();
}
