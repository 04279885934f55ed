/*
 * Relays 1500- and 3000-byte parts with no Content-Length. Once state 6 shows, part 1 must match
 * the served bytes and store recimg5, the last icon, must hold its record.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DownloadWithoutLengthIT {

    @Test
    public void partAndIconsServedWithoutALengthAreSavedWhole() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000).withoutLength().start();
        emulator.awaitState(6, 60000);
        assertArrayEquals(Files.readAllBytes(new File(emulator.content, "videos/part1.3gp").toPath()),
                Files.readAllBytes(new File(emulator.videos, "part1.3gp").toPath()));
        emulator.await("six icon records", 30000, () -> Emulator.hasRecord("recimg5"));
    }
}
