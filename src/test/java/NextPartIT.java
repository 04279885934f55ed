/*
 * With part 2 already in the videos folder, control 2 during part 1 must go straight to the ready
 * screen for part 2 without starting a download. The same press during part 2, the last part, must
 * open state 9.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NextPartIT {

    @Test
    public void nextButtonGoesStraightToANextPartAlreadyInTheVideosFolderAndOnTheLastPartToTheEndScreen()
            throws Exception {
        Emulator emulator = new Emulator().serve(60000, 60000);
        // The file is written before start so the MIDlet finds it. It is zeros of the served size.
        Files.write(new File(emulator.videos, "part2.3gp").toPath(), new byte[60000]);
        emulator.start().play();
        emulator.press(Canvas.RIGHT);
        emulator.await("control 2", 5000, () -> emulator.get("selectedControl").equals(2));
        emulator.press(Canvas.FIRE);
        emulator.awaitState(6, 5000);
        Thread.sleep(500);
        assertEquals(6, emulator.get("state"));
        assertEquals(2, emulator.get("partIndex"));
        assertEquals(false, emulator.get("downloadStarted"));
        emulator.play();
        emulator.press(Canvas.RIGHT);
        emulator.await("control 2", 5000, () -> emulator.get("selectedControl").equals(2));
        emulator.press(Canvas.FIRE);
        emulator.awaitState(9, 5000);
    }
}
