/*
 * Walks from the playing screen to the end screen and checks the URLs the MIDlet hands to the
 * device. The emulator reports each one as a Message, which the listener collects in order, so
 * index 0 is the app request and index 1 the share request.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class EndScreenIT {

    @Test
    public void appAndShareChosenOnTheEndScreenHandTheirUrlsToTheBrowser() throws Exception {
        // A copy-on-write list lets the listener add entries while the test polls and reads them.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Emulator emulator = new Emulator().serve(60000, 60000).start();
        emulator.play();
        // play leaves control 1 selected (PauseIT asserts this), so two RIGHT presses reach
        // control 3, where FIRE is expected to give state 9.
        emulator.press(Canvas.RIGHT);
        emulator.press(Canvas.RIGHT);
        emulator.await("control 3", 5000, () -> emulator.get("selectedControl").equals(3));
        emulator.press(Canvas.FIRE);
        emulator.awaitState(9, 5000);
        // Six DOWN presses must bring selectedRecommendation to 6, whose URL ends in app5.
        for (int choice = 0; choice < 6; choice++) {
            emulator.press(Canvas.DOWN);
        }
        emulator.await("app 5", 5000, () -> emulator.get("selectedRecommendation").equals(6));
        emulator.press(Canvas.FIRE);
        emulator.await("the browser request", 5000, () -> !messages.isEmpty());
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "http://media-portal.example/moviesplayer/apps/app5", messages.get(0));
        // Five UP presses go from 6 back to 1, the share entry, whose URL carries id=1.
        for (int choice = 6; choice > 1; choice--) {
            emulator.press(Canvas.UP);
        }
        emulator.await("share", 5000, () -> emulator.get("selectedRecommendation").equals(1));
        emulator.press(Canvas.FIRE);
        emulator.await("the share request", 5000, () -> messages.size() > 1);
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "http://www.media-portal.example/moviesplayer/publishFacebook.php?id=1", messages.get(1));
    }
}
