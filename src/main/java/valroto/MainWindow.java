/*
 * Builds and shows the program's 800×600 main frame: a JDesktopPane supplied by CourseLoader is
 * framed by four black bars, arrow keys and Enter are bound on that pane, and the frame can take
 * over the screen. Settings come from options.properties on the classpath and are read both by
 * init and by main, which repeats the same setup on a static instance. Key presses go from the
 * pane's input and action maps to KeyboardAction, which forwards them to the selected internal
 * frame. The frame also listens to a media player and loops background music.
 */
package valroto;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import valroto.actions.KeyboardAction;

/**
 *  Clase principal del programa, es una ventana
 */
public class MainWindow extends JFrame implements ControllerListener {

	/**
	 * Set only by main; init works on whatever instance it is called on.
	 */
	private static MainWindow instance;

    // Panel que contendrá toda la presentacion.
    public JDesktopPane panel;
    /**
     * Created with this frame in init or main; it supplies the desktop pane, the unit-selection
     * frame vsu and the restored flag read after setup.
     */
    protected CourseLoader oCL;

    // Cadena con la ruta donde se encuentra el contenido SCORM.
    protected String rutaScorm;

    // Nombre del curso que se desea cargar en el programa.
    protected String nombreCurso;
    
    // Nombre del archivo xml con la estructura de menu del curso
    protected String option = "Op 1.xml";
    
    // User Name que introducirá el visitante del juego
    protected String userName;
    /**
     * Compared with "true" exactly and case-sensitively; any other value leaves the frame
     * windowed.
     */
    protected String fullScreen;

    /**
     * Restarted by controllerUpdate at end of media, so it must be assigned before an end-of-media
     * event arrives.
     */
    public Player bgMusicPlayer;

    /**
     * Constructor par defecto
     */
    public MainWindow() {

    }

    public MainWindow(String userId) {
    	super("TMaestro Player");
    	userName = userId;
    }
    /**
     * Constructor
     * 
     * @param userId
     *            Identificador del usuario.
     * @param courseId
     *            Identificador del curso del cual se desea cargar el contenido.
     */
    public MainWindow(String userId, String courseId, String scoId, Float scoTimestamp) {
    	userName = userId;
    	nombreCurso = courseId;
        
    }

