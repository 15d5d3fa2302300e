/*
 * Tests the course player inside this JVM. Each test builds a MainWindow for a user, calls init()
 * and presses keys by running the actions bound in the panel's action map. It reads the results
 * from the selected internal frame, either a unit menu or an SCO, and from the SCO's public
 * fields. Before each test the user's stored position in the sample course is deleted, so the
 * player starts at the unit menu. After each test the window is disposed on the Swing thread.
 * Effects that happen later, such as the media state, subtitles and frame changes, are polled with
 * waitFor.
 */
package valroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.media.Controller;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import renletec.Main;
import valroto.db.DBAccessImplementation;
import valroto.template.ImageButton;

/** The course player as the client starts it: new MainWindow(user).init(), driven by its key bindings. */
class PlayerTest {

	/**
	 * Course id that stored positions are keyed by; every test here uses it with testuser.
	 */
	static final String COURSE = "MANIFEST-SAMPLE";
	MainWindow mw;

	@BeforeEach
	void noStoredPosition() {
		// A shared static field, set to the current directory only when nothing has set it yet.
		if (Main.WORKING_DIRECTORY == null) {
			Main.WORKING_DIRECTORY = System.getProperty("user.dir");
		}
		// Without this, a position left by another test would reopen an SCO instead of the menu.
		DBAccessImplementation.getInstance().deleteLastSco(COURSE, "testuser");
	}

	@AfterEach
	void close() throws Exception {
		// Runs on the Swing thread; it also runs when the test has already disposed the window or
		// the player has closed itself.
		SwingUtilities.invokeAndWait(() -> mw.dispose());
	}

	@Test
	void opensTheUnitMenuOfTheUsersOrganization() {
		open("testuser");
		VentanaSeleccionUnidad menu = menu();
		assertEquals("ORG-SAMPLE", menu.unidadPrincipal.getIdentifier());
		assertTrue(labels(menu).containsAll(List.of("Unidad 1", "Unidad 2")), labels(menu).toString());
		// Disposed before the second open so only one player window exists; the other user then
		// gets a different organization.
		mw.dispose();

		open("John");
		assertEquals("ORG-EXPERT", menu().unidadPrincipal.getIdentifier());
		assertTrue(labels(menu()).contains("Prueba de experto"));
	}

	@Test
	void unitMenuKeysOpenASubMenuGoBackAndClose() {
		open("testuser");
		VentanaSeleccionUnidad top = menu();

		// Enter on the first entry opens its unit as a submenu whose vsupadre points back to the
		// top menu.
		key("enter");
		VentanaSeleccionUnidad sub = menu();
		assertEquals("ITEM-UNIT1", sub.unidadPrincipal.getIdentifier());
		assertTrue(sub.vsupadre == top);

		// Left and enter go back: the top menu is selected again and the submenu is closed, not
		// just hidden.
		key("left", "enter");
		assertTrue(mw.panel.getSelectedFrame() == top);
		assertTrue(sub.isClosed());

		// On the top menu, right and enter close the whole player, so the window stops being
		// displayable.
		key("right", "enter");
		waitFor("the player closes", () -> !mw.isDisplayable());
	}

	@Test
	void scoBuildsItsComponentsAndKeysMoveTheFocusAsNavigationSays() {
		AppletTemplateComponentsXML sco = openSco("enter", "enter");
		assertTrue(sco.nameSCO.endsWith("SCO1/"));
		assertTrue(sco.components.keySet().containsAll(List.of("play", "pause", "stop", "next", "exit", "subtitles", "video")));
		// A non-null mediaPlayer means the sample clip was realized; it is null when the clip
		// cannot be opened.
		assertTrue(((MediaPanel) sco.players.get("video")).mediaPlayer != null);
		// only the subtitles of its own resource; the outer panel and the image after it keep their bounds
		assertEquals(2, ((Map) sco.timestampPlayer.get("video")).size());
		List<Rectangle> bounds = new ArrayList<Rectangle>();
		for (Component c : sco.p.getComponents()) {
			bounds.add(c.getBounds());
		}
		assertTrue(bounds.containsAll(List.of(new Rectangle(20, 20, 160, 120), new Rectangle(600, 20, 64, 64))), bounds.toString());
		assertEquals("Serif", ((Component) sco.components.get("play")).getFont().getName());
		assertFocused(sco, "play");

		// Play has no left neighbour, so left leaves the focus where it is.
		key("left");
		assertFocused(sco, "play");
		key("right");
		assertFocused(sco, "pause");
		// The button that lost focus goes back to its plain icon.
		assertFalse(icon(sco, "play").endsWith("focused.png"));
		// Pause, stop and next lie to the right in turn, so three more rights reach exit, whose up
		// neighbour is play.
		key("right", "right", "right");
		assertFocused(sco, "exit");
		key("up");
		assertFocused(sco, "play");
	}

