/*
 * Runs the player's three main methods and checks what each shows or prints. The two that print
 * are run through printed(), which swaps System.out for a buffer and restores it even when the
 * main throws.
 */
package valroto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import valroto.db.DBTest;
import valroto.navigation.Navigation;

/** The player's own starts: MainWindow.main, DBTest.main and Navigation.main. */
class StartsTest {

	@Test
	void standalonePlayerShowsTheUnitMenu() throws Exception {
		// main must show the window before it returns; the last visible MainWindow among all
		// frames is taken.
		MainWindow.main(new String[0]);
		MainWindow shown = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof MainWindow && frame.isVisible()) {
				shown = (MainWindow) frame;
			}
		}
		VentanaSeleccionUnidad menu = (VentanaSeleccionUnidad) shown.panel.getSelectedFrame();
		assertTrue(menu.isVisible());
		assertTrue(PlayerTest.labels(menu).contains("Unidad 1"));
		final MainWindow window = shown;
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	@Test
	void databaseCheckPrintsTheStoredPath() {
		String out = printed(() -> DBTest.main(new String[0]));
		// The organization is printed after one dash, and the item below it is indented by two
		// spaces; the stored point follows.
		assertTrue(out.contains("-ORG-EE97748F-5B07-81CA-02DD-F8C53D4FB419"), out);
		assertTrue(out.contains("  -ITEM-CDB52BA7-6169-5DE4-E468-87BA1214AECD"), out);
		assertTrue(out.contains("25.3547"), out);
	}

	@Test
	void navigationDumpPrintsTheButtonsOfTheGivenFile() {
		String out = printed(() -> Navigation.main(new String[] { "courses/sample/SCO1/TEMPLATE/Navigation.xml" }));
		// Each button name is followed by its four neighbours, one per tab-indented line, left
		// empty when there is none.
		assertTrue(out.contains("stop\n\tleft: pause\n\tright: next\n\tup: \n\tdown: \n"), out);
	}

	static String printed(Runnable start) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			start.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
