/*
 * Internal frame that forwards each arrow and Enter event to its AppletTemplateComponentsXML and
 * exposes that object to KeyboardAction and MainWindow.
 */
package valroto;

import javax.swing.JInternalFrame;

public class VentanaSCO extends JInternalFrame {
	
	private AppletTemplateComponentsXML atcx;
	
	
	public VentanaSCO(AppletTemplateComponentsXML atcx) {
		this.atcx = atcx;
	}
	
	public void upEvent() {
		atcx.up();
	}
	
	public void downEvent() {
		atcx.down();
	}
	
	public void leftEvent() {
		atcx.left();
	}
	
	public void rightEvent() {
		atcx.right();
	}
	
	public void enterEvent() {
		atcx.enter();
	}

	public AppletTemplateComponentsXML getAtcx() {
		return atcx;
	}

}
