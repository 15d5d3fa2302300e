/*
 * Shows one unit's subunits as a scrolling list of up to eight labels inside a fixed 720x576
 * internal frame, with a back button, an exit button and an information bar. Fonts, colours and
 * image names come from the style maps, and image URLs are built by appending those names to the
 * course path. Keyboard moves and mouse hover all go through setFocused or setFocusedMouse, which
 * share the offset and focused fields with setUnitsCells and getLabel. Entering a subunit that has
 * its own subunits opens a child window linked back through vsupadre. Entering a subunit with
 * resources opens an SCO frame, and a listener on that frame brings this window back when the
 * frame is hidden. restorePoint replays a saved path of identifiers, opening one child window per
 * identifier.
 */
package valroto;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import valroto.template.TemplateComponentsJavaXML;

/**
 * Each window keeps a link to the window that opened it, so the open windows form a chain that
 * back and exit walk.
 */
public class VentanaSeleccionUnidad extends JInternalFrame{
    
    /** Unidad cuyas subunidades se muestran en esta ventana */
    public Unit unidadPrincipal;
    /** Direccion al curso */
    private String path;
    /** Ventana principal */
    public MainWindow frame;
    
    private String nameCliente = null;
    
    /**
     * Passed unchanged to child windows and to the SCO template; when it equals "0", entering a
     * resource unit opens no SCO window.
     */
    private String option;
    
    /**
     * A list of HashMaps with image names plus the nested normalfont, normalcolor, focusedfont and
     * focusedcolor maps; initComponents reads every entry, so the last entry's values are the ones
     * kept.
     */
    private Vector style = new Vector();
    
    /**
     * controllerUpdate rewinds and restarts this player, and a child window's startPlayerUnidades
     * reads its position when it takes over playback.
     */
    public Player player;
    
    String urlServlet = "http://localhost:8080/sample/hello";
    
    String urlApplet = "http://localhost:8080/tMAESTRO/Courses/EUCourse/";
    
    /**
     * Start position in seconds for startPlayerUnidades(Player, boolean); it is taken from the
     * constructor and overwritten with the parent's position when the call does not come from a
     * child.
     */
    public double timer = 0.0d;
    
     /**
      * Images for the scroll arrows, kept as URLs so setUnitsCells can show or clear the arrow
      * icons each time the list scrolls.
      */
     private URL dirURLup = null;
     private URL dirURLdown = null;
     
     /**
      * Normal font name, style and size, kept as strings and parsed with Integer.parseInt each
      * time a label is restyled.
      */
     String name = null;
    String fontstyle = null;
    String size = null;
    
    /**
     * The same three values for the focused font, used only on the label of the focused subunit.
     */
    String namef;
    String fontstylef;
    String sizef;
    
    /**
     * Strings from the normalcolor map, parsed once into colorn.
     */
    private String r = null;
    private String g = null;
    private String b = null;
    
    private String rf = null;
    private String gf = null;
    private String bf = null;
    
    /**
     * Foreground colours built once in initComponents; colorn marks plain items and colorf marks
     * the focused item.
     */
    Color colorn;
    Color colorf;

    /**
     * Eight fixed item slots; getLabel maps an absolute subunit index onto one of them using
     * offset.
     */
    private JLabel jLabel0;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    
    private JLabel jLabelBACK;
    private JLabel jLabelBACKGROUNDIMAGE;
    private JLabel jLabelDOWN;
    private JLabel jLabelEXIT;
    private JLabel jLabelINFO;
    private JLabel jLabelUP;
    
    /**
     * Index of the subunit shown in slot 0. It starts at 8, so the first setFocused(0) finds index
     * 0 outside the range 8 to 15 and fills the slots, where a start of 0 would make setUnitsCells
     * return at once.
     */
    int offset = 8;
    
    /**
     * Absolute index into the subunit array, not a slot number; mouse handlers add offset to their
     * slot before storing it here.
     */
    public int focused = 0;
    
    /**
     * Parent window in the chain, or null for the top menu, in which case the back button stays
     * disabled and goLEFT does nothing from the centre.
     */
    public VentanaSeleccionUnidad vsupadre;
    
    /**
     * Template for the SCO that is open at the moment; the hide listener reads its NEXT and
     * newfocused fields and then clears the reference.
     */
    TemplateComponentsJavaXML atcjx;
    
    /**
     * Keyboard focus zones: the back button, the item list and the exit button.
     */
    private final int LEFT = 0;
    private final int CENTER = 1;
    private final int RIGHT = 2;
    
    /**
     * Only CENTER lets up and down move through the list; enter acts on the back button, the
     * focused item or the exit button depending on this value.
     */
    private int currentPosition = CENTER;
    
    /**
     * CONSTRUCTOR de la VentanaSeleccionUnidad
     * @param unidades Tabla cuyo primer elemento es la unidad cuyas subunidades se muestran
     */
    public VentanaSeleccionUnidad(Unit[] unidades, String path, MainWindow frame, String optionName, Vector vstyle, double timePlayer,
                                    VentanaSeleccionUnidad vsupadre) {
       
        super();
        
        this.vsupadre = vsupadre;
        // Only the first array element is used, and its getSubUnits result must not be null
        // because its length decides how many item slots get laid out.
        this.unidadPrincipal = unidades[0];
        this.path = path;
        this.frame = frame;
        this.option = optionName;
        this.style = vstyle;
        this.timer = timePlayer;
        
        Unit[] subunidades = unidadPrincipal.getSubUnits();
        initComponents(subunidades.length);
        
    }
    
    /**
     * Must run after colorn, colorf and the font strings are set, because setFocused(0) fills the
     * slot texts and styles slot 0 with them.
     */
    private void myPersonalInitComponents(ImageIcon imagen){
        // ponemos la etiqueta con la imagen
        this.jLabelBACKGROUNDIMAGE.setIcon(imagen);
        
        // When there are no subunits, setFocused returns at once and offset stays at 8.
        setFocused(0);
        this.setFocusable(true);
        
    }
    

