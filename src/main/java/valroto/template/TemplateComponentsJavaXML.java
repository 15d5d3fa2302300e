package valroto.template;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TemplateComponentsJavaXML define las propiedades y las funcionalides
 * de una template. Clase de TemplateComponentsXML que se encarga de construir
 * los objetos que representan a los nodos del xml.
 * 
 */
public abstract class TemplateComponentsJavaXML extends TemplateComponentsXML {
	static public Vector HILOS = new Vector();
	static public boolean NEXT = false;
	public static int newfocused = -1;
	
	/**
	 * Constructor de TemplateComponentsJavaXML.
	 * @param xmlfilename es el nombre del template.xml
	 */
	public TemplateComponentsJavaXML(String xmlfilename) {
		super(xmlfilename);
	}
	
	/**
	 * Inicializa los templatecomponents utilizando las extensiones java.xml.
	 * @param xmlfilename El nombre del template
	 */
	@Override
	protected TemplateComponent initTemplateComponents(String xmlfilename) {
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			Element e = doc.getDocumentElement();
			
			NodeList doclist = e.getChildNodes();
			// The first child element of the root that has a "type" attribute becomes the root
			// component. Text, comments and untyped elements are skipped.
			for (int i=0; i<doclist.getLength(); i++) {
				Node maincomponentnode = e.getChildNodes().item(i);
				if (getStringAttribute(maincomponentnode, "type") != null)
					return initTemplateComponent(maincomponentnode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the file had no typed child under the root, or that parsing failed.
		return null;
	}
	
	/**
	 * Inicializa un templatecomponent utilizando las extensiones javax.xml
	 * @param xmlnode Elemento del árbol xml
	 * @return TemplateComponent que se ha inicializado
	 */
	private TemplateComponent initTemplateComponent(Node xmlnode) {
		String componentClass = getStringAttribute(xmlnode, "type");
		String componentName  = getStringAttribute(xmlnode, "componentName");
		int x = getIntAttribute(xmlnode, "x", 0);
		int y = getIntAttribute(xmlnode, "y", 0);
		int z = getIntAttribute(xmlnode, "z", 0);
		int w = getIntAttribute(xmlnode, "w", 0);
		int h = getIntAttribute(xmlnode, "h", 0);
		
		TemplateComponent tc = new TemplateComponent(componentClass, componentName, x, y, z, w, h);
		NodeList xmlnodechildren = xmlnode.getChildNodes();
		for (int i=0; i<xmlnodechildren.getLength(); i++) {
			Node snode = xmlnodechildren.item(i);
			// Only typed children become nested components, and recursion follows the XML depth.
			// Untyped wrapper elements hide any typed components below them.
			if (getStringAttribute(snode, "type") != null) {
				tc.containedcomponents.add(initTemplateComponent(snode));
			}
		}
		return tc;
	}
	
	/**
	 * Obtiene un atributo entero por su nombre en el nodo
	 * @param xmlnode nodo sobre el que se va a buscar
	 * @param attributeName Nombre del atributo buscado
	 * @param defaultvalue Valor por defecto para el caso de que no exista un atributo con este nombre
	 * @return el valor del atributo entero
	 */
	private static int getIntAttribute(Node xmlnode, String attributeName, int defaultvalue) {
			try {
			// A missing attribute, a non-element node or a non-numeric value all fall back to
			// defaultvalue, e.g. x="12" gives 12 and x="abc" gives 0.
			return new Integer(xmlnode.getAttributes().getNamedItem(attributeName).getTextContent()).intValue();
		} catch (Exception e) {
			return defaultvalue;
		}
	}
	
	/**
	 * Obtiene un atributo texto por su nombre en el nodo
	 * @param xmlnode nodo sobre el que se va s buscar
	 * @param attributeName Nombre del atributo buscado
	 * @return el valor del atributo texto
	 */
	private static String getStringAttribute(Node xmlnode, String attributeName) {
		try {
			// Non-element nodes have no attribute map in DOM. That case and a missing attribute
			// both end in the catch and give null. Callers use null to mean "not a component".
			return xmlnode.getAttributes().getNamedItem(attributeName).getTextContent();
		} catch (Exception e) {
			
			return null;
		}
	}

	/**
	 * Crea la factoría de parsers sin resolución de entidades externas
	 * @return la factoría configurada
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Both external entity features are turned off on every factory this class uses. External
		// entity declarations in template files are therefore not expanded into the parsed
		// document.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return dbf;
	}

	//****************** Metodos para leer test *****************
	/**
	 * Devuelve el componente que hace las veces de siguiente
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las propiedades del template
	 * @return el identificador del componente que hace de next
	 */
	
	public String getNextButton (String xmlfilename){
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			// Only the first component with componentName under any nextButton is used. With no
			// match, evaluate yields null, the next line throws, and the catch prints a warning
			// and returns null.
			Node nodo = (Node) xpath.evaluate("//nextButton/component[@componentName]", doc, XPathConstants.NODE);
			return nodo.getAttributes().getNamedItem("componentName").getTextContent();
		} catch (Exception e) {
			System.out.println("WARNING:seguramente no existe el next");
			return null;
		}
	}
	
	/**
	 * Devuelve el componente que hace las veces de exit
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las propiedades del template
	 * @return el identificador del componente que hace de exit
	 */
	
	public String getExitButton (String xmlfilename){
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			// Same lookup as the next button. A missing exitButton ends in the catch with a stack
			// trace and null.
			Node nodo = (Node) xpath.evaluate("//exitButton/component[@componentName]", doc, XPathConstants.NODE);
			return nodo.getAttributes().getNamedItem("componentName").getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Devuelve las posibles respuestas a las preguntas de un test
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las propiedades del template
	 * @param asocTest Asociación entre la respuesta y los componentes que hay que mostrar cuando se seleccione
	 * @param playersTest Array de componentes correspondientes a reproductores usados en el test
	 * @return Posición de la respuesta correcta
	 */
	public int readTest(String xmlfilename, HashMap asocTest, Vector playersTest){
		Vector answerTrue = new Vector();
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de la pregunta del test
			NodeList listaAnswers = (NodeList) xpath.evaluate("//test/testQuestion/*", doc, XPathConstants.NODESET);
			
			//Asociamos cada posible respuesta con los componentes correspondientes
			int num = listaAnswers.getLength();
			// An empty testQuestion returns 0 without touching asocTest or playersTest.
			if (num == 0)
				return 0;
			
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaAnswers.item(i);
				if (ValuesComponents != null){
					String nameState = ValuesComponents.getNodeName();
					
					// Only these five element names add their componentName to playersTest, in
					// document order. Answer elements add nothing here.
					if (ValuesComponents.getAttributes().getNamedItem("componentName")!= null)
						if (nameState.equals("playerQuestion"))
							playersTest.add(ValuesComponents.getAttributes().getNamedItem("componentName").getTextContent());
						else if (nameState.equals("playerRight"))
							playersTest.add(ValuesComponents.getAttributes().getNamedItem("componentName").getTextContent());
						else if (nameState.equals("playerWrong"))
							playersTest.add(ValuesComponents.getAttributes().getNamedItem("componentName").getTextContent());
						else if (nameState.equals("playerInactivity"))
							playersTest.add(ValuesComponents.getAttributes().getNamedItem("componentName").getTextContent());
						else if (nameState.equals("questionButton"))
							playersTest.add(ValuesComponents.getAttributes().getNamedItem("componentName").getTextContent());

					NodeList listcmp = ValuesComponents.getChildNodes();
					
					String button ="";
					String label ="";
					String player = "";
					boolean typeAnswer = false;
					
					//hay que leer los tipos de componentes que existen y que se usan en los test
					for (int j = 0; j < listcmp.getLength(); j++){
						
						Node value = listcmp.item(j);
						
						if (value != null){
							typeAnswer = true;
							if (value.getNodeName().equals("button")){
								//como costo button
								if (value.getAttributes().getNamedItem("componentName")!= null)
									button = value.getAttributes().getNamedItem("componentName").getTextContent();
							}
							else if (value.getNodeName().equals("label")){
								//como costo label
								if (value.getAttributes().getNamedItem("componentName")!= null)
									label = value.getAttributes().getNamedItem("componentName").getTextContent();
							}
							else if (value.getNodeName().equals("player")){
								//como costo player
								if (value.getAttributes().getNamedItem("componentName")!= null)
									player = value.getAttributes().getNamedItem("componentName").getTextContent();
							}
						}
					}
					// Any child node sets typeAnswer, including whitespace text. From here on the
					// answer element must have "id" and "isTrue" attributes. A missing one throws,
					// and the catch returns 0 with the maps only partly filled.
					if (typeAnswer){
						typeAnswer = false;
						int id = Integer.parseInt(ValuesComponents.getAttributes().getNamedItem("id").getTextContent());
						//concatenamos los valores de las tablas en un solo valor en esta posisión, pero teniendo en cuenta que hay que separalos
						String asoc = button+" "+label+" "+player;
						// Answer entries use Integer keys. The extra "answerTrue" entry below uses
						// a String key in the same map.
						asocTest.put(id, asoc);
					
						//vemos si la respueta es la correcta
						if ((ValuesComponents.getAttributes().getNamedItem("isTrue").getTextContent()).equals("true")) 
								answerTrue.add(id);
					}
				}		
			}
			if (asocTest.size() > 0) {
				asocTest.put("answerTrue", answerTrue);
			}
			// Returns the id of the first answer marked isTrue="true". With no true answer, get(0)
			// throws and the catch returns 0, which is the same value as an empty test.
			return Integer.parseInt(answerTrue.get(0).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Variante de readTest con mapas tipados; no lee el xml y devuelve siempre 0
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las propiedades del template
	 * @param asocTest Asociación entre la respuesta y los componentes que hay que mostrar cuando se seleccione
	 * @param playersTest Componentes correspondientes a reproductores usados en el test
	 * @return 0
	 */
	public int readTestNew(String xmlfilename, HashMap<String, HashMap<String, String>> asocTest, HashMap<String, String> playersTest){
		
		return 0;
	}
	
	//******************METODOS DE MEDIA PLAYER *******************
	/**
	 * Devuelve el id del botón de play correspondiente a un determinado reproductor
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @param name Nombre del reproductor
	 * @return id de la forma externa del botón de play
	 */
	public String getPlayButton (String xmlfilename, String name){
		String namePlay ="";
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los reproductores con nombre
			NodeList listaPlayers = (NodeList) xpath.evaluate("//mediaPlayersControl/component[@componentName]", doc, XPathConstants.NODESET);
			
			int num = listaPlayers.getLength();
			// Null covers both no named players and no player called name.
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node player = listaPlayers.item(i);
				String namePlayer = player.getAttributes().getNamedItem("componentName").getTextContent();
				if (namePlayer.equals(name)){
					// The path is relative to the matching player, so only its own play child is
					// used. A player without one makes the next line throw, and the catch returns
					// null.
					Node play = (Node) xpath.evaluate("play", player, XPathConstants.NODE);
					namePlay = play.getAttributes().getNamedItem("componentName").getTextContent();
					return namePlay;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Devuelve el valor del atributo autoplay de un determinado reproductor
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @param name Nombre del reproductor
	 * @return valor de autoplay del reproductor
	 */
	public String getAutoplay (String xmlfilename, String name){
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los reproductores con autoplay
			NodeList listaPlayers = (NodeList) xpath.evaluate("//mediaPlayersControl/component[@autoplay]", doc, XPathConstants.NODESET);
			
			int num = listaPlayers.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node player = listaPlayers.item(i);
				String namePlayer = player.getAttributes().getNamedItem("componentName").getTextContent();
				if (namePlayer.equals(name))
					return player.getAttributes().getNamedItem("autoplay").getTextContent();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Devuelve el id del botón de stop correspondiente a un determinado reproductor
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @param name Nombre del reproductor
	 * @return id de la forma externa del botón de stop
	 */
	public String getStopButton (String xmlfilename, String name){
		String nameStop ="";
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los reproductores con nombre
			NodeList listaPlayers = (NodeList) xpath.evaluate("//mediaPlayersControl/component[@componentName]", doc, XPathConstants.NODESET);
			
			int num = listaPlayers.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node player = listaPlayers.item(i);
				String namePlayer = player.getAttributes().getNamedItem("componentName").getTextContent();
				if (namePlayer.equals(name)){
					// Relative to the matching player. A missing stop child ends in the catch,
					// which returns null.
					Node stop = (Node) xpath.evaluate("stop", player, XPathConstants.NODE);
					nameStop = stop.getAttributes().getNamedItem("componentName").getTextContent();
					return nameStop;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Devuelve el id del botón de pause correspondiente a un determinado reproductor
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @param name Nombre del reproductor
	 * @return id de la forma externa del botón de pause
	 */
	public String getPauseButton (String xmlfilename, String name){
		String namePause="";
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los reproductores con nombre
			NodeList listaPlayers = (NodeList) xpath.evaluate("//mediaPlayersControl/component[@componentName]", doc, XPathConstants.NODESET);
			
			int num = listaPlayers.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node player = listaPlayers.item(i);
				String namePlayer = player.getAttributes().getNamedItem("componentName").getTextContent();
				if (namePlayer.equals(name)){
					// Relative to the matching player. A missing pause child ends in the catch,
					// which returns null.
					Node pause = (Node) xpath.evaluate("pause", player, XPathConstants.NODE);
					namePause = pause.getAttributes().getNamedItem("componentName").getTextContent();
					return namePause;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Devuelve la relación entre formbuton y player
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @return la relación entre los reproductores y los formbuttons asociados
	 * 
	 */
	public HashMap getPlayerButtons (String xmlfilename){
		HashMap resultado = new HashMap();
		Vector buttons = new Vector();
		
			try {
				DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(xmlfilename);
				
				XPath xpath = XPathFactory.newInstance().newXPath();
				
				//Obtenemos un vector con todos los players
				NodeList listaPlayers = (NodeList) xpath.evaluate("//mediaPlayersControl/component[@componentName]", doc, XPathConstants.NODESET);
				int num = listaPlayers.getLength();
				// With no named players the result is an empty map, not null.
				if (num == 0)
					return resultado;

				// Only the first four child elements of each player are read, one slot per outer
				// pass. A player with fewer children makes item(j) null. The resulting exception
				// ends both loops and the catch returns the map built so far.
				for (int j = 0; j<4;j++){
					
					for (int i=0; i< num; i++){
					
						Node player = listaPlayers.item(i);
					    String namePlayer = player.getAttributes().getNamedItem("componentName").getTextContent();
					   
					    //obtenemos un vector con los play y los button
					    buttons.removeAllElements();
					    int k = 	i + 1;
					    // The path is absolute, so the player node passed as context does not
					    // narrow it. Position k counts every component child of
					    // mediaPlayersControl. The i-th named player therefore lines up with
					    // component[k] only while every component carries componentName.
					    NodeList listButtons = (NodeList) xpath.evaluate("//mediaPlayersControl/component["+k+"]/*", player, XPathConstants.NODESET);
					        
					    //puede ser que algun player contenga un play y un stop de referencia al mismo componente. Entonces hay que asegurar que no se añaden dos veces.
					    if (listButtons.item(j).getAttributes().getNamedItem("componentName")!= null){
					        // Keys join the child's element name and its componentName, e.g.
					        // "play" + "b1" gives "playb1". A second player that uses the same
					        // button has its name appended, so "p1" becomes "p1 p2". The same
					        // component used as play and stop gives two distinct keys.
					        String existe = (String) resultado.get(listButtons.item(j).getNodeName()+listButtons.item(j).getAttributes().getNamedItem("componentName").getTextContent());
					        if (existe == null)
					        	resultado.put(listButtons.item(j).getNodeName()+listButtons.item(j).getAttributes().getNamedItem("componentName").getTextContent(), namePlayer);
					        else{
					        	existe = existe+" "+namePlayer;
					        	resultado.remove(listButtons.item(j).getNodeName()+listButtons.item(j).getAttributes().getNamedItem("componentName").getTextContent());
					        	resultado.put(listButtons.item(j).getNodeName()+listButtons.item(j).getAttributes().getNamedItem("componentName").getTextContent(), existe);
					        }
					    }
					}
				}
			    
				return resultado;
				
			} catch (Exception e) {
				e.printStackTrace();
				return resultado;
		  
		}
	}
	
	
	//******************METODOS DE SCROLLPANEL *******************
	/**
	 * Devuelve el id del las flechas correspondiente a un determinado scrollpanel
	 * @param xmlfilename Nombre del xml donde se encuentran la definición de las
	 * 					  propiedades del componente
	 * @param nameScroll vector al que se añade el nombre del scrollpanel por cada barra leída
	 * @return la relación entre los los scroll y las barras del panel asociadas
	 * 
	 */
	public HashMap getScrollPanel (String xmlfilename, Vector nameScroll){
		HashMap resultado = new HashMap();
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los scrollpanel con nombre
			NodeList listaScrollPanel = (NodeList) xpath.evaluate("//scrollPanelBar/scrollPanel[@componentName]", doc, XPathConstants.NODESET);
			int num = listaScrollPanel.getLength();
			// No named scrollPanel gives null, while a parse or lookup failure gives the map
			// filled so far. Callers must handle both.
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ScrollPanel = listaScrollPanel.item(i);
			    String nameScrollPanel = ScrollPanel.getAttributes().getNamedItem("componentName").getTextContent();
			   
			    //obtenemos las barras del scrollpanel
			    int k = 	i + 1;
			    // The path is absolute, so position k counts all scrollPanel children of
			    // scrollPanelBar, not only the named ones. Each bar adds its panel name to
			    // nameScroll once, so a panel with three bars appears three times.
			    NodeList listBarras = (NodeList) xpath.evaluate("//scrollPanelBar/scrollPanel["+k+"]/*", ScrollPanel, XPathConstants.NODESET);
			    int numB = listBarras.getLength();
			    for (int j = 0; j<numB;j++){
			    	Node barra = listBarras.item(j);
			    	String nameBarra = barra.getAttributes().getNamedItem("componentName").getTextContent();
			    	nameScroll.add(nameScrollPanel);
			    	resultado.put(barra.getNodeName()+nameBarra, nameScrollPanel);					    
			    }
			}
		    return resultado;
			
		} catch (Exception e) {
			e.printStackTrace();
			return resultado;
	  
	}
	}
	
	
	//***************************CONFIGURACION DEL PROYECTO********************//
	
	public Element readOption(String xmlfilename){
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
		
			Document doc = db.parse(xmlfilename);
			
			// The caller gets the root element to pass into readValuesOption. Parse failures
			// return null.
			return doc.getDocumentElement();
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Devuelve las propiedades (nombre y valor, o los tres param unidos) del componente
	 * de la configuración con la clase y el nombre indicados
	 * @param e Elemento raíz de la configuración
	 * @param cmpClass Clase del componente
	 * @param cmpName Nombre del componente
	 * @return las propiedades del componente o null si no se encuentra
	 */
	public HashMap readValuesOption (Element e,String cmpClass, String cmpName){
		
		HashMap resultado = new HashMap();
		NodeList doclist = e.getChildNodes();
		for (int i=0; i<doclist.getLength(); i++) {
			Node maincomponentnode = e.getChildNodes().item(i);
			
			if (maincomponentnode.getNodeName().equals("components")){
				for (int j = 0; j<maincomponentnode.getChildNodes().getLength(); j++){
					Node maincomponentnodes = maincomponentnode.getChildNodes().item(j);
					if (maincomponentnodes.getNodeName().equals("component")){
						// Attributes come from getStringAttribute, so a component element lacking
						// componentClass gives null here. equals then throws, and this method has
						// no catch.
						String componentClass = getStringAttribute(maincomponentnodes, "componentClass");
						String componentName = getStringAttribute(maincomponentnodes, "name");
						// The first component matching both class and name ends the search. It
						// returns its map even if that map is empty. No match returns null.
						if (componentClass.equals(cmpClass) && componentName.equals(cmpName)){
							NodeList doclist2 = maincomponentnodes.getChildNodes();
							for (int k = 0; k< doclist2.getLength(); k++){
								Node maincomponentnode2 = maincomponentnodes.getChildNodes().item(k);
								if (maincomponentnode2.getNodeName().equals("properties")){
									NodeList doclist3 = maincomponentnode2.getChildNodes();
									for (int l = 0; l< doclist3.getLength(); l++){
										Node maincomponentnode3 = maincomponentnode2.getChildNodes().item(l);
										if (maincomponentnode3.getNodeName().equals("property")){
											NodeList doclist4 = maincomponentnode3.getChildNodes();
											String name ="";
											String value ="";
											String param = "";
											int cont = 0;
											
											for (int m = 0; m< doclist4.getLength(); m++){
												Node maincomponentnode4 = maincomponentnode3.getChildNodes().item(m);
												if (maincomponentnode4.getNodeName().equals("name"))
													name = maincomponentnode4.getTextContent();
												if (maincomponentnode4.getNodeName().equals("param")){
													cont++;
													// Params are joined with single spaces, e.g. "a",
													// "b", "c" give "a b c".
													if (param != ""){
														param = param + " "+maincomponentnode4.getTextContent();
													}
													else
														param= maincomponentnode4.getTextContent();
												}
												if (maincomponentnode4.getNodeName().equals("value"))
													value = maincomponentnode4.getTextContent();
												// A name with a value is stored as soon as both have
												// been seen, in either order. The slots are then
												// cleared so a later name can pair again.
												if (name!= "" && value!=""){
													resultado.put(name, value);
													name = "";
													value = "";
												}
												else if (name !=""){
													// A property with a name and no value is stored once
													// its third param has been read, so it maps to all
													// three params joined. With fewer than three params
													// and no value, nothing is stored.
													if (cont == 3){
														resultado.put(name, param);
														name = "";
														value = "";
													}
												}
											}
										}
									}
								}
							}
							return resultado;
						}
					}
				}
			}
		}
		
		return null;
		
	}
	
	public HashMap readValuesComponents (String xmlfilename){
		
		HashMap resultado = new HashMap();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de contentList
			NodeList listaValuesComponents = (NodeList) xpath.evaluate("//contentList/*", doc, XPathConstants.NODESET);
			int num = listaValuesComponents.getLength();
			// An empty contentList returns null, while parse failures return the map built so far.
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaValuesComponents.item(i);
				String nameState = ValuesComponents.getNodeName();
				if (nameState.endsWith("StateContent")){
					//obtenemos los contenidos de este estado
					NodeList listaStateContent = (NodeList) xpath.evaluate("//contentList/"+nameState+"/*", doc, XPathConstants.NODESET);
					HashMap propiedades = new HashMap();
					int numS = listaStateContent.getLength();
					// A state element with no child nodes makes the whole method return null, not
					// just skip the state.
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node StateContent = listaStateContent.item(j);
						String nameStates = StateContent.getNodeName();
						if (nameStates.equals("graphicContent"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("textContent"))
							propiedades.put(nameStates, StateContent.getTextContent());
					}
					if (numS > 0)
						resultado.put(nameState, propiedades);
				
				}
			}
			return resultado;
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return resultado;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return resultado;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return resultado;
		} catch (IOException e4) {
			e4.printStackTrace();
			return resultado;
		}
	}
	
	public HashMap readValuesComponentsMenu (String xmlfilename){
		
		HashMap resultado = new HashMap();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos del menu
			NodeList listaValuesComponents = (NodeList) xpath.evaluate("//menu/*", doc, XPathConstants.NODESET);
			int num = listaValuesComponents.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaValuesComponents.item(i);
				String nameState = ValuesComponents.getNodeName();
				if (nameState.equals("menuElement")){
					//obtenemos las propiedades del elemento del menu
					NodeList listaStateContent = ValuesComponents.getChildNodes();
					HashMap propiedades = new HashMap();
					int numS = listaStateContent.getLength();
					// An empty menuElement returns null for the whole method. Whitespace between
					// tags counts as a child node, so this only triggers on a truly empty element.
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node StateContent = listaStateContent.item(j);
						String nameStates = StateContent.getNodeName();
						if (nameStates.equals("label"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("contextName"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("selectedImage"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("notSelectedImage"))
							propiedades.put(nameStates, StateContent.getTextContent());
					}
					if (numS > 0)
						resultado.put(nameState+i, propiedades);
				
				}
			}
			return resultado;
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return resultado;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return resultado;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return resultado;
		} catch (IOException e4) {
			e4.printStackTrace();
			return resultado;
		}
	}
	
	public HashMap readValuesComponentsImageAct (String xmlfilename){
		
		HashMap resultado = new HashMap();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de la imagen activa
			NodeList listaValuesComponents = (NodeList) xpath.evaluate("//activeImageConfiguration/*", doc, XPathConstants.NODESET);
			int num = listaValuesComponents.getLength();
			int numImage = 0;
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaValuesComponents.item(i);
				String nameState = ValuesComponents.getNodeName();
				if (nameState.equals("activeZone")){
					//obtenemos las propiedades de la zona activa
					NodeList listaStateContent = ValuesComponents.getChildNodes();
					HashMap propiedades = new HashMap();
					int numS = listaStateContent.getLength();
					// A completely empty activeZone makes the whole method return null.
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node StateContent = listaStateContent.item(j);
						String nameStates = StateContent.getNodeName();
						if (nameStates.equals("contextName"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("locator"))
							propiedades.put(nameStates, StateContent.getTextContent());
						if (nameStates.equals("comment"))
							propiedades.put(nameStates, StateContent.getTextContent());
					}
					if (numS > 0)
						resultado.put(nameState+numImage, propiedades);
					// numImage counts only activeZone elements, so keys are consecutive:
					// activeZone0, activeZone1, and so on.
					numImage++;
				
				}
			}
			return resultado;
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return resultado;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return resultado;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return resultado;
		} catch (IOException e4) {
			e4.printStackTrace();
			return resultado;
		}
	}
	
	public String readBackgroundImageAct (String xmlfilename){
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de la imagen activa
			NodeList listaValuesComponents = (NodeList) xpath.evaluate("//activeImageConfiguration/*", doc, XPathConstants.NODESET);
			int num = listaValuesComponents.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaValuesComponents.item(i);
				String nameState = ValuesComponents.getNodeName();
				if (nameState.equals("backgroundImage")){
					// Only the first backgroundImage child is used. Returns null when there is
					// none.
					return ValuesComponents.getTextContent();
				}
			}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return null;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return null;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return null;
		} catch (IOException e4) {
			e4.printStackTrace();
			return null;
		}
		return null;
	}
	
	public Vector readValuesImageAnimated (String xmlfilename){
		
		Vector resultado = new Vector();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de la animación
			NodeList listaValuesComponents = (NodeList) xpath.evaluate("//animation/*", doc, XPathConstants.NODESET);
			int num = listaValuesComponents.getLength();
			// An empty animation element returns null, but a parse failure returns an empty
			// vector.
			if (num == 0)
				return null;
			//obtenemos las localizaciones de los ficheros
			for (int i = 0;  i < num; i++){
				Node ValuesComponents = listaValuesComponents.item(i);
				String nameState = ValuesComponents.getNodeName();
				if (nameState.equals("imageLocator")){
					// Locators keep document order, so the vector index follows the order of the
					// imageLocator elements.
					resultado.add(ValuesComponents.getTextContent());
				}
			}
			
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		
		} catch (SAXException e3) {
			e3.printStackTrace();
	
		} catch (IOException e4) {
			e4.printStackTrace();
			
		}
		return resultado;
	}
	
	/**
	 * Devuelve las marcas de tiempo del recurso multimedia cuyo locator es namePlayer
	 * @param xmlfilename Nombre del xml
	 * @param namePlayer Locator del recurso
	 * @return relación entre namePlayer más el número de marca y sus valores
	 */
	public HashMap getTimestamp(String xmlfilename, String namePlayer){
		
		String nameComponent = null;
		HashMap resultado = new HashMap();
		String nameStates="";
		int numberTime = 0;
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de mediaList
			NodeList listaComponentsPlayer = (NodeList) xpath.evaluate("//mediaList/*", doc, XPathConstants.NODESET);
			int num = listaComponentsPlayer.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node ComponentsPlayer = listaComponentsPlayer.item(i);
				nameComponent = ComponentsPlayer.getNodeName();
				if (nameComponent.endsWith("resource")){
					//obtenemos los elementos de este recurso
					NodeList listaStateContent = (NodeList) xpath.evaluate("*", ComponentsPlayer, XPathConstants.NODESET);
					int numS = listaStateContent.getLength();
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node componente = listaStateContent.item(j);
						nameStates = componente.getNodeName();
						if (nameStates.equals("locator")){
							// The break skips only the children that follow a non-matching
							// locator. Timestamp elements placed before the locator are still read
							// for that resource.
							if (!componente.getTextContent().equals(namePlayer))
								break;
						}
						if (nameStates.equals("timestamp")){
							Vector time = new Vector();
							//obtenemos los datos de la marca de tiempo
							NodeList listaStateContents = componente.getChildNodes();
							int numk = listaStateContents.getLength();
							// An entry with no child nodes at all makes the whole method return
							// null and discards the results built so far.
							if (numk == 0)
								return null;
							for (int k = 0; k< numk; k++){
								Node timestamp = listaStateContents.item(k);
								if (timestamp.getNodeName().equals("contextName"))
									time.add(timestamp.getTextContent());
								if (timestamp.getNodeName().equals("timestamp")){
									// numberTime counts inner timestamp elements across all
									// matching resources. Keys become namePlayer + count, e.g.
									// "v1" and "v2" for namePlayer "v". An entry without an inner
									// timestamp keeps the count and overwrites the previous key.
									numberTime++;
									time.add(timestamp.getTextContent());
								}
								if (timestamp.getNodeName().equals("comment"))
									time.add(timestamp.getTextContent());
							}
							// Vector order follows document order of contextName, timestamp and
							// comment inside the entry. Missing parts shift later values forward.
							resultado.put(namePlayer+numberTime, time);
						}
					}
				
				}
			}
			return resultado;
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return resultado;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return resultado;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return resultado;
		} catch (IOException e4) {
			e4.printStackTrace();
			return resultado;
		}
	}
	
	public String getLocatorPlayer(String xmlfilename){
		
		String namecmp="";
		
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de mediaList
			NodeList listaComponentsPlayer = (NodeList) xpath.evaluate("//mediaList/*", doc, XPathConstants.NODESET);
			int num = listaComponentsPlayer.getLength();
			if (num == 0)
				return null;
			//miramos los contenidos multimedia
			for (int i = 0;  i < num; i++){
				Node componente = listaComponentsPlayer.item(i);
				String nameState = componente.getNodeName();
				if (nameState.endsWith("resource")){
					//obtenemos los elementos del recurso
					NodeList listaStateContent = (NodeList) xpath.evaluate("//mediaList/"+nameState+"/*", doc, XPathConstants.NODESET);
					int numS = listaStateContent.getLength();
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node cmp = listaStateContent.item(j);
						namecmp = cmp.getNodeName();
						if (namecmp.equals("locator"))
							return cmp.getTextContent();
					}
				
				}
			}
			// Returns "" when no resource has a locator or when parsing fails, but null when
			// mediaList has no children.
			return "";
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return "";
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return "";
		} catch (SAXException e3) {
			e3.printStackTrace();
			return "";
		} catch (IOException e4) {
			e4.printStackTrace();
			return "";
		}
	}
	
	
	public HashMap readValuesTextPanel(String xmlfilename){
		
		HashMap resultado = new HashMap();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlfilename);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Obtenemos todos los elementos de documentList
			NodeList listaComponentsPlayer = (NodeList) xpath.evaluate("//documentList/*", doc, XPathConstants.NODESET);
			int num = listaComponentsPlayer.getLength();
			if (num == 0)
				return null;
			
			for (int i = 0;  i < num; i++){
				Node componente = listaComponentsPlayer.item(i);
				String namecmp = componente.getNodeName();
				if (namecmp.endsWith("resource")){
					//obtenemos los elementos del recurso
					NodeList listaStateContent = (NodeList) xpath.evaluate("//documentList/"+namecmp+"/*", doc, XPathConstants.NODESET);
					int numS = listaStateContent.getLength();
					if (numS == 0)
						return null;
					for (int j = 0;  j < numS; j++){
						Node cmp = listaStateContent.item(j);
						String nameStates = cmp.getNodeName();
						if (nameStates.equals("locator"))
							resultado.put(nameStates, cmp.getTextContent());
					}
				}
			}
			return resultado;
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return resultado;
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
			return resultado;
		} catch (SAXException e3) {
			e3.printStackTrace();
			return resultado;
		} catch (IOException e4) {
			e4.printStackTrace();
			return resultado;
		}
	}
}
