/*
 * Stops the content server while part 1 plays, then fires control 2. The canvas must reach state
 * 5, its downloading flag must clear, and the videos folder must still hold only part 1.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NextPartConnectionLostIT {

    @Test
    public void nextPartWithTheServerGoneShowsTheErrorScreenAndEndsTheDownload() throws Exception {
        Emulator emulator = new Emulator().serve(60000, 60000).start();
        emulator.play();
        emulator.server.stop(0);
        emulator.press(Canvas.RIGHT);
        emulator.await("control 2", 5000, () -> emulator.get("selectedControl").equals(2));
        emulator.press(Canvas.FIRE);
        emulator.awaitState(5, 10000);
        emulator.await("the download to end", 10000, () -> emulator.get("downloading").equals(false));
        assertEquals(1, emulator.videos.list().length);
    }
}
