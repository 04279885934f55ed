/*
 * Starts the application. startApp fills the shared static table twice, showing a VservAgent and
 * then a VSERV_BCI_CLASS_000 at start, each with its own settings. VSERV_BCI_orgApp_Start_001
 * creates the MoviePlayerCanvas, makes it the current display and runs it on its own thread.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class playerMidlet extends MIDlet {
    private Display display;
    static Hashtable vservConfigHashTable;

    public void VSERV_BCI_orgApp_Start_001() {
        try {
            this.display = Display.getDisplay(this);
            MoviePlayerCanvas moviePlayerCanvas = new MoviePlayerCanvas(this);
            this.display.setCurrent(moviePlayerCanvas);
            try {
                // The canvas is a Runnable; if its thread fails to start, the error is ignored and
                // the canvas stays shown.
                new Thread(moviePlayerCanvas).start();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void VSERV_BCI_orgApp_Start_000() {
        vservConfigHashTable = new Hashtable();
        vservConfigHashTable.put("analyticsName", "Movie Player");
        vservConfigHashTable.put("propId", "YOUR_PROP_ID");
        new VservAgent(this, vservConfigHashTable).showAtStart();
    }

    protected void startApp() {
        vservConfigHashTable = new Hashtable();
        vservConfigHashTable.put("analyticsName", "Movie Player");
        vservConfigHashTable.put("propId", "YOUR_PROP_ID");
        new VservAgent(this, vservConfigHashTable).showAtStart();
        // The static field is reassigned, so afterwards it holds this second table, not the one
        // given to VservAgent.
        vservConfigHashTable = new Hashtable();
        vservConfigHashTable.put("showAt", "both");
        vservConfigHashTable.put("cancelLabel", "Continue");
        vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
        vservConfigHashTable.put("viewMandatory_start", "true");
        new VSERV_BCI_CLASS_000(this, vservConfigHashTable).showAtStart();
    }
}
