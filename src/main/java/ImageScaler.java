/*
 * Resizes an Image by sampling, where each output pixel takes the source pixel at its position
 * rounded down, and converts integers to and from thousandths of a base size. scale is static and
 * stands alone. scaleDelta and the two array methods share scaleBase, so for the same base,
 * scaleArrayX and scaleArrayY reverse what scaleDelta produces, within rounding.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {
    /**
     * Fixed at 1000, so scaled values are in thousandths of the base.
     */
    private int scaleBase = 1000;

    public static Image scale(Image image, int baseWidth, int baseHeight, int targetWidth, int targetHeight, int mode) {
        Image scaled;
        int newHeight = 0;
        int newWidth = 0;
        // mode picks the output size; a mode not handled here leaves both sizes at 0, and
        // Image.createImage rejects a zero size.
        if (2 == mode) {
            newHeight = targetHeight;
            newWidth = targetWidth;
        }
        // Height is scaled by targetHeight/baseHeight and width follows the aspect ratio. For
        // example, a 200x100 image with baseHeight 240 and targetHeight 120 becomes 100x50.
        if (mode == 0) {
            newHeight = (targetHeight * image.getHeight()) / baseHeight;
            newWidth = (newHeight * image.getWidth()) / image.getHeight();
        }
        // Same as mode 0 but driven by width; mode 3 computes the same sizes.
        if (1 == mode) {
            newWidth = (targetWidth * image.getWidth()) / baseWidth;
            newHeight = (newWidth * image.getHeight()) / image.getWidth();
        }
        if (3 == mode) {
            newWidth = (targetWidth * image.getWidth()) / baseWidth;
            newHeight = (newWidth * image.getHeight()) / image.getWidth();
        }
        // Each axis is scaled on its own, so the aspect ratio can change.
        if (5 == mode) {
            newWidth = (targetWidth * image.getWidth()) / baseWidth;
            newHeight = (targetHeight * image.getHeight()) / baseHeight;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        scaled = Image.createImage(newWidth, newHeight);
        Graphics graphics = scaled.getGraphics();
        // Copies one source pixel per target pixel by shifting the source under a 1x1 clip.
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                graphics.setClip(x, y, 1, 1);
                // The source column is x*width/newWidth rounded down; e.g. width 100 to 74, x=37
                // samples column 50.
                graphics.drawImage(image, x - ((x * width) / newWidth), y - ((y * height) / newHeight), Graphics.TOP | Graphics.LEFT);
            }
        }
        return scaled;
    }

    /**
     * Expresses value in thousandths of base, rounding down: base 240 and value 180 give 750.
     */
    final int scaleDelta(int base, int value) {
        return (value * this.scaleBase) / base;
    }

    final int[][] scaleArrayX(int[][] values, int factor) {
        for (int row = 0; row < values.length; row++) {
            for (int col = 0; col < values[row].length; col++) {
                // Inverse of scaleDelta, applied in place: 750 with factor 240 gives 180. The same
                // array is returned.
                values[row][col] = (values[row][col] * factor) / this.scaleBase;
            }
        }
        return values;
    }

    /**
     * Same arithmetic as scaleArrayX; it also changes the argument in place and returns it.
     */
    final int[][] scaleArrayY(int[][] values, int factor) {
        for (int row = 0; row < values.length; row++) {
            for (int col = 0; col < values[row].length; col++) {
                values[row][col] = (values[row][col] * factor) / this.scaleBase;
            }
        }
        return values;
    }
}
