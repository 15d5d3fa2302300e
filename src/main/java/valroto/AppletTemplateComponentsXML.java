/*
 * Builds a Swing screen from a template description and a user option file, then drives the media
 * players, subtitles and test answers shown on it. The constructor reads every side file first.
 * getVisualTemplateComponent then walks the template tree and dispatches each node to one builder
 * by its class string; the unknown class is the root template. Builders fill shared maps that the
 * action methods read later: components (name to widget or marker string), players and
 * playersName, timestampPlayer, okcomponents and wrongcomponents, and the HILOS list. Directional
 * moves, enter, mouse listeners and timers then look up those maps by name, so building must
 * finish before any navigation or action call.
 */
package valroto;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.w3c.dom.Element;

import valroto.navigation.ButtonNavigation;
import valroto.navigation.Navigation;
import valroto.template.ImageButton;
import valroto.template.TemplateComponent;
import valroto.template.TemplateComponentsJavaXML;

/**
 * Extends the template reader, whose helper readers (readValuesOption, readTest, getScrollPanel
 * and the rest) supply every map and name used below. All widget state lives in instance fields
 * except the test maps and flags, which are static.
 */
public class AppletTemplateComponentsXML extends TemplateComponentsJavaXML {
	/**
	 * Trace switch: when true, each builder prints its own name as it runs. It starts false, so
	 * those prints are off unless changed here.
	 */
	boolean	OUT			= false;

	/**
	 * Name of the component that acts as the next button, read from NextButton.xml in the
	 * constructor. enter() and every button listener compare component names against it to decide
	 * whether to leave the screen.
	 */
	String	nextButton;
	String	exitButton;
	/**
	 * Set by getMediaPlayer from MediaPlayersControl.xml for each new player, so after building it
	 * holds the names that belong to the last player created.
	 */
	String	playButton;
	String	pauseButton;
	String	stopButton;
	String	subtitlesButton;

	/**
	 * Root layered pane that getTemplate fills and returns. Exit and next both hide it with
	 * setVisible(false), which is how the screen signals that it is finished.
	 */
	JLayeredPane	p				= new JLayeredPane();

	// nombre del componente, nodo hijo de elemento component en template.xml
	HashMap			playercomponents= new HashMap();					// <String
																		// accionBoton,
																		// String
																		// nombreComponente>
	public HashMap	players			= new HashMap();					// <String
																		// name_playercomponent,
																		// MediaPanel>
	public Vector	playersName		= new Vector();
	/**
	 * Maps "horizontal" or "vertical" followed by a scroll-bar component name to the name of the
	 * scroll pane the bar belongs to. getScrollBar uses it to attach each bar to its pane through
	 * ListScrollPane.
	 */
	HashMap			scrollPanel		= new HashMap();					// <String
																		// vertical/horizontal+nombreComponente,
																		// String
																		// nombreBarra>
	HashMap			components		= new HashMap();
	/**
	 * Component name to the JLabel of an animated image. TimerListenerImageAnimated looks the
	 * label up here on every tick to swap its icon.
	 */
	HashMap			componentsAnimated = new HashMap();

	/**
	 * Subtitle table currently in use. Keys are the player locator followed by a 1-based index,
	 * and values are Vectors holding image name, start time in seconds as text, and subtitle text,
	 * in that order. Play, stop, pause and the timer listener reassign it to the table of the
	 * player they act on.
	 */
	HashMap			timestamp		= new HashMap();
	/**
	 * Player component name to its own subtitle table, filled once per player in getMediaPlayer.
	 * An empty table means the player has no timed subtitles, and the timer code skips such
	 * players.
	 */
	HashMap			timestampPlayer	= new HashMap();
	/**
	 * Scroll-pane name to its JScrollPane. The constructor seeds placeholders so getScrollBar
	 * always finds a pane, and getScrollPane replaces an entry with the pane it actually builds.
	 */
	HashMap			ListScrollPane	= new HashMap();
	/**
	 * Animated component name to its Vector of frame paths, relative to COMPONENTS/. Only
	 * animations with more than one frame are stored, because only those get a timer.
	 */
	HashMap			imageAnimated	= new HashMap();

	/**
	 * Root element of the user's option file. Every builder queries it through readValuesOption
	 * with a class key and the component name; a null answer means the option file has nothing for
	 * that component.
	 */
	Element			eoption			= null;

	/**
	 * Filled by readTest. Integer keys 1..n hold "button label player" strings split on single
	 * spaces, and the key "answerTrue" holds a Vector of the Integer keys that are correct
	 * answers. Because of that extra entry, the loops below run keys from 1 to size-1.
	 */
	HashMap			asocTest		= new HashMap();					// POSICION
																		// TRUE
																		// NOMBRE
																		// BOTON
																		// LABEL
																		// NOMBRE
																		// PLAYER
	Vector			playersTest		= new Vector();						// NOMBRE
																		// PLAYERS
																		// BOTONES
																		// 4
																		// Y
																		// NOMBRE
																		// PLAYER
																		// POP-UP
																		// 5

	Timer			timerInactivity	= new Timer(0, new TimerListenerInac("",
															null));
	/**
	 * Player started with the inactivity flag. initPlayInactivity restarts it each time
	 * timerInactivity fires, and any non-inactivity test play stops it.
	 */
	MediaPanel		playerInactivity= null;

	/**
	 * Label that shows timed subtitles. getLabel replaces it with the label configured for a
	 * "subtitles" entry, and initTimer writes HTML text into it.
	 */
	JLabel			subtitles		= new JLabel();
	/**
	 * Label used instead of the media panel for image-sequence players. getMediaPlayer replaces
	 * it, and initTimer scales each new frame to its current width and height.
	 */
	public JLabel	image			= new JLabel();

	/**
	 * The subtitle timer. Each firing stops it, and the next one is a new Timer. A delay of 0
	 * marks a reset timer, which jButtonPlayActionPerformed uses to choose between resuming and
	 * starting from the first entry.
	 */
	Timer			timer			= new Timer(0, new TimerListener("", null));
	/**
	 * 1-based index of the next subtitle entry to show. Stop resets it to 1, initTimer increments
	 * it after showing an entry, and a restore may set it from getIndexTimerFromTime.
	 */
	int				indexTimer		= 1;

	/**
	 * Base prefix, xmlfile + tmp, in front of every template, option and component path. It is
	 * passed to new URL, so it must already be in URL form.
	 */
	String			ruta;

	/**
	 * Same prefix as ruta, used when building button, switch and menu icon URLs under COMPONENTS/.
	 */
	String			nameSCO;

	/**
	 * Player most recently started by jButtonPlayTest. It is stopped before the next one starts,
	 * so at most one test clip plays at a time.
	 */
	MediaPanel		lastPlayer		= null;

	/**
	 * Last button built for a play action. setUp clicks it to start playback.
	 */
	JRadioButton	playbu			= null;								// puntero
																		// al
																		// boton
																		// de
																		// PLAY

	public VentanaSeleccionUnidad	vsup = null;
	
	/**
	 * Static maps of components revealed on a correct or a wrong answer. Keys are Integer 1..n in
	 * insertion order, because the builders always use size()+1 and jButtonOkWrong iterates i+1.
	 * Exit and next clear both maps.
	 */
	public static HashMap			okcomponents		= new HashMap();
	public static HashMap			wrongcomponents		= new HashMap();
	/**
	 * True when readTest returned a correct-answer key. Being static, it keeps its value across
	 * instances, so the constructor sets it explicitly on both paths.
	 */
	public static boolean			ESTEST				= false;
	/**
	 * asocTest key of the correct answer as returned by readTest. jButtonOkWrong reads the button
	 * name from that entry.
	 */
	public static int				ANSWEROK			= -1;

	/**
	 * Per-button neighbour table from Navigation.xml. Directional moves look up the focused
	 * button's ButtonNavigation here; an empty string marks a missing neighbour.
	 */
	public Navigation				navigation;
	public HashMap<String, ImageButton> buttons			= new HashMap<String,ImageButton>();
	/**
	 * Name of the focused ImageButton, or null when nothing is focused. It is set by directional
	 * moves, by mouse entry and by the initial selection after the root is built, and cleared when
	 * the mouse leaves the focused button.
	 */
	String							currentSelected		= null;

	/**
	 * Wall-clock time in milliseconds of the last play. Pause prints the elapsed time from it.
	 */
	long							instantePlay		= 0;

	// nombre del playerMedia con subtítulos
	String							subtitlesPlayerComponentName;

	/**
	 * Static offsets shared by all instances. getImage adds x and y to every image's bounds.
	 */
	public static int				x				= 0;
	public static int				y				= 0;
	public static int				w				= 0;
	public static int				h				= 0;

	// <nombreBoton, nombrePlayer> de las respuestas del test
	public HashMap<String, String>	answersPlayers	= new HashMap<String, String>();

	/**
	 * 
	 * @param xmlfile
	 *            - fichero.sco
	 * @param option
	 *            - nombre del fichero xml de la opción favorita del usuario
	 */
	public AppletTemplateComponentsXML(String xmlfile, String tmp, String option, VentanaSeleccionUnidad vsup) {
		// The parent receives the path of the main template description. The rest of the
		// constructor reads the side files the builders rely on, so every get* method depends on
		// it having completed.
		super(xmlfile + "/" + tmp
				+ "TEMPLATE/TemplateComponents.xml");
		
		this.vsup = vsup;
		// ruta joins xmlfile and tmp with no separator, so tmp must carry its own leading part of
		// the path. The navigation path at the end of the constructor adds an extra slash instead.
		ruta = xmlfile + tmp;
		nameSCO = xmlfile + tmp;
		// Only the names of the exit and next buttons are kept. Behaviour is chosen later by
		// comparing component names with them.
		exitButton = getExitButton(ruta
				+ "TEMPLATE/ExitButton.xml");
		nextButton = getNextButton(ruta
				+ "TEMPLATE/NextButton.xml");
		// Keys are an action word ("play", "pause", "stop", "subtitles") followed by a button or
		// label name. Values are the player names it controls, separated by spaces; for example
		// "playB1" could map to "video1 video2".
		playercomponents = getPlayerButtons(ruta
				+ "TEMPLATE/MediaPlayersControl.xml");
		// Reads the option file chosen for the user. Builders fall back to template coordinates
		// and defaults wherever this element has no entry.
		eoption = readOption(ruta + "OPTIONS/" + option);
		// getScrollPanel fills nameScroll as an output list of pane names. Each name gets an empty
		// JScrollPane so that getScrollBar can attach a bar even before getScrollPane runs.
		Vector nameScroll = new Vector();
		scrollPanel = getScrollPanel(ruta
				+ "TEMPLATE/ScrollPanelBar.xml", nameScroll);
		if (nameScroll.size() > 0) {
			for (int i = 0; i < nameScroll.size(); i++) {
				String name = (String)nameScroll.get(i);
				ListScrollPane.put(name, new JScrollPane());
			}
		}
		// readTest fills asocTest and playersTest and returns the key of the correct answer, or 0
		// when there is no test. For example, a result of 2 sets ESTEST and makes ANSWEROK 2, so
		// jButtonOkWrong later compares the pressed button with the first token of asocTest entry
		// 2.
		int resul = readTest(ruta + "TEMPLATE/test.xml", asocTest,
				playersTest);
		if (resul != 0) {
			ESTEST = true;
			ANSWEROK = resul;
		}
		else {
			// The reset is needed because ESTEST is static and an earlier screen may have left it
			// true.
			ESTEST = false;
		}
		// Loaded last. Nothing in the constructor uses navigation, but up, down, left, right and
		// the initial selection in getVisualTemplateComponent all do.
		navigation = new Navigation(xmlfile + "/" + tmp
				+ "/TEMPLATE/Navigation.xml");
	}

	/**
	 * Moves the highlight to the neighbour above. With nothing selected, the first call only
	 * focuses the initially selected button. Otherwise focus moves when the neighbour exists and
	 * is a built component: the old button gets its normal icon, the new one its focused icon. If
	 * the new button is a test answer with a player, that clip plays, which also cancels the
	 * inactivity loop.
	 */
	public void up() {
		// aquí necesito saber el componente seleccionado
		ButtonNavigation bn = navigation.getNavigations().get(
				currentSelected);
		String nextSelected = null;
		if(currentSelected != null) {
			// getUp returns "" when there is no neighbour in that direction, so the selection
			// stays where it is.
			if (!(nextSelected = bn.getUp()).equals("")) {
				// A neighbour named in Navigation.xml but never built is ignored. Without this
				// check the cast and setFocusedIcon below would fail on a null entry.
				if (components.get(nextSelected)!=null) {
					((ImageButton)components.get(currentSelected)).setNormalIcon();
					((ImageButton)components.get(nextSelected)).setFocusedIcon();
					// currentSelected changes only after both icons are swapped, so the old name
					// is still available for restoring the normal icon.
					currentSelected = nextSelected;
					String answerPlayer = null;
					// answersPlayers is filled by getButton for answer buttons. Landing on one
					// plays its clip with inactivity false, which stops the inactivity clip and
					// its timer.
					if ((answerPlayer = answersPlayers.get(currentSelected)) != null) {
						jButtonPlayTest(answerPlayer, false);
					}
				}
			}
		}
		else{
			// First key press: nothing moves, and the configured start button is highlighted so
			// the next press has a position to move from.
			currentSelected = navigation.getInitiallySelected();
			((ImageButton)components.get(currentSelected)).setFocusedIcon();
		}
	}

	/**
	 * Same as up() but follows getDown: a move happens only to a built neighbour, icons swap and
	 * any answer clip plays. With nothing selected, the first call focuses the initial button.
	 */
	public void down() {
		// aquí necesito saber el componente seleccionado
		ButtonNavigation bn = navigation.getNavigations().get(
				currentSelected);
		String nextSelected = null;
		if(currentSelected != null) {
			if (!(nextSelected = bn.getDown()).equals("")) {
				if (components.get(nextSelected)!=null) {
					((ImageButton)components.get(currentSelected)).setNormalIcon();
					((ImageButton)components.get(nextSelected)).setFocusedIcon();
					currentSelected = nextSelected;
					String answerPlayer = null;
					if ((answerPlayer = answersPlayers.get(currentSelected)) != null) {
						jButtonPlayTest(answerPlayer, false);
					}
				}
			}
		}
		else{
			currentSelected = navigation.getInitiallySelected();
			((ImageButton)components.get(currentSelected)).setFocusedIcon();
		}
	}

	/**
	 * Same rules as up() using getLeft: the first press selects the initial button, and later
	 * presses move only to built neighbours and play the answer clip of the button that receives
	 * focus.
	 */
	public void left() {
		// aquí necesito saber el componente seleccionado
		ButtonNavigation bn = navigation.getNavigations().get(
				currentSelected);
		String nextSelected = null;
		if(currentSelected != null) {
			if (!(nextSelected = bn.getLeft()).equals("")) {
				if (components.get(nextSelected)!=null) {
					((ImageButton)components.get(currentSelected)).setNormalIcon();
					((ImageButton)components.get(nextSelected)).setFocusedIcon();
					currentSelected = nextSelected;
					String answerPlayer = null;
					if ((answerPlayer = answersPlayers.get(currentSelected)) != null) {
						jButtonPlayTest(answerPlayer, false);
					}
				}
			}
		}
		else{
			currentSelected = navigation.getInitiallySelected();
			((ImageButton)components.get(currentSelected)).setFocusedIcon();
		}
	}

	/**
	 * Same rules as up() using getRight: empty neighbour names and unbuilt components leave focus
	 * unchanged, and answer buttons play their clip when focused.
	 */
	public void right() {
		// aquí necesito saber el componente seleccionado
		ButtonNavigation bn = navigation.getNavigations().get(
				currentSelected);
		String nextSelected = null;
		if(currentSelected != null) {
			if (!(nextSelected = bn.getRight()).equals("")) {
				if (components.get(nextSelected)!=null) {
					((ImageButton)components.get(currentSelected)).setNormalIcon();
					((ImageButton)components.get(nextSelected)).setFocusedIcon();
					currentSelected = nextSelected;
					String answerPlayer = null;
					if ((answerPlayer = answersPlayers.get(currentSelected)) != null) {
						jButtonPlayTest(answerPlayer, false);
					}
				}
			}
		}
		else{
			currentSelected = navigation.getInitiallySelected();
			((ImageButton)components.get(currentSelected)).setFocusedIcon();
		}
	}

