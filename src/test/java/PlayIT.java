import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class PlayIT {

    @Test
    public void partsPlayToTheirEndOneAfterTheOtherThenTheEndScreenShows() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000).start();
        emulator.awaitState(6, 60000);
        // Both parts get 90 seconds to play through in total.
        long end = System.currentTimeMillis() + 90000;
        while (!emulator.get("state").equals(9)) {
            assertTrue("the end screen did not show", System.currentTimeMillis() < end);
            if (emulator.get("state").equals(6)) {
                Player player = emulator.play();
                // The emulator's hide and show on setCurrent can leave the player paused: resume it.
                while (player != null && player.getState() != Player.STARTED && emulator.get("player") == player
                        && emulator.get("state").equals(7)) {
                    emulator.press(Canvas.FIRE);
                    Thread.sleep(300);
                }
            }
            Thread.sleep(20);
        }
        // The part after the last has no URL, so the canvas's current part stays the last one.
        assertEquals("http://media-portal.example/moviesplayer/videos/part2.3gp", emulator.get("currentUrl"));
        // Playing past the last part, index 2, moves partIndex to 3 or more.
        assertTrue((Integer) emulator.get("partIndex") >= 3);
    }
}
