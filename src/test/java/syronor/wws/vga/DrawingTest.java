/*
 * Checks AppActivity's drawing helpers by the calls they leave in DrawLog: text placement, shape
 * fills, image regions and font fitting. The palette tests build a tiny palette PNG by hand and
 * check the bytes the recolouring methods rewrite in it, including the palette chunk's CRC.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DrawLog;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest extends GameFixture {
    private Graphics g;

    @Before
    public void load() throws Exception {
        loadGame();
        g = app.mainGraphics;
        DrawLog.clear();
    }

    /**
     * Entries look like text "AB" x y, so after splitting on spaces index 2 is x and index 3 is y;
     * a string that contains spaces would shift these.
     */
    private static String[] text(int index) {
        return DrawLog.calls().stream().filter(call -> call.startsWith("text ")).toArray(String[]::new)[index]
                .split(" ");
    }

    @Test
    public void textHelpersCentreShadowAndOutline() {
        app.drawString(g, "AB", 10, 100);
        app.drawCenteredString(g, "AB", 100);
        // The drawn y is read back instead of being assumed to be 100, and the centred string must
        // land on the same y.
        int y = Integer.parseInt(text(0)[3]);
        assertEquals("10", text(0)[2]);
        assertEquals(String.valueOf((app.displayWidth >> 1) - (app.stringWidth("AB") >> 1)), text(1)[2]);
        assertEquals(String.valueOf(y), text(1)[3]);
        DrawLog.clear();
        // The shadow colour comes first, with the text one pixel right and down, then the main
        // colour at the given point; 24-bit colours are logged with an opaque ff alpha.
        app.drawShadowString(g, "AB", 10, 100, 0xffffff, 0x3f3f3f);
        List<String> calls = DrawLog.calls();
        assertEquals("color #ff3f3f3f", calls.get(0));
        assertEquals("11 " + (y + 1), text(0)[2] + " " + text(0)[3]);
        assertEquals("color #ffffffff", calls.get(2));
        assertEquals("10 " + y, text(1)[2] + " " + text(1)[3]);
        DrawLog.clear();
        // Four copies one pixel left, right, up and down, then the text itself; the raw variant
        // leaves y at 100.
        app.drawOutlinedStringRaw(g, "AB", 10, 100);
        assertEquals("9 100", text(0)[2] + " " + text(0)[3]);
        assertEquals("11 100", text(1)[2] + " " + text(1)[3]);
        assertEquals("10 99", text(2)[2] + " " + text(2)[3]);
        assertEquals("10 101", text(3)[2] + " " + text(3)[3]);
        assertEquals("10 100", text(4)[2] + " " + text(4)[3]);
    }

    @Test
    public void shapeHelpersFillTheirAreas() {
        app.clearScreen(g, 0x123456);
        app.fillTriangle(g, 1, 2, 3, 4, 5, 6, 0x123456);
        // The oval's centre (100, 100) with radii 10 and 5 becomes the box 90, 95, 20, 10; the
        // shadow uses alpha 7f, and full alpha is set back afterwards.
        app.fillShadowOval(g, 100, 100, 10, 5, 0xff0000);
        assertEquals(Arrays.asList("color #ff123456", "fillRect 0 0 853 480", "fillTriangle 1 2 3 4 5 6",
                "blend 0", "color #7f123456", "color #7fff0000", "fillArc 90 95 20 10 0 360",
                "color #ffff0000"), DrawLog.calls());
        DrawLog.clear();
        // Four bands of 8 / 4 = 2 pixels with alpha i * 255 / 4: 0, 63, 127 and 191, or 00, 3f, 7f
        // and bf.
        app.fillFadeRect(g, 4, 0, 0, 10, 8, 0xffffff);
        assertEquals(Arrays.asList("color #ffffffff", "color #00ffffff", "fillRect 0 0 10 2", "color #3fffffff",
                "fillRect 0 2 10 2", "color #7fffffff", "fillRect 0 4 10 2", "color #bfffffff",
                "fillRect 0 6 10 2"), DrawLog.calls());
        DrawLog.clear();
        g.setAlpha(255);
        DrawLog.clear();
        app.fillGradientRect(g, new int[] {1, 2}, 2, 0, 0, 10, 8);
        app.drawLetterbox(g);
        // Two gradient colours split the height of 8 into two bands of 4; the letterbox bars have
        // zero size because the display already fills 853 by 480.
        assertEquals(Arrays.asList("color #ff000001", "fillRect 0 0 10 4", "color #ff000002", "fillRect 0 4 10 4",
                "color #ff000000", "fillRect 0 0 853 0", "fillRect 0 480 853 0", "fillRect 0 0 0 480",
                "fillRect 853 0 0 480"), DrawLog.calls());
    }

    @Test
    public void imagesAreDrawnWithTheirTransformAndScale() {
        ImageHandle image = app.fireKeyImages[0];
        int id = image.textureId;
        app.drawImage(g, image, 5, 6);
        app.drawImage(g, image, 5, 6, 3);
        app.drawRegion(g, image, 1, 2, 3, 4, 5, 6);
        app.drawRegion(g, image, 1, 2, 3, 4, 5, 6, 7);
        app.drawRegion(g, image, 1, 2, 3, 4, 5, 6, 30, 40, 7);
        // The transform variant of drawImage draws the whole 96 by 96 image as a region, and
        // regions without a transform are logged with 0.
        assertEquals(Arrays.asList("image " + id + " 5 6", "region " + id + " 3 0 0 96 96 5 6",
                "region " + id + " 0 1 2 3 4 5 6", "region " + id + " 7 1 2 3 4 5 6",
                "scaledRegion " + id + " 7 1 2 3 4 5 6 30 40"), DrawLog.calls());
    }

    @Test
    public void fontIsFittedToTheWidth() {
        app.fitFontSize("ABCD", 1000);
        // A wide limit leaves the size at 25; half the current text width forces it smaller.
        assertEquals(25, g.getPaint().getTextSize(), 0);
        app.fitFontSize("ABCD", app.stringWidth("ABCD") / 2f);
        assertTrue(g.getPaint().getTextSize() < 25);
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A 2 x 1 PNG with a two-colour palette, red and blue; the palette starts at byte 41. */
    static byte[] palettePng() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // Width 2, height 1, bit depth 8, colour type 3 for palette indices. The 8 signature bytes
        // and this 25-byte chunk end at 33, and the PLTE length and type move its data to 41.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        chunk(out, "PLTE", new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255});
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] {0, 0, 1});
        deflater.finish();
        byte[] idat = new byte[64];
        chunk(out, "IDAT", Arrays.copyOf(idat, deflater.deflate(idat)));
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void assertPalette(byte[] png, int... rgb) {
        byte[] palette = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            palette[i] = (byte) rgb[i];
        }
        assertArrayEquals(palette, Arrays.copyOfRange(png, 41, 47));
        CRC32 crc = new CRC32();
        // The CRC covers the 4 type bytes from 37 and the 6 palette bytes, and it sits big-endian
        // right after them at 47.
        crc.update(png, 37, 10);
        assertEquals((int) crc.getValue(), java.nio.ByteBuffer.wrap(png, 47, 4).getInt());
    }

    @Test
    public void paletteImagesAreRecolouredWithTheirChunkCrcAndRegistered() throws IOException {
        byte[] png = palettePng();
        ImageHandle inverted = app.createInvertedImage(png);
        // The caller's array is rewritten in place: red 255, 0, 0 inverts to 0, 255, 255 and blue
        // to 255, 255, 0.
        assertPalette(png, 0, 255, 255, 255, 255, 0);
        assertEquals(2, inverted.width);
        assertEquals(1, inverted.height);
        png = palettePng();
        assertTrue(app.createHalfBrightImage(png).textureId > 0);
        assertPalette(png, 127, 0, 0, 0, 0, 127);
        png = palettePng();
        assertTrue(app.createTintedImage(png, 256, 128, 0).textureId > 0);
        // Each result keeps the tint's 256 : 128 : 0 ratio, 76 : 38 : 0 for red and 28 : 14 : 0
        // for blue.
        assertPalette(png, 76, 38, 0, 28, 14, 0);
        png = palettePng();
        app.createPaletteImage(png, new byte[] {2, 1, 2, 3, 4, 5, 6, 0x11, 0x22, 0x33, 0x44});
        // The bytes after the first one, 2, are written from offset 41, so the last four land
        // where the palette's CRC sits.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0x11, 0x22, 0x33, 0x44}, Arrays.copyOfRange(png, 41, 51));
        app.releaseImage(inverted);
        assertEquals(-1, inverted.textureId);
    }
}
