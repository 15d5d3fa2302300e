/*
 * Runs a desktop client that links a course player to an XMPP location service. Startup finds its
 * directories, turns key=value arguments into system properties and lays classpath options over
 * built-in defaults before connecting. The main thread sends a device attachment request, waits
 * for its answer, then sends a rule-creation request; answers arrive on the XMPP listener, which
 * clears the shared expectedAnswerType so waiting loops end and records the rule id. Start and
 * stop requests from one fixed sender, and in-range events for the created rule, open or tear down
 * a MainWindow, with started preventing a second window. The tray's Exit item removes the rule
 * before quitting.
 */
package renletec;

import es.tid.osami.xmppclient.XMPPService;
import es.tid.osami.xmppclient.XMPPServiceListener;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.Time;
import javax.swing.JInternalFrame;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import valroto.AppletTemplateComponentsXML;
import valroto.MainWindow;
import valroto.MediaPanel;
import valroto.VentanaSCO;
import valroto.VentanaSeleccionUnidad;
import valroto.db.DBAccessImplementation;

public class Main {
	/**
	 * Values for expectedAnswerType naming which request the next locserver answer belongs to;
	 * NONE means no answer is awaited.
	 */
	private static final int NONE = 0;
	private static final int RULE_CREATION = 1;
	private static final int RULE_DELETION = 2;
	private static final int DEVICE_ATT = 3;
	private static final int DEVICE_DET = 4;

	/**
	 * Set just before each request to locserver and reset to NONE by the listener when an answer
	 * arrives; the startup and Exit loops poll it, so an answer that never comes leaves it set
	 * until they give up.
	 */
	private static int expectedAnswerType = NONE;
	private static SystemTray tray;
	private static XMPPService xmppService;
	/**
	 * True while mw holds an open player window; start paths check it so only one window opens,
	 * and stop paths dispose only when it is set.
	 */
	private static boolean started = false;
	private static String currentUser = "";
	/**
	 * Filled only from a successful rule-creation answer and null until then; the Exit message and
	 * the event filter both use it.
	 */
	private static String ruleId;
	private static MainWindow mw;
	private static Properties clientOptions;

	/**
	 * Defaults used when options.properties lacks a key; agentBTId is replaced first by
	 * getMacAddress and then by its option if present.
	 */
	private static String agentBTId = "00:11:22:33:44:66";
	private static String agentBTName = "btagent";
	private static String clientXMPPUser = "clientuser";
	private static String clientXMPPDomain = "xmpp.example";
	private static String clientXMPPPassword = "changeme";
	private static String clientXMPPServer = "xmpp.example";

	private static String userId = "testuser";  //usuario registrado en el sistema
	private static String userEmail = "testuser@xmpp.example";
	private static String locserverAddr = "locserver@xmpp.example";
	private static String userBTId = "00:11:22:33:44:55";
	public static final String SUPPORT_JAR_LOCATION = "edutainment-support.jar";
	/**
	 * Directory found from the location of Main.class in main; WORKING_DIRECTORY is set to its
	 * parent path.
	 */
	private static File CLASS_DIRECTORY = null;
	public static String WORKING_DIRECTORY = null;

