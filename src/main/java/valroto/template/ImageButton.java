package valroto.template;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

/**
 * Button with an image (icon) instead of a figure and text.
 *
 */
public class ImageButton extends JRadioButton{
	/**
	 * Each icon stays null until its setter is called. The matching switch method then does
	 * nothing, so the button keeps whatever icon it last showed.
	 */
	private ImageIcon normalStateIcon = null;
	private ImageIcon focusedStateIcon = null;
	private ImageIcon actionedStateIcon = null;
	/**
	 * The name stays null until setButtonName is called. Uniqueness is not checked here.
	 */
	private String buttonName;
	/**
	 * Change the image (icon) of the button so that the normal 
	 * state image (icon) is shown on the button.
	 */
	public void setNormalIcon(){
		// Skipping a null icon keeps the previous state's image instead of blanking the button.
		if(normalStateIcon != null)
			setIcon(normalStateIcon);
	}
	
	/**
	 * Change the image (icon) of the button so that the focused 
	 * state image (icon) is shown on the button.
	 */
	public void setFocusedIcon(){
		if(focusedStateIcon != null)
			setIcon(focusedStateIcon);
	}
	
	/**
	 * Change the image (icon) of the button so that the actioned
	 * state image (icon) is shown on the button.
	 */
	public void setActionedIcon(){
		if(actionedStateIcon != null)
			setIcon(actionedStateIcon);
	}
	
	/**
	 * Configures the normal (when mouse does not hovers it)
	 * state image (icon) of the button.
	 * @param normalStateIcon The ImageIcon which represents the normal state.
	 */
	public void setNormalStateIcon(ImageIcon normalStateIcon){
		// This only stores the icon; the displayed image changes only on the next setNormalIcon
		// call.
		this.normalStateIcon = normalStateIcon;
	}
	
	/**
	 * Configures the hover (when mouse hovers it) state image (icon) of 
	 * the button.
	 * @param focusedStateIcon The ImageIcon which represents the hover state.
	 */
	public void setFocusedStateIcon(ImageIcon focusedStateIcon){
		this.focusedStateIcon = focusedStateIcon;
	}
	
	/**
	 * Configures the actioned (when mouse clicks it) state image (icon) of the
	 * button.
	 * @param actionedStateIcon The ImageIcon which represents the actioned state.
	 */
	public void setActionedStateIcon(ImageIcon actionedStateIcon){
		this.actionedStateIcon = actionedStateIcon;
	}

	/**
	 * Every button has a unique name which represents the button itself. A String is returned
	 * with this name.
	 * @return The String containing the name of the button.
	 */
	public String getButtonName() {
		return buttonName;
	}

	/**
	 * Every button has a unique name which represents the button itself. This name can be set
	 * with this method. The String parameter contains the name to be set for the button.
	 * @param buttonName The String containing the name of the button.
	 */
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	
}
