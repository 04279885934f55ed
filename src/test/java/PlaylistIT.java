/*
 * Once state 6 shows, reads the canvas's playlist by reflection and checks its parsed entries.
 * Part 1 must also be saved with the served bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PlaylistIT {

    @Test
    public void servedPlaylistIsReadAndItsFirstPartDownloadedBeforeThePlayScreen() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000).start();
        emulator.awaitState(6, 60000);
        Object playlist = emulator.get("playlist");
        // count is 3, but slot 0 holds no file name, so the two parts sit at indexes 1 and 2.
        assertEquals(3, emulator.get(playlist, "count"));
        String[] names = (String[]) emulator.get(playlist, "fileNames");
        String[] urls = (String[]) emulator.get(playlist, "urls");
        assertNull(names[0]);
        assertEquals("part1.3gp", names[1]);
        assertEquals("part2.3gp", names[2]);
        assertEquals("http://media-portal.example/moviesplayer/videos/part2.3gp", urls[2]);
        assertArrayEquals(Files.readAllBytes(new File(emulator.content, "videos/part1.3gp").toPath()),
                Files.readAllBytes(new File(emulator.videos, "part1.3gp").toPath()));
        // Part 2 must not be fetched before the ready screen appears.
        assertEquals(1, emulator.videos.list().length);
    }
}
