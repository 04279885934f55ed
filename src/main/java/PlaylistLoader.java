/*
 * Downloads the playlist text over HTTP from the URL given to setBaseUrl, then parses it when run
 * on a thread. The body is read byte by byte into sb, with each byte taken as one char. Fields are
 * written as a key, one separator character, the value and a '#'. extractValue pulls each value
 * out by key, starting with listofitem, which sizes the arrays. Errors while connecting, reading
 * or parsing set the canvas state to 5.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the playlist text and fills count, fileNames and urls for other classes; running is
 * true while run executes.
 */
public final class PlaylistLoader implements Runnable {
    private MoviePlayerCanvas parent;
    /**
     * PartDownloader uses this as the file name under videosDir.
     */
    static String currentFileName = "video.mp4";
    /**
     * Set on errors but reset at the end of every run, so it never blocks a later run.
     */
    private boolean failed = false;
    private boolean connectFailed = false;
    private long contentLength = 0;
    private int lastByte = 0;
    /**
     * sb and dataStream hold the response of the current run.
     */
    private StringBuffer sb = new StringBuffer();
    private ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
    private String content;
    private String url;
    boolean running;
    String[] urls;
    String[] fileNames;
    int count;

    PlaylistLoader(MoviePlayerCanvas moviePlayerCanvas) {
        this.running = false;
        this.parent = moviePlayerCanvas;
    }

    public final void setBaseUrl(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        this.running = true;
        InputStream in = null;
        HttpConnection request = null;
        if (!this.failed) {
            this.connectFailed = false;
            // These buffers are fields, so they are emptied here; otherwise a second run would
            // append to the first response.
            this.sb.setLength(0);
            this.dataStream.reset();
            try {
                request = (HttpConnection) Connector.open(this.url);
                in = request.openInputStream();
            } catch (Exception e) {
                this.connectFailed = true;
                this.failed = true;
                this.parent.state = 5;
                System.out.println("Server not working");
            }
            if (!this.connectFailed) {
                try {
                    this.contentLength = request.getLength();
                    // The response code is only fetched; the body goes on to parsing whatever the
                    // status.
                    request.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("[[[[[[[[[[[[[[[[[[[");
                    this.parent.state = 5;
                }
            }
            if (!this.connectFailed && this.contentLength != -1) {
                // Bytes map one to one onto chars 0 to 255, with no charset decoding.
                for (int i = 0; i < this.contentLength; i++) {
                    try {
                        this.lastByte = in.read();
                        if (this.lastByte != -1) {
                            this.dataStream.write(this.lastByte);
                            this.sb.append((char) this.lastByte);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("<<<<<<<<<<<<<<<<<");
                        this.parent.state = 5;
                    }
                }
            } else if (!this.connectFailed) {
                try {
                    this.lastByte = in.read();
                    while (this.lastByte != -1) {
                        this.contentLength = in.available();
                        System.out.println("Header Field Date: ");
                        this.sb.append((char) this.lastByte);
                        this.lastByte = in.read();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println(">>>>>>>>>>>>>>>");
                    this.parent.state = 5;
                }
            }
            if (!this.connectFailed) {
                try {
                    in.close();
                    request.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                this.content = this.sb.toString();
                // A value that is not a number makes parseInt throw NumberFormatException, which
                // the catch below treats as a parse failure.
                this.count = Integer.parseInt(extractValue(this.content, "listofitem"));
                this.urls = new String[this.count];
                this.fileNames = new String[this.count];
                for (int i = 1; i < this.count; i++) {
                    this.fileNames[i] = extractValue(this.content, "name" + i);
                    this.urls[i] = extractValue(this.content, "videourl" + i);
                }
            } catch (Exception e) {
                this.failed = true;
                System.out.println("...................");
                this.parent.state = 5;
            }
            this.failed = false;
        }
        // Reached after failures too, so a caller polling running knows the run has ended, not
        // that it succeeded.
        this.running = false;
    }

    // The value starts one character after the key and ends at the next '#'.
    private static String extractValue(String text, String key) {
        // For "listofitem=3#name1=a.mp4#" and key "listofitem", valueStart is 0 + 10 + 1 = 11 and
        // the next '#' is at 12, giving "3". The key matches its first occurrence anywhere in the
        // text.
        String trimmed = text.trim();
        String trimmedKey = key.trim();
        int valueStart = trimmed.indexOf(trimmedKey) + trimmedKey.length() + 1;
        // If no '#' follows valueStart, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which run catches as a parse failure.
        return trimmed.substring(valueStart, trimmed.indexOf("#", valueStart));
    }
}