    /**
     * Configura y posiciona el JDesktopPane.
     */
    public void init() {
    	// The properties file is read again on every call; a missing key leaves the matching field
    	// null.
    	Properties options = new Properties();
        try (InputStream in = MainWindow.class.getResourceAsStream("/valroto/config/options.properties")) {
        	options.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        rutaScorm = options.getProperty("rutascorm");
        nombreCurso = options.getProperty("nombrecurso");
        option = options.getProperty("option");
        fullScreen = options.getProperty("fullscreen");
        
        // Swing only allows setUndecorated before the frame is first displayed, so it comes before
        // setVisible.
        this.setUndecorated(true);
        this.setLayout(null);
                       
        // With a null layout these bounds are absolute: top and bottom bars are 12 px tall (bottom
        // starts at 600 - 12 = 588) and side bars 40 px wide (right starts at 800 - 40 = 760),
        // leaving the 720×576 area at (40, 12) that the desktop pane fills.
        this.setBounds(0, 0, 800, 600);

        JLabel jLabelBackgroundTop = new JLabel();
        jLabelBackgroundTop.setBackground(Color.BLACK);
        jLabelBackgroundTop.setOpaque(true);
        jLabelBackgroundTop.setBounds(0, 0, 800, 12);

        JLabel jLabelBackgroundBottom = new JLabel();
        jLabelBackgroundBottom.setBackground(Color.BLACK);
        jLabelBackgroundBottom.setOpaque(true);
        jLabelBackgroundBottom.setBounds(0, 588, 800, 12);

        JLabel jLabelBackgroundLeft = new JLabel();
        jLabelBackgroundLeft.setBackground(Color.BLACK);
        jLabelBackgroundLeft.setOpaque(true);
        jLabelBackgroundLeft.setBounds(0, 0, 40, 600);
        
        JLabel jLabelBackgroundRight = new JLabel();
        jLabelBackgroundRight.setBackground(Color.BLACK);
        jLabelBackgroundRight.setOpaque(true);
        jLabelBackgroundRight.setBounds(760, 0, 40, 600);
        
        this.add(jLabelBackgroundTop);
        this.add(jLabelBackgroundBottom);
        this.add(jLabelBackgroundLeft);
        this.add(jLabelBackgroundRight);
        
        // panel must be set here before registerKeyboardActions, which binds keys on it.
        oCL = new CourseLoader(this);
        panel = (JDesktopPane) oCL.getVisual();

        panel.setBounds(40, 12, 720, 576);
        panel.setVisible(true);

        this.add(panel);
        
        // Registrar los eventos y asociarlos a las funcionalidades a ejecutar
        registerKeyboardActions();
        
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // When the device allows display changes, it switches to 800×600 at 32-bit colour and 60
        // Hz to match the frame bounds; otherwise full screen keeps the current mode.
        if (fullScreen.equals("true")) {
	        GraphicsDevice myDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	        
	        if (myDevice.isFullScreenSupported()) {
	            System.out.println("Soporta pantalla completa");
	            
	            myDevice.setFullScreenWindow(this);
	            if (myDevice.isDisplayChangeSupported())
	            	myDevice.setDisplayMode(new DisplayMode(800, 600, 32, 60));
	        }
	        // Si no es asi mostramos el JFrame como una ventana normal.
	        else {
	        	System.out.println("No soporta pantalla completa");
	        }
        }
        
        // With no restored state the unit-selection frame vsu is selected so key presses reach it;
        // a restored state keeps whatever selection the loader made.
        if(!oCL.restored)
        	panel.setSelectedFrame(oCL.vsu);
        else
        	System.out.println("¬¬¬¬¬¬¬¬¬¬¬¬ Restaurado un estado previo");
        this.requestFocus();
        this.setVisible(true);
        this.setExtendedState(JFrame.ICONIFIED);
        this.setExtendedState(JFrame.NORMAL);
        
        // The key bindings fire only while focus is in the pane or inside it, so the pane asks for
        // focus once the frame is visible.
        panel.requestFocusInWindow();
       
        
        // Diagnostic output naming which internal frame ended up selected: the unit-selection
        // frame, an SCO frame, or neither.
        JInternalFrame selectedJif = panel.getSelectedFrame();
        if ((selectedJif instanceof VentanaSeleccionUnidad)) {
        	System.out.println("@@@@@@@@@@@" + ((VentanaSeleccionUnidad)selectedJif).unidadPrincipal.getIdentifier());
        } else if ((selectedJif instanceof VentanaSCO)) {
        	System.out.println("@@@@@@@@@@" + ((VentanaSCO)selectedJif).getAtcx().nameSCO);
        } else {
        	System.out.println("@@@@@@@@ La JIF seleccionada no es ni vsu ni vsco");
        }
        
        System.out.println("Numero de ventanas: " + Window.getWindows().length);
    	
        // Cleared so that a later init call selects vsu again instead of keeping a restored
        // selection.
        oCL.restored = false;
    }
    
    /**
     * Runs the same setup as init inline on the static instance, with these differences: the
     * default constructor gives no title or user name, the working directory is set first, vsu is
     * always selected, the frame is shown before any full-screen switch, and no focus request is
     * made.
     */
    public static void main(String[] args) {
    	instance = new MainWindow();
    	// DBAccessImplementation builds its database file path from this value.
    	renletec.Main.WORKING_DIRECTORY = System.getProperty("user.dir");
    	instance.setUndecorated(true);
         Properties options = new Properties();
        try (InputStream in = MainWindow.class.getResourceAsStream("/valroto/config/options.properties")) {
            options.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        instance.rutaScorm = options.getProperty("rutascorm");
        instance.nombreCurso = options.getProperty("nombrecurso");
        instance.fullScreen = options.getProperty("fullscreen");
        instance.option = options.getProperty("option");
        
        instance.setLayout(null);
                       
        instance.setBounds(0, 0, 800, 600);

        JLabel jLabelBackgroundTop = new JLabel();
        jLabelBackgroundTop.setBackground(Color.BLACK);
        jLabelBackgroundTop.setOpaque(true);
        jLabelBackgroundTop.setBounds(0, 0, 800, 12);

        JLabel jLabelBackgroundBottom = new JLabel();
        jLabelBackgroundBottom.setBackground(Color.BLACK);
        jLabelBackgroundBottom.setOpaque(true);
        jLabelBackgroundBottom.setBounds(0, 588, 800, 12);

        JLabel jLabelBackgroundLeft = new JLabel();
        jLabelBackgroundLeft.setBackground(Color.BLACK);
        jLabelBackgroundLeft.setOpaque(true);
        jLabelBackgroundLeft.setBounds(0, 0, 40, 600);
        
        JLabel jLabelBackgroundRight = new JLabel();
        jLabelBackgroundRight.setBackground(Color.BLACK);
        jLabelBackgroundRight.setOpaque(true);
        jLabelBackgroundRight.setBounds(760, 0, 40, 600);
        
        instance.add(jLabelBackgroundTop);
        instance.add(jLabelBackgroundBottom);
        instance.add(jLabelBackgroundLeft);
        instance.add(jLabelBackgroundRight);
        
        instance.oCL = new CourseLoader(instance);
        instance.panel = (JDesktopPane) instance.oCL.getVisual();
        instance.panel.setBounds(40, 12, 720, 576);
        instance.panel.setSelectedFrame(instance.oCL.vsu);
        instance.add(instance.panel);
        instance.registerKeyboardActions();
        
        instance.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        instance.setVisible(true);

        if (instance.fullScreen.equals("true")) {
	        GraphicsDevice myDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	        
	        if (myDevice.isFullScreenSupported()) {
	            System.out.println("Soporta pantalla completa");
	            
	            myDevice.setFullScreenWindow(instance);
	            if (myDevice.isDisplayChangeSupported())
	            	myDevice.setDisplayMode(new DisplayMode(800, 600, 32, 60));
	        }
	        // Si no es asi mostramos el JFrame como una ventana normal.
	        else {
	        	System.out.println("No soporta pantalla completa");
	        }
        }
        
        
    }
    
    /**
     * Requires panel to be set. Each key maps to an action key name, and that name maps to a
     * KeyboardAction whose own name ("up", "down", ...) decides what it forwards.
     */
    private void registerKeyboardActions() {

    	KeyboardAction upAction = new KeyboardAction(panel, "up");
    	KeyboardAction downAction = new KeyboardAction(panel, "down");  
    	KeyboardAction leftAction = new KeyboardAction(panel, "left");
    	KeyboardAction rightAction = new KeyboardAction(panel, "right");
    	KeyboardAction enterAction = new KeyboardAction(panel, "enter");
    	
    	InputMap panelInputMap =
    		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	panelInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction");
    	panelInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction");
    	panelInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "leftAction");
    	panelInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "rightAction");
    	panelInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction");
    	    	
    	
    	ActionMap panelActionMap = panel.getActionMap();
    	panelActionMap.put("upAction", upAction);
    	panelActionMap.put("downAction", downAction);
    	panelActionMap.put("leftAction", leftAction);
    	panelActionMap.put("rightAction", rightAction);
    	panelActionMap.put("enterAction", enterAction);
    	
}

	/**
	 * In JMF an EndOfMediaEvent is also a StopEvent, so it is checked first; swapping the branches
	 * would log a stop instead of looping the music by rewinding to zero and starting again.
	 */
	public void controllerUpdate(ControllerEvent oCE) {
		if (oCE instanceof EndOfMediaEvent) {
			// Reinicia la musica de fondo al llegar al final
			bgMusicPlayer.setMediaTime(new Time(0));
			bgMusicPlayer.start();
		} else if (!(oCE instanceof StartEvent) && oCE instanceof StopEvent) {
			System.out.println("**player stopped!!");
		}
	}
	
	public CourseLoader getCourseLoader() {
		return oCL;
	}
}