	/**
	 * Activates the focused button, like a press. The checks run in this order: exit, next, play,
	 * pause and stop actions looked up by prefix plus button name, then test handling. With
	 * nothing selected it does nothing.
	 */
	public void enter() {
		// aquí necesito saber el componente seleccionado
		ButtonNavigation bn = navigation.getNavigations().get(
				currentSelected);
		String nextSelected = null;
		if (currentSelected!=null) {
			// Components registered here are ImageButtons by the time they are focused, because
			// only getButton puts buttons under their name.
			ImageButton currentButton = ((ImageButton)components.get(currentSelected));
			// The actioned icon is set before any action runs, so the button shows its pressed
			// state even if the action hides the screen.
			currentButton.setActionedIcon();
			// Exit is tested before next and the player actions, so a button configured both as
			// exit and as a player control only exits.
			if(currentButton.getButtonName().equals(exitButton)) {
				jButtonExitActionPerformed();
			}
			else if( currentButton.getButtonName().equals(nextButton)) {
				jButtonNextActionPerformed(nextButton);				
			}
			else {
				String mediaButtonPlayers = null;
				// The same button name can be bound to play, pause or stop. The first matching
				// prefix wins, and the map value is the space-separated player list passed on
				// unchanged.
				if ((mediaButtonPlayers = (String) playercomponents.get("play" + currentButton.getButtonName())) != null) {
					jButtonPlayActionPerformed(mediaButtonPlayers);				
				}
				else if ((mediaButtonPlayers = (String) playercomponents.get("pause" + currentButton.getButtonName())) != null) {
					jButtonPauseActionPerformed(mediaButtonPlayers);
				}
				else if ((mediaButtonPlayers = (String) playercomponents.get("stop" + currentButton.getButtonName())) != null) {
					jButtonStopActionPerformed(mediaButtonPlayers);
				}
				else if (asocTest.size() > 0) {
					// click en lamina interactiva
					if (playersTest.size() != 0) {
						// playersTest index 4 holds the name of the button that replays the
						// question clip at index 0. Indexes 1 and 2 hold the right and wrong
						// answer clips, and index 3 the inactivity clip.
						String nameplayerButton = (String)playersTest.get(4);
						if (currentButton.getButtonName().equals(nameplayerButton)) {
							jButtonPlayTest((String)playersTest.get(0), false);
						}
					}
					// Keys start at 1 and stop before size(), since the extra "answerTrue" entry
					// also counts toward size.
					for (int key = 1; key < asocTest.size(); key++) {
						String asoc = (String)asocTest.get(key);
						// Splits an entry on its spaces. For example "b2 l2 p2" gives buttonName
						// "b2", and after the next cut labelName "l2"; the player part is not used
						// here.
						String buttonName = asoc.substring(0, asoc.indexOf(" "));
						asoc = asoc.substring(asoc.indexOf(" ") + 1);
						String labelName = asoc.substring(0, asoc
								.indexOf(" "));
						asoc = asoc.substring(asoc.indexOf(" "));
						if (currentButton.getButtonName().equals(buttonName)) {
							// El pulsado es el que interesa
							Vector trueAnswers = (Vector)asocTest.get("answerTrue");
							boolean isTrue = false;
							for (int i = 0; i < trueAnswers.size(); i++) {
								Integer currentId = (Integer)trueAnswers.get(i);
								if (key == currentId.intValue()) {
									isTrue = true;
									break;
								}
							}
							// The right or wrong clip plays only when playersTest has entries and
							// the name is not empty; the reveal of ok or wrong components below
							// happens either way.
							if (isTrue) {
								// playerRight se toca
								String playerRight = "";
								if (playersTest.size() != 0) {
									// Index 1 of playersTest is the clip played for a right
									// answer.
									playerRight = (String)playersTest.get(1);
									if (!playerRight.equals("")) {
										jButtonPlayTest(playerRight, false);
									}
								}
							}
							else {
								// playerWrong se toca
								String playerWrong = "";
								if (playersTest.size() != 0) {
									// Index 2 of playersTest is the clip played for a wrong
									// answer.
									playerWrong = (String)playersTest.get(2);
									if (!playerWrong.equals("")) {
										jButtonPlayTest(playerWrong, false);
									}
								}
							}
							// Shows or plays the components registered for the right or the wrong
							// outcome. The break stops the scan after the first button that
							// matches.
							jButtonOkWrong(buttonName);
							break;
						}
					}
				}
			}
		}
	}

	// TODO modificar a más componentes principales
	@Override
	public Component getVisualTemplateComponent() {
		// Builds the whole screen from the template's main component. That call also applies the
		// initial navigation highlight.
		return getVisualTemplateComponent(this.mainComponent);
	}

	/**
	 * Builds the child of a scroll pane. Only a TextPanel child gives a component, an editor pane
	 * loaded from the document named in its configuration file; any other class returns null.
	 */
	private Component getComponentsScrollPane(TemplateComponent tc) {

		if (OUT) System.out.println("getComponentsScrollPane");
		Component c = null;

		// The class name is compared ignoring case, the same way as in getVisualTemplateComponent.
		if (tc.componentClass.equalsIgnoreCase("TextPanel")) {
			JEditorPane textArea = new JEditorPane();

			// Background is applied only when the "opaque" option is the string "true"; otherwise
			// the editor keeps its default look.
			HashMap valuesTextPanel = readValuesOption(eoption,
					"com.uvigo.mhp.textPanel.TextPanel",
					tc.componentName);
			if (valuesTextPanel != null) {
				if (valuesTextPanel.containsKey("background")) {
					String background = (String)valuesTextPanel
							.get("background");
					if (valuesTextPanel.containsKey("opaque")) {
						String opaque = (String)valuesTextPanel
								.get("opaque");
						if (opaque.equals("true")) {
							textArea.setOpaque(true);
							// Colours are three space-separated integers. For example, "255 128 0"
							// gives r "255"; the next cut, from r.length()+1 to the second space,
							// gives v "128"; and the rest gives a "0".
							String r = background.substring(0, background
									.indexOf(" "));
							String v = background.substring(r.length() + 1,
									background.indexOf(" ",
											r.length() + 1));
							String a = background.substring(background
									.indexOf(" ", r.length() + 1) + 1,
									background.length());
							int rv = Integer.parseInt(r);
							int vv = Integer.parseInt(v);
							int av = Integer.parseInt(a);
							textArea.setBackground(new Color(rv, vv, av));
						}
					}
				}
				if (valuesTextPanel.containsKey("foreground")) {
					String foreground = (String)valuesTextPanel
							.get("foreground");
					String r = foreground.substring(0, foreground
							.indexOf(" "));
					String v = foreground.substring(r.length() + 1,
							foreground.indexOf(" ", r.length() + 1));
					String a = foreground.substring(foreground
							.indexOf(" ", r.length() + 1) + 1, foreground
							.length());
					int rv = Integer.parseInt(r);
					int vv = Integer.parseInt(v);
					int av = Integer.parseInt(a);
					textArea.setForeground(new Color(rv, vv, av));
				}
				if (valuesTextPanel.containsKey("configurationFile")) {
					String configurationFile = (ruta
							+ (String)valuesTextPanel
									.get("configurationFile"));
					// The configuration file supplies a "locator", a path under COMPONENTS/.
					// setPage loads that document into the editor pane.
					HashMap iconsTextPanel = readValuesTextPanel(configurationFile);
					if (iconsTextPanel.containsKey("locator")) {
						String location = ruta
								+ "COMPONENTS/" + (String)iconsTextPanel
								.get("locator");
						URL dirURL = null;
						try {
							dirURL = new URL(location);
						}
						catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
						try {
							textArea.setPage(dirURL);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
					textArea.setEditable(false);
					textArea.setBounds(tc.x, tc.y, tc.w, tc.h);
				}
			}
			// The editor is registered under its name and returned with the template bounds, even
			// when the option file has no entry for it.
			components.put(tc.componentName, textArea);
			c = textArea;
			c.setBounds(tc.x, tc.y, tc.w, tc.h);
		}
		return c;
	}

	/**
	 * Builds an ImageButton and attaches one of three mouse listeners. With an option entry and a
	 * content file, the listener uses the icon states. With an option entry but no content file,
	 * it uses a text-only variant. With no option entry, it uses a minimal variant. Before that,
	 * it works out the test role of the button: its answer clip and its right or wrong clip.
	 */
	private Component getButton(TemplateComponent tc){
		if (OUT) System.out.println("getButton");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		String playerAnswer, playerRight, playerWrong, labelQ;
		int id = 0;
		boolean isTest = false;
		String playTest = "";
		String playerRight1 = "";
		String playerWrong1 = "";

		labelQ = "";
		id = 0;
		isTest = false;
		ImageButton b = new ImageButton();
		b.setButtonName(tc.componentName);
		// Swing focus is turned off. Keyboard focus is tracked only through currentSelected and
		// the focused icon.
		b.setFocusable(false);
		// Each lookup gives the space-separated player list this button controls for that action,
		// or null.
		String vplay = (String)playercomponents.get("play"
				+ tc.componentName);
		String vstop = (String)playercomponents.get("stop"
				+ tc.componentName);
		String vpause = (String)playercomponents.get("pause"
				+ tc.componentName);
		// Only buttons with no player action are checked as test answers.
		if (vplay == null
				&& vstop == null
				&& vpause == null
				&& asocTest.size() > 0) {
			// <nombreBoton nombreLabel nombrePlayer> es el valor de cada
			// componente de la clave key del hashMap asocTest, empezando en 1
			String namelabel = null;
			String namebutton = null;
			String nameplayer = null;
			int k = 0;
			// Scans entries 1..n for the one whose first token is this button. For example, "b2 l2
			// p2" gives namebutton "b2", subcad "l2 p2", namelabel "l2" and nameplayer "p2". The
			// player part keeps everything after the label, so it may be empty.
			while (k < asocTest.size() - 1) {
				int key = k + 1;
				String cadena = (String)asocTest.get(key);
				namebutton = cadena.substring(0, cadena.indexOf(" "));
				String subcad = cadena.substring(namebutton.length() + 1);
				namelabel = subcad.substring(0, subcad.indexOf(" "));
				nameplayer = subcad.substring(namelabel.length() + 1);
				if (tc.componentName.equals(namebutton)) {
					playTest = nameplayer;
					if (!nameplayer.equals("")) {
						// Records the answer clip so that a directional move onto this button
						// plays it.
						answersPlayers.put(namebutton, nameplayer);
					}
					id = key;
					isTest = true;
					labelQ = namelabel;
					break;
				}
				else {
					k++;
				}
			} // while

			// Compares the entry key with each correct key, parsed from text. A match loads the
			// right clip from playersTest index 1; no match loads the wrong clip from index 2.
			if (isTest) { // es un test
				Vector answers = (Vector)asocTest.get("answerTrue");
				if (answers != null) {
					boolean isTrue = false;
					for (int j = 0; j < answers.size(); j++) {
						int index = Integer.parseInt(answers
								.get(j).toString());
						if (index == id) {
							if (playersTest.size() != 0) {
								playerRight1 = (String)playersTest
										.get(1);
							}
							isTrue = true;
						}
					}
					if (!isTrue) {
						if (playersTest.size() != 0) {
							playerWrong1 = (String)playersTest.get(2);
						}
					}
				}
			}
		} // es un test y por lo tanto hay que guardar lo 3 players si
		// existiesen
		playerAnswer = playTest;
		playerRight = playerRight1;
		playerWrong = playerWrong1;
		String contentFile = "";

		HashMap vButton = readValuesOption(eoption,
				"com.uvigo.mhp.ui.HButton", tc.componentName);
		// A final copy of the options, so the listeners can read keys such as actionedWhenFocused
		// when the mouse events arrive.
		final HashMap valuesButton = vButton;
		// Without an option entry the styling is skipped and only the minimal listener is
		// attached. In that case the method returns the button only when it is a play button
		// (through playbu); otherwise it returns null.
		if (vButton != null) {
			if (valuesButton.containsKey("X"))
				x = Integer.parseInt((String)valuesButton.get("X"));

			if (valuesButton.containsKey("Y"))
				y = Integer.parseInt((String)valuesButton.get("Y"));

			if (valuesButton.containsKey("Width"))
				w = Integer.parseInt((String)valuesButton.get("Width"));
			if (valuesButton.containsKey("Height"))
				h = Integer.parseInt((String)valuesButton.get("Height"));

			// Buttons start transparent. Only backgroundMode "1" turns the border and fill back
			// on, with the parsed colour.
			b.setBorderPainted(false);
			b.setContentAreaFilled(false);

			if (valuesButton.containsKey("background")) {
				String background = (String)valuesButton.get("background");
				if (valuesButton.containsKey("backgroundMode")) {
					String backgroundMode = (String)valuesButton
							.get("backgroundMode");
					if (backgroundMode.equals("1")) {
						String r = background.substring(0, background
								.indexOf(" "));
						String v = background.substring(r.length() + 1,
								background.indexOf(" ",
										r.length() + 1));
						String a = background.substring(background
								.indexOf(" ", r.length() + 1) + 1,
								background.length());
						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);
						b.setBorderPainted(true);
						b.setContentAreaFilled(true);
						b.setBackground(new Color(rv, vv, av));
					}
				}
			}
			if (valuesButton.containsKey("foreground")) {
				String foreground = (String)valuesButton
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				b.setForeground(new Color(rv, vv, av));
			}
			// The font option is "name style size", split from the right, so a name may contain
			// spaces. For example, "Sans Serif 1 14" gives size 14, style 1 and name "Sans Serif".
			if (valuesButton.containsKey("font")) {
				String texto = (String)valuesButton.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));

				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				b.setFont(new Font(font, formato, size));
			}
			else {
				b.setFont(new Font("Dialog", Font.PLAIN, 12));
			}

			// Alineación en el eje X
			if (valuesButton.containsKey("horizontalAlignment")) {
				int hAlign = Integer.parseInt((String)valuesButton
						.get("horizontalAlignment"));
				switch (hAlign) {
					case 0:
						b.setHorizontalAlignment(SwingConstants.LEFT);
						break;
					case 1: // valor por defecto -> Center
						b.setHorizontalAlignment(SwingConstants.CENTER);
						break;
					case 2:
						b.setHorizontalAlignment(SwingConstants.RIGHT);
						break;
				}
			}
			else {
				b.setHorizontalAlignment(SwingConstants.CENTER);
			}

			// Alineación en el eje Y
			if (valuesButton.containsKey("verticalAlignment")) {
				// Vertical codes here are 0, 4 and 8 for top, centre and bottom, unlike the 0, 1,
				// 2 used by the other builders. Other values leave the alignment unchanged.
				int vAlign = Integer.parseInt((String)valuesButton
						.get("verticalAlignment"));
				switch (vAlign) {
					case 0:
						b.setVerticalAlignment(SwingConstants.TOP);
						break;
					case 4: // valor por defecto -> Center
						b.setVerticalAlignment(SwingConstants.CENTER);
						break;
					case 8:
						b.setVerticalAlignment(SwingConstants.BOTTOM);
						break;
				}
			}
			else {
				b.setVerticalAlignment(SwingConstants.CENTER);
			}

			// The content file describes up to three states: normalStateContent,
			// actionedStateContent and focusedStateContent. Each can carry a graphicContent image
			// under COMPONENTS/ and a textContent label.
			if (valuesButton.containsKey("contentFile")) {
				contentFile = ruta
						+ (String)valuesButton.get("contentFile");
				final HashMap iconsButton = readValuesComponents(contentFile);
				if (iconsButton != null) {
					if (iconsButton.containsKey("normalStateContent")) {
						HashMap properButton = (HashMap)iconsButton
								.get("normalStateContent");
						if (properButton.containsKey("graphicContent")) {
							try {
								// The normal icon is stored and applied at once. The actioned and
								// focused icons are only stored, for setActionedIcon and
								// setFocusedIcon to use later.
								ImageIcon ic = new ImageIcon(
										new URL(
												nameSCO
												+ "COMPONENTS/"
												+ (String)properButton
														.get("graphicContent")));
								b.setNormalStateIcon(ic);
								b.setNormalIcon();
							}
							catch (MalformedURLException ex) {
								System.err.println(ex);
							}
						}
						if (properButton.containsKey("textContent")) {
							String buttonText = (String)properButton
									.get("textContent");
							buttonText = buttonText.trim();
							if (!buttonText.equals("")) {
								b.setText(buttonText);
							}
						}
					}
					if (iconsButton.containsKey("actionedStateContent")) {
						HashMap properButton = (HashMap)iconsButton
								.get("actionedStateContent");
						if (properButton.containsKey("graphicContent")) {
							try {
								ImageIcon ic = new ImageIcon(
										new URL(
												nameSCO
												+ "COMPONENTS/"
												+ (String)properButton
														.get("graphicContent")));
								b.setActionedStateIcon(ic);
							}
							catch (MalformedURLException ex) {
								ex.printStackTrace();
							}
						}
					}
					if (iconsButton.containsKey("focusedStateContent")) {
						HashMap properButton = (HashMap)iconsButton
								.get("focusedStateContent");
						if (properButton.containsKey("graphicContent")) {
							try {
								ImageIcon ic = new ImageIcon(
										new URL(
												nameSCO
												+ "COMPONENTS/"
												+ (String)properButton
														.get("graphicContent")));
								b.setFocusedStateIcon(ic);
							}
							catch (MalformedURLException ex) {
								ex.printStackTrace();
							}
						}
					}
					// Listener for buttons with a content file. It is attached only when
					// readValuesComponents returned a map.
					b.addMouseListener(new MouseListener() {

						public void actionPerformed(ActionEvent evt){
						}

						public void mouseEntered(MouseEvent arg0) {
							// With actionedWhenFocused, merely entering the button performs its
							// action: exit ends the process through System.exit(0) after clearing
							// HILOS; next leaves the screen; player actions run; and an answer
							// clip plays.
							if (valuesButton
									.containsKey("actionedWhenFocused")) {
								if (iconsButton
										.containsKey("actionedStateContent")) {
									try {
										HashMap properButton = (HashMap)iconsButton
												.get("actionedStateContent");
										if (properButton
												.containsKey("graphicContent")) {
											b
													.setIcon(new ImageIcon(
															new URL(
																	nameSCO
																	+ "COMPONENTS/"
																	+ (String)properButton
																			.get("graphicContent"))));
										}
										if (properButton
												.containsKey("textContent")) {
											String buttonText = (String)properButton
													.get("textContent");
											buttonText = buttonText
													.trim();
											if (!buttonText.equals("")) {
												b.setText(buttonText);
											}
										}
									}
									catch (MalformedURLException ex) {
										System.err.println(ex);
									}
								}
								if (tc.componentName.equals(exitButton)) {
									HILOS.clear();
									System.exit(0);
								}
								if (tc.componentName.equals(nextButton)) {
									jButtonNextActionPerformed(nextButton);
								}
								if (vplay != null)
									jButtonPlayActionPerformed(vplay);
								if (vstop != null)
									jButtonStopActionPerformed(vstop);
								if (vpause != null)
									jButtonPauseActionPerformed(vpause);
								if (playerAnswer.compareTo("") != 0)
									jButtonPlayTest(playerAnswer,
											false);
							}
							else if (iconsButton
									.containsKey("focusedStateContent")) {
								// Plain hover moves the keyboard highlight here: the previously
								// focused button goes back to its normal icon, so mouse and keys
								// never leave two buttons focused.
								if (currentSelected!=null) {
									if (!currentSelected.equals(b.getButtonName())) {
										((ImageButton)components.get(currentSelected)).setNormalIcon();
										currentSelected = b.getButtonName();								
									}
								}
								else {
									currentSelected = b.getButtonName();
								}
								HashMap properButton = (HashMap)iconsButton.get("focusedStateContent");
									b.setFocusedIcon();
									if (properButton.containsKey("textContent")) {
										String buttonText = (String)properButton.get("textContent");
										buttonText = buttonText.trim();
										if (!buttonText.equals("")) {
											b.setText(buttonText);
										}
									}
									if (playerAnswer.compareTo("") != 0)
											jButtonPlayTest(playerAnswer, false);
								}
						}

						public void mouseExited(MouseEvent arg0) {
							// Leaving the button clears currentSelected only when this button held
							// it. The next key press then starts again from the initial selection.
							if (iconsButton
									.containsKey("normalStateContent")) {
								if (b.getButtonName().equals(currentSelected)) {
									currentSelected = null;
								}
								HashMap properButton = (HashMap)iconsButton
										.get("normalStateContent");
								b.setNormalIcon();
								if (properButton
										.containsKey("textContent")) {
									String buttonText = (String)properButton
											.get("textContent");
									buttonText = buttonText.trim();
									if (!buttonText.equals("")) {
										b.setText(buttonText);
									}
								}
							}
						}

						// Press handling: first the actioned icon, then one action chosen in the
						// order exit, next, play, stop, pause, right clip, wrong clip, question
						// replay and finally the right-or-wrong reveal.
						public void mousePressed(MouseEvent arg0) {
							if (iconsButton
									.containsKey("actionedStateContent")) {
								HashMap properButton = (HashMap)iconsButton
										.get("actionedStateContent");
								b.setActionedIcon();
								if (properButton
										.containsKey("textContent")) {
									String buttonText = (String)properButton
											.get("textContent");
									buttonText = buttonText.trim();
									if (!buttonText.equals("")) {
										b.setText(buttonText);
									}
								}
							}
							// Exit clears the static test maps and HILOS, stops and closes every
							// player named in playersName, sets NEXT false and hides the root
							// pane.
							if (tc.componentName.equals(exitButton)) {
								okcomponents.clear();
								wrongcomponents.clear();
								HILOS.clear();
								System.out.println("vamos a salir");
								for (int d = 0; d < playersName
										.size(); d++) {
									String mediaPanel = (String)playersName
											.get(d);
									MediaPanel mp = (MediaPanel)players
											.get(mediaPanel);
									jButtonStopActionPerformed(mediaPanel);
									if (mp.mediaPlayer != null) mp.mediaPlayer.close();
								}
								// NEXT false tells the code that owns this screen that no
								// following unit was chosen.
								NEXT = false;
								p.setVisible(false);
								System.out
										.println("Se pulso el botón de EXIT");
							}
							else if (tc.componentName.equals(nextButton)) {
								System.out.println("pulse el nextButton en contentFile");
								jButtonNextActionPerformed(nextButton);
							}
							else if (vplay != null)
									jButtonPlayActionPerformed(vplay);
							else if (vstop != null)
									jButtonStopActionPerformed(vstop);
							else if (vpause != null)
									jButtonPauseActionPerformed(vpause);
							else if ((playerRight).compareTo("") != 0)
									jButtonPlayTest(playerRight, false);
							else if ((playerWrong).compareTo("") != 0)
									jButtonPlayTest(playerWrong, false);
							else if (playersTest.size() != 0) {
								// Reached only for buttons without a right or wrong clip. The
								// button named at playersTest index 4 replays the question clip at
								// index 0. The ESTEST reveal after it is reached only when
								// playersTest is empty.
								String nameplayerButton = (String)playersTest
								.get(4);
								if (tc.componentName.equals(nameplayerButton)) {
									jButtonPlayTest((String)playersTest.get(0),
											false);
								}
							}
							else if (ESTEST)
									jButtonOkWrong(tc.componentName);
						}

						public void mouseClicked(MouseEvent arg0) {
						}

						public void mouseReleased(MouseEvent arg0) {
						}

					});
				}
			}
			else {
				// No content file: the button shows its component name as text, and its listener
				// mirrors the icon listener without changing icons.
				b.setText(tc.componentName);

				// In this variant the answer clip plays on every hover. The actions on hover still
				// need actionedWhenFocused.
				b.addMouseListener(new MouseListener() {

					public void actionPerformed(ActionEvent evt){
					}

					public void mouseEntered(MouseEvent arg0) {
						if (valuesButton
								.containsKey("actionedWhenFocused")) {
							if (tc.componentName.equals(exitButton)) {
								HILOS.clear();
								System.exit(0);
							}
							if (tc.componentName.equals(nextButton)) {
								jButtonNextActionPerformed(nextButton);
							}
							if (vplay != null)
								jButtonPlayActionPerformed(vplay);
							if (vstop != null)
								jButtonStopActionPerformed(vstop);
							if (vpause != null)
								jButtonPauseActionPerformed(vpause);
						}
						if (playerAnswer.compareTo("") != 0)
								jButtonPlayTest(playerAnswer, false);
					}

					public void mouseExited(MouseEvent arg0) {
					}

					public void mousePressed(MouseEvent arg0) {
						// This exit path stops the players but does not close them, and it leaves
						// okcomponents and wrongcomponents untouched.
						if (tc.componentName.equals(exitButton)) {
							HILOS.clear();
							System.out.println("vamos a salir");
							for (int d = 0; d < playersName.size(); d++) {
								String mediaPanel = (String)playersName
										.get(d);
								jButtonStopActionPerformed(mediaPanel);
							}
							p.setVisible(false);
							System.out
									.println("Se pulso el botón de EXIT");
						}
						else if (tc.componentName.equals(nextButton)) {
							System.out.println("pulse nextButton en no contentFile");
							jButtonNextActionPerformed(nextButton);
						}
						else if (vplay != null)
								jButtonPlayActionPerformed(vplay);
						else if (vstop != null)
								jButtonStopActionPerformed(vstop);
						else if (vpause != null)
								jButtonPauseActionPerformed(vpause);
						else if (playerRight != "")
								jButtonPlayTest(playerRight, false);
						else if (playerWrong != "")
								jButtonPlayTest(playerWrong, false);
						else if (playersTest.size() != 0) {
							String nameplayerButton = (String)playersTest
									.get(4);
							if (tc.componentName.equals(nameplayerButton)) {
								jButtonPlayTest((String)playersTest.get(0),
										false);
							}
						}
					}

					public void mouseClicked(MouseEvent arg0) {
					}

					public void mouseReleased(MouseEvent arg0) {
					}

				});

			}
		}
		else {
			// boton exit NEXT play pause stop
			if (tc.componentName.equals(exitButton)){
				// With no option entry the control buttons get fixed English captions. Other
				// buttons stay without text.
				b.setText("EXIT");
			}
			else if (tc.componentName.equals(nextButton)) {
				b.setText("NEXT");
			}
			else if (vplay != null)
					b.setText("PLAY");
			else if (vstop != null)
					b.setText("STOP");
			else if (vpause != null)
					b.setText("PAUSE");

			// Minimal listener: only a press acts. A hover does nothing.
			b.addMouseListener(new MouseListener() {

				public void actionPerformed(ActionEvent evt){
				}

				public void mouseEntered(MouseEvent arg0) {
					if (playerAnswer != "") {
					}
				}

				public void mouseExited(MouseEvent arg0) {
				}

				public void mousePressed(MouseEvent arg0) {
					if (tc.componentName.equals(exitButton)) {
						HILOS.clear();
						System.out.println("vamos a salir");
						for (int d = 0; d < playersName.size(); d++) {
							String mediaPanel = (String)playersName
									.get(d);
							jButtonStopActionPerformed(mediaPanel);
						}
						p.setVisible(false);
						System.out.println("Se pulso el botón de EXIT");
					}
					else if (tc.componentName.equals(nextButton)) {
						jButtonNextActionPerformed(nextButton);
					}
					else if (vplay != null)
							jButtonPlayActionPerformed(vplay);
					else if (vstop != null)
							jButtonStopActionPerformed(vstop);
					else if (vpause != null)
							jButtonPauseActionPerformed(vpause);
					else if (playersTest.size() != 0) {
						String nameplayerButton = (String)playersTest.get(4);
						if (tc.componentName.equals(nameplayerButton)) {
							jButtonPlayTest((String)playersTest.get(0), false);
						}
					}
				}

				public void mouseClicked(MouseEvent arg0) {
				}

				public void mouseReleased(MouseEvent arg0) {
				}

			});

		}

