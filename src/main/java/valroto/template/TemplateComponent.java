package valroto.template;

import java.util.Vector;

/**
 * Class to represent a Component in the framework.
 * It stores:
 * componentClass - Class for the component.
 * componentName - Component Name.
 * x - Component horizontal position (relative to its parent).
 * y - Component vertical position (relative to its parent).
 * z - Depth (z-index)
 * w - Component width (length).
 * h - Component height.
 * containedComponents - Contained components.
 */
public class TemplateComponent {
	/**
	 * The constructor does not apply these defaults; callers pass them explicitly.
	 */
	public final static int X_DEFAULT = 0;
	public final static int Y_DEFAULT = 0;
	public final static int Z_DEFAULT = 0;
	public final static int W_DEFAULT = 0;
	public final static int H_DEFAULT = 0;
	public final String componentClass;
	public final String componentName;
	public final int x, y, z, w, h;
	/**
	 * The final reference is always the vector created in the constructor, so children are added
	 * by mutating it.
	 */
	public final Vector<TemplateComponent> containedcomponents;
	/**
	* TemplateComponent constructor.
	* Creates a component of class 'componentClass',
	* with the name 'componentName' and horizontal and vertical
	* position: 'x','y'(relative to its parent). Its anchor point is
	* the upper left corner. Then, width 'w' and height 'h'.
	*/
	public TemplateComponent(String componentClass, String componentName , int x, int y, int z, int w, int h) {
		super();
		this.componentClass = componentClass;
		this.componentName = componentName;
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		this.h = h;
		containedcomponents = new Vector<TemplateComponent>();
	}
	@Override
	public String toString(){
		// Prints the whole subtree recursively, e.g. "ok[JButton]:(10,20,0)-(100,30)C{[]}" for a
		// leaf.
		return componentName+"["+componentClass+"]:"+
		"("+x+","+y+","+z+")-("+w+","+h+")C{"+
		containedcomponents+"}";
	}
	
	
}