	public static void main(String args[]) {
		String curDir = System.getProperty("user.dir");
		System.out.println(curDir);
		System.out.println(new File("bin").getAbsolutePath());
		System.out.println(new File(System.getProperty("user.dir"), "bin").getAbsolutePath());

		// obtenemos el directorio padre de los recursos
		String Recurso = Main.class.getSimpleName() + ".class";
		try {
			// The name is resolved relative to the renletec package, so the URL points at the
			// class file itself or at its entry inside a jar.
			URL url = Main.class.getResource(Recurso);
			System.out.println(url);
			// For a plain file the walk climbs from the class file until it reaches a directory,
			// which is the package directory.
			if (url.getProtocol().equals("file")) {
				File f = new File(url.toURI());
				do {
					f = f.getParentFile();
				} while (!f.isDirectory());
				CLASS_DIRECTORY = f;
			} else if (url.getProtocol().equals("jar")) {
				// Strips the leading "jar:" and as many trailing characters as "!/" plus the
				// resource name, then turns the rest into a file and keeps its nearest parent
				// directory.
				String expected = "!/" + Recurso;
				String s = url.toString();
				s = s.substring(4);  //jar:
				s = s.substring(0, s.length() - expected.length());

				File f = new File(new URL(s).toURI());
				do {
					f = f.getParentFile();
				} while (!f.isDirectory());
				CLASS_DIRECTORY = f;
			}
		} catch (Exception e) {
			// Any failure above, such as a null URL or a walk past the filesystem root, falls back
			// to the current directory.
			CLASS_DIRECTORY = new File(".");
		}
		System.out.println("workingdir " + CLASS_DIRECTORY.getAbsolutePath());

		String ficheros[] = CLASS_DIRECTORY.list();
		if (ficheros == null) {
			System.out.println("No hay ficheros en el directorio especificado");
		} else {
			for (int x = 0; x < ficheros.length; x++) {
				System.out.println(ficheros[x]);
			}
		}
		// Cuts the absolute path at its last separator, giving the parent of CLASS_DIRECTORY.
		WORKING_DIRECTORY = CLASS_DIRECTORY.getAbsolutePath().substring(0, CLASS_DIRECTORY.getAbsolutePath().lastIndexOf(File.separator));
		System.out.println(WORKING_DIRECTORY);

		System.out.println("argumentos");
		for (int i = 0; i < args.length; i++) {
			System.out.println(args[i]);
			// Each argument is split at its first '=' and both sides trimmed, so " a = b=c " sets
			// property a to "b=c"; arguments without '=' are only printed.
			int pos = args[i].indexOf("=");

			if (pos != -1) {
				try {
					String key = args[i].substring(0, pos).trim();
					String value = args[i].substring(pos + 1).trim();
					System.setProperty(key, value);
				} catch (IndexOutOfBoundsException ex) {
				}
			}
			if ("jws".equals(args[i])) {
			}
		}

		// Taken from ipconfig output first; an agentBTId option read below overrides it.
		agentBTId = getMacAddress();

		clientOptions = readOptions();

		// Each lookup falls back to the field's current value, so a missing key keeps the built-in
		// default.
		clientXMPPUser = clientOptions.getProperty("clientXMPPUser", clientXMPPUser);
		clientXMPPDomain = clientOptions.getProperty("clientXMPPDomain", clientXMPPDomain);
		clientXMPPPassword = clientOptions.getProperty("clientXMPPPassword", clientXMPPPassword);
		clientXMPPServer = clientOptions.getProperty("clientXMPPServer", clientXMPPServer);

		userId = clientOptions.getProperty("userId", userId);
		userEmail = clientOptions.getProperty("userEmail", userEmail);
		userBTId = clientOptions.getProperty("userBTId", userBTId);
		locserverAddr = clientOptions.getProperty("locserverAddr", locserverAddr);
		System.out.println("locserveraddr: " + clientOptions.getProperty("locserverAddr", locserverAddr));
		agentBTId = clientOptions.getProperty("agentBTId", agentBTId);
		agentBTName = clientOptions.getProperty("agentBTName", agentBTName);

		System.out.println(agentBTId);


		// Without tray support no Exit item is installed, but the XMPP client is still started
		// below.
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();

			Image image = null;
			try {
				// Toolkit.getImage returns at once and loads the image later, so an unreachable
				// server raises no error here.
				image = Toolkit.getDefaultToolkit().getImage(new URL("http://localhost:7070/RenleTec/birrete.gif"));
			} catch (MalformedURLException ex) {
				Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
			}

			MouseListener mouseListener = new MouseListener() {

				public void mouseClicked(MouseEvent e) {
					System.out.println("Tray Icon - Mouse clicked!");
				}

				public void mouseEntered(MouseEvent e) {
					System.out.println("Tray Icon - Mouse entered!");
				}

				public void mouseExited(MouseEvent e) {
					System.out.println("Tray Icon - Mouse exited!");
				}

				public void mousePressed(MouseEvent e) {
					System.out.println("Tray Icon - Mouse pressed!");
				}

				public void mouseReleased(MouseEvent e) {
					System.out.println("Tray Icon - Mouse released!");
				}
			};

			// Sends a removal request for the current ruleId, marks RULE_DELETION and quits once
			// the listener clears the flag or after 20 polls of 500 ms, about 10 seconds; if
			// sending throws it quits at once.
			ActionListener exitListener = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					System.out.println("Exiting...");
					String rulDelMessage = "";
					rulDelMessage += "<osami type=\"rul\">\n";
					rulDelMessage += "<rule remove=\"" + "true" + "\">" + "<id>" + ruleId + "</id>" + "</rule>" + "\n";
					rulDelMessage += "</osami>";

					expectedAnswerType = RULE_DELETION;
					System.out.println("Enviamos el siguiente mensaje1: ");
					System.out.println(rulDelMessage);
					try {
						xmppService.sendMessage(locserverAddr, rulDelMessage);


					} catch (Exception ex) {
						System.out.println("No se ha podido enviar el mensaje de borrar la regla: " + ruleId);
						System.exit(0);
					}
					int contmax = 20;

					// esperamos la respuesta como mucho 20 veces 500 ms
					while (expectedAnswerType != NONE && contmax != 0) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						contmax--;
					}

