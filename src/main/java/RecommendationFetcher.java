/*
 * Downloads a recommendation list over HTTP from the URL given to setUrl, parses it, then hands
 * the icon URLs to an IconDownloader on a second thread. run reads the whole body into a local
 * StringBuffer. parseList then fills two parallel arrays from keys numbered from 0. The icon
 * thread starts only after both arrays are built. An exception while parsing or starting that
 * thread sets the canvas state to 5, and no icons are fetched.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a '#'-delimited list, fills iconUrls and recommendationUrls, then starts an IconDownloader on the
 * icon URLs in its own thread.
 */
public final class RecommendationFetcher implements Runnable {
    private MoviePlayerCanvas parent;
    private boolean connectFailed;
    private long contentLength;
    private int lastByte;
    private String content;
    private String url;
    /**
     * A new one is created for each run that parses successfully.
     */
    private IconDownloader imgCache;
    private String[] iconUrls;
    String[] recommendationUrls;
    private boolean failed = false;

    RecommendationFetcher(MoviePlayerCanvas moviePlayerCanvas) {
        this.connectFailed = false;
        this.contentLength = 0L;
        this.lastByte = 0;
        this.parent = moviePlayerCanvas;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        // These buffers are local, so each run parses only its own response.
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        InputStream in = null;
        HttpConnection request = null;
        if (!this.failed) {
            this.connectFailed = false;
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
                    // The status is only fetched; any code goes on to parsing.
                    request.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("[[[[[[[[[[[[[[[[[[[");
                    this.parent.state = 5;
                }
            }
            if (!this.connectFailed && this.contentLength != -1) {
                // Reads contentLength bytes one per call; a -1 read is skipped, not taken as the
                // end.
                for (int i = 0; i < this.contentLength; i++) {
                    try {
                        this.lastByte = in.read();
                        if (this.lastByte != -1) {
                            dataStream.write(this.lastByte);
                            sb.append((char) this.lastByte);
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
                        // The available() count is stored but does not drive the loop, which ends
                        // when read returns -1.
                        this.contentLength = in.available();
                        System.out.println("Header Field Date: ");
                        sb.append((char) this.lastByte);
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
                this.content = sb.toString();
                parseList(this.content);
                // IconDownloader.run reads the first six iconUrls entries, so a list with fewer
                // than six items fails inside that thread, not in this catch.
                this.imgCache = new IconDownloader(this.iconUrls);
                new Thread(this.imgCache).start();
            } catch (Exception e) {
                this.failed = true;
                System.out.println("...................");
                this.parent.state = 5;
            }
            // Reset on every path so the next run is not skipped.
            this.failed = false;
        }
    }

    // The value starts one character after the key and ends at the next '#'.
    private static String parse(String text, String key) {
        String trimmed = text.trim();
        String trimmedKey = key.trim();
        // If the key is absent, indexOf gives -1 and start equals the key length. For "iconurl5"
        // (8 chars), the text from index 8 up to the next '#' is returned without any exception.
        int start = trimmed.indexOf(trimmedKey) + trimmedKey.length() + 1;
        return trimmed.substring(start, trimmed.indexOf("#", start));
    }

    private void parseList(String text) {
        // count sets both array lengths, and parse then looks up keys iconurl0 and appstore0
        // through count-1.
        int count = Integer.parseInt(parse(text, "listofitem"));
        this.iconUrls = new String[count];
        this.recommendationUrls = new String[count];
        for (int i = 0; i < count; i++) {
            this.iconUrls[i] = parse(text, "iconurl" + i);
            this.recommendationUrls[i] = parse(text, "appstore" + i);
        }
    }
}
