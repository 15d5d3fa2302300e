package valroto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.media.CannotRealizeException;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JPanel;

/**
 * Panel que muestra un reproductor JMF del recurso multimedia indicado.
 * Si el recurso no se puede abrir, mediaPlayer queda a null y el panel no reproduce nada.
 */
public class MediaPanel extends JPanel {

    public URL mediaURL;
    public Player mediaPlayer;
    // nombre del recurso en el mediaList, clave de sus marcas de tiempo
    public String locator;

    /**
     * Opens the media at once in the constructor. On any of the three failures it prints the error
     * and leaves mediaPlayer null, and every method below then does nothing or returns 0.
     */
    public MediaPanel(URL mediaURL, String locator) {
        super(new BorderLayout());
        this.mediaURL = mediaURL;
        this.locator = locator;
        try {
            // createRealizedPlayer blocks until the player is realized, so the visual component
            // can be asked for right away.
            mediaPlayer = Manager.createRealizedPlayer(mediaURL);
            Component video = mediaPlayer.getVisualComponent();
            // Audio-only media has no visual component, and the panel then stays empty.
            if (video != null) {
                add(video, BorderLayout.CENTER);
            }
        } catch (NoPlayerException e) {
            System.err.println(e);
        } catch (CannotRealizeException e) {
            System.err.println(e);
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    public void start() {
        if (mediaPlayer == null) return; // el recurso no se pudo abrir
        mediaPlayer.start();
    }

    /** Detiene el reproductor donde está */
    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
    }

    /** Detiene el reproductor y lo lleva al principio */
    public void stop() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        // stop() alone keeps the position, like pause(). Setting the time to 0 makes the next
        // start() begin at the beginning.
        mediaPlayer.setMediaTime(new Time(0));
    }

    /** Instante de reproducción en segundos */
    public double getTime() {
        // A panel without a player reports time 0 and duration 0.
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getMediaTime().getSeconds();
    }

    /** Duración en segundos */
    public double getDuration() {
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getDuration().getSeconds();
    }

    public void setTime(double seconds) {
        if (mediaPlayer == null) return;
        mediaPlayer.setMediaTime(new Time(seconds));
    }
}