					if (expectedAnswerType != NONE) {
						System.out.println("Salí porque no recibí respuesta");
					}
					System.exit(0);


				}
			};

			final PopupMenu popup = new PopupMenu();
			MenuItem defaultItem = new MenuItem("Exit");
			defaultItem.addActionListener(exitListener);
			popup.add(defaultItem);

			final TrayIcon trayIcon =
					new TrayIcon(image, "Tray Demo", popup);

			// Only shows a notice; it does not touch the player or the XMPP session.
			ActionListener actionListener = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					trayIcon.displayMessage("Action Event",
							"An Action Event Has Been Peformed!",
							TrayIcon.MessageType.INFO);
				}
			};

			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(actionListener);
			trayIcon.addMouseListener(mouseListener);

			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				System.err.println("TrayIcon could not be added.");
			}

		} else {

			//  System Tray is not compatible
			System.out.println("System tray is currently not supported.");
		}

		// The listener is registered before run is called, so it handles every callback of the
		// connection.
		xmppService = new XMPPService(clientXMPPServer, 5222, clientXMPPUser, clientXMPPDomain, clientXMPPPassword, false);


		xmppService.addXMPPServiceListener(new XMPPServiceListener() {

			public void xmppConnecting(String server, int port) {
				System.out.println("Conectando con " + server + ":" + port);
			}

			public void xmppCreatingAccount(String user, String domain) {
				System.out.println("Creando la cuenta " + user + "@" + domain);
			}

			public void xmppLogging(String user, String domain) {
				System.out.println("Usuario " + user + " identificándose en " + domain);
			}

			public void xmppLogged() {
				System.out.println("Identificación correcta");
			}

			public void xmppMessageReceived(Message message) {
				System.out.println("Se ha recibido el siguiente mensaje de " + message.getFrom() + ":");
				System.out.println(message.getBody());

				// isFrom accepts the bare address or any resource of it; only this fixed sender
				// may start or stop the player through requests.
				if (isFrom(message.getFrom(), "localserver@xmpp.example")) {
					// El mensaje es de localserver
					EdutainmentMessage em = new EdutainmentMessage();

					if (em.parseMessage(message)) {
						if (em.getMessageTypeCode() == EdutainmentMessage.START_REQUEST) {
							// A start request while a player is open is ignored and gets no reply.
							if (!started) {
								String playMessage = "Start request received";
								if (!em.getCourseId().equals("")) {
									playMessage += " for playing course " + em.getCourseId();
									if (!em.getScoId().equals("")) {
										playMessage += "\n ...starting sco " + em.getScoId() + " at time " + em.getScoTimestamp();
									}
								}
								playMessage += "\nThe user is " + em.getUserId();
								System.out.println(playMessage);

								String rplMessage = "";
								rplMessage += "<edutainment type=\"" + "clientStartRes" + "\">\n";
								rplMessage += "\t<status>" + "ok" + "</status>\n";
								rplMessage += "</edutainment>";
								System.out.println("Enviamos el siguiente mensaje2: ");
								System.out.println(rplMessage);
								xmppService.sendMessage("localserver@xmpp.example", rplMessage);

								// The window is opened for the user id carried in the request, not
								// the configured userId.
								mw = new MainWindow(em.getUserId());
								mw.init();
								started = true;
							}
						} else if (em.getMessageTypeCode() == EdutainmentMessage.STOP_REQUEST) {
							// Both branches reply with status ok; only a running player is
							// disposed and started cleared.
							if (started) {
								String rplMessage = "";
								rplMessage += "<edutainment type=\"" + "clientStopRes" + "\">\n";
								rplMessage += "\t<status>" + "ok" + "</status>\n";
								rplMessage += "\t<course>\n";
								rplMessage += "\t\t<id>" + "[course_id]" + "</id>\n";
								rplMessage += "\t\t<sco id=\"" + "[id_sco]" + "\" timestamp=\"" + "[timestamp]" + "\"/>\n";
								rplMessage += "\t</course>\n";
								rplMessage += "</edutainment>";
								System.out.println("Enviamos el siguiente mensaje3: ");
								System.out.println(rplMessage);
								xmppService.sendMessage("localserver@xmpp.example", rplMessage);
								mw.dispose();
								mw = null;
								started = false;
							} else {
								String rplMessage = "";
								rplMessage += "<edutainment type=\"" + "clientStopRes" + "\">\n";
								rplMessage += "\t<status>" + "ok" + "</status>\n";
								rplMessage += "\t<code>" + "</code>\n";
								rplMessage += "\t<reason>" + "player wasn't started" + "</reason>\n";
								rplMessage += "</edutainment>";
								System.out.println("Enviamos el siguiente mensaje4: ");
								System.out.println(rplMessage);
								xmppService.sendMessage("localserver@xmpp.example", rplMessage);
							}
						}
					} else {
						String rplMessage = "";
						// Maps each parse failure to a numbered error reply; a missing user id is
						// answered as a clientStartRes.
						switch (em.getErrorCode()) {
							case EdutainmentMessage.NOT_XML_FORMAT:
								rplMessage += "<edutainment type=\"" + "errorRes" + "\">\n\t<status>" + "error" + "</status>\n\t<code>" + 401 + "</code>\n\t<reason>" + "Message is not in XML format" + "</reason>\n</edutainment>";
								break;
							case EdutainmentMessage.NOT_EDUTAINMENT_MESSAGE:
								rplMessage += "<edutainment type=\"" + "errorRes" + "\">\n\t<status>" + "error" + "</status>\n\t<code>" + 402 + "</code>\n\t<reason>" + "Not an edutainment message" + "</reason>\n</edutainment>";
								break;
							case EdutainmentMessage.NO_SUCH_MESSAGE_TYPE:
								rplMessage += "<edutainment type=\"" + "errorRes" + "\">\n\t<status>" + "error" + "</status>\n\t<code>" + 403 + "</code>\n\t<reason>" + "Not such message type" + "</reason>\n</edutainment>";
								break;
							case EdutainmentMessage.MISSING_USER_ID:
								rplMessage += "<edutainment type=\"" + "clientStartRes" + "\">\n\t<status>" + "error" + "</status>\n\t<code>" + 404 + "</code>\n\t<reason>" + "Missing user ID" + "</reason>\n</edutainment>";
								break;
							default:
								break;
						}
						System.out.println("Enviamos el siguiente mensaje5: ");
						System.out.println(rplMessage);
						xmppService.sendMessage("localserver@xmpp.example", rplMessage);
					}
				} else if (isFrom(message.getFrom(), locserverAddr)) {
					// El mensaje es de locserver
					LocationMessage lm = new LocationMessage();
					if (lm.parseMessage(message)) {
						if (lm.getMessageTypeCode() == LocationMessage.ANSWER_MESSAGE) {
							System.out.println("Mensaje de respuesta:");
							System.out.println("Result: " + lm.getResult());
							System.out.println("Code: " + lm.getCode());
							System.out.println("Text: " + lm.getText());
							// Each recognised answer type resets expectedAnswerType to NONE, which
							// ends the waiting loop in main or in the Exit handler.
							switch (expectedAnswerType) {
								case NONE:
									System.out.println("*******Error inesperado");
									break;
								case RULE_CREATION:
									System.out.println("Recibido un mensaje de respuesta a la solicitud de una creación de regla");
									// On success the id is the second space-separated word of the
									// text without its first and last characters, so "Rule [42]
									// created" gives 42.
									if (lm.getResult().equals("true") && lm.getCode().equals("200")) {
										String splitedText[] = lm.getText().split(" ");
										ruleId = splitedText[1].substring(1, splitedText[1].length() - 1); //sin el primer y último carácter ([ ])
										System.out.println("ruleId: " + ruleId);


									}
									expectedAnswerType = NONE;
									break;
								case RULE_DELETION:
									System.out.println("Recibido un mensaje de respuesta a la solicitud de una eliminación de regla");
									if (lm.getResult().equals("true") && lm.getCode().equals("200")) {
										String splitedText[] = lm.getText().split(" ");
										System.out.println(splitedText[1]);
										String receivedRuleId = splitedText[1].substring(1, splitedText[1].length() - 1); //sin el primer y último carácter ([ ])
										// Only compares and logs; no state besides
										// expectedAnswerType changes.
										if (receivedRuleId.equals(ruleId)) {
											System.out.println("La regla fue eliminada correctamente");
										} else {
											System.out.println("Hubo algún error al eliminar la regla");
										}
									}
									expectedAnswerType = NONE;
									break;
								case DEVICE_ATT:
									System.out.println("Recibido un mensaje de respuesta a la solicitud de una attachment");
									expectedAnswerType = NONE;
									break;
								case DEVICE_DET:
									System.out.println("Recibido un mensaje de respuesta a la solicitud de una dettachment");
									expectedAnswerType = NONE;
									break;
								default:
									break;
							}

						} else if (lm.getMessageTypeCode() == LocationMessage.EVENT_MESSAGE) {

							System.out.println("Se ha recibido información de localización correspondiente a la regla con id " + lm.getRuleId());
							System.out.println("Lugar:\n\t- " + lm.getLocName() + "\n\t- " + lm.getLocCoor() + "\n\t- " + lm.getLocDate());
							System.out.println("Dispositivos:");
							for (int i = 0; i < lm.getvPairs().size(); i++) {
								Pair pair = lm.getvPairs().elementAt(i);
								System.out.println("\t- deviceId: " + pair.getDeviceId() + "\tinRange: " + pair.isDeviceInRange() + "\tuserId: " + pair.getUserId());
							}
							int pairsSize = lm.getvPairs().size();
							// Events are acted on only for this client's own rule and only when
							// they report exactly one device pair.
							if (lm.getRuleId().equals(ruleId) && (pairsSize == 1)) {
								Pair pair = lm.getvPairs().elementAt(0);
								if (pair.getUserId().equals(userId)) {
									if (pair.isDeviceInRange()) {
										if (!started) { // ya abierto: no se abre otro reproductor
											System.out.println("Localizado el usuario " + userId + " dentro del rango");
											System.out.println("Iniciando el reproductor de cursos para el usuario " + userId);
											mw = new MainWindow(userId);
											mw.init();
											started = true;
										}
									} else {
										if (started) {
											System.out.println("El usuario " + userId + " ha salido del rango");
											// The listener is removed before stopping, and the
											// player is rewound to zero and closed.
											if (mw.bgMusicPlayer != null) {
												mw.bgMusicPlayer.removeControllerListener(mw);
												mw.bgMusicPlayer.stop();
												mw.bgMusicPlayer.setMediaTime(new Time(0L));
												mw.bgMusicPlayer.close();
											}
											// How the course is closed depends on the selected
											// inner frame: a chain of unit-selection frames is
											// just removed, while an SCO frame also has its
											// position saved.
											JInternalFrame jif = mw.panel.getSelectedFrame();
											if (jif instanceof VentanaSeleccionUnidad) {
												VentanaSeleccionUnidad vsu = (VentanaSeleccionUnidad) jif;
												// Walks from the selected frame up through vsupadre
												// links to the root, hiding, removing and disposing
												// each.
												while (vsu != null) {
													VentanaSeleccionUnidad vsup = vsu.vsupadre;
													vsu.setVisible(false);
													mw.panel.remove(vsu);

													vsu.dispose();
													vsu = vsup;
												}
											} else if (jif instanceof VentanaSCO) {
												System.out.println("almacenando el SCO actual en la base de datos");

												VentanaSCO vsco = (VentanaSCO) jif;
												AppletTemplateComponentsXML atcx = vsco.getAtcx();
												// The SCO id is the focused sub-unit of the
												// innermost unit frame that opened this SCO.
												String scoId = atcx.vsup.unidadPrincipal.getSubUnits()[atcx.vsup.focused].getIdentifier();
												String scoPoint = "0";
												String scoPath = "";
												String courseId = mw.getCourseLoader().getCourseId();

												AppletTemplateComponentsXML.okcomponents.clear();
												AppletTemplateComponentsXML.wrongcomponents.clear();
												AppletTemplateComponentsXML.HILOS.clear();
												// Each player is stopped and closed; outside test
												// mode its time becomes scoPoint, reset to 0 once it
												// reaches the duration, and the last player in
												// playersName order wins, so time 30 of 120 stores
												// 30 and time 120 stores 0.
												for (int d = 0; d < atcx.playersName.size(); d++) {
													String mediaPanel = (String) atcx.playersName.get(d);
													MediaPanel mp = (MediaPanel) atcx.players.get(mediaPanel);
													if (!AppletTemplateComponentsXML.ESTEST) {
														scoPoint = String.valueOf(mp.getTime());
														if (mp.getTime() >= mp.getDuration()) {
															scoPoint = "0";
														}
														System.out.println("Punto a almacenar: " + scoPoint);
													}
													atcx.jButtonStopActionPerformed(mediaPanel);
													if (mp.mediaPlayer != null) mp.mediaPlayer.close();
												}
												AppletTemplateComponentsXML.NEXT = false;
												vsco.dispose();

												// Builds scoPath from the innermost frame outward by
												// prepending each focused item except the SCO, then
												// the root unit id; frames focused on A, then B,
												// then SCO S under root R give "R A B".
												VentanaSeleccionUnidad vsu = atcx.vsup;
												while (vsu != null) {
													VentanaSeleccionUnidad vsup = vsu.vsupadre;
													vsu.setVisible(false);
													mw.panel.remove(vsu);
													String itemId = vsu.unidadPrincipal.getSubUnits()[vsu.focused].getIdentifier();
													if (!itemId.equals(scoId)) {
														if (scoPath.equals("")) {
															scoPath = itemId;
														} else {
															scoPath = itemId + " " + scoPath;
														}
													}
													if (vsup == null) {
														scoPath = vsu.unidadPrincipal.getIdentifier() + " " + scoPath;
													}
													vsu.dispose();
													vsu = vsup;
												}
												DBAccessImplementation.getInstance().storeLastSco(courseId, userId, scoId, scoPath, scoPoint);
											}
											// Tears down the whole window and clears started so a
											// later in-range event can open a new one.
											mw.panel.setVisible(false);
											mw.remove(mw.panel);
											mw.panel = null;
											mw.removeAll();
											mw.setVisible(false);
											mw.dispose();
											mw = null;
											System.gc();
											started = false;
										}
									}
								} else {
									// A pair for another user is only logged; the player is left
									// as it is.
									System.out.println("Esta información de localización no debería de haber llegado, la descartamos");
									System.out.println("Deteniendo el reproductor de cursos para el usuario " + userId);
								}
							}


						}
					}
				}
			}

			public void xmppError(XMPPException xmppException) {
				xmppException.printStackTrace();
				System.out.println("Se ha producido un error.");
				// Any XMPP error ends the process without removing the rule.
				System.exit(0);
			}

			public void xmppDisconnected() {
				System.out.println("Conexión con el servidor perdida");
			}

		});

		xmppService.run();

		// Attaches the user's device to the user name and address at locserver; DEVICE_ATT is set
		// before sending so the answer is recognised.
		String attMessage = "";
		attMessage += "<osami type=\"att\">\n";
		attMessage += "<devices>" + "<device>" + "<id>" + userBTId + "</id>" + "</device>" + "</devices>" + "\n";
		attMessage += "<user>" + "<name>" + userId + "</name>" + "<address>" + userEmail + "</address>" + "</user>" + "\n";
		attMessage += "</osami>";

		expectedAnswerType = DEVICE_ATT;
		System.out.println("Enviamos el siguiente mensaje6: ");
		System.out.println(attMessage);
		System.out.println("locserverAddr: " + locserverAddr);
		xmppService.sendMessage(locserverAddr, attMessage);


		// Up to 20 polls of 500 ms; with no attachment answer by then the process exits before any
		// rule is requested.
		int maxcont = 20;
		// esperamos la respuesta como mucho 20 veces 500 ms
		while (expectedAnswerType != NONE && maxcont != 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();

			}
			maxcont--;
		}
		if (expectedAnswerType != NONE) {
			System.out.println("Salí porque no recibí respuesta");
			System.exit(0);
		}

		// Registers a rule for this agent and user with this client's address as destination; main
		// returns without waiting, and the listener stores ruleId when the answer arrives.
		String rulMessage = "";
		rulMessage += "<osami type=\"rul\">\n";
		rulMessage += "<agents>" + "<agent>" + "<id>" + agentBTId + "</id>" + "</agent>" + "</agents>" + "\n";
		rulMessage += "<users>" + "<user>" + "<name>" + userId + "</name>" + "</user>" + "</users>" + "\n";
		rulMessage += "<rule>" + "<address>" + clientXMPPUser + "@" + clientXMPPDomain + "</address>" + "</rule>" + "\n";
		rulMessage += "</osami>";

		expectedAnswerType = RULE_CREATION;
		System.out.println("Enviamos el siguiente mensaje7: ");
		System.out.println(rulMessage);
		xmppService.sendMessage(locserverAddr, rulMessage);
	}

	/**
	 * Reads a MAC address from Windows "ipconfig /all" output: the first line containing "Direcci"
	 * wins, else the command is run again looking for "Physical Address".
	 */
	public static String getMacAddress() {
		String address = "";

		String[] results = null;
		try {
			boolean encontrado = false;
			String line;
			String[] cmd = {"cmd.exe", "/c", "ipconfig /all"};
			Pattern pattern = Pattern.compile("Direcci");
			Matcher matcher = pattern.matcher("");
			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = input.readLine()) != null) {
				matcher.reset(line);
				if (matcher.find()) {
					// Keeps the text between the first and second ": " as the address candidate.
					results = line.split(": ");
					encontrado = true;
					break;
				}
			}
			input.close();
			if (!encontrado) {
				pattern = Pattern.compile("Physical Address");
				matcher = pattern.matcher("");
				p = Runtime.getRuntime().exec(cmd); // la primera búsqueda ya consumió la salida
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				while ((line = input.readLine()) != null) {
					matcher.reset(line);
					if (matcher.find()) {
						results = line.split(": ");
						encontrado = true;
						break;
					}
				}
				input.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no match or a failed command the result is an empty string; a value such as
		// "AA-BB-CC-DD-EE-FF" becomes "AA:BB:CC:DD:EE:FF".
		if (results != null && results.length > 1) {
			address = results[1].replace('-', ':');
		}

		return address;
	}

	/**
	 * Matches the exact address or a full address with a resource, so "user@host/res" is from
	 * "user@host" but "user@hostX" is not; a null sender or a null or empty address never matches.
	 */
	private static boolean isFrom(String from, String address) {
		if (from == null || address == null || address.length() == 0) {
			return false;
		}
		return from.equals(address) || from.startsWith(address + "/");
	}

	/**
	 * Loads options from a classpath resource; after an IOException the options read so far,
	 * possibly none, are returned and every caller falls back to its defaults.
	 */
	private static Properties readOptions() {
		Properties options = new Properties();
		try (InputStream in = Main.class.getResourceAsStream("/renletec/config/options.properties")) {
			options.load(in);
		} catch (IOException ex) {
			System.out.println("a");
			ex.printStackTrace();
		}

		return options;
	}
}
