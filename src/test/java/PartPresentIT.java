/*
 * Writes a 3-byte part 1 before start. The MIDlet must reach state 6 without starting a download
 * and leave those three bytes in place, though the server holds 1500.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PartPresentIT {

    @Test
    public void partAlreadyInTheVideosFolderIsNotFetchedAgain() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000);
        byte[] kept = {1, 2, 3};
        Files.write(new File(emulator.videos, "part1.3gp").toPath(), kept);
        emulator.start().awaitState(6, 60000);
        assertEquals(false, emulator.get("downloadStarted"));
        assertArrayEquals(kept, Files.readAllBytes(new File(emulator.videos, "part1.3gp").toPath()));
    }
}
