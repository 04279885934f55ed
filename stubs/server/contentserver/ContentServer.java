/*
 * Stand-in for the content server that the MIDlet's fixed http://media-portal.example/moviesplayer/
 * URLs name, which can't be had here. It listens on a loopback port (the JVM's http.proxyHost and
 * http.proxyPort point the MIDlet's requests at it) and makes every reply from a folder: the parts
 * in its videos/ folder and the app icons in its icons/ folder.
 */
package contentserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer {
    private static final String ROOT = "/moviesplayer/";

    private final File folder;

    private ContentServer(File folder) {
        this.folder = folder;
    }

    /** Starts serving folder on the loopback port (0 takes a free one). */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer content = new ContentServer(folder);
        server.createContext("/", content::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content server on port " + server.getAddress().getPort() + ", serving " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + ROOT;
        if (path.equals(ROOT + "movieplayerapp.aspx") && query != null && query.startsWith("sc=2")) {
            send(exchange, 200, playlist(base).getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.equals(ROOT + "movieplayerapp.aspx") && query != null && query.startsWith("sc=1")) {
            send(exchange, 200, recommendations(base).getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.startsWith(ROOT + "videos/") || path.startsWith(ROOT + "icons/")) {
            File file = new File(folder, path.substring(ROOT.length()));
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else if (path.startsWith(ROOT + "apps/")) {
            send(exchange, 200, ("App " + path.substring(ROOT.length() + 5)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** The parts, numbered from 1: listofitem is their number plus one. */
    private String playlist(String base) {
        String[] parts = files("videos");
        StringBuilder text = new StringBuilder("listofitem=" + (parts.length + 1) + "#");
        for (int i = 0; i < parts.length; i++) {
            text.append("name").append(i + 1).append('=').append(parts[i]).append('#');
            text.append("videourl").append(i + 1).append('=').append(base).append("videos/").append(parts[i]).append('#');
        }
        return text.toString();
    }

    /** The recommended apps, numbered from 0: an icon and an app page each. */
    private String recommendations(String base) {
        String[] icons = files("icons");
        StringBuilder text = new StringBuilder("listofitem=" + icons.length + "#");
        for (int i = 0; i < icons.length; i++) {
            String app = icons[i].substring(0, icons[i].lastIndexOf('.') < 0 ? icons[i].length() : icons[i].lastIndexOf('.'));
            text.append("iconurl").append(i).append('=').append(base).append("icons/").append(icons[i]).append('#');
            text.append("appstore").append(i).append('=').append(base).append("apps/").append(app).append('#');
        }
        return text.toString();
    }

    private String[] files(String name) {
        String[] names = new File(folder, name).list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
