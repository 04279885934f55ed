/*
 * Binds a free port and closes it at once, so proxied requests are refused, then expects canvas
 * state 5 within a minute.
 */
import java.net.ServerSocket;

import org.junit.Test;

public class ConnectionErrorIT {

    @Test
    public void noServerListeningShowsTheConnectionErrorScreen() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new Emulator().proxy(port).start().awaitState(5, 60000);
    }
}
