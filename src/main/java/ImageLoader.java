/*
 * Saves an image as one RMS record and reads it back at a requested size. saveImage writes width,
 * height and then each ARGB pixel as big-endian ints into record 1 of a store named after the
 * image. load reads that layout in the same order, rebuilds the image and hands it to
 * ImageScaler.scale.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps an image in a record store of its own: one record holding its width, height and ARGB
 * pixels.
 */
public final class ImageLoader {

    public static void saveImage(String name, Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Pixels are row-major with scanlength equal to width, so the record takes 8 + 4 * width *
        // height bytes: 16392 for a 64 by 64 image.
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(width);
            out.writeInt(height);
            for (int i = 0; i < pixels.length; i++) {
                out.writeInt(pixels[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // RMS numbers the first record 1, so an empty store gets record 1 from addRecord and a
            // later save overwrites it, keeping one record per store.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the image kept under name at width x height, or null when there is no such record.
     */
    public final Image load(String name, int width, int height) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int storedWidth = in.readInt();
            int storedHeight = in.readInt();
            int[] pixels = new int[storedWidth * storedHeight];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = in.readInt();
            }
            Image image = Image.createRGBImage(pixels, storedWidth, storedHeight, true);
            return ImageScaler.scale(image, storedWidth, storedHeight, width, height, 2);
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
