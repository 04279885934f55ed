/*
 * FIRE on control 4 must only hide the controls, keeping the same MIDlet in state 7. FIRE on
 * control 5 must end it, which shows up as MIDletBridge reporting a different current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitIT {

    @Test
    public void fireOnTheExitButtonEndsTheMidletAndOnTheHideButtonDoesNot() throws Exception {
        Emulator emulator = new Emulator().serve(60000, 60000).start();
        emulator.play();
        MIDlet midlet = emulator.midlet();
        // Three RIGHT presses move the selection from control 1 to control 4.
        for (int control = 2; control <= 4; control++) {
            emulator.press(Canvas.RIGHT);
        }
        emulator.await("control 4", 5000, () -> emulator.get("selectedControl").equals(4));
        emulator.press(Canvas.FIRE);
        emulator.await("controls hidden", 5000, () -> emulator.get("showControls").equals(false));
        // The pause gives a MIDlet that ends by mistake time to go before the sameness check.
        Thread.sleep(500);
        assertSame(midlet, emulator.midlet());
        assertEquals(7, emulator.get("state"));
        emulator.press(Canvas.RIGHT);
        emulator.await("control 5", 5000, () -> emulator.get("selectedControl").equals(5));
        emulator.press(Canvas.FIRE);
        emulator.await("the MIDlet to end", 10000, () -> emulator.midlet() != midlet);
    }
}
