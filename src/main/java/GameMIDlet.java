/*
 * Application entry point: the constructor stores the running MIDlet in a static field. startApp
 * shows the canvas from MainCanvas, and the static helpers use that field to quit or hand a URL to
 * the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    private Display display;
    private static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Runtime.getRuntime().gc();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        display.setCurrent(MainCanvas.getInstance());
    }

    /**
     * Calls destroyApp before notifyDestroyed, then clears the static reference, so a later
     * openUrl returns false because its null dereference is caught.
     */
    static void exit() {
        try {
            instance.destroyApp(false);
            instance.notifyDestroyed();
            instance = null;
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public static boolean openUrl(String url) {
        boolean result = false;
        try {
            result = instance.platformRequest(url);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
