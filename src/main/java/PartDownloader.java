/*
 * Downloads one file over HTTP from url into memory when run on a thread, then writes it to
 * videosDir plus PlaylistLoader.currentFileName on the device file system. It reports to the
 * MoviePlayerCanvas it was given: downloading is true for the whole run. A failed connection, a
 * non-200 response, a read error or a file error sets the canvas state to 5. url must be set
 * before each run because run clears it once the connection is open.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class PartDownloader implements Runnable {
    private MoviePlayerCanvas parent;
    private int bytesRead = 0;
    private boolean failed = false;
    private boolean connectFailed = false;
    private long contentLength = 0;
    private int lastByte = 0;
    /**
     * Set by the caller before the thread starts and cleared just after Connector.open.
     */
    String url;

    PartDownloader(MoviePlayerCanvas moviePlayerCanvas) {
        this.parent = moviePlayerCanvas;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        this.parent.downloading = true;
        InputStream in = null;
        HttpConnection request = null;
        if (!this.failed) {
            this.connectFailed = false;
            try {
                request = (HttpConnection) Connector.open(this.url);
                this.url = null;
                in = request.openInputStream();
            } catch (Exception e) {
                this.connectFailed = true;
                this.failed = true;
                // State 5 is the value that every failure path in this class writes to the canvas.
                this.parent.state = 5;
            }
            if (!this.connectFailed) {
                try {
                    this.bytesRead = 0;
                    this.contentLength = request.getLength();
                    // Only 200 counts as success. Any other code sets failed, which skips both
                    // read branches and the file write.
                    if (request.getResponseCode() != HttpConnection.HTTP_OK) {
                        this.failed = true;
                        this.parent.state = 5;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println(">>>>>>>>>>>>>>>");
                    this.failed = true;
                    this.parent.state = 5;
                }
            }
            if (!this.failed && this.contentLength != -1) {
                // Reads one byte per call, contentLength times. Reads that return -1 are not
                // counted, so bytesRead can end below contentLength. After an IOException the loop
                // goes on with failed already set.
                for (int i = 0; i < this.contentLength; i++) {
                    try {
                        this.lastByte = in.read();
                        if (this.lastByte != -1) {
                            dataStream.write(this.lastByte);
                            this.bytesRead++;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println(">>>>>>>>>>>>>>>");
                        this.failed = true;
                        this.parent.state = 5;
                    }
                }
            } else if (!this.failed) {
                // With an unknown length (-1), the stream is read to its end.
                try {
                    this.lastByte = in.read();
                    while (this.lastByte != -1) {
                        dataStream.write(this.lastByte);
                        this.contentLength = in.available();
                        System.out.println("Length of data is +len in else " + this.contentLength);
                        this.lastByte = in.read();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println(">>>>>>>>>>>>>>>");
                    this.failed = true;
                    this.parent.state = 5;
                }
            }
            // Closing is skipped only when the connection never opened, because in and request may
            // still be null then.
            if (!this.connectFailed) {
                try {
                    in.close();
                    request.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A failed download is not saved: this throw goes to the outer catch.
                if (this.failed) {
                    throw new IOException("Download failed");
                }
                Enumeration listRoots = FileSystemRegistry.listRoots();
                // The root is discarded. If no file-system root is listed, nextElement throws
                // NoSuchElementException, and the outer catch turns that into a failure with state
                // 5.
                listRoots.nextElement();
                try {
                    FileConnection file = (FileConnection) Connector.open(this.parent.videosDir + PlaylistLoader.currentFileName);
                    // create() throws IOException if the file already exists; the inner catch then
                    // skips the write and sets state 5.
                    file.create();
                    OutputStream out = file.openOutputStream();
                    // The whole body is written in one call from the in-memory buffer.
                    out.write(dataStream.toByteArray());
                    out.close();
                    dataStream.close();
                    file.setReadable(true);
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    this.parent.state = 5;
                }
                // Runs after a successful write and after a file error, because the inner catch
                // does not rethrow.
                System.gc();
            } catch (Exception e) {
                this.failed = true;
                this.parent.state = 5;
            }
            // Cleared on every path so the next run starts over. After that, a failure shows only
            // through the canvas state.
            this.failed = false;
        }
        // Reset after every run, so a caller polling downloading sees it drop whether or not the
        // file was saved.
        this.parent.downloading = false;
    }
}
