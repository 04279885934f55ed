import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RecommendationsIT {

    @Test
    public void sixIconsAreKeptAsRecordsAndPlayLoadsThemAt64() throws Exception {
        Emulator emulator = new Emulator().serve(1500, 3000).start();
        emulator.awaitState(6, 60000);
        emulator.await("six icon records", 30000,
                () -> MIDletBridge.getRecordStoreManager().listRecordStores() != null
                        && MIDletBridge.getRecordStoreManager().listRecordStores().length == 6);
        emulator.press(Canvas.FIRE);
        emulator.awaitState(8, 10000);
        Image[] icons = (Image[]) emulator.get("recommendationImages");
        for (Image icon : icons) {
            assertEquals(64, icon.getWidth());
            assertEquals(64, icon.getHeight());
        }
        int[] pixel = new int[1];
        icons[0].getRGB(pixel, 0, 1, 32, 32, 1, 1);
        assertEquals(0xDC2828, pixel[0] & 0xFFFFFF);
    }
}
