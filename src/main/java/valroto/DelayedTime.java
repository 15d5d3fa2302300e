/*
 * A thread that waits a set time and then shows or hides one component. inicia must be called
 * before start, because run reads the values it stores. In the delayed (show) mode, the component
 * is made visible; a MediaPanel is then hidden again and started unless norep is set. In the other
 * mode, the component is hidden and a MediaPanel is also stopped.
 */
package valroto;

import java.awt.Component;

import javax.swing.JInternalFrame;

public class DelayedTime extends Thread{
	long time;
	public Component component;
	boolean delayed, focusable;
	/**
	 * When true, the show path skips starting media playback; nothing in this class sets it.
	 */
	boolean norep=false;
	public String name;
	VentanaSeleccionUnidad vsup;
	final JInternalFrame jif = new JInternalFrame();

	public void inicia(String text,long time,Component component,boolean delayed, boolean focusable,String name, VentanaSeleccionUnidad vsup){
		
		this.time=time;
		this.component=component;
		this.delayed=delayed;
		this.focusable=focusable;
		this.name=name;
		this.vsup=vsup;
		
	}

	
	@Override
	public void run() {
		if(delayed){
			try {
				// An interrupt is printed and the code carries on at once, so interrupting ends
				// the wait early rather than cancelling the action.
				sleep(time);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			component.setVisible(true);
			if(component instanceof MediaPanel){
				MediaPanel mediaPanel = (MediaPanel)component;
				String aux=mediaPanel.mediaURL.getPath();
				aux.substring(aux.lastIndexOf("."), aux.length());
				// A MediaPanel ends up hidden again right after being shown, and its playback is
				// then started.
				component.setVisible(false);
				if(!norep)
				mediaPanel.start();
			}
		} else{
			try {
				sleep(time);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			// The hide path sleeps the same way, then hides the component; a MediaPanel's playback
			// is stopped as well.
			component.setVisible(false);
			if(component instanceof MediaPanel)
				((MediaPanel)component).stop();
		}
	}

}
