/*
 * Deletes the empty videos folder before start, so writing part 1 fails and state 5 is expected.
 */
import org.junit.Test;

public class VideosFolderMissingIT {

    @Test
    public void partThatCannotBeWrittenShowsTheErrorScreen() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000);
        emulator.videos.delete();
        emulator.start().awaitState(5, 60000);
    }
}
