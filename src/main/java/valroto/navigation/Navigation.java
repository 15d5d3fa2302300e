package valroto.navigation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to store the information of the keyboard navigation of buttons.
 * The information is read from a navigation XML file and it is stored in a 
 * hashmap which contains information of how to move from one button to other with
 * the keyboard devices.
 *
 */
public class Navigation {
	private String initiallySelected;
	private HashMap<String, ButtonNavigation> navigations = new HashMap<String, ButtonNavigation>(); // empty when the file cannot be read
	
	/**
	 * Create a Navigation object with the file provided as parameter.
	 * @param navigationFile Path to the Navigation.xml file where the information about
	 * the navigation among buttons is declared.
	 */
	public Navigation(String navigationFile){
		// If any step below fails, the stack trace is printed and construction still succeeds. The
		// map then stays empty, or holds only the components read before the failure, and
		// initiallySelected may stay null.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature is specific to the Xerces parser. A parser that rejects it throws
			// ParserConfigurationException, which leaves the navigation empty.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(navigationFile);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			// An XPath STRING result is the empty string when the attribute or element is absent,
			// so a readable file never leaves this null.
			initiallySelected = (String) xpath.evaluate("/navigation/initiallySelected/@componentName",
					doc, XPathConstants.STRING);
			
			navigations = new HashMap<String, ButtonNavigation>();
			NodeList buttons = (NodeList) xpath.evaluate("/navigation/component", doc, XPathConstants.NODESET);
			for(int i = 0; i< buttons.getLength(); i++){
				Node button = buttons.item(i);
				// Paths are relative to the current component node. A missing direction yields the
				// empty string, not null.
				String buttonName = (String) xpath.evaluate("./@componentName", button, XPathConstants.STRING);
				String left = (String) xpath.evaluate("./left/@componentName", button, XPathConstants.STRING);
				String right = (String) xpath.evaluate("./right/@componentName", button, XPathConstants.STRING);
				String up = (String) xpath.evaluate("./up/@componentName", button, XPathConstants.STRING);
				String down = (String) xpath.evaluate("./down/@componentName", button, XPathConstants.STRING);
				// If two components share a componentName, the later one replaces the earlier one.
				// Components without the attribute are stored under the empty string.
				navigations.put(buttonName, 
						new ButtonNavigation(buttonName, left, right, up, down));
			}
				
		}
		catch (XPathExpressionException ex) {
			ex.printStackTrace();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A Hashmap is returned with the following information <ButtonName, ButtonNavigation>
	 * containing the name of the button and the ButtonNavigation object.
	 * @return The HashMap<String, ButtonNavigation> containing the navigation information.
	 */
	public HashMap<String, ButtonNavigation> getNavigations() {
		// The live map is returned, so callers that modify it change this object's state.
		return navigations;
	}
	
	/**
	 * Allow to test the correctness of this clas.
	 * @param args Optional: the URL of the Navigation.xml file to read.
	 */
	public static void main (String []args){
		// DocumentBuilder.parse(String) takes a URI, so the argument must be a URI such as
		// "file:/...", not a bare path.
		String navigationFileURL = args.length > 0 ? args[0] :
			"file:/C:\\Documents and Settings\\usuario\\Mis documentos\\Cursos\\Cocina\\alitas_ingredientes_SCO\\TEMPLATE\\Navigation.xml";
		
		Navigation nav = new Navigation(navigationFileURL);
		for (Map.Entry<String, ButtonNavigation> buttonEntry:
			nav.getNavigations().entrySet()){
			System.out.println(buttonEntry.getKey());
			ButtonNavigation bn = buttonEntry.getValue();
			System.out.println("\tleft: "+bn.getLeft());
			System.out.println("\tright: "+bn.getRight());
			System.out.println("\tup: "+bn.getUp());
			System.out.println("\tdown: "+bn.getDown()+"\n\n");
		}
		
	}


	public String getInitiallySelected() {
		return initiallySelected;
	}
}
