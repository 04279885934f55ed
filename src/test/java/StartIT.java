/*
 * Starts without a content server and, once the canvas sets initialized, checks loadStep, that all
 * 21 Image fields are loaded, the sprite sheet's scaled size and a region offset, and that the
 * intro advances.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartIT {

    @Test
    public void startShowsTheCanvasWithEveryImageLoadedAndScaled() throws Exception {
        Emulator emulator = new Emulator().start();
        emulator.await("the canvas", 60000, () -> emulator.canvas() != null
                && Boolean.TRUE.equals(emulator.get("initialized")));
        Displayable canvas = emulator.canvas();
        assertEquals(19, emulator.get("loadStep"));
        int images = 0;
        for (Field field : canvas.getClass().getDeclaredFields()) {
            if (field.getType() == Image.class) {
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(canvas));
                images++;
            }
        }
        assertEquals(21, images);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Image sheet = (Image) emulator.get("spriteSheet");
        // Integer division truncates: a 240 by 320 canvas expects a 349 by 217 sheet.
        assertEquals(width * 932 / 640, sheet.getWidth());
        assertEquals(height * 245 / 360, sheet.getHeight());
        int[][] regions = (int[][]) emulator.get("spriteSrcX");
        // Region 1's x scales 234 by a per-mille factor: with a 349-wide sheet, 349000 / 932 =
        // 374, and 234 * 374 / 1000 = 87.
        assertEquals(234 * (sheet.getWidth() * 1000 / 932) / 1000, regions[1][0]);
        emulator.await("the intro", 10000, () -> ((Integer) emulator.get("introFrame")) > 0);
        assertTrue((Integer) emulator.get("state") >= 1);
    }
}
