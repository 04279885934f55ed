/*
 * Swaps a Form in front of the canvas and then back, once on the ready screen before any player
 * exists and once while playing. Each time the canvas must keep its state. The second time its
 * player must drop from STARTED to PREFETCHED and stay there.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class HideShowIT {

    @Test
    public void hidingTheCanvasStopsThePlayerAndShowingItBringsThePlayerScreenBack() throws Exception {
        Emulator emulator = new Emulator().serve(60000, 60000).start();
        emulator.awaitState(6, 60000);
        Displayable canvas = emulator.canvas();
        Display display = Display.getDisplay(emulator.midlet());
        // Before any player exists: the ready screen comes back and still answers the fire key.
        display.setCurrent(new Form("call"));
        display.setCurrent(canvas);
        emulator.await("the canvas", 5000, () -> emulator.canvas() == canvas);
        assertEquals(6, emulator.get("state"));
        Player player = emulator.play();
        // Control 1 toggles pause and play (see PauseIT), so two presses end where they began. The
        // wait below still demands STARTED before the hide.
        emulator.press(Canvas.FIRE);
        emulator.press(Canvas.FIRE);
        emulator.await("the player to play", 5000, () -> player.getState() == Player.STARTED);
        display.setCurrent(new Form("call"));
        emulator.await("the player to stop", 5000, () -> player.getState() == Player.PREFETCHED);
        display.setCurrent(canvas);
        emulator.await("the canvas", 5000, () -> emulator.canvas() == canvas);
        // Half a second lets a late redraw or restart happen, so the checks can catch a player
        // that started again.
        Thread.sleep(500);
        assertEquals(7, emulator.get("state"));
        assertEquals(player, emulator.get("player"));
        assertEquals(Player.PREFETCHED, player.getState());
    }
}