    /**
     * Reads the style, builds the colours and image URLs, focuses item 0, and then lays out and
     * wires the slots, arrows, info bar, back and exit buttons, and the background in one
     * GridBagLayout.
     */
    private void initComponents(int numItems) {

        jLabel0 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();

        jLabelINFO = new javax.swing.JLabel();
        jLabelEXIT = new javax.swing.JLabel();
        jLabelUP = new javax.swing.JLabel();
        jLabelDOWN = new javax.swing.JLabel();
        jLabelBACK = new javax.swing.JLabel();
        jLabelBACKGROUNDIMAGE = new javax.swing.JLabel();
        
        String backgroundimage = null;
        String backgroundmusic = null;
        String exiticon = null;
        String gobackicon = null;
        String bulletpoints = null;
        
        String scrolluparrow = null;
        String scrolldownarrow = null;
        
       
        // Each map overwrites the previous values, so with several entries the last one wins; an
        // empty vector leaves r, g and b null and the parseInt calls below throw
        // NumberFormatException.
        for (int i=0 ; i< style.size(); i++){
            java.util.HashMap map = (java.util.HashMap) style.get(i);
            backgroundimage = (String) map.get("backgroundimage");
            backgroundmusic = (String) map.get("backgroundmusic");
            exiticon = (String) map.get("exiticon");
            gobackicon = (String) map.get("gobackicon");
            bulletpoints =  (String) map.get("bulletpoints");
            
            scrolluparrow = (String) map.get("scrolluparrow");
                scrolldownarrow = (String) map.get("scrolldownarrow");
            
            java.util.HashMap normalfont = (java.util.HashMap) map.get("normalfont");
            java.util.HashMap normalcolor = (java.util.HashMap) map.get("normalcolor");
            java.util.HashMap focusedfont = (java.util.HashMap) map.get("focusedfont");
            java.util.HashMap focusedcolor = (java.util.HashMap) map.get("focusedcolor");
            
            name = (String) normalfont.get("name");
            fontstyle = (String) normalfont.get("fontstyle");
            size = (String) normalfont.get("size");
            
            r = (String) normalcolor.get("r");
            g = (String) normalcolor.get("g");
            b = (String) normalcolor.get("b");
            
            namef = (String) focusedfont.get("name");
            fontstylef = (String) focusedfont.get("fontstyle");
            sizef = (String) focusedfont.get("size");
            
            rf = (String) focusedcolor.get("r");
            gf = (String) focusedcolor.get("g");
            bf = (String) focusedcolor.get("b");
            
        }
        
        // The colour strings must hold integers from 0 to 255, which is the range java.awt.Color
        // accepts.
        colorn = new Color(Integer.parseInt(r),Integer.parseInt(g),Integer.parseInt(b));//color normal
        colorf = new Color(Integer.parseInt(rf),Integer.parseInt(gf),Integer.parseInt(bf));//color focused
        
        URL dirURL = null;
        try {
            // The path is joined to the image name without adding a separator, so it must already
            // end in one; on a bad URL the stack trace is printed and dirURL stays null.
            dirURL = new URL(path + backgroundimage);
        } 
        catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        ImageIcon icono = new ImageIcon(dirURL);
        
        try {
            this.dirURLup = new URL(path + scrolluparrow);
            this.dirURLdown = new URL(path + scrolldownarrow);        
        } 
        catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        
        URL dirURLbulletpoints = null;
        
        try {
            dirURLbulletpoints = new URL(path + bulletpoints);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        ImageIcon iconbulletpoints = new ImageIcon(dirURLbulletpoints);

        
        // setFocused inside this call has already given slot 0 the focused font, which is why the
        // blocks below give each label the normal font only when its index is not the focused one.
        myPersonalInitComponents(icono);
                
        // Rows 0 to 10 and columns 0 to 2 of this grid hold the buttons, arrows and slots; the
        // background label added at the end spans all of them.
        getContentPane().setLayout(new GridBagLayout());
        
        setBackground(new java.awt.Color(191, 191, 255));
        
        setBorder(null);

        setMaximumSize(new java.awt.Dimension(720, 576));
        setMinimumSize(new java.awt.Dimension(720, 576));
        setPreferredSize(new java.awt.Dimension(720, 576));

        final Color colorNormal = colorn;
        final Color colorFocused = colorf;
        
        // A slot is configured, placed and wired only when the unit has at least that many
        // subunits, so slots past the subunit count are never added to the pane.
        if (numItems>0){
            // focused is 0 here after setFocused(0), so label 0 keeps its focused font and labels
            // 1 to 7 get the normal font.
            if (focused != 0){
                jLabel0.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel0.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel0.setIcon(iconbulletpoints);
            jLabel0.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel0.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel0.setPreferredSize(new java.awt.Dimension(300, 50));
            // Item slots use column 1 and rows 2 to 9, between the up arrow in row 1 and the down
            // arrow in row 10.
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel0, gridBagConstraints);
            jLabel0.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    // Passes the slot number; setFocusedMouse adds offset to turn it into a
                    // subunit index.
                    setFocusedMouse(focused,0);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    // Resets the label to the normal style when the pointer leaves it, even if it
                    // is the focused one.
                    jLabel0.setForeground(colorNormal);
                    jLabel0.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Converts slot 0 to an absolute index before goENTER reads it: with offset 3,
                    // a press on slot 0 sets focused to 3.
                    focused = 0+offset;//aqui es cuando hago el click sobre la unidad 0
                    goENTER();
                }
            });
        }

        // Identical to slot 0, one grid row lower, for the second visible subunit.
        if (numItems>1){
            if (focused != 1){
                jLabel1.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel1.setIcon(iconbulletpoints);
            jLabel1.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel1.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel1.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel1, gridBagConstraints);
            jLabel1.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,1);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel1.setForeground(colorNormal);
                    jLabel1.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // With offset 3, a press on slot 1 sets focused to 4.
                    focused = 1+offset;//aqui es cuando hago el click sobre la unidad 1
                    goENTER();
                }
            });
        }

        if (numItems>2){
            if (focused != 2){
                jLabel2.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel2.setIcon(iconbulletpoints);
            jLabel2.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel2.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel2.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel2, gridBagConstraints);
            jLabel2.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,2);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel2.setForeground(colorNormal);
                    jLabel2.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Same conversion from slot to index; offset 0 gives index 2.
                    focused = 2+offset;//aqui es cuando hago el click sobre la unidad 2
                    goENTER();
                }
            });
        }

        if (numItems>3){
            if (focused != 3){
                jLabel3.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel3.setIcon(iconbulletpoints);
            jLabel3.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel3.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel3.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 5;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel3, gridBagConstraints);
            jLabel3.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,3);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel3.setForeground(colorNormal);
                    jLabel3.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Each slot's handler stores its own slot plus offset.
                    focused = 3+offset;//aqui es cuando hago el click sobre la unidad 3
                    goENTER();
                }
            });
        }

        if (numItems>4){
            if (focused != 4){
                jLabel4.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel4.setIcon(iconbulletpoints);
            jLabel4.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel4.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel4.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 6;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel4, gridBagConstraints);
            jLabel4.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,4);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel4.setForeground(colorNormal);
                    jLabel4.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Slot 4 maps to index 4 plus the current offset.
                    focused = 4+offset;//aqui es cuando hago el click sobre la unidad 4
                    goENTER();
                }
            });
        }

        if (numItems>5){
            if (focused != 5){
                jLabel5.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel5.setIcon(iconbulletpoints);
            jLabel5.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel5.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel5.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 7;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel5, gridBagConstraints);
            jLabel5.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,5);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel5.setForeground(colorNormal);
                    jLabel5.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Slot 5 maps to index 5 plus the current offset.
                    focused = 5+offset;//aqui es cuando hago el click sobre la unidad 5
                    goENTER();
                }
            });
        }

        if (numItems>6){
            if (focused != 6){
                jLabel6.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel6.setIcon(iconbulletpoints);
            jLabel6.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel6.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel6.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 8;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel6, gridBagConstraints);
            jLabel6.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,6);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel6.setForeground(colorNormal);
                    jLabel6.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Slot 6 maps to index 6 plus the current offset.
                    focused = 6+offset;//aqui es cuando hago el click sobre la unidad 6
                    goENTER();
                }
            });
        }

        // The last slot; scrolling past it is handled by setUnitsCells, not by adding more labels.
        if (numItems>7){
            if (focused != 7){
                jLabel7.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
            }
            
            jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            jLabel7.setIcon(iconbulletpoints);
            jLabel7.setMaximumSize(new java.awt.Dimension(300, 50));
            jLabel7.setMinimumSize(new java.awt.Dimension(300, 50));
            jLabel7.setPreferredSize(new java.awt.Dimension(300, 50));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 9;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            getContentPane().add(jLabel7, gridBagConstraints);
            jLabel7.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    setFocusedMouse(focused,7);
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabel7.setForeground(colorNormal);
                    jLabel7.setFont(new Font (name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    // Slot 7 with offset 4 gives index 11.
                    focused = 7+offset;//aqui es cuando hago el click sobre la unidad 7
                    goENTER();
                }
            });
        }

        // Opaque bar whose HTML text is replaced by setFocused and setFocusedMouse with the parent
        // name, the focused name and its description.
        jLabelINFO.setBackground(new java.awt.Color(255, 255, 255));
        jLabelINFO.setBorder(javax.swing.BorderFactory.createMatteBorder(2, 2, 2, 2, new java.awt.Color(0, 0, 0)));
        jLabelINFO.setMaximumSize(new java.awt.Dimension(500, 60));
        jLabelINFO.setMinimumSize(new java.awt.Dimension(500, 60));
        jLabelINFO.setOpaque(true);
        jLabelINFO.setPreferredSize(new java.awt.Dimension(500, 60));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 40, 0, 40);
        // Sits in the top row between the back button in column 0 and the exit button in column 2.
        getContentPane().add(jLabelINFO, gridBagConstraints);

        URL dirURLicon = null;

        try {
            dirURLicon = new URL(path + exiticon);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        jLabelEXIT.setIcon(new ImageIcon(dirURLicon));
        jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(255, 0, 0)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 20);
        getContentPane().add(jLabelEXIT, gridBagConstraints);
        // The red border turns yellow on hover, the same cue goRIGHT gives for keyboard focus.
        jLabelEXIT.addMouseListener(new java.awt.event.MouseListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, java.awt.Color.YELLOW));
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(255, 0, 0)));
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                System.out.println("Se pulsó exit en la vsu");
                
                //Stops the background music player
                stopPlayerUnidades();
                
                // Walks from the parent to the root through vsupadre and removes each ancestor
                // from frame.oCL.panel; vsuaux holds the current window because vsup has already
                // moved on.
                VentanaSeleccionUnidad vsup = vsupadre;
                   
                VentanaSeleccionUnidad vsuaux = null;
                
                while (vsup != null) {
                    
                    vsuaux = vsup;
                    vsup = vsup.vsupadre;
                
                    frame.oCL.panel.remove(vsuaux);
                    
                }

                // Disposes this window and then the main frame, which ends the whole menu.
                dispose();
                
                frame.panel.setVisible(false);
                frame.dispose();
            }
        });

        // No icon is set here; setUnitsCells shows the up arrow only when offset is above 0.
        jLabelUP.setMaximumSize(new java.awt.Dimension(26, 26));
        jLabelUP.setMinimumSize(new java.awt.Dimension(26, 26));
        jLabelUP.setPreferredSize(new java.awt.Dimension(26, 26));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 100, 0, 0);
        getContentPane().add(jLabelUP, gridBagConstraints);
        jLabelUP.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                // Moves focus up one item; it takes effect only while the list zone is active.
                goUP();
            }
        });

        // The down arrow sits in row 10 below the last slot, and setUnitsCells shows it only when
        // items lie below the visible eight.
        jLabelDOWN.setMaximumSize(new java.awt.Dimension(26, 26));
        jLabelDOWN.setMinimumSize(new java.awt.Dimension(26, 26));
        jLabelDOWN.setPreferredSize(new java.awt.Dimension(26, 26));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 100, 0, 0);
        getContentPane().add(jLabelDOWN, gridBagConstraints);
        jLabelDOWN.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                goDOWN();
            }
        });
        
        // dirURLicon is reused; if this URL is malformed it keeps the exit icon's URL.
        try {
            dirURLicon = new URL(path + gobackicon);
        } catch (MalformedURLException e1) {
          e1.printStackTrace();
        }
        
        jLabelBACK.setIcon(new ImageIcon(dirURLicon));
        jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(0, 204, 0)));
        jLabelBACK.setMaximumSize(new java.awt.Dimension(45, 62));
        jLabelBACK.setMinimumSize(new java.awt.Dimension(45, 62));
        jLabelBACK.setPreferredSize(new java.awt.Dimension(45, 62));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 20, 0, 0);
        getContentPane().add(jLabelBACK, gridBagConstraints);
            
        // The top window has no parent to return to, so the back button is disabled and gets no
        // listener.
        if (vsupadre == null) {// si ese el menu principal
            jLabelBACK.setEnabled(false);
            
        } else {
            jLabelBACK.addMouseListener(new java.awt.event.MouseListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
                public void mouseEntered(java.awt.event.MouseEvent evt) {
                    jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, java.awt.Color.YELLOW));
                }
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(0, 204, 0)));

                }
                public void mouseClicked(java.awt.event.MouseEvent evt) {

                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {

                }
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    goBACK();
                }
            });
        }

        // Fills the whole frame with the style's background image, which myPersonalInitComponents
        // has already set as its icon.
        jLabelBACKGROUNDIMAGE.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelBACKGROUNDIMAGE.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabelBACKGROUNDIMAGE.setMaximumSize(new java.awt.Dimension(720, 554));
        jLabelBACKGROUNDIMAGE.setMinimumSize(new java.awt.Dimension(720, 554));
        jLabelBACKGROUNDIMAGE.setPreferredSize(new java.awt.Dimension(720, 554));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 11;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        // Added last so it sits behind every other cell, because Swing paints children added later
        // beneath those added earlier.
        getContentPane().add(jLabelBACKGROUNDIMAGE, gridBagConstraints);


        // The frame's size comes from the 720x576 preferred size set above.
        pack();
    }
    
    
    
    /**
     * Maps the arrow keys to the go methods; enter chooses back, enter or exit from
     * currentPosition, like enterEvent.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        
        // The event source must be a VentanaSeleccionUnidad, or this cast throws
        // ClassCastException.
        VentanaSeleccionUnidad vsuOrig = (VentanaSeleccionUnidad)evt.getSource();
        
        System.out.println("Se recibió una pulsación de tecla en al vsu: " + vsuOrig.unidadPrincipal.getName());
        
        switch( evt.getKeyCode() ) {
            //flecha izquierda
            case java.awt.event.KeyEvent.VK_LEFT :
                goLEFT();
                break;
            //flecha arriba
            case java.awt.event.KeyEvent.VK_UP :
                goUP();
                break;
            //flecha derecha
            case java.awt.event.KeyEvent.VK_RIGHT :
                goRIGHT();
                break;
            //flecha abajo
            case java.awt.event.KeyEvent.VK_DOWN :
                goDOWN();
                break;
            //tecla enter
            case java.awt.event.KeyEvent.VK_ENTER :
                // With no default branch, enter does nothing if currentPosition holds any other
                // value.
                switch( currentPosition ) {
                    case LEFT :
                        goBACK();
                        break;
                    case CENTER :
                        goENTER();
                        break;
                    case RIGHT :
                        goEXIT();
                }
                break;
            default :
        }
    }
    
    /**
     * The public event methods let outside callers drive the window the way the keys do.
     */
    public void upEvent() {
        goUP();
    }
    
    public void downEvent() {
        goDOWN();
    }
    
    public void leftEvent() {
        goLEFT();
    }
    
    public void rightEvent() {
        goRIGHT();
    }
    
    /**
     * Same choice as the enter key: LEFT goes back, CENTER enters the focused item, RIGHT exits.
     */
    public void enterEvent() {
        switch (currentPosition) {
            case LEFT :
                goBACK();
                break;
            case CENTER :
                goENTER();
                break;
            case RIGHT :
                goEXIT();
        }
    }
    
    /**
     * No wrap at the ends: at index 0 this asks for -1, which setFocused ignores.
     */
    private void goUP() {
        
        if (currentPosition == CENTER) setFocused(focused -1);
    
    }
    
    private void goDOWN() {
        
        // At the last index this asks for the subunit count, which setFocused ignores; past index
        // 7 the list scrolls.
        if (currentPosition == CENTER) setFocused(focused +1);
     
    }
    
    /**
     * Moves one zone left: from the list to the back button when a parent exists, and from the
     * exit button back to the list.
     */
    private void goLEFT() {
        
        switch( currentPosition ) {
            case CENTER : //centro
                if (vsupadre != null){//Si no estoy en el menu principal
                    // A yellow border marks keyboard focus on the back button, and the item loses
                    // its focused style, but focused keeps its index.
                    jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, java.awt.Color.YELLOW));
                    currentPosition = LEFT;
                    setUnfocused(focused);
                }
                break;
            case RIGHT :
                jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(255, 0, 0)));
                currentPosition = CENTER;
                // Restores the style on the same item that was focused before the move right.
                setFocused(focused);
                break;
        }

    }
    
    /**
     * Mirror of goLEFT: back button to list, or list to exit button; from RIGHT nothing happens.
     */
    private void goRIGHT() {
        
        switch( currentPosition ) {
            case LEFT :
                jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(0, 204, 0)));
                currentPosition = CENTER;
                setFocused(focused);
                break;
            case CENTER :
                jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, java.awt.Color.YELLOW));
                currentPosition = RIGHT;
                setUnfocused(focused);
                break;
        }
        
    }
    
    /**
     * Requires a parent; it is called only when vsupadre is non-null, from the back listener or
     * from LEFT, which goLEFT enters only in that case.
     */
    private void goBACK() {
        
        // The parent is shown and brought forward before this window leaves, so the desktop always
        // has a menu to activate.
        vsupadre.setVisible(true);
        vsupadre.moveToFront();
        
        frame.panel.remove(this);//Quita de datos esta ventana
        
        // The parent is made the active internal frame so the next key events reach it.
        frame.panel.getDesktopManager().activateFrame(vsupadre);
        System.out.println("¿Le dieron el foco a vsupadre? " + vsupadre.requestFocusInWindow());
       
        dispose();
      
    }
    
    /**
     * Closes the whole chain: stops the music, removes and disposes every ancestor, disposes this
     * window, then hides the desktop panel and disposes the main frame.
     */
    private void goEXIT() {

        //Stops the background music player
        stopPlayerUnidades();
        
        VentanaSeleccionUnidad vsup = vsupadre;
           
        VentanaSeleccionUnidad vsuaux = null;
        
       
        // Walks from the parent up to the root, where vsupadre is null; vsup moves on before
        // vsuaux is removed and disposed.
        while( vsup != null ) {
            
            vsuaux = vsup;
            vsup = vsup.vsupadre;
            
            frame.oCL.panel.remove(vsuaux);
            
            vsuaux.dispose();
            
            
        }

        dispose();
            
            
        System.out.println("El panel tiene " + frame.panel.getAllFrames().length + " frames");
    
        frame.panel.setVisible(false);
        frame.dispose();
        
        // Asks the JVM to collect garbage after the windows are released; the JVM may ignore the
        // request.
        System.gc();
        
    }
    
    /**
     * Acts on subunits[focused], which must be a valid index: a unit with its own subunits opens a
     * child menu, a unit with resources opens its first resource as an SCO, and any other unit
     * does nothing.
     */
    private void goENTER() {

        Unit[] subunidades = unidadPrincipal.getSubUnits();
        
        // Child subunits are checked before resources, so a unit that has both opens as a menu.
        if (subunidades[focused].getSubUnits() != null  && subunidades[focused].getSubUnits().length != 0) {
            
            // This window is hidden, not disposed, so goBACK in the child can show it again.
            hide();
        
            this.openUnitSelectionWindow(new Unit[]{subunidades[focused]}, null);
        
        } else if (subunidades[focused].getResources() != null  && subunidades[focused].getResources().length != 0){
                      
            //Pauses the background music player
           pausePlayerUnidades();   
            
            String[] sco = subunidades[focused].getResources();
            // Only the first resource of the unit is opened.
            String nameSCO = sco[0];
            String option = this.option;
            
            if(!option.equals("0")) {  

                    // The template is built from the SCORM root plus the course name, the resource
                    // name, the option and this window, which it receives as a reference.
                    this.atcjx = new AppletTemplateComponentsXML(frame.rutaScorm + frame.nombreCurso,nameSCO, option, this);
            
                    final VentanaSCO jif = new VentanaSCO((AppletTemplateComponentsXML) this.atcjx);
                    
                    // A fresh opaque desktop pane at the frame size becomes the SCO frame's
                    // content pane before the visual component is added to it.
                    JDesktopPane dp = new JDesktopPane();
                    dp.setOpaque( true );
                    dp.setBounds(0, 0, 720, 576);
                    dp.setVisible(true);
                    
                    jif.setContentPane(dp);
                    
                    Component scoVisual = this.atcjx.getVisualTemplateComponent();
                    
                    final VentanaSeleccionUnidad vsu = this;
                    
                    // Hiding the SCO's visual component is the signal that the SCO has finished,
                    // and the listener returns control to this menu.
                    scoVisual.addComponentListener(new java.awt.event.ComponentListener() {
                   
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                    }
      
                    public void componentHidden(java.awt.event.ComponentEvent e) {
                        
                        vsu.moveToFront();
                        
                        vsu.setVisible(true);

                        // Resumes the music paused before the SCO opened.
                        vsu.startPlayerUnidades();
                        
                        // The SCO frame is removed before this menu is activated so it cannot stay
                        // on top.
                        vsu.frame.oCL.panel.remove(jif);
                       
                        vsu.frame.oCL.panel.getDesktopManager().activateFrame(vsu);
                        vsu.requestFocusInWindow();
                        
                        // When NEXT is set, the template has chosen the next unit in newfocused.
                        if(atcjx.NEXT){// si e next 
                            // newfocused is absolute, and setFocusedMouse adds offset back, so
                            // subtracting it here lands on that index: with offset 2 and
                            // newfocused 5, the call receives 3 and focuses index 5.
                            vsu.setFocusedMouse(vsu.focused, atcjx.newfocused - vsu.offset);//coloco el foco correcto        
                            vsu.atcjx= null;
                            jif.dispose();
                            // Opens the new focused unit at once, so a series of SCOs can follow
                            // one another without a return to the menu.
                            vsu.goENTER();
                        } else{//si fue exit
                            ((AppletTemplateComponentsXML) vsu.atcjx).p = null;
                            vsu.atcjx = null; 
                            jif.dispose();
                            System.gc();//Obliga al grabage colector a ejecutarse y limpiar la memoria de las variables borradas
                        }
                  
                    }
      
                    public void componentMoved(java.awt.event.ComponentEvent e) {
                    }
      
                    public void componentResized(java.awt.event.ComponentEvent e) {
                    }
      
                    public void componentShown(java.awt.event.ComponentEvent e) {
                    }
                    
                });
         
                // Size and title bar are set before the frame is added, so it shows as a bare
                // 720x576 view like the menus.
                jif.add(scoVisual);
                jif.setBorder(null);
                jif.setMaximumSize(new Dimension(720, 576));
                jif.setMinimumSize(new Dimension(720, 576));
                jif.setPreferredSize(new Dimension(720, 576));
                
                // Removing the north pane takes away the internal frame's title bar.
                BasicInternalFrameUI ui =(BasicInternalFrameUI) jif.getUI();
                ui.setNorthPane(null);
                
                jif.setVisible(true);
                jif.pack();
                
                // moveToFront and activateFrame act through the desktop pane, so the frame is
                // added first.
                frame.oCL.panel.add(jif);
                jif.moveToFront();
                
                jif.requestFocusInWindow();
                frame.oCL.panel.getDesktopManager().activateFrame(jif);

                // Start the delayed timers registered by the template
                for (int i = 0; i < atcjx.HILOS.size(); i++) {
                    // Null entries in the list are skipped.
                    DelayedTime aux = (DelayedTime) atcjx.HILOS.get(i);  
                    if (aux != null)
                        aux.start();
                }
            
            }


        }
    }
    
    /**
     * @param units An array containing one unit
     * @param courseFile Not used
     */  
    public void openUnitSelectionWindow(Unit[] units, File courseFile) {
       
       // Opens a child menu for units[0], with this window as its parent and a start time of 0.
       System.out.println ("numero de vsu's: " + frame.oCL.panel.getAllFrames().length);
       
        // The path, frame, option and style are shared with the child, so every level uses the
        // same look.
        VentanaSeleccionUnidad vsu = new VentanaSeleccionUnidad(units, this.path, this.frame, this.option, this.style, 0.0d, this);
        
        // The title bar is removed, as for every menu and SCO frame.
        BasicInternalFrameUI ui =(BasicInternalFrameUI) vsu.getUI();
        ui.setNorthPane(null);
        frame.oCL.panel.add(vsu);
        vsu.moveToFront();
        vsu.setVisible(true);
        
        
    }
    
    /**
     * Removes the frame's listener before stopping so the stop does not reach it, rewinds to 0 and
     * closes the player; any later playback needs a new player.
     */
    public void stopPlayerUnidades() {
        
        if (frame.bgMusicPlayer != null){

            frame.bgMusicPlayer.removeControllerListener(frame);
            frame.bgMusicPlayer.stop();
            frame.bgMusicPlayer.setMediaTime(new Time(0));
            frame.bgMusicPlayer.close();
            
        }
                
    }
    
    /**
     * Re-registers the frame as listener and starts the shared player from the position where it
     * was paused.
     */
    public void startPlayerUnidades() {
       
       
        if (frame.bgMusicPlayer != null){
            
            frame.bgMusicPlayer.addControllerListener(frame);
            frame.bgMusicPlayer.start();
        
        
       }
    }
    
    /**
     * Starts p at this.timer; with a parent and no call from a child, it first copies the parent's
     * player position and calls the parent's stopPlayerUnidades, so with the parent at 42.5 s, p
     * starts at 42.5 s.
     */
    public void startPlayerUnidades(Player p, boolean calledFromSon) {
       
        if (p != null) {

            // Reads vsupadre.player, which must be non-null in this branch.
            if (this.vsupadre != null && !calledFromSon) {
                this.timer = this.vsupadre.player.getMediaTime().getSeconds();
                this.vsupadre.stopPlayerUnidades();
            }
       
            // The seek is done before start so playback begins at the chosen second instead of at
            // 0.
            p.setMediaTime(new Time(this.timer));
       
            System.out.println("Valor de this.timer: " + this.timer + "\nValor de p.getMediaTime: " + p.getMediaTime().getSeconds());
            p.start();
       }
    }
    
    /**
     * Stops without rewinding or closing, unlike stopPlayerUnidades, so the position is kept for
     * startPlayerUnidades.
     */
    private void pausePlayerUnidades() {
        
        if (frame.bgMusicPlayer != null){
            
            frame.bgMusicPlayer.removeControllerListener(frame);
            frame.bgMusicPlayer.stop();
      
        }    
 
    }
    
    /**
     * Scrolls the eight-slot view so that absolute index elemento is visible, fills the slot texts
     * and updates the arrow icons.
     */
    private void setUnitsCells(int elemento) {//cargar las 8 unidades en el display
        
        // Nothing changes when the index already lies in the visible range from offset to offset
        // plus 7.
        if (elemento >= offset && elemento < offset+8) {
            return;
        }
       
        Unit[] subunidades = unidadPrincipal.getSubUnits();
        
        // Scrolling up puts the index in slot 0; scrolling down puts it in slot 7. With offset 0
        // and index 8, offset becomes 1 and indexes 1 to 8 are shown.
        if (elemento < offset)
            offset = elemento;
        else if (elemento >= offset+8)
            offset = elemento-7;
        
        int ini = offset;
        
        int finNOR = offset + 8;
        int finR = subunidades.length;
        int fin = Math.min(finR, finNOR);
                
        // Shows at most eight names and stops at the end of the subunit array, resetting each
        // shown name to the normal colour.
        for (int i = ini; i < fin; i++) {
            getLabel(i).setText(subunidades[i].getName());
            getLabel(i).setForeground(colorn);
        }
        
            // Slots past the last subunit lose their text and bullet icon; when the unit has eight
            // or more subunits this loop does not run.
            for (int i=finR; i<finNOR; i++) {
                getLabel(i).setText(null);
                getLabel(i).setIcon(null);
            }
        
        // The up arrow shows only when items are hidden above the view.
        if (offset > 0)
            jLabelUP.setIcon(new ImageIcon(dirURLup));
        else
            jLabelUP.setIcon(null);
        
        // The down arrow shows while the last visible index, offset plus 7, is below the last
        // subunit index: with 12 subunits and offset 4 it compares 11 with 11, so the arrow is
        // hidden.
        if (offset+7 < subunidades.length-1)
            jLabelDOWN.setIcon(new ImageIcon(dirURLdown));
        else
            jLabelDOWN.setIcon(null);
        
    }

    /** Le da el foco al label cuyo indice se pasa como parametro */
    private void setFocused(int f) {
      
        // Moves the focused style from focused to index f and updates the info bar; out-of-range
        // values are ignored, which keeps up and down from running past either end.
        Unit[] subunidades = unidadPrincipal.getSubUnits();
        
        if (f < 0 || f >= subunidades.length)
            return;
        
        // Scrolls before restyling, so getLabel maps both indexes with the new offset: going from
        // 7 to 8 with offset 0 sets offset 1, then index 7 now in slot 6 turns normal and index 8
        // in slot 7 turns focused.
        setUnitsCells(f);
        
        getLabel(focused).setForeground(colorn);
        getLabel(focused).setFont(new Font(name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
        
        getLabel(f).setForeground(colorf);
        getLabel(f).setFont(new Font(namef,Integer.parseInt(fontstylef),Integer.parseInt(sizef)));
        
        // The info bar shows the parent and focused names in upper case, joined by an arrow, then
        // the description.
        jLabelINFO.setText("<html><center>&nbsp;&nbsp;&nbsp;" + unidadPrincipal.getName().toUpperCase() + " <font size=+2><b>\u2192</b></font> " + subunidades[f].getName().toUpperCase() + ":   " + subunidades[f].getDescription() + "</center></html>");
        
        // Updated last, because the lines above still need the old index.
        focused = f;
    
    }
    
    /** Quita el foco de la unidad focused */
    private void setUnfocused(int f) {
        // Clears the style of the current focused label but keeps the index, so goLEFT and goRIGHT
        // can restore it with setFocused(focused).
        getLabel(focused).setForeground(colorn);
        getLabel(focused).setFont(new Font(name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
        
        System.out.println("setUnfocused: foco quitado a "+focused);
        return;
    }

    /**
     * Hover handler: fanterior is an absolute index, factual a slot number; any keyboard highlight
     * on back or exit is cleared and focus returns to the list.
     */
    private void setFocusedMouse(int fanterior, int factual) {
        
        if(currentPosition == LEFT)//si me mueves el mouse estado en el menu superior
            jLabelBACK.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(0, 204, 0)));
        else if( currentPosition == RIGHT)
            jLabelEXIT.setBorder(javax.swing.BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(255, 0, 0)));
        
        // Set before the range check, so even ignored hovers move keyboard control back to the
        // list.
        currentPosition = CENTER;
        
        Unit[] subunidades = unidadPrincipal.getSubUnits();
        
        // Turns the slot into an absolute index: with offset 3, slot 2 gives index 5.
        factual = factual + offset;
        if (factual < 0 || factual >= subunidades.length)
            return;
        
        // The index is already visible after the conversion, so this call normally returns without
        // scrolling.
        setUnitsCells(factual);
        
        getLabel(fanterior).setForeground(colorn);
        getLabel(fanterior).setFont(new Font(name,Integer.parseInt(fontstyle),Integer.parseInt(size)));
        
        getLabel(factual).setForeground(colorf);
        getLabel(factual).setFont(new Font(namef,Integer.parseInt(fontstylef),Integer.parseInt(sizef)));
        
        jLabelINFO.setText("<html><center>&nbsp;&nbsp;&nbsp;" + unidadPrincipal.getName().toUpperCase() + " <font size=+2><b>\u2192</b></font> " + subunidades[factual].getName().toUpperCase() + ":   " + subunidades[factual].getDescription() + "</center></html>");
        
        // Stores the absolute index that goENTER and the arrow keys use.
        focused = factual;
      
    
    } 
    
    /**
     * Maps an absolute index to its slot as (i - offset) mod 8: with offset 1, index 8 maps to
     * jLabel7.
     */
    private JLabel getLabel(int i) {
        
        // Java's % keeps the sign of the left operand, so an index below offset gives a negative
        // remainder and the method returns null.
        switch ((i-offset)%8) {
            case 0:
                return jLabel0;
            case 1:
                return jLabel1;
            case 2:
                return jLabel2;
            case 3:
                return jLabel3;
            case 4:
                return jLabel4;
            case 5:
                return jLabel5;
            case 6:
                return jLabel6;
            case 7:
                return jLabel7;
        }
        
        return null;
    }
    
    /* Replays the media when an EndOfMediaEvent is received */

    public void controllerUpdate(ControllerEvent oCE){

        // Rewinding to 0 and starting again makes the player loop whenever it reaches the end.
        if (oCE instanceof EndOfMediaEvent){
            this.player.setMediaTime(new Time(0));
            this.player.start();
        }else if (oCE instanceof StartEvent){


        }else if (oCE instanceof StopEvent){
            System.out.println("**player stopped!!");
        }
    }

    /**
     * Rebuilds a saved position: scoPath holds space-separated identifiers, one per menu level,
     * and each call consumes the first one and opens that child, until the path is empty and the
     * unit whose identifier matches lastScoId is opened as an SCO.
     */
    public void restorePoint() {
      
        System.out.println ("%%%%%%%SCOPATH: " + frame.oCL.scoPath);
      
        // A non-empty path means at least one more menu level to open.
        if (!frame.oCL.scoPath.equals("")){

            int indexEsp = frame.oCL.scoPath.indexOf(" ");

            String nextItem;

            // With "A B C", nextItem becomes "A" and scoPath keeps "B C" for the child's call; a
            // single identifier empties the path.
            if (indexEsp != -1){
                nextItem = frame.oCL.scoPath.substring(0,indexEsp);

                System.out.println("################### " + nextItem);

                frame.oCL.scoPath = frame.oCL.scoPath.substring(indexEsp+1);
            }else{
                nextItem = frame.oCL.scoPath;

                frame.oCL.scoPath = "";
            }

            Unit[] subunidades = unidadPrincipal.getSubUnits();

            Unit unidadSeleccionada = null;

            int index = 0;

            // index counts the subunits before the match; with no match it ends equal to the array
            // length, which setFocused ignores.
            for (Unit unidad : subunidades){

                if (unidad.getIdentifier().equals(nextItem)){
                    unidadSeleccionada = unidad;
                    break;
                }

                index++;

            }

            // Highlights the chosen subunit in this menu before its child is created on top.
            setFocused(index);

            //Code taken from the method goENTER so we don't call goENTER here
            VentanaSeleccionUnidad vsu = new VentanaSeleccionUnidad(new Unit[] { unidadSeleccionada }, this.path, this.frame, this.option, this.style, 0.0d, this);

            BasicInternalFrameUI ui =(BasicInternalFrameUI) vsu.getUI();
            ui.setNorthPane(null);

            frame.oCL.panel.add(vsu);

            // The child continues with the shortened scoPath, so the recursion goes one level
            // deeper for each identifier.
            vsu.restorePoint();

        } else {

            // The empty path means this is the deepest saved level, so the last SCO is looked up
            // by lastScoId among this unit's subunits.
            Unit[] subunidades = unidadPrincipal.getSubUnits();

            Unit unidadSeleccionada = null;

            int index = 0;

            for (Unit unidad : subunidades){

                // Matches the identifier against lastScoId instead of a token from the path.
                if (unidad.getIdentifier().equals(frame.oCL.lastScoId)){
                    unidadSeleccionada = unidad;
                    break;
                }

                index++;

            }

            setFocused(index);

           //Code taken from the method goENTER so we dont call goENTER here
          String[] sco = unidadSeleccionada.getResources();
            // As in goENTER, only the first resource is opened.
            String nameSCO = sco[0];
            String option = this.option;

            // Opens no SCO when the option is "0".
            if(!option.equals("0")) {

                    this.atcjx = new AppletTemplateComponentsXML(frame.rutaScorm + frame.nombreCurso,nameSCO, option, this);

                    final VentanaSCO jif = new VentanaSCO((AppletTemplateComponentsXML) this.atcjx);

                    JDesktopPane dp = new JDesktopPane();
                    dp.setOpaque( true );
                    dp.setBounds(0, 0, 720, 576);
                    dp.setVisible(true);

                    jif.setContentPane(dp);

                    Component scoVisual = this.atcjx.getVisualTemplateComponent();

                    final VentanaSeleccionUnidad vsu = this;

                    scoVisual.addComponentListener(new java.awt.event.ComponentListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                    }

                    public void componentHidden(java.awt.event.ComponentEvent e) {
                       
                        // This listener is the same as in goENTER: it brings the menu back and
                        // then follows NEXT or clears the template.
                        System.out.println("()()()()()()()()() Se ocultó el SCO");
                              
                        vsu.moveToFront();
                        
                        vsu.setVisible(true);

                        vsu.startPlayerUnidades();
                       
                        vsu.frame.oCL.panel.remove(jif);
                        
                        
                        vsu.frame.oCL.panel.getDesktopManager().activateFrame(vsu);
                        vsu.requestFocusInWindow();


                        if(atcjx.NEXT){// si e next
                            // Subtracts offset because setFocusedMouse adds it back, which leaves
                            // the focus on newfocused.
                            vsu.setFocusedMouse(vsu.focused, atcjx.newfocused - vsu.offset);//coloco el foco correcto
                            vsu.atcjx= null;
                            jif.dispose();
                            // Continues through goENTER, so SCOs opened after a restore follow the
                            // same path as ones opened from the menu.
                            vsu.goENTER();
                        } else{//si fue exit
                            ((AppletTemplateComponentsXML) vsu.atcjx).p = null;
                            vsu.atcjx = null;
                            jif.dispose();
                            System.gc();//Obliga al grabage colector a ejecutarse y limpiar la memoria de las variables borradas
                        }

                    }                  
                    
                    public void componentMoved(java.awt.event.ComponentEvent e) {
                        
                    }

                    public void componentResized(java.awt.event.ComponentEvent e) {
                        
                    }

                    public void componentShown(java.awt.event.ComponentEvent e) {
                        
                    }
                    

                });

        // Same frame setup as goENTER: bare 720x576 frame, no title bar, added to the desktop
        // before being raised and activated.
        jif.add(scoVisual);
        jif.setBorder(null);
        jif.setMaximumSize(new Dimension(720, 576));
        jif.setMinimumSize(new Dimension(720, 576));
        
        jif.setPreferredSize(new Dimension(720, 576));

        BasicInternalFrameUI ui =(BasicInternalFrameUI) jif.getUI();
        ui.setNorthPane(null);

        jif.setVisible(true);
        jif.pack();

        // The frame is added before moveToFront and activateFrame, which work through the desktop
        // pane.
        frame.oCL.panel.add(jif);
        jif.moveToFront();

        jif.requestFocusInWindow();
        frame.oCL.panel.getDesktopManager().activateFrame(jif);

        // Start the delayed timers registered by the template
        for (int i = 0; i < atcjx.HILOS.size(); i++) {
            // The timers start only after the SCO frame is on the desktop and active, as in
            // goENTER.
            DelayedTime aux = (DelayedTime) atcjx.HILOS.get(i);
            if (aux != null)
                aux.start();
        }

        }
        

    }
    
    }
    
}