	@Test
	void playShowsTheSubtitlesPauseKeepsTheTimeAndStopRewinds() {
		AppletTemplateComponentsXML sco = openSco("enter", "enter");
		MediaPanel video = (MediaPanel) sco.players.get("video");

		// Enter presses the focused play button; both subtitles must then appear in turn as the
		// media time passes them.
		key("enter");
		waitFor("the video plays", () -> video.mediaPlayer.getState() == Controller.Started);
		waitFor("the first subtitle", () -> sco.subtitles.getText().contains("Primer subtitulo"));
		waitFor("the second subtitle", () -> sco.subtitles.getText().contains("Segundo subtitulo"));

		key("right", "enter");
		assertEquals("pause", sco.currentSelected);
		assertTrue(video.mediaPlayer.getState() != Controller.Started);
		// Paused after the second subtitle, so the time kept must be past one second.
		assertTrue(video.getTime() > 1.0, "paused at " + video.getTime());

		// Right and enter press stop, which rewinds to zero and clears the subtitle label.
		key("right", "enter");
		assertEquals(0.0, video.getTime());
		assertEquals("", sco.subtitles.getText());
	}

	@Test
	void autoplayPlayerWithSubtitlesStartsByItself() {
		// The second entry of the first unit opens an SCO whose player starts with no key pressed.
		AppletTemplateComponentsXML sco = openSco("enter", "down", "enter");
		assertTrue(sco.nameSCO.endsWith("SCO2/"));
		MediaPanel video = (MediaPanel) sco.players.get("video");
		waitFor("the video plays", () -> video.mediaPlayer.getState() == Controller.Started);
		waitFor("the first subtitle", () -> sco.subtitles.getText().contains("Primer subtitulo"));
	}

	@Test
	void nextOpensTheNextScoOfTheMenuAndExitReturnsToTheMenu() {
		openSco("enter", "enter");
		// From play, three rights reach next; in the second SCO exit needs four rights.
		key("right", "right", "right", "enter");
		waitFor("the next SCO", () -> mw.panel.getSelectedFrame() instanceof VentanaSCO
				&& ((VentanaSCO) mw.panel.getSelectedFrame()).getAtcx().nameSCO.endsWith("SCO2/"));

		key("right", "right", "right", "right", "enter");
		waitFor("the unit menu", () -> mw.panel.getSelectedFrame() instanceof VentanaSeleccionUnidad);
		assertEquals("ITEM-UNIT1", menu().unidadPrincipal.getIdentifier());
		// Back in the menu, focus sits on index 1, the entry of the SCO just left.
		assertEquals(1, menu().focused);
	}

	@Test
	void nextFromAScrolledMenuOpensTheFollowingSco() {
		// The third top entry holds a longer list; eight downs move focus from 0 to 8 before enter
		// opens that SCO.
		AppletTemplateComponentsXML sco = openSco("down", "down", "enter", "down", "down", "down", "down", "down", "down", "down", "down", "enter");
		assertEquals(8, sco.vsup.focused);
		key("right", "right", "right", "enter");
		waitFor("the next SCO", () -> mw.panel.getSelectedFrame() instanceof VentanaSCO
				&& ((VentanaSCO) mw.panel.getSelectedFrame()).getAtcx() != sco);
		// next moves the menu focus by one before opening the following SCO, giving 9.
		assertEquals(9, sco.vsup.focused);
	}

	@Test
	void aScoWhoseVideoCannotBeOpenedStillOpensAndExits() {
		File clip = new File("courses/sample/SCO2/COMPONENTS/clip.mov");
		File aside = new File(clip.getPath() + ".aparte");
		// With the clip renamed, the SCO must still build and exit; finally puts the file back for
		// the other tests.
		assertTrue(clip.renameTo(aside));
		try {
			AppletTemplateComponentsXML sco = openSco("enter", "down", "enter");
			assertNull(((MediaPanel) sco.players.get("video")).mediaPlayer);
			key("right", "right", "right", "right", "enter");
			waitFor("the unit menu", () -> mw.panel.getSelectedFrame() instanceof VentanaSeleccionUnidad);
		} finally {
			aside.renameTo(clip);
		}
	}

