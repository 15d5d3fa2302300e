package renletec;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import valroto.MainWindow;

/**
 * Starts renletec.Main in a JVM of its own for ClientTest, then takes orders on standard input:
 * "exit" clicks the tray icon's Exit, "key NAME" presses a key in the player, and every order
 * is answered with a line "STATE windows=N frame=CLASS" about the player.
 */
public class ClientLauncher {

	public static void main(String[] args) throws Exception {
		// Orders are read only after Main.main has returned.
		Main.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.equals("exit")) {
				// Exit is taken to be the first item of the first tray icon's menu. With no tray
				// icon this line throws.
				MenuItem exit = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(0);
				// invokeLater does not wait, so the STATE line printed for "exit" may still count
				// the window.
				SwingUtilities.invokeLater(() -> {
					for (ActionListener l : exit.getActionListeners()) {
						l.actionPerformed(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, exit.getLabel()));
					}
				});
			} else if (line.startsWith("key ")) {
				String name = line.substring(4);
				MainWindow player = player();
				// invokeAndWait makes the STATE line below show the key's effect.
				SwingUtilities.invokeAndWait(() -> player.panel.getActionMap().get(name + "Action")
						.actionPerformed(new ActionEvent(player.panel, ActionEvent.ACTION_PERFORMED, name)));
			}
			// Any other line, such as "state", only gets the report.
			int windows = 0;
			String frame = "none";
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MainWindow && f.isDisplayable()) {
					windows++;
					JInternalFrame selected = ((MainWindow) f).panel.getSelectedFrame();
					// With several windows, the selected frame of the last one found is reported.
					frame = selected == null ? "none" : selected.getClass().getSimpleName();
				}
			}
			System.out.println("STATE windows=" + windows + " frame=" + frame);
		}
	}

	private static MainWindow player() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainWindow && f.isDisplayable()) {
				return (MainWindow) f;
			}
		}
		return null;
	}
}
