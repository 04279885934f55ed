import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator's Headless mode, as the start command does, in a home
 * of its own with an empty videos folder, and reads the canvas the MIDlet shows.
 */
final class Emulator {
    final File home;
    final File videos;

    Emulator() throws Exception {
        home = Files.createTempDirectory("movie-player").toFile();
        videos = new File(home, ".microemulator/filesystem/c/videos");
        videos.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.videos", "file:///c/videos/");
    }

    Emulator start() {
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
                "--appclasspath", System.getProperty("midlet.jar"), "playerMidlet",
                "--propertiesjad", System.getProperty("midlet.jad")});
        return this;
    }

    MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    Displayable canvas() {
        MIDlet midlet = midlet();
        Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
        return current != null && current.getClass().getName().equals("MoviePlayerCanvas") ? current : null;
    }

    Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    Object get(String name) throws Exception {
        return get(canvas(), name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void await(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    void awaitState(int state, long millis) throws Exception {
        await("state " + state, millis, () -> canvas() != null && get("state").equals(state));
    }
}
