/*
 * Loads a SCORM course and shows it in a desktop pane. It reads the course's imsmanifest.xml from
 * the frame's rutaScorm folder and builds a Unit tree from its organizations. It then reads the
 * idtv style block of the organization chosen for the user and places a VentanaSeleccionUnidad in
 * the pane. mostrarCurso drives the whole sequence. openCourse must run first, because it sets
 * courseId and manifestNS, which getStyleValues and the database lookups depend on. If the
 * database holds a last SCO for this course and user, its path and point go into the protected
 * fields, the entry is deleted and the window is asked to restore; otherwise the window is shown
 * and background music starts.
 */
package valroto;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.media.CannotRealizeException;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.swing.JDesktopPane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import valroto.db.DBAccessImplementation;

public class CourseLoader {

    /**
     * Copied from the frame when the loader is constructed, so later changes on the frame are not
     * seen here.
     */
    private String courseName, optionName;
    private MainWindow frame;
    /**
     * setPanel must be called before getVisual for a replacement pane to receive the course
     * window.
     */
    JDesktopPane panel = new JDesktopPane();
    VentanaSeleccionUnidad vsu = null;
    /**
     * manifestNS and metadataNS are set by openCourse; manifestStyle is set by getStyleValues.
     */
    Namespace manifestNS;
    Namespace metadataNS;
    Namespace manifestStyle;
    private String courseId;
    protected String lastScoId; // usado para almacenar la referencia al sco anterior en caso de querer restaurarlo

    public CourseLoader(MainWindow frame) {
        this.frame = frame;
        courseName = this.frame.nombreCurso;
        optionName = this.frame.option;
    }

    public void setPanel(JDesktopPane panel) {
        this.panel = panel;
    }

    /**
     * Loads the course into the pane, then gives the pane a null layout and fixed 720x576 bounds
     * at the origin, so the internal frames inside it are placed by absolute coordinates.
     */
    public Component getVisual() {

        panel.repaint();
        panel.setLayout(null);
        mostrarCurso(courseName);
        panel.setVisible(true);
        panel.setOpaque(true);
        panel.setBounds(0, 0, 720, 576);
        System.out.println(panel.getAllFrames().length);

        return panel;
    }

    public void mostrarCurso(String nombre) {

        //obtiene arbol de unidades
        Unit[] resultado = this.openCourse(nombre);
        // The index selects an organization from the parsed array. resultado[index] throws when
        // the manifest has too few organizations, for example index 1 with a single organization.
        int index = this.getOrganization(resultado, this.frame.userName);
        // Used as a URL prefix for every course file, so nombre must end with a separator. For
        // example, rutaScorm "file:/cursos/" and nombre "c1/" give "file:/cursos/c1/".
        String path = this.frame.rutaScorm + nombre;
        Vector valuesStyle = getStyleValues(nombre, resultado[index].getIdentifier());
        // get(0) requires a style block. getStyleValues returns an empty vector when the
        // organization has none, and then this line throws.
        HashMap styleMap = (HashMap) valuesStyle.get(0);
        String backgroundmusic = (String) styleMap.get("backgroundmusic");
        URL dirPlayer = null;
        try {
            // The music file named in the style is resolved relative to the course folder.
            dirPlayer = new URL(path + backgroundmusic);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            // createRealizedPlayer blocks until the player is realized. If it throws, the error is
            // printed and frame.bgMusicPlayer keeps its previous value.
            frame.bgMusicPlayer = Manager.createRealizedPlayer(dirPlayer);
        } catch (NoPlayerException e) {
        	System.err.println(e);
        } catch (CannotRealizeException e) {
        	System.err.println(e);
        } catch (IOException e) {
        	System.err.println(e);
        }
        // The window receives only the chosen organization, wrapped in a one-element array.
        vsu = new VentanaSeleccionUnidad(new Unit[]{resultado[index]}, path, frame, optionName, valuesStyle, 0.0, null);

        // Setting the north pane to null removes the internal frame's title bar. The cast requires
        // the frame's UI to be a BasicInternalFrameUI.
        BasicInternalFrameUI ui = (BasicInternalFrameUI) vsu.getUI();
        ui.setNorthPane(null);

        panel.add(vsu);
        // courseId was set by openCourse earlier in this method and serves as the key, together
        // with the user name.
        lastScoId = DBAccessImplementation.getInstance().getLastScoId(courseId, frame.userName);
        System.out.println("Ultimo SCO: " + lastScoId);
        if (lastScoId != null) { //hay algo almacenado
            scoPath = DBAccessImplementation.getInstance().getScoPath(lastScoId);
            // Keeps the text after the first space. "x a/b.html" becomes "a/b.html"; with no
            // space, indexOf returns -1 and substring(0) keeps the whole string.
            scoPath = scoPath.substring(scoPath.indexOf(" ") + 1);
            scoPoint = DBAccessImplementation.getInstance().getScoPoint(lastScoId, frame.userName);
            System.out.println("scoPath: " + scoPath);
            System.out.println("scoPoint: " + scoPoint);
            // The stored entry is removed after it is read, so the restore happens once and the
            // next load starts afresh. A failed delete is only printed.
            if (!DBAccessImplementation.getInstance().deleteLastSco(courseId, frame.userName)) {
                System.out.println("no se puedo eliminar la entrada del curso");
            }
            restored = true;
            vsu.restorePoint();
            // In the restore branch the listener is attached, but the player is not started here.
            if (frame.bgMusicPlayer != null) {
                frame.bgMusicPlayer.addControllerListener(frame);
            }
        } else {
            vsu.moveToFront();
            vsu.setVisible(true);

            if (frame.bgMusicPlayer != null) {
                frame.bgMusicPlayer.addControllerListener(frame);
                frame.bgMusicPlayer.start();
            }

        }
    }

