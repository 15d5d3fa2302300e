/*
 * Swing action that turns a named key event into a call on whichever internal frame is selected in
 * the desktop pane; it handles unit-selection frames and SCO frames.
 */
package valroto.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import valroto.VentanaSCO;
import valroto.VentanaSeleccionUnidad;

public class KeyboardAction extends AbstractAction {
	JDesktopPane jdp;
	
	public KeyboardAction(JDesktopPane jdp, String actionName) {
		super(actionName);
		this.jdp = jdp;
	}
	
	public void actionPerformed(ActionEvent e) {
		// "Name" is the key behind Action.NAME, so this reads back the actionName passed to the
		// constructor; for example, "left" leads to leftEvent.
		String eventName = (String)getValue("Name");
		
		// A null selection or any other frame type fails both instanceof tests, so the key is
		// ignored; an unknown name is ignored as well.
		JInternalFrame selectedJIF = jdp.getSelectedFrame();
		if (selectedJIF instanceof VentanaSeleccionUnidad) {
			if (eventName.equals("up")) {
				((VentanaSeleccionUnidad)selectedJIF).upEvent();
			} else if (eventName.equals("down")) {
				((VentanaSeleccionUnidad)selectedJIF).downEvent();
			} else if (eventName.equals("left")) {
				((VentanaSeleccionUnidad)selectedJIF).leftEvent();
			} else if (eventName.equals("right")) {
				((VentanaSeleccionUnidad)selectedJIF).rightEvent();
			} else if (eventName.equals("enter")) {
				((VentanaSeleccionUnidad)selectedJIF).enterEvent();
			}
		} else if (selectedJIF instanceof VentanaSCO) {
			if (eventName.equals("up")) {
				((VentanaSCO)selectedJIF).upEvent();
			} else if (eventName.equals("down")) {
				((VentanaSCO)selectedJIF).downEvent();
			} else if (eventName.equals("left")) {
				((VentanaSCO)selectedJIF).leftEvent();
			} else if (eventName.equals("right")) {
				((VentanaSCO)selectedJIF).rightEvent();
			} else if (eventName.equals("enter")) {
				((VentanaSCO)selectedJIF).enterEvent();
			}
		}
	}
	
}