	@Test
	void testQuestionShowsTheRightOrTheWrongComponents() {
		// The third entry of the first unit is a question SCO. okcomponents and wrongcomponents
		// are static lists, read here at index 1.
		AppletTemplateComponentsXML sco = openSco("enter", "down", "down", "enter");
		assertTrue(sco.nameSCO.endsWith("TEST/"));
		Component ok = (Component) AppletTemplateComponentsXML.okcomponents.get(1);
		Component wrong = (Component) AppletTemplateComponentsXML.wrongcomponents.get(1);
		assertFalse(ok.isVisible() || wrong.isVisible());

		// Enter on the first answer shows the right component; right and enter on the next answer
		// swap it for the wrong one.
		key("enter");
		assertTrue(ok.isVisible());
		assertFalse(wrong.isVisible());

		key("right", "enter");
		assertTrue(wrong.isVisible());
		assertFalse(ok.isVisible());
	}

	@Test
	void aStoredPositionReopensItsScoAtItsTimeAndIsDeleted() throws Exception {
		// 1.0 s lies between the two subtitles, 2.8 s after the last one
		for (String point : new String[] { "1.0", "2.8" }) {
			DBAccessImplementation.getInstance().storeLastSco(COURSE, "testuser", "ITEM-SCO1", "ORG-SAMPLE ITEM-UNIT1", point);
			open("testuser");
			// With a stored row, init() opens the SCO directly, inside the menu of its unit.
			waitFor("the stored SCO", () -> mw.panel.getSelectedFrame() instanceof VentanaSCO);
			AppletTemplateComponentsXML sco = ((VentanaSCO) mw.panel.getSelectedFrame()).getAtcx();
			assertTrue(sco.nameSCO.endsWith("SCO1/"));
			assertEquals("ITEM-UNIT1", sco.vsup.unidadPrincipal.getIdentifier());
			// Playback resumes within 0.05 s of the stored point.
			assertEquals(Double.parseDouble(point), ((MediaPanel) sco.players.get("video")).getTime(), 0.05);
			// Opening the stored SCO deletes the row, so the next start goes to the menu.
			assertNull(DBAccessImplementation.getInstance().getLastScoId(COURSE, "testuser"));
			// Disposes this window before the loop opens the next one.
			close();
		}
	}

	void open(String user) {
		mw = new MainWindow(user);
		mw.init();
	}

	AppletTemplateComponentsXML openSco(String... keys) {
		open("testuser");
		// The keys are sent to the unit menu that open() shows.
		key(keys);
		waitFor("the SCO", () -> mw.panel.getSelectedFrame() instanceof VentanaSCO);
		return ((VentanaSCO) mw.panel.getSelectedFrame()).getAtcx();
	}

	VentanaSeleccionUnidad menu() {
		return (VentanaSeleccionUnidad) mw.panel.getSelectedFrame();
	}

	/** Each key as the player's key binding runs it. */
	void key(String... names) {
		for (String name : names) {
			try {
				// invokeAndWait runs the action on the Swing thread and returns only when it is
				// done, so the next key and the assertions see its effect. The action name is the
				// key name plus "Action", as in "enterAction".
				SwingUtilities.invokeAndWait(() -> mw.panel.getActionMap().get(name + "Action")
						.actionPerformed(new ActionEvent(mw.panel, ActionEvent.ACTION_PERFORMED, name)));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	static String icon(AppletTemplateComponentsXML sco, String button) {
		return ((ImageIcon) ((ImageButton) sco.components.get(button)).getIcon()).getDescription();
	}

	/**
	 * Checks both the SCO's selected name and the button's icon, since the two are updated
	 * separately.
	 */
	static void assertFocused(AppletTemplateComponentsXML sco, String button) {
		assertEquals(button, sco.currentSelected);
		assertTrue(icon(sco, button).endsWith("focused.png"), icon(sco, button));
	}

	/**
	 * Texts of the menu's labels, skipping labels without text; StartsTest uses it too.
	 */
	static List<String> labels(VentanaSeleccionUnidad menu) {
		List<String> texts = new ArrayList<String>();
		for (Component c : menu.getContentPane().getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null) {
				texts.add(((JLabel) c).getText());
			}
		}
		return texts;
	}

	/**
	 * Polls every 50 ms from the test thread and fails after 15 s.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
