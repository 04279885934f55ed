/*
 * Checks that FIRE on control 1, selected right after play, moves the player from STARTED to
 * PREFETCHED with playing false. A second FIRE must start it again with playing true.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseIT {

    @Test
    public void fireOnThePauseButtonStopsThenStartsThePlayer() throws Exception {
        Emulator emulator = new Emulator().serve(60000, 60000).start();
        Player player = emulator.play();
        assertEquals(1, emulator.get("selectedControl"));
        emulator.press(Canvas.FIRE);
        emulator.await("pause", 5000, () -> player.getState() == Player.PREFETCHED && emulator.get("playing").equals(false));
        emulator.press(Canvas.FIRE);
        emulator.await("resume", 5000, () -> player.getState() == Player.STARTED && emulator.get("playing").equals(true));
    }
}
