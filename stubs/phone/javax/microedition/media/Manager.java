/*
 * Stand-in for the phone's JSR-135 Manager: MicroEmulator's createPlayer(String) gives null. It goes
 * on the JVM class path ahead of MicroEmulator's jar, not into the MIDlet jar, and has only the
 * member the canvas calls.
 */
package javax.microedition.media;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

    /** Opens the part at locator (a file: URL) through the emulator's file system. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            if (!file.exists()) {
                throw new MediaException("No such file: " + locator);
            }
            return new FilePlayer(file.fileSize());
        } finally {
            file.close();
        }
    }
}
