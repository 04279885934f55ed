import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

/**
 * Starts the packaged MIDlet in MicroEmulator's Headless mode, as the start command does, in a home
 * of its own with an empty videos folder, and reads the canvas the MIDlet shows.
 */
final class Emulator {
    final File home;
    final File videos;
    File content;
    HttpServer server;

    Emulator() throws Exception {
        home = Files.createTempDirectory("movie-player").toFile();
        videos = new File(home, ".microemulator/filesystem/c/videos");
        videos.mkdirs();
        // The emulator's files and record stores go under this home, so runs do not share state.
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.videos", "file:///c/videos/");
    }

    /** Points the MIDlet's fixed host at port 127.0.0.1:port. */
    Emulator proxy(int port) {
        // Every HTTP request goes to this port, whatever host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        return this;
    }

    /** Serves a content folder of this run's own, with two parts of these sizes and the six sample icons. */
    Emulator serve(int... sizes) throws Exception {
        content = new File(home, "content");
        new File(content, "videos").mkdirs();
        File icons = new File(content, "icons");
        icons.mkdirs();
        // The fixed seed makes every run serve the same part bytes.
        Random random = new Random(7);
        for (int part = 1; part <= sizes.length; part++) {
            byte[] bytes = new byte[sizes[part - 1]];
            random.nextBytes(bytes);
            Files.write(new File(content, "videos/part" + part + ".3gp").toPath(), bytes);
        }
        // This path is relative to the working directory. listFiles gives null, and the loop
        // throws, when it is missing.
        for (File icon : new File("stubs/server/data/icons").listFiles()) {
            Files.copy(icon.toPath(), new File(icons, icon.getName()).toPath());
        }
        // Port 0 lets the system pick a free port.
        server = ContentServer.start(0, content);
        return proxy(server.getAddress().getPort());
    }

    /** Puts a server in front of the content server that relays each of its replies without a length. */
    Emulator withoutLength() throws Exception {
        Proxy target = new Proxy(Proxy.Type.HTTP, server.getAddress());
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", exchange -> {
            // The MIDlet reaches the relay as a proxy, so the request URI is absolute and is
            // forwarded to the content server as a proxy request.
            HttpURLConnection reply = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(target);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole reply is buffered first, because its length is known only after it has
            // been read.
            try (InputStream in = reply.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
            }
            // A length of 0 makes the server send a chunked body with no Content-Length.
            exchange.sendResponseHeaders(reply.getResponseCode(), 0);
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        relay.start();
        return proxy(relay.getAddress().getPort());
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
        // Any other displayable, such as a Form put up by a test, gives null.
        return current != null && current.getClass().getName().equals("MoviePlayerCanvas") ? current : null;
    }

    /**
     * getDeclaredField finds only fields declared on the owner's own class, not on its
     * superclasses.
     */
    Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    Object get(String name) throws Exception {
        return get(canvas(), name);
    }

    /** Presses the key of a game action, as the phone's keypad sends it. */
    void press(int gameAction) {
        Canvas canvas = (Canvas) canvas();
        // The canvas maps the game action to this device's key code before the key is sent.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Presses play on the ready screen and gives the player once the playing screen has settled. */
    Player play() throws Exception {
        awaitState(6, 60000);
        // The emulator's hide and show on setCurrent can send the canvas back to the ready screen
        // before it has drawn the playing screen: play is pressed again there, as a user would.
        await("state 7", 10000, () -> {
            if (get("state").equals(6)) {
                press(Canvas.FIRE);
                Thread.sleep(500);
            }
            return get("state").equals(7);
        });
        Object player;
        // This waits until the player field holds the same object across 500 ms, or until the
        // state leaves 7.
        do {
            player = get("player");
            Thread.sleep(500);
        } while (get("player") != player && get("state").equals(7));
        // null means the playing screen was left while the player settled.
        return get("state").equals(7) ? (Player) player : null;
    }

    /** Whether the record store of this name holds its one record. */
    static boolean hasRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            int records = store.getNumRecords();
            store.closeRecordStore();
            // A store that exists but holds no record, or more than one, counts as false.
            return records == 1;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void await(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // The condition is checked before the deadline, so one that holds at the last check
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    void awaitState(int state, long millis) throws Exception {
        // canvas() is checked first because get(name) needs a canvas to read from.
        await("state " + state, millis, () -> canvas() != null && get("state").equals(state));
    }
}
