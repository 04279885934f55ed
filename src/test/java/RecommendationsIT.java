/*
 * Waits for the six icon records and presses FIRE on the ready screen. Every loaded recommendation
 * image must then be 64 by 64.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RecommendationsIT {

    @Test
    public void sixIconsAreKeptAsRecordsAndPlayLoadsThemAt64() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000).start();
        emulator.awaitState(6, 60000);
        // The icons are saved in order, so the last record stands for all six.
        emulator.await("six icon records", 30000, () -> Emulator.hasRecord("recimg5"));
        emulator.press(Canvas.FIRE);
        emulator.await("play", 10000, () -> !emulator.get("state").equals(6));
        Image[] icons = (Image[]) emulator.get("recommendationImages");
        for (Image icon : icons) {
            assertEquals(64, icon.getWidth());
            assertEquals(64, icon.getHeight());
        }
        int[] pixel = new int[1];
        icons[0].getRGB(pixel, 0, 1, 32, 32, 1, 1);
        // The alpha byte is masked off, so only the RGB of the first icon's centre pixel at (32,
        // 32) is compared.
        assertEquals(0xDC2828, pixel[0] & 0xFFFFFF);
    }
}