		// delayedTimeMode decides visibility. "1" hides the button until a right answer, "2" until
		// a wrong one, "4" hides it and hands it to a DelayedTime with flag true, and "6" shows it
		// and hands it over with flag false. Any other value leaves it hidden.
		if (valuesButton != null) {
			final int TIME_ALWAYS = 0;
			final int TIME_OK = 1;
			final int TIME_WRONG = 2;

			final int TIME_TIME = 4;

			if (valuesButton.containsKey("delayedTimeMode")) {
				b.setVisible(false);
				String delayedTimeMode = (String)valuesButton.get("delayedTimeMode");
				if (delayedTimeMode.equals("" + TIME_OK)) {
					// Using size()+1 keeps keys contiguous from 1. For example, two right-answer
					// components get keys 1 and 2, the range jButtonOkWrong walks.
					int i = okcomponents.size();
					okcomponents.put(new Integer(i + 1), b);
				}
				else if (delayedTimeMode.equals("" + TIME_WRONG)) {
					int i = wrongcomponents.size();
					wrongcomponents.put(new Integer(i + 1), b);
				}
				else if (delayedTimeMode.equals("" + TIME_TIME)) {
					// Without a delayedTime value, mode 4 leaves the button hidden and starts
					// nothing.
					if (valuesButton.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesButton
								.get("delayedTime");
						long delayedTime = Long.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia((String)valuesButton.get("name"),
								delayedTime, b, true, false,
								tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
				else if (delayedTimeMode.equals("6")) {
					// Mode 6 shows the component immediately. Every DelayedTime is added to HILOS
					// so that exit and next can clear it.
					b.setVisible(true);
					if (valuesButton.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesButton
								.get("delayedTime");
						long delayedTime = Long.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia((String)valuesButton.get("name"),
								delayedTime, b, false, false,
								tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
			}
			else {
				b.setVisible(true);
			}

			b.setBounds(x, y, w, h);
			// Registration lets directional moves, enter and mouse hover find this ImageButton by
			// name.
			components.put(tc.componentName, b);
			c = b;
		}
		// Play buttons are remembered for setUp and are returned even when the option file has no
		// entry for them.
		if (vplay != null) {
			playbu = b; // se guarda el puntero al boton de PLAY para hacerle
			// click en el caso de que sea una
			// template_test
			c = playbu;
			return (c);
		}
		return (c);
	}
	
	
	// busco el indice indexTimer, tal que el timestap de IndexTimer coincida con el tiempo
	private int getIndexTimerFromTime(double tiempo, String locator) {
		// IndexTimer -> empieza en 1
		int indice = 0;
		// Returns the index of the last entry that starts at or before tiempo, or 0 when tiempo
		// precedes the first. For example, with entries at 2.0, 5.0 and 9.0, tiempo 6.0 reads
		// entries 1, 2 and 3; 9.0 ends the loop; and the step back gives 2. For tiempo 1.0 it
		// gives 0, and for tiempo 10.0 the missing entry 4 breaks the loop and the result is 3.
		double timestampTime = 0.0;
		while(timestampTime <= tiempo) {
			indice++;
			Vector vTimestamp = (Vector)timestamp.get(locator + indice);
			if (vTimestamp == null) break; // el tiempo está tras el último timestamp
			timestampTime = Float.parseFloat((String)vTimestamp.get(1));
		}
		// la última vez que se sale del bucle retrocedo una posición
		indice--;
		// Guards the case where the loop never ran, for a negative tiempo. indice would otherwise
		// become -1.
		if(indice < 0) indice = 0;
		return indice;
	}

	/**
	 * Builds a JLabel from its options. It returns null when the option file has no entry or marks
	 * it Visible false. A label named in a test entry gets hover highlighting and plays that
	 * answer's clip. A label bound to "subtitles" becomes the shared subtitles label.
	 */
	private Component getLabel(TemplateComponent tc){
		if (OUT) System.out.println("getLabel");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		// Subtítulos
		String vsubtitles = (String)playercomponents.get("subtitles"
				+ tc.componentName);
		// Only the marker string "HLabel" is stored, not the label, so other code cannot look the
		// label up by name.
		components.put(tc.componentName, "HLabel");
		final JLabel l = new JLabel();
		final HashMap valuesLabel = readValuesOption(eoption, "com.uvigo.mhp.ui.HLabel", tc.componentName);

		if (valuesLabel==null) {
			return null;
		}

		if (valuesLabel.containsKey("Visible")) {
			if (((String)valuesLabel.get("Visible")).equals("false")) {
				System.out.println("*****************El componente " + tc.componentName + " no es visible");
				return null;
			}
		}

		l.setOpaque(false);
		l.setVisible(true);

		// The scan stops at the first entry whose middle token is this label. The hover listener
		// captures that entry's player name.
		boolean labelTest = false; // si encuentro uno el componente será una etiqueta de test
		for (int k = 0; k < asocTest.size() - 1; k++) {
			int key = k + 1;
			String cadena = (String)asocTest.get(key);
			String namebutton = cadena.substring(0, cadena.indexOf(" "));
			String subcad = cadena.substring(namebutton.length() + 1);
			String namelabel = subcad.substring(0, subcad.indexOf(" "));
			String nameplayer = subcad.substring(namelabel.length() + 1);
			if (tc.componentName.equals(namelabel)) {

				labelTest = true;
				// Enter and press turn the label green and bold at size 30, and exit restores
				// white plain text. Only entering plays the clip.
				l.addMouseListener(new MouseListener() {

					public void mousePressed(MouseEvent arg0) {
						l.setOpaque(false);
						l.setVisible(true);
						l.setForeground(new Color(0, 255, 0));
						l.setFont(new Font("SansSerif", Font.BOLD, 30));
					}

					public void mouseClicked(MouseEvent arg0) {

					}

					public void mouseReleased(MouseEvent arg0) {

					}

					public void mouseEntered(MouseEvent arg0) {
						l.setOpaque(false);
						l.setVisible(true);
						l.setForeground(new Color(0, 255, 0));
						l.setFont(new Font("SansSerif", Font.BOLD, 30));
						jButtonPlayTest(nameplayer, false);
					}

					public void mouseExited(MouseEvent arg0) {
						l.setOpaque(false);
						l.setVisible(true);
						l.setForeground(new Color(255, 255, 255));
						l.setFont(new Font("SansSerif", Font.PLAIN, 30));
					}

				});

				break;
			}
		}

		if (valuesLabel != null) {
			if (valuesLabel.containsKey("X"))
				x = Integer.parseInt((String)valuesLabel.get("X"));

			if (valuesLabel.containsKey("Y"))
				y = Integer.parseInt((String)valuesLabel.get("Y"));

			if (valuesLabel.containsKey("Width"))
				w = Integer.parseInt((String)valuesLabel.get("Width"));
			if (valuesLabel.containsKey("Height"))
				h = Integer.parseInt((String)valuesLabel.get("Height"));
			if (valuesLabel.containsKey("background")) {
				String background = (String)valuesLabel.get("background");
				if (valuesLabel.containsKey("backgroundMode")) {
					String backgroundMode = (String)valuesLabel
							.get("backgroundMode");
					if (backgroundMode.equals("1")) {
						l.setOpaque(true);
						String r = background.substring(0, background.indexOf(" "));
						String v = background.substring(r.length() + 1, background.indexOf(" ", r.length() + 1));
						String a = background.substring(background.indexOf(" ", r.length() + 1) + 1, background.length());
						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);
						l.setBackground(new Color(rv, vv, av));
					}
				}
			}
			// The label text may contain the two characters backslash and n as a line-break
			// marker. For example, "Hola\nmundo" written that way becomes
			// "<html><body>Hola<br/>mundo</body></html>"; index+2 skips both characters.
			if (valuesLabel.get("label") != null) {
				String textLabel = (String)valuesLabel.get("label");
				String texto = "<html><body>";
				int index;
				while ((index = textLabel.indexOf("\\n")) != -1) {
					texto = texto
							+ textLabel.substring(0, index) + "<br/>";
					textLabel = textLabel.substring(index + 2);
				}
				texto = texto + textLabel + "</body></html>";
				l.setText(texto);
			}
			if (valuesLabel.containsKey("foreground")) {
				String foreground = (String)valuesLabel
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				l.setForeground(new Color(rv, vv, av));
			}
			if (valuesLabel.containsKey("font")) {
				String texto = (String)valuesLabel.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				l.setFont(new Font(font, formato, size));
			}
		}// valuesLabel!=null

		if (valuesLabel != null) {

			if (valuesLabel.containsKey("horizontalAlignment")) {
				int hAlign = Integer.parseInt((String)valuesLabel.get("horizontalAlignment"));

				switch (hAlign) {
					case 0:
						l.setHorizontalAlignment(SwingConstants.LEFT);
						break;
					case 1: // valor por defecto -> Center
						l.setHorizontalAlignment(SwingConstants.CENTER);
						break;
					case 2:
						l.setHorizontalAlignment(SwingConstants.RIGHT);
						break;
				}
			}
			else {
				l.setHorizontalAlignment(SwingConstants.CENTER);
			}
	
		// Alineación en el eje Y
			if (valuesLabel.containsKey("verticalAlignment")) {
				int vAlign = Integer.parseInt((String)valuesLabel.get("verticalAlignment"));
				switch (vAlign) {
					case 0:
						l.setVerticalAlignment(SwingConstants.TOP);
						break;
					case 4: // valor por defecto -> Center
						l.setVerticalAlignment(SwingConstants.CENTER);
						break;
					case 8:
						l.setVerticalAlignment(SwingConstants.BOTTOM);
						break;

				}
			}
			else {
				l.setVerticalAlignment(SwingConstants.CENTER);
			}
		}
		else {
			l.setHorizontalAlignment(SwingConstants.CENTER);
			l.setVerticalAlignment(SwingConstants.CENTER);
		}

		l.setBounds(x, y, w, h);

		// Subtitle labels are made opaque with an etched border. They are light grey unless the
		// option sets a backgroundMode, so the text stays readable over video.
		if (vsubtitles != null) {
			// si es subtitles que aparezca recubriendo

			l.setOpaque(true);
			// valuesLabel cannot be null here, because the method returned early in that case.
			if (!valuesLabel.containsKey("backgroundMode")) {
				l.setBackground(Color.LIGHT_GRAY);
			}
			l.setBorder(BorderFactory.createEtchedBorder());

			subtitles = l;
		}

		if (valuesLabel != null) {
			final int TIME_ALWAYS = 0;
			final int TIME_OK = 1;
			final int TIME_WRONG = 2;
			final int TIME_TIME = 4;
			// Same delayed-time rules as for buttons: mode 1 or 2 registers the label for a right
			// or a wrong reveal, mode 4 hides it behind a DelayedTime, mode 6 shows it and hands
			// it to one.
			if (valuesLabel.containsKey("delayedTimeMode")) {
				l.setVisible(false);
				String delayedTimeMode = (String)valuesLabel.get("delayedTimeMode");
				if (delayedTimeMode.equals("" + TIME_OK)) {
					int i = okcomponents.size();
					okcomponents.put(new Integer(i + 1), l);
				}
				else if (delayedTimeMode.equals("" + TIME_WRONG)) {
					int i = wrongcomponents.size();
					wrongcomponents.put(new Integer(i + 1), l);
				}
				else if (delayedTimeMode.equals("" + TIME_TIME)) {
					if (valuesLabel.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesLabel
								.get("delayedTime");

						long delayedTime = Long.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia((String)valuesLabel.get("name"),
								delayedTime, l, true, false,
								tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
				else if (delayedTimeMode.equals("6")) {
					l.setVisible(true);
					if (valuesLabel.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesLabel
								.get("delayedTime");
						long delayedTime = Long.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia((String)valuesLabel.get("name"),
								delayedTime, l, false, false,
								tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
			}
		}
		else {
			l.setVisible(true);
		}

		c = l;

		return c;
	}

	/**
	 * Builds a layered pane with absolute positioning and adds each child built recursively
	 * through the dispatcher. Children that build to null are skipped.
	 */
	private Component getPanel(TemplateComponent tc){
		if (OUT) System.out.println("getPanel");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		components.put(tc.componentName, "HPanel");
		// Registered only as the marker "HPanel". The pane itself is not reachable by name.
		JLayeredPane panel = new JLayeredPane();
		HashMap valuesPanel = readValuesOption(eoption, "com.uvigo.mhp.ui.HPanel", tc.componentName);

		if (valuesPanel != null) {

			if (valuesPanel.containsKey("X"))
				x = Integer.parseInt((String)valuesPanel.get("X"));

			if (valuesPanel.containsKey("Y"))
				y = Integer.parseInt((String)valuesPanel.get("Y"));

			if (valuesPanel.containsKey("Width"))
				w = Integer.parseInt((String)valuesPanel.get("Width"));
			if (valuesPanel.containsKey("Height"))
				h = Integer.parseInt((String)valuesPanel.get("Height"));

			// A background colour fills the panel when "opaque" is present. Otherwise the same
			// colour becomes a 2-pixel matte border.
			if (valuesPanel.containsKey("background")) {
				String background = (String)valuesPanel.get("background");
				String r = background.substring(0, background.indexOf(" "));
				String v = background.substring(r.length() + 1, background.indexOf(" ", r.length() + 1));
				String a = background.substring(background.indexOf(" ", r.length() + 1) + 1, background.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);

				if (valuesPanel.containsKey("opaque")) {
					panel.setOpaque(true);
					panel.setBackground(new Color(rv, vv, av));
				}
				else {
					panel.setBorder(BorderFactory.createMatteBorder(2, 2,
							2, 2, new Color(rv, vv, av)));
				}
			}

			// The background image label is sized to the panel and added first. Children added
			// later at index 0 sit in front of it, because index 0 is the front position in a
			// layered pane.
			if (valuesPanel.containsKey("backgroundImageURL")) {
				String urlImage = (ruta + (String)valuesPanel
						.get("backgroundImageURL"));
				JLabel img = new JLabel();
				ImageIcon image = null;
				try {
					URL dirURL = new URL(urlImage);
					image = new ImageIcon(dirURL);

				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				img.setIcon(image);
				img.setBounds(0, 0, w, h);
				img.setOpaque(false);
				panel.add(img, 0);
			}
			if (valuesPanel.containsKey("foreground")) {
				String foreground = (String)valuesPanel
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				panel.setForeground(new Color(rv, vv, av));
			}
			if (valuesPanel.containsKey("font")) {
				String texto = (String)valuesPanel.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				panel.setFont(new Font(font, formato, size));
			}

			// Alineación en el eje X
			if (valuesPanel.containsKey("horizontalAlignment")) {
				// 0, 2 and 1 map to alignment 0.0, 1.0 and 0.5. Other values leave the default,
				// and a missing key gives 0.5.
				int hor = Integer.parseInt((String)valuesPanel.get("horizontalAlignment"));
				if (hor == 0) // LEFT
						panel.setAlignmentX(0.0f);
				else if (hor == 2)// RIGHT
						panel.setAlignmentX(1.0f);
				else if (hor == 1)// CENTER
						panel.setAlignmentX(0.5f);
			}
			else {
				panel.setAlignmentX(0.5f);
			}
	
			// Alineación en el eje Y
			if (valuesPanel.containsKey("verticalAlignment")) {
				int ver = Integer.parseInt((String)valuesPanel.get("verticalAlignment"));
				if (ver == 0) // TOP
						panel.setAlignmentY(0.0f);
				else if (ver == 2) // BOTTOM
						panel.setAlignmentY(1.0f);
				else if (ver == 1) // CENTER
						panel.setAlignmentY(0.5f);
			}
			else {
				panel.setAlignmentY(0.5f);
			}

		}// valuesPanel != null

		// Children are built only after the panel's own options, so the background image is
		// already in place when they go on top.
		if (tc.containedcomponents.size() > 0) { // este panel tiene
			// componentes que incluir

			Iterator i = tc.containedcomponents.iterator();
			TemplateComponent tcc;
			Component cp;
			while (i.hasNext()) {
				tcc = (TemplateComponent)i.next();
				cp = getVisualTemplateComponent(tcc);
				if (cp != null) {
					panel.add(cp, 0);
				}
			}
		}
		// A null layout means every child keeps the bounds its builder set.
		panel.setLayout(null);
		panel.setVisible(true);
		panel.setBounds(x, y, w, h);

		c = panel;

		return c;
	}

	/**
	 * Creates a MediaPanel for the media file named in its configuration file. The first time a
	 * name is seen, it also registers the player, its subtitle table and its control buttons. It
	 * can restore a saved position, switch to an image-sequence label, start the test inactivity
	 * clip, autoplay, and apply delayed-time modes. It returns the image label for sequences,
	 * otherwise the panel, which is null when the option file has no entry.
	 */
	private Component getMediaPlayer(TemplateComponent tc){
		if (OUT) System.out.println("getmediaPlayer");
		Component c = null;

		boolean secuencia = false;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		MediaPanel mediaPanel = null;
		// Without an option entry nothing is created and the method returns null.
		HashMap valuesPanel = readValuesOption(eoption, "com.uvigo.mhp.mediaPlayer.MediaPlayer",
				tc.componentName);
		if (valuesPanel != null) {
			if (valuesPanel.containsKey("X"))
				x = Integer.parseInt((String)valuesPanel.get("X"));

			if (valuesPanel.containsKey("Y"))
				y = Integer.parseInt((String)valuesPanel.get("Y"));

			if (valuesPanel.containsKey("Width"))
				w = Integer.parseInt((String)valuesPanel.get("Width"));
			if (valuesPanel.containsKey("Height"))
				h = Integer.parseInt((String)valuesPanel.get("Height"));

			String configurationFile = "";
			String locator = "";
			// The configuration file gives the locator, a media path under COMPONENTS/, and the
			// subtitle table keyed by that locator.
			if (valuesPanel.containsKey("configurationFile")) {
				configurationFile = (ruta + (String)valuesPanel
						.get("configurationFile"));

				// fichero necesario para asignarle donde están los videos
				locator = getLocatorPlayer(configurationFile);
				// The shared timestamp field is replaced by this player's table, and a copy of the
				// reference is kept per player for later lookups.
				timestamp = getTimestamp(configurationFile, locator);
				timestampPlayer.put(tc.componentName, timestamp);
				URL dirURL = null;
				try {
					dirURL = new URL(ruta + "COMPONENTS/" + locator);
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}

				// si ya está en components el reproductor ya fue creado
				if (components.containsKey(tc.componentName)) {
					mediaPanel = new MediaPanel(dirURL, "");
					mediaPanel.setVisible(false);
					c = mediaPanel;
				}
				else {
					// First occurrence: playersName receives the name, so exit and next can stop
					// and close every player in creation order.
					components.put(tc.componentName, "MediaPlayer");
					playersName.add(tc.componentName);
					playButton = getPlayButton(ruta + "TEMPLATE/MediaPlayersControl.xml", tc.componentName);
					pauseButton = getPauseButton(ruta + "TEMPLATE/MediaPlayersControl.xml", tc.componentName);
					stopButton = getStopButton(ruta + "TEMPLATE/MediaPlayersControl.xml", tc.componentName);
					mediaPanel = new MediaPanel(dirURL, locator);
					System.out.println("ESTEST: " + ESTEST);
					System.out.println("restored: "+ vsup.frame.oCL.restored);
					// A saved position is restored only outside tests and when the course frame
					// reports a restored state. scoPoint is read as seconds.
					if(!ESTEST && vsup.frame.oCL.restored) {
						System.out.println("Restaurando los instantes de tiempo!!!!!!!!!!");
						double tiempo;
						// A non-numeric saved point becomes -1, and tiempo>0 then skips restoring.
						try {
							tiempo =Double.parseDouble(vsup.frame.oCL.scoPoint);
						}
						catch (NumberFormatException nfe) {
							tiempo=-1;
						}
						if(tiempo>0) {
							// se situa el reproductor en el tiempo a restaurar
							mediaPanel.setTime(tiempo);
							
							if(timestamp.size()>0) {
								// Works out the delay from the restored time to the next subtitle.
								// For example, with entries at 2.0, 5.0 and 9.0 and tiempo 6.0,
								// indexTimer is 2, tiempo2 is 9.0 and the delay is 3000 ms. With
								// tiempo 1.0, indexTimer is 0 and the delay is 1000 ms.
								indexTimer = getIndexTimerFromTime(tiempo, locator);
								float tiempo1, tiempo2;
								if (indexTimer == 0) {
									tiempo1 = 0;
									tiempo2 = Float.parseFloat((String)((Vector)timestamp.get(locator + 1)).get(1));
								}
								else {
									tiempo1 = Float.parseFloat((String)((Vector)timestamp.get(locator + indexTimer)).get(1));
									// tras el último subtítulo no hay siguiente
									Vector siguiente = (Vector)timestamp.get(locator + (indexTimer+1));
									// Past the last entry there is no next one, so tiempo2 equals
									// tiempo and the delay is 0. Play then treats the timer as
									// reset.
									tiempo2 = siguiente == null ? (float)tiempo : Float.parseFloat((String)siguiente.get(1));
								}
				
								float delay = (float)((tiempo2-tiempo));
								int dly = ((int)(delay*1000));
								// The timer is created here but not started.
								// jButtonPlayActionPerformed sees its positive delay and resumes
								// from it.
								timer = new Timer(dly, new TimerListener(locator, tc.componentName));
							}
						}
					}
					players.put(tc.componentName, mediaPanel);
					mediaPanel.setBounds(x, y, w, h);

					// The extension includes the dot, for example ".mp2" from "clip.mp2". A
					// locator without a dot makes lastIndexOf return -1 here.
					String extension = locator.substring(locator
							.lastIndexOf("."),
							locator.length());
					// An .mp2 locator whose table names images is shown as a sequence of still
					// frames instead of video. The loop stops at the first entry with an image.
					if (extension.compareTo(".mp2") == 0) { // puede ser
															// una secuencia
															// de imagenes
						for ( int i = 1; i < timestamp.size() + 1; i++) {
							Vector aux = (Vector)timestamp.get(locator + i);
							if (aux.get(0) != "") {
								System.out.println("es secuencia de imagenes");
								secuencia = true;
								break;
							}
						}
						if (secuencia) {
							ImageIcon auxi = null;
							URL dirURL1 = null;
							// The frame folder is the locator without its extension, so
							// "video/clip.mp2" with frame "01.jpg" reads
							// COMPONENTS/video/clip01.jpg here. initTimer adds a slash between
							// folder and frame.
							String carpeta = locator.substring(0, locator
									.lastIndexOf("."));
							System.out.println("indexTimer " + indexTimer);
							// indexTimer is 1 unless a restore changed it. The first frame shown
							// therefore matches the restored position.
							Vector vTimestamp = (Vector)timestamp.get(locator
									+ indexTimer);
							System.out.println(vTimestamp.get(0) + " "
									+ vTimestamp.get(1) + " " + vTimestamp.get(2));
							String img1 = (String)vTimestamp.get(0);
							String im = ruta + "COMPONENTS/" + carpeta
									+ img1;
							try {
								dirURL1 = new URL(im);
							}
							catch (MalformedURLException e) {
								e.printStackTrace();
							}
							Image original = Toolkit
									.getDefaultToolkit().createImage(
											dirURL1);
							// Frames are scaled to the player's bounds with SCALE_FAST. The label
							// then replaces the panel as the returned component.
							Image scaled = original.getScaledInstance(w,
									h, Image.SCALE_FAST);
							auxi = new ImageIcon(scaled);
							image = new JLabel();
							image.setIcon(auxi);

							image.setBounds(x, y, w, h);
							image.setOpaque(true);
							image.setHorizontalAlignment(SwingConstants.CENTER);
							image
									.setVerticalAlignment(SwingConstants.CENTER);

						}
					}

					// si es un test se arranca el player de inactividad
					if (playersTest != null && playersTest.size() > 0) {
						if (tc.componentName.equals(playersTest.get(3))) {
							jButtonPlayTest((String)playersTest.get(3), true);
						}
					}

					// Autoplay starts the player and arms the timer for the first subtitle. For
					// example, entry 1 at "1.5" seconds fires after 1500 ms.
					String autoplay = getAutoplay(ruta + "TEMPLATE/MediaPlayersControl.xml", tc.componentName);
					if (autoplay != null) {
						if (autoplay.equals("true")) {
							mediaPanel.start();
							if (timestamp.size() > 0) {
								Vector time = (Vector)timestamp.get(locator + 1);
								String cant = (String)time.get(1);
								String sub = (String)time.get(2);
								float cc = Float.parseFloat(cant);
								int ca = (int)(cc * 1000);
								timer = new Timer(ca, new TimerListener(locator, tc.componentName));
								timer.start();
							}
						}
					}
				}

			}
		}

		final int TIME_ALWAYS = 0;
		final int TIME_OK = 1;
		final int TIME_WRONG = 2;

		final int TIME_TIME = 4;

		// Same delayed-time modes as buttons, applied to the media panel: 1 and 2 for right or
		// wrong reveals, 4 hidden behind a DelayedTime, and 6 shown and handed to one.
		if (valuesPanel != null) {
			if (valuesPanel.containsKey("delayedTimeMode")) {
				
				mediaPanel.setVisible(false);
				c = null;
				String delayedTimeMode = (String)valuesPanel
						.get("delayedTimeMode");
				if (delayedTimeMode.equals(""
						+ TIME_OK)) {
					int i = okcomponents.size();
					okcomponents.put(new Integer(i + 1),
							mediaPanel);
				}
				else if (delayedTimeMode
						.equals("" + TIME_WRONG)) {
					int i = wrongcomponents.size();
					wrongcomponents
							.put(new Integer(i + 1),
									mediaPanel);
				}
				else if (delayedTimeMode.equals(""
						+ TIME_TIME)) {
					if (valuesPanel.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesPanel
								.get("delayedTime");
						long delayedTime = Long
								.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo
								.inicia(
										(String)valuesPanel
												.get("name"),
										delayedTime,
										mediaPanel, true,
										false,
										tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
				else if (delayedTimeMode.equals("6")) {
					mediaPanel.setVisible(true);
					c = mediaPanel;
					if (valuesPanel.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesPanel.get("delayedTime");
						long delayedTime = Long.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia(
								(String)valuesPanel
										.get("name"),
								delayedTime, mediaPanel, false,
								false,
								tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
			}
			else if (components.containsKey(tc.componentName)) {
				mediaPanel.setVisible(true);
			}
		}

		// The returned component is chosen only by the sequence flag: the image label for frame
		// sequences, otherwise the media panel.
		if (secuencia) {
			c = image;
		}
		else {
			c = mediaPanel;
		}

		return c;
	}

	/**
	 * Builds a JRadioButton styled from its options. With a content file it shows normal, focused
	 * and actioned icons that follow its selection state. Without one, it only takes its initial
	 * selection from switchableState.
	 */
	private Component getSwitch(TemplateComponent tc){
		if (OUT) System.out.println("getSwitch");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;
		components.put(tc.componentName, "HSwitch");
		// Registered only as the marker "HSwitch". The radio button is reached through the
		// returned component.
		final JRadioButton rb = new JRadioButton();
		final HashMap valuesSwitch = readValuesOption(eoption,
				"com.uvigo.mhp.ui.HSwitch",
				tc.componentName);
		if (valuesSwitch != null) {
			if (valuesSwitch.containsKey("X"))
				x = Integer.parseInt((String)valuesSwitch.get("X"));

			if (valuesSwitch.containsKey("Y"))
				y = Integer.parseInt((String)valuesSwitch.get("Y"));

			if (valuesSwitch.containsKey("Width"))
				w = Integer.parseInt((String)valuesSwitch
						.get("Width"));
			if (valuesSwitch.containsKey("Height"))
				h = Integer.parseInt((String)valuesSwitch
						.get("Height"));

			if (valuesSwitch.containsKey("background")) {
				String background = (String)valuesSwitch.get("background");
				if (valuesSwitch.containsKey("backgroundMode")) {
					rb.setOpaque(true);
					String r = background.substring(0, background
							.indexOf(" "));
					String v = background.substring(r.length() + 1,
							background.indexOf(" ", r.length() + 1));
					String a = background
							.substring(background.indexOf(
									" ", r.length() + 1) + 1, background
									.length());

					int rv = Integer.parseInt(r);
					int vv = Integer.parseInt(v);
					int av = Integer.parseInt(a);
					rb.setBackground(new Color(rv, vv, av));
				}
			}

			if (valuesSwitch.containsKey("foreground")) {
				String foreground = (String)valuesSwitch
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				rb.setForeground(new Color(rv, vv, av));
			}

			if (valuesSwitch.containsKey("font")) {
				String texto = (String)valuesSwitch.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				rb.setFont(new Font(font, formato, size));
			}

			if (valuesSwitch.containsKey("horizontalAlignment")) {
				int hor = Integer.parseInt((String)valuesSwitch
						.get("horizontalAlignment")); // 0 LEFT,
				// 1 CENTER,
				// 2 RIGHT
				if (hor == 0) // LEFT
						rb.setHorizontalAlignment(SwingConstants.LEFT);
				else if (hor == 2) // RIGHT
						rb.setHorizontalAlignment(SwingConstants.RIGHT);
				else if (hor == 1)// CENTER
					rb.setHorizontalAlignment(SwingConstants.CENTER);
			}
			else
				rb.setHorizontalAlignment(SwingConstants.CENTER);

			if (valuesSwitch.containsKey("verticalAlignment")) {
				int ver = Integer.parseInt((String)valuesSwitch
						.get("verticalAlignment"));
				// 0 TOP, 1 CENTER, 2 BOTTOM
				if (ver == 0) // TOP
						rb.setVerticalAlignment(SwingConstants.TOP);
				else if (ver == 2) // BOTTOM
						rb.setVerticalAlignment(SwingConstants.BOTTOM);
				else if (ver == 1) // CENTER
						rb.setVerticalAlignment(SwingConstants.CENTER);
			}
			else
				rb.setVerticalAlignment(SwingConstants.CENTER);

			if (valuesSwitch.containsKey("contentFile")) {
				String contentFile = ruta
						+ (String)valuesSwitch.get("contentFile");
				final HashMap iconsButton = readValuesComponents(contentFile);

				// A present switchableState key starts the switch selected with its actioned icon.
				// A missing key starts it unselected with its normal icon.
				if (valuesSwitch.containsKey("switchableState")) {
					rb.setSelected(true);
					if (iconsButton.containsKey("actionedStateContent")) {
						try {
							HashMap properButton = (HashMap)iconsButton
									.get("actionedStateContent");
							if (properButton.containsKey("graphicContent")) {
								rb.setIcon(new ImageIcon(
										new URL(
												nameSCO
												+ "COMPONENTS/"
												+ (String)properButton
														.get("graphicContent"))));
							}
							if (properButton.containsKey("textContent")) {
								rb.setText((String)properButton
										.get("textContent"));
							}
						}
						catch (MalformedURLException ex) {
							System.err.println(ex);
						}
					}
				}
				else {
					rb.setSelected(false);

					if (iconsButton.containsKey("normalStateContent")) {
						try {
							HashMap properButton = (HashMap)iconsButton
									.get("normalStateContent");
							if (properButton.containsKey("graphicContent")) {
								rb.setIcon(new ImageIcon(
										new URL(
												nameSCO
												+ "COMPONENTS/"
												+ (String)properButton
														.get("graphicContent"))));
							}
							if (properButton.containsKey("textContent")) {
								rb.setText((String)properButton
										.get("textContent"));
							}
						}
						catch (MalformedURLException ex) {
							System.err.println(ex);
						}
					}
				}

				// mousePressed runs before the button toggles on release, so isSelected() still
				// reports the state before this click. A selected switch shows its normal icon and
				// an unselected one its actioned icon, matching the state it is about to enter.
				rb.addMouseListener(new MouseListener() {

					public void actionPerformed(ActionEvent evt){
					}

					// Hover changes only unselected switches, showing the focused icon. Selected
					// switches keep the actioned icon until pressed.
					public void mouseEntered(MouseEvent arg0) {
						if (rb.isSelected()) {
						}
						else {
							if (iconsButton
									.containsKey("focusedStateContent")) {
								try {
									HashMap properButton = (HashMap)iconsButton
											.get("focusedStateContent");
									if (properButton
											.containsKey("graphicContent")) {
										rb.setIcon(new ImageIcon(
												new URL(
														nameSCO
														+ "COMPONENTS/"
														+ (String)properButton
																.get("graphicContent"))));
									}
									if (properButton
											.containsKey("textContent")) {
										rb.setText((String)properButton
												.get("textContent"));
									}

								}
								catch (MalformedURLException ex) {
									System.err.println(ex);
								}
							}
						}
					}

					public void mouseExited(MouseEvent arg0) {
						if (rb.isSelected()) {
						}
						else {
							if (iconsButton
									.containsKey("normalStateContent")) {
								try {
									HashMap properButton = (HashMap)iconsButton
											.get("normalStateContent");
									if (properButton
											.containsKey("graphicContent")) {
										rb.setIcon(new ImageIcon(
												new URL(
														nameSCO
														+ "COMPONENTS/"
														+ (String)properButton
																.get("graphicContent"))));
									}
									if (properButton
											.containsKey("textContent")) {
										rb.setText((String)properButton
												.get("textContent"));
									}

								}
								catch (MalformedURLException ex) {
									System.err.println(ex);
								}

							}
						}

					}

					public void mousePressed(MouseEvent arg0) {

						if (rb.isSelected()) {
							if (iconsButton
									.containsKey("normalStateContent")) {
								try {
									HashMap properButton = (HashMap)iconsButton
											.get("normalStateContent");
									if (properButton
											.containsKey("graphicContent")) {
										rb.setIcon(new ImageIcon(
												new URL(
														nameSCO
														+ "COMPONENTS/"
														+ (String)properButton
																.get("graphicContent"))));
									}
									if (properButton
											.containsKey("textContent")) {
										rb.setText((String)properButton
												.get("textContent"));
									}

								}
								catch (MalformedURLException ex) {
									System.err.println(ex);
								}

							}
						}
						else {
							if (iconsButton
									.containsKey("actionedStateContent")) {
								try {
									HashMap properButton = (HashMap)iconsButton
											.get("actionedStateContent");
									if (properButton
											.containsKey("graphicContent")) {
										rb.setIcon(new ImageIcon(
												new URL(
														nameSCO
														+ "COMPONENTS/"
														+ (String)properButton
																.get("graphicContent"))));
									}
									if (properButton
											.containsKey("textContent")) {
										rb.setText((String)properButton
												.get("textContent"));
									}

								}
								catch (MalformedURLException ex) {
									System.err.println(ex);
								}

							}
						}
					}

					public void mouseClicked(MouseEvent arg0) {
					}

					public void mouseReleased(MouseEvent arg0) {
					}

				});

			}
			else if (valuesSwitch.containsKey("switchableState")) {
				rb.setSelected(true);
			}
			else {
				rb.setSelected(false);
			}
		}
		rb.setBounds(x, y, w, h);
		c = rb;

		return c;
	}

	/**
	 * Builds the scroll pane for a template node and stores it in ListScrollPane under its name.
	 * Each child is built with getComponentsScrollPane and wrapped in a new JScrollPane, so with
	 * several children the last one is kept.
	 */
	private Component getScrollPane(TemplateComponent tc) {
		if (OUT) System.out.println("getScrollPane");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;
		components.put(tc.componentName, "HScrollPane");
		// The placeholder from the constructor is used when the node has no children.
		JScrollPane areaScrollPane = (JScrollPane)ListScrollPane.get(tc.componentName);
		if (tc.containedcomponents.size() > 0) {
			Iterator i = tc.containedcomponents.iterator();
			TemplateComponent tcc;

			while (i.hasNext()) {
				tcc = (TemplateComponent)i.next();
				Component textarea = getComponentsScrollPane(tcc);
				areaScrollPane = new JScrollPane(textarea);
				areaScrollPane.setViewportView(textarea);
			}
		}
		HashMap valuesScrollPane = readValuesOption(
				eoption,
				"com.uvigo.mhp.ui.HScrollPane",
				tc.componentName);
		if (valuesScrollPane != null) {

			if (valuesScrollPane.containsKey("X"))
				x = Integer.parseInt((String)valuesScrollPane
						.get("X"));

			if (valuesScrollPane.containsKey("Y"))
				y = Integer.parseInt((String)valuesScrollPane
						.get("Y"));

			if (valuesScrollPane.containsKey("Width"))
				w = Integer.parseInt((String)valuesScrollPane
						.get("Width"));
			if (valuesScrollPane.containsKey("Height"))
				h = Integer.parseInt((String)valuesScrollPane
						.get("Height"));

		}// valuesScrollPane !=null

		areaScrollPane.setPreferredSize(new Dimension(w, h));
		areaScrollPane.setBounds(x, y, w, h);
		c = areaScrollPane;
		// Storing the built pane lets getScrollBar attach to it. A bar built before this point
		// attaches to the placeholder that this line replaces.
		ListScrollPane.put(tc.componentName, areaScrollPane);
		c = areaScrollPane;

		return c;
	}

	/**
	 * Builds a scroll bar and installs it on the pane named in scrollPanel. The bar is horizontal
	 * if a "horizontal" entry exists, and vertical if a "vertical" one does; the vertical entry
	 * wins when both exist. It then applies position, colour and range options.
	 */
	private Component getScrollBar(TemplateComponent tc){
		if (OUT) System.out.println("getScrollBar");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		String vscrollBarH = null;
		String vscrollBarV = null;
		if (scrollPanel != null) {
			vscrollBarH = (String)scrollPanel.get("horizontal"
					+ tc.componentName);
			vscrollBarV = (String)scrollPanel.get("vertical"
					+ tc.componentName);
		}
		components.put(tc.componentName, "HScrollBar");
		JScrollBar bar = new JScrollBar();
		// Without a mapping the bar keeps JScrollBar's default orientation and is returned
		// unattached.
		if (vscrollBarH != null) {
			bar = new JScrollBar(JScrollBar.HORIZONTAL);

			JScrollPane areaScrollPane = (JScrollPane)ListScrollPane
					.get(vscrollBarH);
			areaScrollPane.setHorizontalScrollBar(bar);
		}

		if (vscrollBarV != null) {
			bar = new JScrollBar(JScrollBar.VERTICAL);
			JScrollPane areaScrollPane = (JScrollPane)ListScrollPane
					.get(vscrollBarV);
			areaScrollPane.setVerticalScrollBar(bar);
		}

		HashMap valuesScrollBar = readValuesOption(eoption, "com.uvigo.mhp.ui.HScrollBar",
				tc.componentName);
		// An empty map lets the option checks below run uniformly, so the template coordinates and
		// Swing defaults stay.
		if (valuesScrollBar == null) valuesScrollBar = new HashMap(); // sin opciones: valores del template
		if (valuesScrollBar.containsKey("X"))
			x = Integer.parseInt((String)valuesScrollBar.get("X"));

		if (valuesScrollBar.containsKey("Y"))
			y = Integer.parseInt((String)valuesScrollBar.get("Y"));

		if (valuesScrollBar.containsKey("Width"))
			w = Integer.parseInt((String)valuesScrollBar.get("Width"));
		if (valuesScrollBar.containsKey("Height"))
			h = Integer.parseInt((String)valuesScrollBar.get("Height"));

		if (valuesScrollBar.containsKey("background")) {
			String background = (String)valuesScrollBar.get("background");
			if (valuesScrollBar.containsKey("backgroundMode")) {
				bar.setOpaque(true);

				String r = background.substring(0, background.indexOf(" "));
				String v = background.substring(r.length() + 1, background
						.indexOf(" ", r.length() + 1));
				String a = background.substring(background.indexOf(" ",
						r.length() + 1) + 1, background.length());

				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);

				bar.setBackground(new Color(rv, vv, av));
			}
		}

		if (valuesScrollBar.containsKey("unitIncrement"))
			bar
					.setUnitIncrement(Integer.parseInt((String)valuesScrollBar
							.get("unitIncrement")));

		// The maximum is set before the minimum and the value, so each later call works against
		// the range the earlier calls left.
		if (valuesScrollBar.containsKey("maxValue"))
			bar
					.setMaximum(Integer.parseInt((String)valuesScrollBar
							.get("maxValue")));
		if (valuesScrollBar.containsKey("minValue"))
			bar
					.setMinimum(Integer.parseInt((String)valuesScrollBar
							.get("minValue")));

		if (valuesScrollBar.containsKey("value"))
			bar
					.setValue(Integer.parseInt((String)valuesScrollBar
							.get("value")));
		bar.setBounds(x, y, w, h);
		c = bar;

		return c;
	}

	private Component getTextPanel(TemplateComponent tc) {
		if (OUT) System.out.println("getTextPanel");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;
		// A duplicate name gets a hidden JTextArea placeholder. Only the first node with a name
		// becomes the editor pane.
		if (components.containsKey(tc.componentName)) {

			JTextArea textArea = new JTextArea();
			textArea.setVisible(false);
			c = textArea;
		}
		else {
			components.put(tc.componentName, "TextPanel");
			JEditorPane textArea = new JEditorPane();
			HashMap valuesTextPanel = readValuesOption(
					eoption,
					"com.uvigo.mhp.textPanel.TextPanel",
					tc.componentName);
			if (valuesTextPanel != null) {
				if (valuesTextPanel.containsKey("X"))
					x = Integer.parseInt((String)valuesTextPanel
							.get("X"));

				if (valuesTextPanel.containsKey("Y"))
					y = Integer.parseInt((String)valuesTextPanel
							.get("Y"));

				if (valuesTextPanel.containsKey("Width"))
					w = Integer.parseInt((String)valuesTextPanel
							.get("Width"));

				if (valuesTextPanel.containsKey("Height"))
					h = Integer.parseInt((String)valuesTextPanel
							.get("Height"));
				if (valuesTextPanel.containsKey("background")) {
					String background = (String)valuesTextPanel
							.get("background");

					if (valuesTextPanel.containsKey("opaque")) {
						String opaque = (String)valuesTextPanel
								.get("opaque");
						if (opaque.equals("true")) {
							textArea.setOpaque(true);
							String r = background.substring(0,
									background.indexOf(" "));
							String v = background.substring(r.length() + 1,
									background.indexOf(" ", r
											.length() + 1));
							String a = background.substring(background
									.indexOf(" ", r.length() + 1) + 1,
									background.length());
							int rv = Integer.parseInt(r);
							int vv = Integer.parseInt(v);
							int av = Integer.parseInt(a);
							textArea.setBackground(new Color(rv, vv, av));
						}
					}
				}
				if (valuesTextPanel.containsKey("foreground")) {
					String foreground = (String)valuesTextPanel
							.get("foreground");
					String r = foreground.substring(0, foreground
							.indexOf(" "));
					String v = foreground.substring(r.length() + 1,
							foreground.indexOf(" ", r.length() + 1));
					String a = foreground.substring(foreground
							.indexOf(" ", r.length() + 1) + 1, foreground
							.length());
					int rv = Integer.parseInt(r);
					int vv = Integer.parseInt(v);
					int av = Integer.parseInt(a);
					textArea.setForeground(new Color(rv, vv, av));
				}

				// leerse el fichero y asignarle la url

				if (valuesTextPanel.containsKey("configurationFile")) {
					String configurationFile = ruta
							+ (String)valuesTextPanel.get("configurationFile");
					HashMap iconsTextPanel = readValuesTextPanel(configurationFile);
					if (iconsTextPanel.containsKey("locator")) {
						String location = (ruta + "COMPONENTS/"
								+ (String)iconsTextPanel.get("locator"));
						URL dirURL = null;
						try {
							dirURL = new URL(location);
						}
						catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
						try {
							textArea.setPage(dirURL);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Bounds and read-only mode are applied only when a configuration file is
					// given. Without one, the editor keeps its default bounds.
					textArea.setEditable(false);
					textArea.setBounds(x, y, w, h);
				}// tiene fichero de configuración
			}// valuesTexPanel

			c = textArea;

		}

		return c;
	}

	/**
	 * Builds an image label from its options, centred by default. It adds the static x and y
	 * offsets to its position and applies the same delayed-time modes as buttons, named here
	 * TIME_DELAYED for 4 and TIME_LIMITED for 6.
	 */
	private Component getImage(TemplateComponent tc) {
		if (OUT) System.out.println("getImage");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JLabel image = new JLabel();
		HashMap valuesImage = readValuesOption(eoption, "com.uvigo.mhp.ui.HImage", tc.componentName);
		if (valuesImage != null) {
			if (valuesImage.containsKey("X"))
				x = Integer.parseInt((String)valuesImage.get("X"));

			if (valuesImage.containsKey("Y"))
				y = Integer.parseInt((String)valuesImage.get("Y"));

			if (valuesImage.containsKey("Width"))
				w = Integer.parseInt((String)valuesImage.get("Width"));
			if (valuesImage.containsKey("Height"))
				h = Integer.parseInt((String)valuesImage.get("Height"));

			if (valuesImage.containsKey("background")) {
				String background = (String)valuesImage.get("background");
				if (valuesImage.containsKey("backgroundMode")) {
					String backgroundMode = (String)valuesImage
							.get("backgroundMode");
					if (backgroundMode.equals("1")) {
						image.setOpaque(true);

						String r = background.substring(0, background
								.indexOf(" "));
						String v = background.substring(r.length() + 1,
								background.indexOf(" ",
										r.length() + 1));
						String a = background.substring(background
								.indexOf(" ", r.length() + 1) + 1,
								background.length());

						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);

						image.setBackground(new Color(rv, vv, av));
					}
				}
			}
			if (valuesImage.containsKey("foreground")) {
				String foreground = (String)valuesImage.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				image.setForeground(new Color(rv, vv, av));
			}

			image.setHorizontalAlignment(SwingConstants.CENTER);
			image.setVerticalAlignment(SwingConstants.CENTER);
			if (valuesImage.containsKey("horizontalAlignment")) {
				int hor = Integer.parseInt((String)valuesImage
						.get("horizontalAlignment")); // 0
				// LEFT,
				// 1
				// CENTER,
				// 2
				// RIGHT
				if (hor == 0) // LEFT
						image.setHorizontalAlignment(SwingConstants.LEFT);

				else if (hor == 2) // RIGHT
						image.setHorizontalAlignment(SwingConstants.RIGHT);

				else if (hor == 1)// CENTER
					image.setHorizontalAlignment(SwingConstants.CENTER);
			}

			if (valuesImage.containsKey("verticalAlignment")) {
				int ver = Integer.parseInt((String)valuesImage
						.get("verticalAlignment"));
				// 0 TOP, 1 CENTER, 2 BOTTOM
				if (ver == 0) // TOP
						image.setVerticalAlignment(SwingConstants.TOP);

				else if (ver == 2) // BOTTOM
						image.setVerticalAlignment(SwingConstants.BOTTOM);

				else if (ver == 1) // CENTER
						image.setVerticalAlignment(SwingConstants.CENTER);
			}

			if (valuesImage.containsKey("imageURL")) {
				try {
					String im = (ruta + (String)valuesImage
							.get("imageURL"));
					URL dirURL = new URL(im);
					image.setIcon(new ImageIcon(dirURL));

				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		// The static offset is added only here, so images move together when
		// AppletTemplateComponentsXML.x or y changes before building.
		image.setBounds(x + AppletTemplateComponentsXML.x, y + AppletTemplateComponentsXML.y, w, h);

		final int TIME_ALWAYS = 0;
		final int TIME_OK = 1;
		final int TIME_WRONG = 2;
		final int TIME_DELAYED = 4;
		final int TIME_LIMITED = 6;

		if (valuesImage != null) {
			// Mode 1 or 2 hides the image until a right or wrong answer. Mode 4 hides it behind a
			// DelayedTime, and mode 6 shows it and hands it to one.
			if (valuesImage.containsKey("delayedTimeMode")) {
				image.setVisible(false);
				String delayedTimeMode = (String)valuesImage
						.get("delayedTimeMode");
				if (delayedTimeMode.equals("" + TIME_OK)) {
					int i = okcomponents.size();
					okcomponents.put(new Integer(i + 1), image);
				}
				else if (delayedTimeMode
						.equals("" + TIME_WRONG)) {
					int i = wrongcomponents.size();
					wrongcomponents.put(new Integer(i + 1),
							image);
				}
				else if (delayedTimeMode.equals(""
						+ TIME_DELAYED)) {
					if (valuesImage.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesImage
								.get("delayedTime");
						long delayedTime = Long
								.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo
								.inicia(
										(String)valuesImage
												.get("name"),
										delayedTime, image,
										true, false,
										tc.componentName, vsup);
						HILOS.add(elHilo);
					}
				}
				else if (delayedTimeMode.equals(""
						+ TIME_LIMITED)) {
					image.setVisible(true);
					if (valuesImage.containsKey("delayedTime")) {
						String delayedTimestr = (String)valuesImage
								.get("delayedTime");
						long delayedTime = Long
								.parseLong(delayedTimestr);
						DelayedTime elHilo = new DelayedTime();
						elHilo.inicia(
								(String)valuesImage
										.get("name"),
								delayedTime, image, false,
								false, tc.componentName,
								vsup);
						HILOS.add(elHilo);
					}
				}
			}
		}
		else {
			image.setVisible(true);
		}

		c = image;

		return c;
	}

	/**
	 * Builds a label that cycles through the frames named in its content file. It shows frame
	 * "position" first and, when there is more than one frame, starts a TimerListenerImageAnimated
	 * that advances the frames every delay×100 ms.
	 */
	private Component getAnimatedImage(TemplateComponent tc) {
		if (OUT) System.out.println("getAnimatedImage");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JLabel image = new JLabel();
		boolean content = false; // no hay contenido en el fichero de
		// configuración
		Vector images = new Vector();
		HashMap valuesImage = readValuesOption(eoption, "com.uvigo.mhp.ui.HAnimated", tc.componentName);
		if (valuesImage != null) {
			if (valuesImage.containsKey("X"))
				x = Integer.parseInt((String)valuesImage.get("X"));

			if (valuesImage.containsKey("Y"))
				y = Integer.parseInt((String)valuesImage.get("Y"));

			if (valuesImage.containsKey("Width"))
				w = Integer.parseInt((String)valuesImage.get("Width"));
			if (valuesImage.containsKey("Height"))
				h = Integer.parseInt((String)valuesImage.get("Height"));

			if (valuesImage.containsKey("contentFile")) {
				String contentFile = (ruta + (String)valuesImage.get("contentFile"));
				int position = 0;
				int repeatCount = 0;
				// Frames come back as paths under COMPONENTS/. An empty list leaves the label
				// without an icon.
				images = readValuesImageAnimated(contentFile);
				int delay = 1;

				if (valuesImage.containsKey("delay"))
					delay = Integer.parseInt((String)valuesImage
							.get("delay"));
				if (valuesImage.containsKey("position"))
					position = Integer.parseInt((String)valuesImage
							.get("position"));
				if (valuesImage.containsKey("repeatCount"))
					repeatCount = Integer.parseInt((String)valuesImage
							.get("repeatCount"));
				// position must be a valid index into the frame list. For example, position 0
				// shows the first frame.
				if (images.size() > 0) {
					// Pone la imagen con el indice correspondiente
					try {
						String imagen = (String)images.get(position);
						String dirImage = ruta
								+ "COMPONENTS/" + imagen;
						URL dirURL = new URL(dirImage);

						image.setIcon(new ImageIcon(dirURL));

					}
					catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				// A single frame is shown as a still image, with no timer and no entry in
				// imageAnimated.
				if (images.size() > 1) {
					content = true;
					imageAnimated.put(tc.componentName, images);

					// delay counts tenths of a second. For example, delay 5 gives a 500 ms period
					// and the same first wait.
					timer = new Timer(delay * 100,
							new TimerListenerImageAnimated(
									tc.componentName, position,
									repeatCount));
					timer.setInitialDelay(delay * 100);
					timer.start();
				}
			}
			if (valuesImage.containsKey("background")) {
				String background = (String)valuesImage.get("background");
				if (valuesImage.containsKey("backgroundMode")) {
					String backgroundMode = (String)valuesImage
							.get("backgroundMode");
					if (backgroundMode.equals("1")) {
						image.setOpaque(true);
						String r = background.substring(0, background
								.indexOf(" "));
						String v = background.substring(r.length() + 1,
								background.indexOf(" ",
										r.length() + 1));
						String a = background.substring(background
								.indexOf(" ", r.length() + 1) + 1,
								background.length());
						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);

						image.setBackground(new Color(rv, vv, av));
					}
				}
			}
			if (valuesImage.containsKey("foreground")) {
				String foreground = (String)valuesImage.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				image.setForeground(new Color(rv, vv, av));
			}
			// por defecto CENTER
			if (valuesImage.containsKey("horizontalAlignment")) {
				int hor = Integer.parseInt((String)valuesImage
						.get("horizontalAlignment")); // 0
				// LEFT,
				// 1
				// CENTER,
				// 2
				// RIGHT
				if (hor == 0) // LEFT
						image.setHorizontalAlignment(SwingConstants.LEFT);
				else if (hor == 2) // RIGHT
						image.setHorizontalAlignment(SwingConstants.RIGHT);
				else if (hor == 1)// CENTER
					image.setHorizontalAlignment(SwingConstants.CENTER);
			}
			else
				image.setHorizontalAlignment(SwingConstants.CENTER);

			if (valuesImage.containsKey("verticalAlignment")) {
				int ver = Integer.parseInt((String)valuesImage
						.get("verticalAlignment"));
				// 0 TOP, 1 CENTER, 2 BOTTOM
				if (ver == 0) // TOP
						image.setVerticalAlignment(SwingConstants.TOP);
				else if (ver == 2) // BOTTOM
						image.setVerticalAlignment(SwingConstants.BOTTOM);
				else if (ver == 1) // CENTER
						image
								.setVerticalAlignment(SwingConstants.CENTER);
			}
			else
				image.setVerticalAlignment(SwingConstants.CENTER);
		}
		else {
			image.setHorizontalAlignment(SwingConstants.CENTER);
			image.setVerticalAlignment(SwingConstants.CENTER);
		}

		image.setBounds(x, y, w, h);

		componentsAnimated.put(tc.componentName, image);
		c = image;

		return c;
	}

	private Component getInternalFrame(TemplateComponent tc) {
		if (OUT) System.out.println("getInternalFrame");
		Component c = null;

		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JPanel internalFrame = new JPanel();

		HashMap valuesInternalFrame = readValuesOption(eoption, "com.uvigo.mhp.ui.HInternalFrame", tc.componentName);
		if (valuesInternalFrame != null) {
			if (valuesInternalFrame.containsKey("X"))
				x = Integer.parseInt((String)valuesInternalFrame
						.get("X"));

			if (valuesInternalFrame.containsKey("Y"))
				y = Integer.parseInt((String)valuesInternalFrame
						.get("Y"));

			if (valuesInternalFrame.containsKey("Width"))
				w = Integer.parseInt((String)valuesInternalFrame
						.get("Width"));
			if (valuesInternalFrame.containsKey("Height"))
				h = Integer.parseInt((String)valuesInternalFrame
						.get("Height"));

			if (valuesInternalFrame.containsKey("background")) {
				String background = (String)valuesInternalFrame
						.get("background");
				if (valuesInternalFrame.containsKey("opaque")) {
					String backgroundMode = (String)valuesInternalFrame
							.get("opaque");
					if (backgroundMode.equals("true")) {
						internalFrame.setOpaque(true);
						String r = background.substring(0, background
								.indexOf(" "));
						String v = background.substring(r.length() + 1,
								background.indexOf(" ",
										r.length() + 1));
						String a = background.substring(background
								.indexOf(" ", r.length() + 1) + 1,
								background.length());
						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);

						internalFrame.setBackground(new Color(rv, vv, av));
					}
				}
			}
			if (valuesInternalFrame.containsKey("foreground")) {
				String foreground = (String)valuesInternalFrame
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				internalFrame.setForeground(new Color(rv, vv, av));
			}
			if (valuesInternalFrame.containsKey("font")) {
				String texto = (String)valuesInternalFrame.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				internalFrame.setFont(new Font(font, formato, size));
			}
			// The label option becomes the panel's tooltip; no title is drawn.
			if (valuesInternalFrame.containsKey("label")) {
				internalFrame.setToolTipText((String)valuesInternalFrame
						.get("label"));

			}
			if (valuesInternalFrame.containsKey("horizontalAlignment")) {
				int hor = Integer.parseInt((String)valuesInternalFrame
						.get("horizontalAlignment"));
				if (hor == 0) // LEFT
						internalFrame.setAlignmentX(0.0f);
				else if (hor == 2) // RIGHT
						internalFrame.setAlignmentX(1.0f);
				else if (hor == 1) // CENTER
						internalFrame.setAlignmentX(0.5f);

			}
			else
				internalFrame.setAlignmentX(0.5f);

			if (valuesInternalFrame.containsKey("verticalAlignment")) {
				int ver = Integer.parseInt((String)valuesInternalFrame
						.get("verticalAlignment"));
				if (ver == 0) // TOP
						internalFrame.setAlignmentY(0.0f);
				else if (ver == 2) // BOTTOM
						internalFrame.setAlignmentY(1.0f);
				else if (ver == 1) // CENTER
						internalFrame.setAlignmentY(0.5f);

			}
			else
				internalFrame.setAlignmentY(0.5f);

		}

		internalFrame.setBounds(x, y, w, h);
		internalFrame.setVisible(true);

		c = internalFrame;
		return c;
	}

	private Component getMultiPanel(TemplateComponent tc) {
		if (OUT) System.out.println("getMultiPanel");
		Component c = null;

		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JPanel internalFrame = new JPanel();
		HashMap valuesInternalFrame = readValuesOption(eoption, "com.uvigo.mhp.ui.HMultiPanel",
				tc.componentName);

		if (valuesInternalFrame != null) {
			if (valuesInternalFrame.containsKey("X"))
				x = Integer.parseInt((String)valuesInternalFrame
						.get("X"));

			if (valuesInternalFrame.containsKey("Y"))
				y = Integer.parseInt((String)valuesInternalFrame
						.get("Y"));

			if (valuesInternalFrame.containsKey("Width"))
				w = Integer.parseInt((String)valuesInternalFrame
						.get("Width"));
			if (valuesInternalFrame.containsKey("Height"))
				h = Integer.parseInt((String)valuesInternalFrame
						.get("Height"));

			if (valuesInternalFrame.containsKey("background")) {
				String background = (String)valuesInternalFrame
						.get("background");
				if (valuesInternalFrame.containsKey("opaque")) {
					String backgroundMode = (String)valuesInternalFrame
							.get("opaque");
					if (backgroundMode.equals("true")) {
						internalFrame.setOpaque(true);
						String r = background.substring(0, background
								.indexOf(" "));
						String v = background.substring(r.length() + 1,
								background.indexOf(" ",
										r.length() + 1));
						String a = background.substring(background
								.indexOf(" ", r.length() + 1) + 1,
								background.length());
						int rv = Integer.parseInt(r);
						int vv = Integer.parseInt(v);
						int av = Integer.parseInt(a);

						internalFrame.setBackground(new Color(rv, vv, av));
					}
				}
			}
			if (valuesInternalFrame.containsKey("foreground")) {
				String foreground = (String)valuesInternalFrame
						.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				internalFrame.setForeground(new Color(rv, vv, av));
			}
			if (valuesInternalFrame.containsKey("font")) {
				String texto = (String)valuesInternalFrame.get("font");
				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				internalFrame.setFont(new Font(font, formato, size));
			}
			if (valuesInternalFrame.containsKey("label")) {
				internalFrame.setToolTipText((String)valuesInternalFrame
						.get("label"));

			}
			// The option values are passed straight to setAlignmentX and setAlignmentY as whole
			// numbers.
			if (valuesInternalFrame.containsKey("horizontalAlignment")) {
				internalFrame
						.setAlignmentX(Integer
								.parseInt((String)valuesInternalFrame
										.get("horizontalAlignment")));
			}
			if (valuesInternalFrame.containsKey("verticalAlignment")) {
				internalFrame
						.setAlignmentY(Integer
								.parseInt((String)valuesInternalFrame
										.get("verticalAlignment")));
			}
		}// != null

		if (tc.containedcomponents.size() > 0) { // este panel tiene
			// componentes que incluir

			Iterator i = tc.containedcomponents.iterator();
			TemplateComponent tcc;
			Component cp;

			// Children go into a JPanel with its default flow layout, which positions them itself.
			// The bounds set by their builders are therefore replaced when the panel is laid out.
			while (i.hasNext()) {
				tcc = (TemplateComponent)i.next();
				cp = getVisualTemplateComponent(tcc);
				if (cp != null) {
					internalFrame.add(cp);
				}
			}

		}

		internalFrame.setBounds(x, y, w, h);

		c = internalFrame;
		return c;
	}

	private Component getMenu(TemplateComponent tc) {
		if (OUT) System.out.println("getMenu");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JPanel pmenu = new JPanel();
		Color backgroundColor = null;
		Color foregroundColor = null;
		HashMap valuesMenu = readValuesOption(eoption, "com.uvigo.mhp.ui.HMenu", tc.componentName);
		if (valuesMenu != null) {

			if (valuesMenu.containsKey("X"))
				x = Integer.parseInt((String)valuesMenu.get("X"));

			if (valuesMenu.containsKey("Y"))
				y = Integer.parseInt((String)valuesMenu.get("Y"));

			if (valuesMenu.containsKey("Width"))
				w = Integer.parseInt((String)valuesMenu.get("Width"));
			if (valuesMenu.containsKey("Height"))
				h = Integer.parseInt((String)valuesMenu.get("Height"));

			if (valuesMenu.containsKey("background")) {
				String background = (String)valuesMenu.get("background");
				if (valuesMenu.containsKey("backgroundMode")) {
					pmenu.setOpaque(true);
					String r = background.substring(0, background
							.indexOf(" "));
					String v = background.substring(r.length() + 1,
							background.indexOf(" ", r.length() + 1));
					String a = background.substring(background
							.indexOf(" ", r.length() + 1) + 1,
							background.length());
					int rv = Integer.parseInt(r);
					int vv = Integer.parseInt(v);
					int av = Integer.parseInt(a);

					backgroundColor = new Color(rv, vv, av);

					pmenu.setBackground(new Color(rv, vv, av));
				}
			}
			if (valuesMenu.containsKey("foreground")) {
				String foreground = (String)valuesMenu.get("foreground");
				String r = foreground.substring(0, foreground
						.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground
						.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground
						.indexOf(" ", r.length() + 1) + 1, foreground
						.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);

				foregroundColor = new Color(rv, vv, av);
				pmenu.setForeground(new Color(rv, vv, av));
			}

			String texto = "";
			if (valuesMenu.containsKey("font")) {
				texto = (String)valuesMenu.get("font");

				String auxiliar = "";

				int size = Integer.parseInt(texto.substring(texto
						.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar
						.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar
						.lastIndexOf(" "));
				pmenu.setFont(new Font(font, formato, size));
			}

			if (valuesMenu.containsKey("configurationFile")) {
				String contentFile = (ruta + (String)valuesMenu
						.get("configurationFile"));

				// The configuration file gives entries "menuElement0", "menuElement1" and so on.
				// The loop reads them by index from 0 to size-1, so entries must be numbered
				// without gaps.
				final HashMap iconsButton = readValuesComponentsMenu(contentFile);

				for (int k = 0; k < iconsButton.size(); k++) {
					try {
						final HashMap propiedades = (HashMap)iconsButton
								.get("menuElement" + k);

						final JRadioButton option = new JRadioButton();
						// imagen inicial de la opción
						if (propiedades.containsKey("notSelectedImage")) {
							option
									.setIcon(new ImageIcon(
											new URL(
													nameSCO
													+ "COMPONENTS/"
													+ (String)propiedades
															.get("notSelectedImage"))));
						}
						else {
							option.setSelected(false);
						}
						option.setVisible(true);

						// texto is still "" only when the options had no font. In that case each
						// option gets Dialog bold 12, its label text and the menu foreground
						// colour.
						if (texto == "") {
							// sin fuente propia del componente
							option.setFont(new Font("Dialog", Font.BOLD,
									12));
							option.setText((String)propiedades
									.get("label"));
							if (foregroundColor != null)
								option.setForeground(foregroundColor);
						}
						if (backgroundColor != null)
							option.setBackground(backgroundColor);

						final Color backgroundColor2 = backgroundColor;
						final Color foregroundColor2 = foregroundColor;

						Color selectionBackground = null;
						Color selectionForeground = null;

						if (valuesMenu
								.containsKey("selectionBackground")) {
							String backgroundS = (String)valuesMenu
									.get("selectionBackground");
							String r = backgroundS.substring(0, backgroundS
									.indexOf(" "));
							String v = backgroundS.substring(
									r.length() + 1, backgroundS.indexOf(
											" ", r.length() + 1));
							String a = backgroundS.substring(backgroundS
									.indexOf(" ", r.length() + 1) + 1,
									backgroundS.length());
							int rv = Integer.parseInt(r);
							int vv = Integer.parseInt(v);
							int av = Integer.parseInt(a);
							selectionBackground = new Color(rv, vv, av);
						}

						if (valuesMenu
								.containsKey("selectionForeground")) {
							String foreground = (String)valuesMenu
									.get("selectionForeground");
							String r = foreground.substring(0, foreground
									.indexOf(" "));
							String v = foreground.substring(
									r.length() + 1, foreground.indexOf(
											" ", r.length() + 1));
							String a = foreground.substring(foreground
									.indexOf(" ", r.length() + 1) + 1,
									foreground.length());
							int rv = Integer.parseInt(r);
							int vv = Integer.parseInt(v);
							int av = Integer.parseInt(a);
							selectionForeground = new Color(rv, vv, av);
						}
						final Color selectionBackground2 = selectionBackground;
						final Color selectionForeground2 = selectionForeground;

						option.addMouseListener(new MouseListener() {

							public void actionPerformed(ActionEvent evt){
							}

							public void mousePressed(MouseEvent arg0) {
								// An "enable" key freezes the options. Without it, a press swaps
								// icon and colours between the selected and not-selected looks.
								// Because the press arrives before the toggle on release,
								// isSelected() still gives the state before the click.
								if (!valuesMenu
										.containsKey("enable")) {
									// no cambia tras pulsar si tiene
									// marca enable
									if (option.isSelected()) {
										// estaba seleccionada: vuelve a la
										// imagen y colores de no seleccionada
										if (propiedades
												.containsKey("notSelectedImage")) {
											try {
												option
														.setIcon(new ImageIcon(
																new URL(
																		nameSCO
																		+ "COMPONENTS/"
																		+ (String)propiedades
																				.get("notSelectedImage"))));
										
												option
														.setBackground(backgroundColor2);
												option
														.setForeground(foregroundColor2);
											}
											catch (MalformedURLException ex) {
												System.err.println(ex);
											}
										}
									}
									else {
										// no estaba seleccionada: imagen y
										// colores de seleccionada
										if (propiedades
												.containsKey("selectedImage")) {
											try {
												option
														.setIcon(new ImageIcon(
																new URL(
																		nameSCO
																		+ "COMPONENTS/"
																		+ (String)propiedades
																				.get("selectedImage"))));
												option
														.setBackground(selectionBackground2);
												option
														.setForeground(selectionForeground2);
											}
											catch (MalformedURLException ex) {
												System.err.println(ex);
											}
										}
									}
								}
							}

							public void mouseClicked(MouseEvent arg0) {
							}

							public void mouseReleased(MouseEvent arg0) {
							}
							
							public void mouseEntered(MouseEvent arg0) {
							}
							
							public void mouseExited(MouseEvent arg0) {
							}
						
					});

						pmenu.add(option);

					}
					catch (MalformedURLException ex) {
						System.err.println(ex);
					}
				}
			}
			// HORIZONTAL_WRAP with visibleRowCount n uses an n by n grid, and without it a single
			// row. Any other orientation value keeps the JPanel's default flow layout. A missing
			// key gives a single column.
			if (valuesMenu.containsKey("layoutOrientation")) {
				if (((String)valuesMenu.get("layoutOrientation"))
						.equals("HORIZONTAL_WRAP")) {
					if (valuesMenu.containsKey("visibleRowCount")) {
						int size = Integer.parseInt((String)valuesMenu
								.get("visibleRowCount"));
						pmenu.setLayout(new GridLayout(size, size));
					}
					else {
						pmenu.setLayout(new BoxLayout(pmenu,
								BoxLayout.X_AXIS)); // El menú se
						// muestra a una
						// sola fila,
						// horizontal
					}

				}
			}
			else {// El menú se muestra a una sola columna, vertical
				pmenu.setLayout(new BoxLayout(pmenu, BoxLayout.Y_AXIS));
			}
		}

		pmenu.setBounds(x, y, w, h);

		c = pmenu;
		return c;
	}

	/**
	 * Builds a layered pane with a background picture and "active zones": images whose visible
	 * pixels react to the mouse. Depending on mouseBehaviour, a press or a move over the picture
	 * adds each zone image whose pixel under the pointer is not transparent. It returns null when
	 * the option file has no entry.
	 */
	private Component getActiveImage(TemplateComponent tc){
		if (OUT) System.out.println("getActiveImage");
		Component c = null;
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		JLayeredPane layeredPane = new JLayeredPane();
		JLabel picture1 = new JLabel();

		HashMap valuesMenu = readValuesOption(eoption, "com.uvigo.mhp.activeImage.ActiveImage",
				tc.componentName);
		if (valuesMenu != null) {

			if (valuesMenu.containsKey("X"))
				x = Integer.parseInt((String)valuesMenu.get("X"));

			if (valuesMenu.containsKey("Y"))
				y = Integer.parseInt((String)valuesMenu.get("Y"));

			if (valuesMenu.containsKey("Width"))
				w = Integer.parseInt((String)valuesMenu.get("Width"));
			if (valuesMenu.containsKey("Height"))
				h = Integer.parseInt((String)valuesMenu.get("Height"));

			if (valuesMenu.containsKey("configurationFile")) {

				String contentFile = (ruta + (String)valuesMenu
						.get("configurationFile"));

				// Zones come as "activeZone0", "activeZone1" and so on, each with a locator image
				// under COMPONENTS/. The background image name is read separately.
				final HashMap iconsImage = readValuesComponentsImageAct(contentFile);
				final String backgroundImage = readBackgroundImageAct(contentFile);

				if (backgroundImage != null) {
					// se añade un background imagen con posibles sus zonas
					// activas

					String backgroundImage1 = (ruta + "COMPONENTS/"
							+ backgroundImage);
					ImageIcon image = null;
					URL dirURL = null;
					try {
						dirURL = new URL(backgroundImage1);
						image = new ImageIcon(dirURL);

					}
					catch (MalformedURLException e) {
						e.printStackTrace();

					}
					picture1.setIcon(image);
					// The picture takes the natural size of the background image, not the size of
					// the component.
					picture1.setSize(image.getIconWidth(), image
							.getIconHeight());

					picture1.setHorizontalAlignment(SwingConstants.CENTER);
					picture1.setVerticalAlignment(SwingConstants.CENTER);

				}

				layeredPane.setAlignmentX(0.5f);
				layeredPane.setAlignmentY(0.5f);
				layeredPane.setBounds(x, y, w, h);
				layeredPane.setSize(w, h);

				picture1.setOpaque(true);

				// The background goes on layer 0. Zone images added later at index 0 are placed in
				// front of it.
				layeredPane.add(picture1, new Integer(0));

				// Mouse handling is on unless mouseEnabled is exactly "false".
				boolean enable = true;
				if (valuesMenu.containsKey("mouseEnabled")) {
					// si no hay mouseEnabled por defecto es true
					String enabled = (String)valuesMenu
							.get("mouseEnabled");
					if (enabled.equals("false")) {
						enable = false;
					}
				}

				if (enable) {

					// Any mouseBehaviour value selects press mode. Without the key, zones react to
					// movement.
					if (valuesMenu.containsKey("mouseBehaviour")) {
						// las zonas activas se muestran al pulsar
						picture1
								.addMouseListener(new MouseListener() {

									public void actionPerformed(ActionEvent evt){
									}

									public void mouseEntered(
											MouseEvent arg0) {
									}

									public void mouseExited(
											MouseEvent arg0) {
									}

									public void mousePressed(
											MouseEvent event) {

										int temp[] = new int[1];

										ImageIcon imag = null;
										// Each zone image is loaded again on every event before
										// its pixel is read.
										for (int k = 0; k < iconsImage.size(); k++) {
											String nameimg = "activeZone"
													+ k;

											if (iconsImage
													.containsKey(nameimg)) {
												HashMap propiedades = (HashMap)iconsImage
														.get(nameimg);
												String locator = "";
												if (propiedades
														.containsKey("locator")) {
													locator = ruta
															+ "COMPONENTS/"
															+ propiedades
																	.get("locator");

													URL dirURL;
													try {
														dirURL = new URL(
																locator);
														imag = new ImageIcon(
																dirURL);
													}
													catch (MalformedURLException e) {
														e
																.printStackTrace();
													}

													ImageIcon mapimage = imag;

													// Grabs the single pixel under the pointer, in
													// picture coordinates, from the zone image into
													// temp.
													PixelGrabber pg = new PixelGrabber(
															mapimage
																	.getImage(),
															event.getX(),
															event.getY(),
															1,
															1,
															temp,
															0,
															0);
		
													try {
														pg
																.grabPixels();
													}
													catch (Exception ex) {
														ex
																.printStackTrace();
													}

													if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
														new Exception()
																.printStackTrace();
													}

													// Only the alpha byte is kept. For example, a fully
													// transparent pixel 0x00FFFFFF gives 0 and adds
													// nothing, while an opaque one gives a non-zero
													// value and puts the zone on top.
													int alpha = temp[0] & 0xff000000;
													if (alpha != 0) {
														// hay que añadir
														// la imagen
														// sobre la de fondo
														final JLabel imageActive = new JLabel();
														imageActive
																.setOpaque(false);
														imageActive
																.setIcon(mapimage);
														imageActive
																.setSize(
																		mapimage
																				.getIconWidth(),
																		mapimage
																				.getIconHeight());
														layeredPane
																.add(
																		imageActive,
																		0);
													}

												}
											}
										}
									}

									public void mouseClicked(
											MouseEvent arg0) {

									}

									public void mouseReleased(
											MouseEvent arg0) {

									}

								});

					}
					else { // las zonas activas se muestran al mover el raton

						// Move mode repeats the press logic on every mouse movement. The zone
						// labels added here are not given a size.
						picture1
								.addMouseMotionListener(new MouseMotionListener() {

									public void mouseDragged(
											MouseEvent event) {
									}

									public void mouseMoved(
											MouseEvent event) {
										int temp[] = new int[1];

										ImageIcon imag = null;

										for (int k = 0; k < iconsImage.size(); k++) {
											String nameimg = "activeZone"
													+ k;
											if (iconsImage
													.containsKey(nameimg)) {

												HashMap propiedades = (HashMap)iconsImage
														.get(nameimg);

												String locator1 = "";
												if (propiedades
														.containsKey("locator")) {
													locator1 = ruta
															+ "COMPONENTS/"
															+ propiedades
																	.get("locator");

													URL dirURL;
													try {
														dirURL = new URL(
																locator1);
														imag = new ImageIcon(
																dirURL);
													}
													catch (MalformedURLException e) {
														e
																.printStackTrace();
													}
													ImageIcon mapimage = imag;
													PixelGrabber pg = new PixelGrabber(
															mapimage
																	.getImage(),
															event.getX(),
															event.getY(),
															1,
															1,
															temp,
															0,
															0);

													try {
														pg
																.grabPixels();

													}
													catch (Exception ex) {
														ex
																.printStackTrace();

													}
													if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
														new Exception()
																.printStackTrace();

													}
													int alpha = temp[0] & 0xff000000;

													if (alpha != 0) {
														// hay que añadir
														// la imagen
														// sobre la de
														// fondo
														final JLabel imageActive = new JLabel();
														imageActive
																.setOpaque(false);
														imageActive
																.setIcon(mapimage);
														layeredPane
																.add(
																		imageActive,
																		0);
													}

												}
											}
										}
									}
								});
					}
				}
			}
			// The pane is returned whenever an option entry exists, even without a configuration
			// file.
			c = layeredPane;
		}
		return c;
	}

	/**
	 * Builds the root: it styles the shared pane p from the template's own options and adds every
	 * child at its z position. Unlike the other panels it reuses the field p, so exit and next can
	 * hide the same pane later.
	 */
	private Component getTemplate(TemplateComponent tc){
		if (OUT) System.out.println("getTemplate");
		Component c = null;

		boolean isImage = false; // para saber si al panel se le ha
		// añadido un fondo (image)
		int x = tc.x;
		int y = tc.y;
		int w = tc.w;
		int h = tc.h;

		HashMap valuesPanel = readValuesOption(eoption, "com.uvigo.tMaestro.SCOCreator.tool.Template",
				tc.componentName);

		if (valuesPanel != null) {

			if (valuesPanel.containsKey("X"))
				x = Integer.parseInt((String)valuesPanel.get("X"));

			if (valuesPanel.containsKey("Y"))
				y = Integer.parseInt((String)valuesPanel.get("Y"));

			if (valuesPanel.containsKey("Width"))
				w = Integer.parseInt((String)valuesPanel.get("Width"));
			if (valuesPanel.containsKey("Height"))
				h = Integer.parseInt((String)valuesPanel.get("Height"));

			if (valuesPanel.containsKey("background")) {
				String background = (String)valuesPanel.get("background");
				String r = background.substring(0, background.indexOf(" "));
				String v = background.substring(r.length() + 1, background.indexOf(" ", r.length() + 1));
				String a = background.substring(background.indexOf(" ", r.length() + 1) + 1, background.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);

				// With "opaque" the colour fills p. Otherwise it becomes a 4-pixel matte border.
				if (valuesPanel.containsKey("opaque")) {

					p.setOpaque(true);
					p.setBackground(new Color(rv, vv, av));
				}
				else {
					p.setBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(rv, vv, av)));
				}
			}

			// The background label is appended at the end with -1. isImage then switches how the
			// children's z values are used.
			if (valuesPanel.containsKey("backgroundImageURL")) {
				String urlImage = (ruta + (String)valuesPanel
						.get("backgroundImageURL"));
				JLabel img = new JLabel();

				ImageIcon image = null;
				URL dirURL = null;
				try {
					dirURL = new URL(urlImage);
					image = new ImageIcon(dirURL);

				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}

				img.setIcon(image);
				img.setBounds(x, y, w, h);

				img.setOpaque(true);
				// The index -1 appends the background image at the end of the pane's list, behind
				// everything added before it.
				p.add(img, -1); // el fondo queda detrás
				isImage = true;
			}
			if (valuesPanel.containsKey("foreground")) {
				String foreground = (String)valuesPanel.get("foreground");
				String r = foreground.substring(0, foreground.indexOf(" "));
				String v = foreground.substring(r.length() + 1, foreground.indexOf(" ", r.length() + 1));
				String a = foreground.substring(foreground.indexOf(" ", r.length() + 1) + 1, foreground.length());
				int rv = Integer.parseInt(r);
				int vv = Integer.parseInt(v);
				int av = Integer.parseInt(a);
				p.setForeground(new Color(rv, vv, av));
			}
			if (valuesPanel.containsKey("font")) {
				String texto = (String)valuesPanel.get("font");
				String auxiliar = "";
				int size = Integer.parseInt(texto.substring(texto.lastIndexOf(" ") + 1, texto.length()));
				auxiliar = texto.substring(0, texto.lastIndexOf(" "));

				String format = auxiliar.substring(auxiliar.lastIndexOf(" ") + 1, auxiliar.length());
				int formato = Integer.parseInt(format);
				String font = auxiliar.substring(0, auxiliar.lastIndexOf(" "));
				p.setFont(new Font(font, formato, size));
			}

			if (valuesPanel.containsKey("horizontalAlignment")) {
				p.setAlignmentX(Integer.parseInt((String)valuesPanel.get("horizontalAlignment")));
			}
			if (valuesPanel.containsKey("verticalAlignment")) {
				p.setAlignmentY(Integer.parseInt((String)valuesPanel.get("verticalAlignment")));
			}
		}// valuesPanel != null

		if (tc.containedcomponents.size() > 0) {
			// este panel tiene componentes que incluir
			Iterator i = tc.containedcomponents.iterator();
			TemplateComponent tcChild;		// hijo
			Component cp;					// componente del hijo
			int z;
			// Children are built in template order, and each child's z is used as its insertion
			// index in p.
			while (i.hasNext()) {
				tcChild = (TemplateComponent)i.next();
				z = tcChild.z;
				cp = getVisualTemplateComponent(tcChild);

				// El componente puede estar vacio
				if (cp != null) {
					// With a background image, z is used as given.
					if (isImage) {
						p.add(cp, z);
					}
					else {
						// sin imagen de fondo, el 0 es el valor por defecto
						if (z==0) {
							// Without a background image, the default z of 0 becomes -1, which
							// appends the child at the end. Other z values are still used as
							// insertion indexes.
							p.add(cp, -1);
						}
						else {
							p.add(cp, z);
						}
					}
				}
			}
		}

		// The root's bounds come from its options, or else from the template.
		p.setVisible(true);
		p.setBounds(x, y, w, h);
		c = p;

		return c;
	}

	/**
	 * Chooses the builder by class name, ignoring case. Any unrecognised class is treated as the
	 * root template, and after building it the initially selected button gets its focused icon,
	 * because all buttons exist by then.
	 */
	private Component getVisualTemplateComponent(TemplateComponent tc) {
		Component c = null;
		if (tc.componentClass.equalsIgnoreCase("HButton")) {
			c = getButton(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HLabel")) {
			c = getLabel(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HPanel")) {
			c = getPanel(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("MediaPlayer")) {
			c = getMediaPlayer(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HSwitch")) {
			c = getSwitch(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HScrollPane")) {
			c = getScrollPane(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HScrollBar")) {
			c = getScrollBar(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("TextPanel")) {
			c = getTextPanel(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HImage")) {
			c = getImage(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HAnimated")) {
			c = getAnimatedImage(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HInternalFrame")) {
			c = getInternalFrame(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HMultiPanel")) {
			c = getMultiPanel(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("HMenu")) {
			c = getMenu(tc);
		}
		else if (tc.componentClass.equalsIgnoreCase("ActiveImage")) {
			c = getActiveImage(tc);
		}
		else {
			c = getTemplate(tc);
			// Runs after getTemplate has built every child, so the initially selected button is
			// already in components.
			if ((currentSelected = navigation.getInitiallySelected())!=null) {
				((ImageButton)components.get(currentSelected)).setFocusedIcon();
			}
		}
		return c;
	}

	@Override
	public void setUp() {
		// Programmatic click on the last play button built. playbu stays null when no button was
		// bound to a play action.
		playbu.doClick(); // hacer el play
	}

	/**
	 * Reveals the outcome of an answer. When nam is the button of entry ANSWEROK, every
	 * right-answer component is shown, and media among them restart from time 0, while
	 * wrong-answer media are stopped and other wrong components hidden. Any other name does the
	 * mirror image with the two maps swapped.
	 */
	private void jButtonOkWrong(String nam) {
		// The first token of the correct entry is the button name. For example, ANSWEROK 2 with
		// entry "b2 l2 p2" makes "b2" the right button.
		String cadena = (String)asocTest.get(new Integer(ANSWEROK));
		String namebutton = cadena.substring(0, cadena.indexOf(" "));
		if (nam.compareTo(namebutton) == 0) {

			System.out.println("pulse  la correcta");
			for (int i = 0; i < okcomponents.size(); i++) {
				// MediaPanel is tested before Component, so media entries are rewound and started
				// rather than only shown.
				if (okcomponents.get(new Integer(i + 1)) instanceof MediaPanel) {
					for ( int j = 0; j < wrongcomponents.size(); j++) {
						if (wrongcomponents.get(new Integer(j + 1)) instanceof MediaPanel) {
							MediaPanel aux = (MediaPanel)wrongcomponents.get(new Integer(j + 1));
							if (aux != null) {
								aux.setTime(0);
								aux.stop();
							}
						}
					}
					MediaPanel aux = (MediaPanel)okcomponents.get(new Integer(i + 1));
					aux.setTime(0);
					aux.start();
				}
				// resto de componentes visuales
				else if (okcomponents.get(new Integer(i + 1)) instanceof Component) {
					for ( int j = 0; j < wrongcomponents.size(); j++) {
						if (wrongcomponents.get(new Integer(j + 1)) instanceof Component) {
							Component aux = (Component)wrongcomponents.get(new Integer(j + 1));
							aux.setVisible(false);
						}
					}
					Component aux = (Component)okcomponents.get(new Integer(i + 1));
					aux.setVisible(true);
				}
			}
		}
		else {
			for (int i = 0; i < wrongcomponents.size(); i++) {
				if (wrongcomponents.get(new Integer(i + 1)) instanceof MediaPanel) {
					for ( int j = 0; j < okcomponents.size(); j++) {
						if (okcomponents.get(new Integer(j + 1)) instanceof MediaPanel) {

							MediaPanel aux = (MediaPanel)okcomponents.get(new Integer(j + 1));
							if (aux != null) {
								aux.setTime(0);
								aux.stop();
							}
						}
					}
					MediaPanel aux = (MediaPanel)wrongcomponents.get(new Integer(i + 1));
					aux.setTime(0);
					aux.start();
				}
				// resto de componentes visuales
				else if (wrongcomponents.get(new Integer(i + 1)) instanceof Component) {
					for ( int j = 0; j < okcomponents.size(); j++) {
						if (okcomponents.get(new Integer(j + 1)) instanceof Component) {
							Component aux = (Component)okcomponents.get(new Integer(j + 1));
							aux.setVisible(false);
						}
					}
					Component aux = (Component)wrongcomponents.get(new Integer(i + 1));
					aux.setVisible(true);
				}
			}
		}
	}

	// pulsar el exit
	private void jButtonExitActionPerformed() {
		// Leaves the screen without choosing another unit. It clears the static test maps and
		// HILOS, stops and closes every player, sets NEXT false and hides the root pane.
		okcomponents.clear();
		wrongcomponents.clear();
		HILOS.clear();
		System.out.println("vamos a salir");
		for (int d = 0; d < playersName.size(); d++) {
			String mediaPanel = (String)playersName.get(d);
			MediaPanel mp = (MediaPanel)players.get(mediaPanel);
			jButtonStopActionPerformed(mediaPanel);
			if (mp.mediaPlayer != null) mp.mediaPlayer.close();
		}
		NEXT = false;
		p.setVisible(false);
		System.out.println("Se pulso el botón de EXIT");
	}

	// pulsar el next
	private void jButtonNextActionPerformed(String nam) {
		// Leaves the screen and looks for the next unit with content. It stops and closes every
		// player, stops any media held by a DelayedTime, marks each one norep, and clears the
		// shared lists.
		System.out.println("jButtonNextActionPerformed");
		for (int d = 0; d < playersName.size(); d++) {
			String mediaPanel = (String)playersName.get(d);
			MediaPanel mp = (MediaPanel)players.get(mediaPanel);
			jButtonStopActionPerformed(mediaPanel);
			if (mp.mediaPlayer != null) mp.mediaPlayer.close();
		}
		NEXT = false;
		// Each DelayedTime is marked norep before HILOS is cleared, and its media panel is
		// stopped.
		for (int i = 0; i < HILOS.size(); i++) {
			DelayedTime aux = (DelayedTime)HILOS.get(i);
			if(aux!=null) {
				if(aux.component instanceof MediaPanel) {
					MediaPanel mediaPanel=(MediaPanel)aux.component;
					mediaPanel.stop();
				}
			aux.norep = true;
			}
		}
		HILOS.clear();
		okcomponents.clear();
		wrongcomponents.clear();
		// The next unit is the first subunit after the focused one that has no subunits of its own
		// and at least one resource. For example, with focused 2, where subunit 3 has children and
		// subunit 4 has resources, newfocused becomes 4.
		newfocused = -1;
		Unit[] subunidades = vsup.unidadPrincipal.getSubUnits();
		for (int i=vsup.focused+1; i<subunidades.length; i++) {
			if (((subunidades[i].getSubUnits()==null) || (subunidades[i].getSubUnits().length==0)) && ((subunidades[i].getResources()!=null) && (subunidades[i].getResources().length!=0))) {
				newfocused = i;
				break;
			}
		}
		// The pane is hidden either way. NEXT is true only when a following unit was found.
		if (newfocused==-1) {
			p.setVisible(false);
		}
		else {
			NEXT = true;
			p.setVisible(false);
		}
	}

	// pulsar en un play, se le pasan los nombres de los players separados por espacios
	private void jButtonPlayActionPerformed(String nam) {
		// Starts every player in a space-separated list and arms the subtitle timer for players
		// that have subtitles.
		instantePlay = System.currentTimeMillis();
		System.out.println("jButtonPlayActionPerformed ");
		boolean fin = true;
		String namePlayer = nam; // aqui estan todos los players del componente actual, si hay mas de uno debe de llevarlos todos juntos
		String name;
		int i = 0; // indice para ir por el string namePlayer
		while(fin) {
			// Splits off the first name. For example, with "a b", the first pass takes "a" and
			// leaves "b", and the second pass takes "b" and ends the loop.
			if(namePlayer.indexOf(" ") > 0) {
				name = namePlayer.substring(i, namePlayer.indexOf(" "));
				i = namePlayer.indexOf(" ")+1;
				namePlayer = namePlayer.substring(i);
			} 
			else {
				name = namePlayer;
				fin = false;
			}
			MediaPanel mediaPanel = (MediaPanel)players.get(name);
			mediaPanel.start();

			// The player is started before this check, so every name in the list must be
			// registered in players.
			if (players.containsKey(name)) {
				timestamp = (HashMap)timestampPlayer.get(name);
				if (timestamp.size() > 0) {
					// si el temporizador tiene delay se reanuda con el
					// tiempo que le queda
					if (timer.getDelay() > 0) {
						// A positive delay means the timer was paused or prepared by a restore, so
						// it resumes with the time left. For example, delay 3000, indexTimer 3,
						// entry 2 at 5.0 s and the player at 6.2 s give 3000 - 1200 = 1800 ms.
						int del = timer.getDelay();

						float suma = 0;
						if (indexTimer > 1) { // hay que restar lo transcurrido
							// hasta el timestamp anterior
							int aux = indexTimer - 1;
							Vector time = (Vector)timestamp.get(mediaPanel.locator + aux);
							String cant = (String)time.get(1);
							suma = Float.parseFloat(cant);
						}
						int cc = del - (int)(((float)mediaPanel.getTime() - suma) * 1000); // pasar en miliseg

						// The listener receives the whole name list, so it can pick the first
						// player that has subtitles.
						timer = new Timer(cc, new TimerListener(mediaPanel.locator, nam));
						timer.start();
					}
					else  if (timestamp.size() > 0) {
						// A reset timer, delay 0, starts over at the first entry's time. For
						// example, "1.5" gives 1500 ms.
						Vector time = (Vector)timestamp.get(mediaPanel.locator + 1);
						String cant = (String)time.get(1);
						String sub = (String)time.get(2);
						float cc = Float.parseFloat(cant);
						int ca = (int)(cc * 1000);
						timer = new Timer(ca, new TimerListener(mediaPanel.locator, nam));
						timer.start();
					}
				}
			}
		}
	}

	// pulsar en un stop del Template
	public void jButtonStopActionPerformed(String nam) {
		// Stops each named player that is registered. For players with subtitles, it also resets
		// the subtitle state: timer stopped, text cleared, delay 0 and indexTimer 1.
		System.out.println("jButtonStopActionPerformed " + nam);
		boolean fin = true;
		String namePlayer = nam; // aqui estan todos los players del componente actual, si hay mas de uno debe de llevarlos todos juntos
		String name;
		int i = 0; // indice para ir por el string namePlayer
		while(fin) {
			if(namePlayer.indexOf(" ") > 0) {
				name = namePlayer.substring(i, namePlayer.indexOf(" "));
				i = namePlayer.indexOf(" ")+1;
				namePlayer = namePlayer.substring(i);
			} 
			else {
				name = namePlayer;
				fin = false;
			}
			if (players.containsKey(name)) {
				MediaPanel mediaPanel = (MediaPanel)players.get(name);
				System.out.println(name+": "+mediaPanel.getTime());
				System.out.println(name + " duration: " + mediaPanel.getDuration());
				mediaPanel.stop();
				timestamp = (HashMap)timestampPlayer.get(name);
				if (timestamp.size() > 0) {
					timer.stop();
					subtitles.setText("");
					// The delay is set to 0 so that the next play takes the start-over branch
					// instead of resuming.
					timer.setDelay(0);
					indexTimer = 1; // se vuelve a empezar por el primer subtítulo
				}
			}
		}
	}

	// pulsar en un pause del Template
	private void jButtonPauseActionPerformed(String nam) {
		// Pauses each named player that is registered. For players with subtitles it stops the
		// timer but keeps its delay and indexTimer, which the next play uses to resume.
		System.out.println("duración de la reproducción: "
				+ (System.currentTimeMillis() - instantePlay));
		boolean fin = true;
		String namePlayer = nam; // aqui estan todos los players del componente actual, si hay mas de uno debe de llevarlos todos juntos
		String name;
		int i = 0; // indice para ir por el string namePlayer
		while(fin) {
			if(namePlayer.indexOf(" ") > 0) {
				name = namePlayer.substring(i, namePlayer.indexOf(" "));
				i = namePlayer.indexOf(" ")+1;
				namePlayer = namePlayer.substring(i);
			} 
			else {
				name = namePlayer;
				fin = false;
			}
			if (players.containsKey(name)) {
				MediaPanel mediaPanel = (MediaPanel)players.get(name);
				mediaPanel.pause();
				timestamp = (HashMap)timestampPlayer.get(name);
				if (timestamp.size() > 0) {
					timer.stop();
				}
			}
		}
	}

	/**
	 * Shows subtitle entry indexTimer, its text and optional frame, then schedules the next entry.
	 * The wait is the next entry's start time minus the current time of the subtitle player. When
	 * there is no next entry, or the difference is not positive, the current time in milliseconds
	 * is used instead.
	 */
	private void initTimer(String name, String nameComp) {
		// With indexTimer 0 this lookup is not used, and the defaults below stay in place.
		Vector vTimestamp = (Vector)timestamp.get(name + indexTimer);
		String cant = "0.0";
		String sub = "";
		String img = "";
		
		if (indexTimer != 0) {
			cant = (String)vTimestamp.get(1);
			sub = (String)vTimestamp.get(2);
			img = (String)vTimestamp.get(0);
		}

		float cc = Float.parseFloat(cant);
		// The start time just parsed is replaced by the player's actual position, so drift between
		// timer and player is corrected on every entry.
		cc = (float)((MediaPanel)players.get(subtitlesPlayerComponentName)).getTime();
		// tiempo pendiente hasta el siguiente timestamp
		float cc1 = 0;
		float rc = 0;
		
		// For example, at a current time of 4.2 s with the next entry at 6.0 s, rc is 1.8 and the
		// next firing comes after 1800 ms.
		if (indexTimer < timestamp.size()) { 
			// si no hay siguiente time stamp no lo considero
			int idx = indexTimer + 1;
			Vector nextTimestamp = (Vector)timestamp.get(name + idx);
			String cant1 = (String)nextTimestamp.get(1);
			cc1 = Float.parseFloat(cant1);
			rc = cc1 - cc;
		}
		int ca; // la cantidad de tiempo que activa el timer
		// Fallback wait: at the last entry with the player at 9.5 s, the timer fires after 9500
		// ms. TimerListener then finds indexTimer past the table and stops.
		if (rc > 0)
			ca = (int)(rc * 1000);
		else
			ca = (int)(cc * 1000);
		subtitles.repaint();
		subtitles.setText("");

		// Frames are read from COMPONENTS/ plus the locator without its extension, a slash and the
		// frame name, scaled to the current size of the image label.
		if (img.compareTo("") != 0) {
			String carpeta = name.substring(0, name.lastIndexOf("."));
			String im = (ruta + "COMPONENTS/" + carpeta + "/" + img);

			ImageIcon auxi = null;
			URL dirURL1;
			try {
				dirURL1 = new URL(im);
				Image original = Toolkit.getDefaultToolkit().createImage(dirURL1);
				Image scaled = original.getScaledInstance(image.getWidth(), image.getHeight(), Image.SCALE_FAST);
				auxi = new ImageIcon(scaled);

				image.setVisible(true);
				image.setIcon(auxi);
				image.repaint();
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}

		// Backslash-n pairs in the subtitle become <br/>, the same conversion as in getLabel.
		if (sub.compareTo("") != 0) {
			String texto = "<html><body>";
			int index;
			while ((index = sub.indexOf("\\n")) != -1) {
				texto = texto + sub.substring(0, index) + "<br/>";
				sub = sub.substring(index + 2);
			}
			texto = texto + sub + "</body></html>";
			subtitles.setText(texto);
		}

		// The index moves on before the new timer is created, so the next firing shows the
		// following entry.
		indexTimer++;
		timer = new Timer(ca, new TimerListener(name, nameComp));
		timer.start();
	}

	/**
	 * Timer action for subtitles: it stops the timer, picks the first listed player that has a
	 * non-empty subtitle table, and calls initTimer while entries remain.
	 */
	public class TimerListener implements ActionListener {
		String namePlayer = "";
		String nameComponent = "";

		public TimerListener(String name, String nameComp) {
			namePlayer = name;
			nameComponent = nameComp;
		}

		/**
		 * The timer is stopped first because every firing builds its replacement in initTimer.
		 */
		public void actionPerformed(ActionEvent evt) {
			timer.stop();
			timestamp = (HashMap)timestampPlayer.get(nameComponent);

			String component = "";
			String nameComponentaux = nameComponent;
			// se busca el primer player con subtítulos
			for ( int i = 0; i < timestampPlayer.size(); i++) {
				
				// Takes the next space-separated name. A single name without spaces is taken whole
				// on every pass, and the loop runs at most timestampPlayer.size() times.
				int longitud = nameComponentaux.indexOf(" ");
				if(longitud==-1) {longitud = nameComponentaux.length();}
				component = nameComponentaux.substring(0, longitud);

				nameComponentaux = nameComponentaux.substring(nameComponentaux.indexOf(" ")+1, nameComponentaux.length());

				timestamp = (HashMap)timestampPlayer.get(component);

				if(timestamp.size()!=0) {
					subtitlesPlayerComponentName = component;
					break;
				}
			}
			// Continues only while indexTimer is within the table. For example, with 3 entries the
			// fourth firing ends the sequence.
			if (timestamp != null && indexTimer <= timestamp.size())
				initTimer(namePlayer, nameComponent);
		}
	}

	/**
	 * Timer action for the inactivity clip: when a clip's duration has elapsed, the inactivity
	 * player starts again.
	 */
	public class TimerListenerInac implements ActionListener {
		String namePlayer = "";
		String nameComponent = "";

		public TimerListenerInac(String name, String nameComp) {
			namePlayer = name;
			nameComponent = nameComp;
		}

		/**
		 * The timer is stopped first because initPlayInactivity creates a fresh one for the next
		 * round.
		 */
		public void actionPerformed(ActionEvent evt) {
			timerInactivity.stop();
			initPlayInactivity(nameComponent);
		}

	}

	/**
	 * Timer action that advances an animated image one frame per tick, wrapping to frame 0 after
	 * the last one. A positive repeatCount stops its own timer once the frames have been shown
	 * that many times.
	 */
	public class TimerListenerImageAnimated implements ActionListener {

		int index = 0;
		int repeatCount = 0; // por defecto infinito
		int images = 0;
		String nameimage; // nombre del componente de la imagen animada
		JLabel picture = new JLabel();

		public TimerListenerImageAnimated(String name, int position, int repeat) {
			nameimage = name;
			index = position;
			repeatCount = repeat;

		}

		/**
		 * The frame list is fetched on every tick, so it must still be in imageAnimated.
		 */
		public void actionPerformed(ActionEvent arg0) {
			Vector lista = (Vector)imageAnimated.get(nameimage);
			if (index < lista.size() - 1) {
				index++;

			}
			else {
				index = 0;
			}
			if (repeatCount > 0) {
				images++;
				// Counts ticks and stops after repeatCount full passes. For example, 3 frames with
				// repeatCount 2 stop on the sixth tick; a repeatCount of 0 never stops.
				if ((images / lista.size()) == repeatCount) {
					((Timer)arg0.getSource()).stop(); // el timer de esta animación
				}
			}
			try {
				String image = (String)lista.get(index);

				String dirImage = ruta + "COMPONENTS/" + image;

				URL dirURL = new URL(dirImage);
				picture = (JLabel)componentsAnimated.get(nameimage);

				picture.setIcon(new ImageIcon(dirURL));

			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	// reproduce el player indicado y arranca el temporizador de inactividad
	// con la duración del player
	private void jButtonPlayTest(String nam, boolean inactivity) {
		// Plays one test clip and arms timerInactivity for its duration. When that timer fires,
		// the inactivity player restarts, so the inactivity clip follows each test clip that
		// finishes.
		if (!inactivity) {
			timerInactivity.stop(); // para el temporizador de inactividad
			if (playerInactivity != null)
				playerInactivity.stop();
		}

		// The previous test clip is stopped first, so at most one plays at a time.
		if (lastPlayer != null)
			lastPlayer.stop();
		MediaPanel mediaPanel = (MediaPanel)players.get(nam);
		lastPlayer = mediaPanel;
		mediaPanel.start();
		if (inactivity)
			playerInactivity = mediaPanel;
		// Duration is in seconds and converted to milliseconds. For example, 12.5 s gives 12500.
		int duration = (int)(mediaPanel.getDuration() * 1000);

		// The new timer replaces the old one in the field that stop() cancels on the next call.
		timerInactivity = new Timer(duration, new TimerListenerInac(mediaPanel.locator, nam));

		timerInactivity.start();
	}

	// vuelve a reproducir el player de inactividad desde el principio
	private void initPlayInactivity(String nam) {
		// Stops and restarts the inactivity player, then re-arms the timer for its duration, so
		// the clip repeats until a test clip cancels it.
		playerInactivity.stop();
		playerInactivity.start();
		// Each round uses the player's current duration, in seconds converted to milliseconds.
		int duration = (int)(playerInactivity.getDuration() * 1000);

		timerInactivity = new Timer(duration, new TimerListenerInac(playerInactivity.locator, nam));
		timerInactivity.start();
	}
}
