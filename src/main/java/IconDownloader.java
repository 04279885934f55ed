/*
 * Downloads up to six images over HTTP when run on a thread, decodes each response body into an
 * Image and passes every decoded one to ImageLoader.saveImage under "recimg" plus its index. run
 * calls fetchImage once per URL. fetchImage keeps its working state in fields (image, lastByte,
 * contentLength, content), so calls must not overlap. After the first connection failure, failed
 * stays set for the life of the object, and every later call returns null without connecting.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class IconDownloader implements Runnable {
    /**
     * Set on the first connection failure and never cleared, so it disables all later fetches by
     * this object.
     */
    private boolean failed;
    private boolean connectFailed;
    private long contentLength;
    private int lastByte;
    private Image image;
    /**
     * run fills indices 0 to 5; an entry stays null when its fetch or decode gave no image.
     */
    private Image[] images;
    private String content;
    private String[] urls;
    private ImageLoader imageLoader;

    public IconDownloader(String[] urls) {
        this.imageLoader = new ImageLoader();
        this.failed = false;
        this.connectFailed = false;
        this.contentLength = 0L;
        this.lastByte = 0;
        this.images = new Image[7];
        this.urls = urls;
    }

    @Override
    public final void run() {
        // Reads urls[0] through urls[5], so the array given to the constructor needs at least six
        // entries; a shorter one throws ArrayIndexOutOfBoundsException on this thread.
        for (int i = 0; i < 6; i++) {
            this.images[i] = fetchImage(this.urls[i]);
            if (this.images[i] != null) {
                ImageLoader.saveImage("recimg" + i, this.images[i]);
            }
        }
    }

    private Image fetchImage(String url) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        StringBuffer stringBuffer = new StringBuffer();
        // image is a field, so it is cleared first; otherwise a call that decodes nothing would
        // return the previous call's image.
        this.image = null;
        InputStream inputStream = null;
        HttpConnection httpConnection = null;
        if (!this.failed) {
            try {
                httpConnection = (HttpConnection) Connector.open(url);
                inputStream = httpConnection.openInputStream();
            } catch (Exception e) {
                this.connectFailed = true;
                this.failed = true;
                System.out.println("server not working");
            }
            // After a connection failure, inputStream and httpConnection may be null, so each
            // later network step is guarded by connectFailed.
            if (!this.connectFailed) {
                try {
                    // getLength returns -1 when the server sends no length, which selects the
                    // read-to-end branch below.
                    this.contentLength = httpConnection.getLength();
                    httpConnection.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!this.connectFailed && this.contentLength != -1) {
                // Reads exactly contentLength times. A -1 from an early end of stream is dropped
                // but does not stop the loop, and an IOException is printed and the loop goes on.
                for (int i = 0; i < this.contentLength; i++) {
                    try {
                        this.lastByte = inputStream.read();
                        if (this.lastByte != -1) {
                            byteArrayOutputStream.write(this.lastByte);
                            stringBuffer.append((char) this.lastByte);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!this.connectFailed) {
                try {
                    this.lastByte = inputStream.read();
                    // Reads until read() returns -1; the available() count is only printed.
                    while (this.lastByte != -1) {
                        byteArrayOutputStream.write(this.lastByte);
                        this.contentLength = inputStream.available();
                        System.out.println("Length of data is +len in else " + this.contentLength);
                        stringBuffer.append((char) this.lastByte);
                        this.lastByte = inputStream.read();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!this.connectFailed) {
                try {
                    inputStream.close();
                    httpConnection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                this.content = stringBuffer.toString();
                byte[] data = byteArrayOutputStream.toByteArray();
                // Decoding is tried on whatever bytes arrived. If createImage throws, for example
                // on an empty or partial body, the exception is swallowed and null is returned.
                this.image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        return this.image;
    }
}
