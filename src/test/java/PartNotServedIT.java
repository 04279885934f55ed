import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class PartNotServedIT {

    @Test
    public void partTheServerListsButCannotServeShowsTheErrorScreenAndIsNotSaved() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000);
        // A folder under the part's name: the server lists it, then answers 404 for it.
        File part = new File(emulator.content, "videos/part1.3gp");
        // A 404 reply marks the download failed, so the file is never created.
        part.delete();
        part.mkdir();
        emulator.start().awaitState(5, 60000);
        emulator.await("the download to end", 10000, () -> emulator.get("downloading").equals(false));
        // Nothing is written: the failed flag throws before the file is created.
        assertEquals(0, emulator.videos.list().length);
    }
}
