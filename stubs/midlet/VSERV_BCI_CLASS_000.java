/*
 * Stand-in for the ad SDK's start and exit ad screens, which can't be had here. It shows no ad:
 * at start it hands over to the MIDlet's own start, at the end it ends the MIDlet. It ships inside
 * the MIDlet jar, as the SDK does.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {
    private MIDlet midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        ((playerMidlet) midlet).VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
