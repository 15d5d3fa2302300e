package valroto.template;

import java.awt.Component;

public abstract class TemplateComponentsXML {
	
	protected TemplateComponent mainComponent;
	
	/**
	 * Main constructor for this XML Components Panel containing the list of components in the
	 * XML file.
	 */
	public TemplateComponentsXML(String xmlfilename){
		// This runs the subclass override before the subclass's own field initializers, so the
		// override cannot rely on subclass fields.
		mainComponent=initTemplateComponents(xmlfilename);		
	}
	/**
	 * Reads the components declared in xmlfilename to obtain
	 * the main (root) component.
	 * @param xmlfilename The name of the file (incluiding path) containing the XML file.
	 * @return The main (root) component of the template.
	 */
	protected abstract TemplateComponent initTemplateComponents(String xmlfilename);
	
	/**
	 * Returns the visual component built from the template components.
	 * @return A Component which can be displayed.
	 */
	public abstract Component getVisualTemplateComponent();
	
	/**
	 * Prepares the visual component to be shown according to configured components classes.
	 */
	public abstract void setUp();



	/**
	 * Returns a String containing the Tree info of the main component.
	 */
	@Override
	public String toString(){
		// Throws NullPointerException if initTemplateComponents returned null.
		return mainComponent.toString();
	}
}
