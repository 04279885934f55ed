/*
 * Stand-in for the ad SDK's analytics agent, which can't be had here. It shows nothing and only
 * prints one line naming the event. It ships inside the MIDlet jar, as the SDK does.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservAgent {
    private Hashtable config;

    public VservAgent(MIDlet midlet, Hashtable config) {
        this.config = config;
    }

    public void showAtStart() {
        System.out.println("ad analytics: start " + config.get("analyticsName"));
    }

    public void showAtEnd() {
        System.out.println("ad analytics: end " + config.get("analyticsName"));
    }
}