    /**
     * Lee el imsmanifest.xml del curso dado
     * @param nombreCurso de carpeta donde se encuentra cursos (rutaScorm);
     * @return unit tree
     */
    private Unit[] openCourse(String nombreCurso) {

        // Non-validating builder; the manifest is parsed without checking it against a DTD.
        SAXBuilder builder = new SAXBuilder(false);
        Document doc = null;
        try {
            // Parse and I/O errors are only printed and doc stays null, so the manifest must be
            // reachable and well-formed for the lines below to run.
            doc = builder.build(new URL(this.frame.rutaScorm + nombreCurso + "imsmanifest.xml"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Element raiz = doc.getRootElement();
        // The root identifier becomes the course id that mostrarCurso uses for the database calls.
        courseId = raiz.getAttributeValue("identifier");
        manifestNS = raiz.getNamespace();
        // Looks up the namespace bound to the imsmd prefix on the root; getMetadata uses it for
        // lom elements.
        metadataNS = raiz.getNamespace("imsmd");

        // Saca las organizaciones del documento
        Element organizations = raiz.getChild("organizations", manifestNS);

        List organizationList = organizations.getChildren("organization", manifestNS);

        // Each organization becomes a top-level Unit. The resources element is passed down so
        // items can resolve their identifierref.
        Unit[] units = this.addElementsToTree(organizationList, raiz.getChild("resources", manifestNS));

        return units;
    }

    /**
     * Builds the unit tree from the given items
     * @param nodeList items of collection-node
     * @param resourcesNode
     * @return unit array strutcture
     */
    private Unit[] addElementsToTree(List nodeList, Element resourcesNode) {

        // Builds depth-first. Each element becomes a Unit with its title, description and resource
        // files, and its item children become sub-units. An element with no items gets an empty
        // array, not null.
        List<Unit> units = new LinkedList<Unit>();

        for (Object obj : nodeList) {
            if (obj instanceof Element) {
                Element element = (Element) obj;

                String[] resources = null;

                String resourceID = element.getAttributeValue("identifierref");

                // Items without identifierref, such as grouping items, keep null resources.
                if (resourceID != null) {
                    resources = getResourcesUrls(resourceID, resourcesNode);
                }


                // Every organization and item must have a title child in manifestNS, or this
                // throws.
                Unit u = new Unit(element.getChild("title", manifestNS).getTextTrim(), getMetadata(element), null, resources);

                Unit[] subUnits = this.addElementsToTree(element.getChildren("item", this.manifestNS), resourcesNode);

                u.setSubUnits(subUnits);

                u.setIdentifier(element.getAttributeValue("identifier"));

                units.add(u);
            }

        }


        return units.toArray(new Unit[0]);

    }

    /*
     * Get the files of an specific resource
     */
    private String[] getResourcesUrls(String resourceID,
            Element resourcesNode) {

        // Scans the resource elements in order and takes the first whose trimmed identifier
        // matches. Every resource visited must carry an identifier attribute, because trim is
        // called on it.
        List l = resourcesNode.getChildren("resource",
                this.manifestNS);
        List<String> resourcesFileNames = new ArrayList<String>();

        for (Object o : l) {
            if (o instanceof Element) {
                Element resource = (Element) o;

                if (resourceID.equals(resource.getAttributeValue("identifier").trim())) {
                    for (Object res : resource.getChildren("file", manifestNS)) {
                        String value = ((Element) res).getAttributeValue("href");

                        if (value != null) {
                            resourcesFileNames.add(value.trim());
                        }
                    }

                    // Stops at the first match, so later resources with the same identifier are
                    // ignored.
                    break;
                }

            }

        }

        // Returns null, not an empty array, when no resource matched or the match listed no file
        // hrefs.
        if (resourcesFileNames.size() == 0) {
            return null;
        }
        return resourcesFileNames.toArray(new String[0]);
    }

    /**
     * Obtiene la descripción de los metadatos lom/general del elemento
     *
     * @return la descripción, o null si no existe
     */
    private String getMetadata(Element element) {

        Element metadata;
        // Walks metadata (manifest namespace), then lom, general and description (imsmd
        // namespace). Any missing level gives null.
        if ((metadata = element.getChild("metadata", this.manifestNS)) != null) {

            Element lom;
            if ((lom = metadata.getChild("lom", this.metadataNS)) != null) {
                Element general;
                if ((general = lom.getChild("general", this.metadataNS)) != null) {
                    String description = null;


                    if (general.getChild("description", this.metadataNS) != null) {
                        // A description without a langstring child throws here.
                        description = general.getChild("description", this.metadataNS).getChild("langstring", this.metadataNS).getTextTrim();
                    }

                    return description;
                }
            }
        }
        return null;
    }

    /**
     * Obtiene la información de presentacion de la organización indicada
     *
     * @return vector con un Hashmap de estilo (vacío si no hay estilo)
     */
    private Vector getStyleValues(String nombreCurso, String identifier) {
        // Reparses the manifest from the same URL. It depends on manifestNS, which openCourse set,
        // so it must be called after openCourse.
        Vector style = new Vector();
        HashMap valueStyle = new HashMap();
        SAXBuilder builder = new SAXBuilder(false);
        Document doc = null;

        try {
            // el try busca la ruta del archivo imsmanifest.xml
            doc = builder.build(new URL(this.frame.rutaScorm + nombreCurso + "imsmanifest.xml"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // recoge la raiz del archivo 
        Element raiz = doc.getRootElement();
        manifestStyle = raiz.getNamespace("idtv");
        // recoge el nodo organization, en el contenido del curso 
        Element organizations = raiz.getChild("organizations", manifestNS);


        // Saca los nodos hijo de organizations
        List organizationList = organizations.getChildren("organization", manifestNS);


        Element p = null;

        // Busca el elemento que tenga el atributo identifier con el valor identifier proporcionado
        for (Object obj : organizationList) {
            if (obj instanceof Element) {
                Element element = (Element) obj;
                // Organizations visited before the match must have an identifier attribute, or
                // equals is called on null.
                if (element.getAttributeValue("identifier").equals(identifier)) {
                    p = element.getChild("style", manifestStyle);
                    break;
                }

            }
        }

        // An empty vector means no organization matched or the match had no style element.
        if (p == null) {
            return style;
        }

        // Every image and icon child read below must exist in the style. getText is used, so
        // surrounding whitespace is kept.
        Element element = p.getChild("backgroundimage", manifestStyle);
        valueStyle.put("backgroundimage", element.getText());

        element = p.getChild("backgroundmusic", manifestStyle);
        valueStyle.put("backgroundmusic", element.getText());

        element = p.getChild("exiticon", manifestStyle);
        valueStyle.put("exiticon", element.getText());

        element = p.getChild("gobackicon", manifestStyle);
        valueStyle.put("gobackicon", element.getText());

        element = p.getChild("bulletpoints", manifestStyle);
        valueStyle.put("bulletpoints", element.getText());

        element = p.getChild("scrolluparrow", manifestStyle);
        valueStyle.put("scrolluparrow", element.getText());

        element = p.getChild("scrolldownarrow", manifestStyle);
        valueStyle.put("scrolldownarrow", element.getText());

        //Fuente
        element = p.getChild("normalfont", manifestStyle);
        // Only the name, fontstyle and size children are copied, as raw strings; other children
        // are skipped.
        List lista2 = element.getChildren();

        HashMap valuesfont = new HashMap();
        for (Object obj : lista2) {
            if (obj instanceof Element) {
                Element element2;
                element2 = (Element) obj;
                if (element2.getName().equals("name")) {
                    valuesfont.put("name", element2.getText());
                }
                if (element2.getName().equals("fontstyle")) {
                    valuesfont.put("fontstyle", element2.getText());
                }
                if (element2.getName().equals("size")) {
                    valuesfont.put("size", element2.getText());
                }
            }
        }

        valueStyle.put("normalfont", valuesfont);

        //Color
        element = p.getChild("normalcolor", manifestStyle);
        // The color map keeps the r, g and b children as strings; turning them into numbers is
        // left to the caller.
        lista2 = element.getChildren();

        valuesfont = new HashMap();
        for (Object obj : lista2) {
            if (obj instanceof Element) {
                Element element2;
                element2 = (Element) obj;
                if (element2.getName().equals("r")) {
                    valuesfont.put("r", element2.getText());
                }
                if (element2.getName().equals("g")) {
                    valuesfont.put("g", element2.getText());
                }
                if (element2.getName().equals("b")) {
                    valuesfont.put("b", element2.getText());
                }
            }
        }

        valueStyle.put("normalcolor", valuesfont);

        //Fuente focuses
        element = p.getChild("focusedfont", manifestStyle);
        lista2 = element.getChildren();

        valuesfont = new HashMap();
        for (Object obj : lista2) {
            if (obj instanceof Element) {
                Element element2;
                element2 = (Element) obj;
                if (element2.getName().equals("name")) {
                    valuesfont.put("name", element2.getText());
                }
                if (element2.getName().equals("fontstyle")) {
                    valuesfont.put("fontstyle", element2.getText());
                }
                if (element2.getName().equals("size")) {
                    valuesfont.put("size", element2.getText());
                }
            }
        }

        valueStyle.put("focusedfont", valuesfont);

        //Color focused
        element = p.getChild("focusedcolor", manifestStyle);
        lista2 = element.getChildren();

        valuesfont = new HashMap();
        for (Object obj : lista2) {
            if (obj instanceof Element) {
                Element element2;
                element2 = (Element) obj;
                if (element2.getName().equals("r")) {
                    valuesfont.put("r", element2.getText());
                }
                if (element2.getName().equals("g")) {
                    valuesfont.put("g", element2.getText());
                }
                if (element2.getName().equals("b")) {
                    valuesfont.put("b", element2.getText());
                }
            }
        }

        valueStyle.put("focusedcolor", valuesfont);

        // The vector always holds this one map, at index 0.
        style.add(valueStyle);

        return (style);

    }

    /**
     * The result depends only on the user name: null or any other name gives 0, and the two names
     * tested give 1.
     */
    private int getOrganization(Unit[] resultado, String userName) {

        if (userName == null) {
            return 0;
        }
        if (userName.equals("John")) {
            return 1;
        } else if (userName.equals("Experto")) {
            return 1;
        }
        return 0;
    }
    /**
     * Filled by mostrarCurso only when a stored SCO is found; restored stays false otherwise.
     */
    protected String scoPath;
    protected String scoPoint;
    protected boolean restored = false;

    public String getCourseId() {
        return courseId;
    }


}
