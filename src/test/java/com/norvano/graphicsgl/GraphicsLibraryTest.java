/*
 * Exercises the GL graphics layer under Robolectric: glyph caching and text measuring, colour and
 * blend state, image registration and upload, and refusal of bad input. Each test starts from a
 * cleared DrawLog, a new ImageBuffer and a Graphics over it. It then checks the ordered strings
 * DrawLog records for renderer calls, and reads private fields and methods through
 * ReflectionHelpers where no accessor exists.
 */
package com.norvano.graphicsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Rect;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.GraphicsMode.Mode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.DrawLog;
import syronor.wws.vga.R;

@RunWith(RobolectricTestRunner.class)
public class GraphicsLibraryTest {
    private Resources resources;
    private ImageBuffer buffer;
    private Graphics graphics;

    @Before
    public void graphics() {
        DrawLog.clear();
        resources = RuntimeEnvironment.getApplication().getResources();
        buffer = new ImageBuffer(false);
        graphics = new Graphics(buffer);
    }

    /**
     * Counts only the recorded calls that begin with upload, ignoring colour, blend and draw
     * calls.
     */
    private long uploads() {
        return DrawLog.calls().stream().filter(call -> call.startsWith("upload")).count();
    }

    @Test
    @GraphicsMode(Mode.NATIVE) // text is measured with a real font
    public void glyphsAreCachedOnceAtTheReferenceSizeAndScaledByTextSize() {
        graphics.setTextSize(40);
        // Caching "abca" then "ab" leaves three glyphs, a, b and c: a repeated character is cached
        // once, whether it repeats within one call or across calls.
        graphics.cacheGlyphs("abca");
        graphics.cacheGlyphs("ab");
        Map<?, ?> glyphs = ReflectionHelpers.getField(graphics, "glyphCache");
        assertEquals(3, glyphs.size());
        // Glyphs reach the renderer only when the buffer is updated, with one upload per cached
        // glyph.
        buffer.updateIfDirty();
        assertEquals(3, uploads());
        int glyphWidth = ((ImageHandle) glyphs.get('a')).width;
        assertEquals(40, graphics.getPaint().getTextSize(), 0);
        // At text size 40 each cached glyph is drawn at scale 2, so two a's measure 2 × width × 2
        // rounded to the nearest pixel: a 10 pixel glyph gives 40.
        assertEquals((int) (2f * glyphWidth * 2 + 0.5f), graphics.measureText("aa"));
        assertEquals(0, graphics.measureText(""));
        // an uncached char is measured at the current size
        Rect bounds = new Rect();
        graphics.getPaint().getTextBounds("z", 0, 1, bounds);
        assertEquals(bounds.width(), graphics.measureText("z"));
        graphics.drawString("ab?", 5, 50);
        String text = DrawLog.calls().get(DrawLog.calls().size() - 1);
        // The logged text call ends with the scale 2.0 that text size 40 gives.
        assertTrue(text, text.startsWith("text \"ab?\" 5 ") && text.endsWith(" 2.0"));
        // These two calls carry no assertion; they pass as long as neither throws, the null
        // argument included.
        graphics.setTextScale();
        graphics.cacheGlyphs(null);
    }

    @Test
    public void colourAndBlendChangesReachTheRendererOnlyWhenTheyChange() {
        graphics.setRgb(0x102030);
        // The second identical colour is dropped; setting alpha 128 resends the colour with 0x80
        // in the top byte.
        graphics.setRgb(0x102030);
        graphics.setAlpha(128);
        graphics.setBlendMode(1);
        graphics.setBlendMode(1);
        // After a flush the same blend mode is sent again, so a flush forgets the last blend mode
        // sent.
        graphics.flushBatch();
        graphics.setBlendMode(1);
        assertEquals(List.of("color #ff102030", "color #80102030", "blend 1", "flush", "blend 1"), DrawLog.calls());
        assertEquals(128, graphics.getAlpha());
    }

    @Test
    public void imagesAreRegisteredWithTheirSizesAndPixelsPulledOnUpload() throws Exception {
        byte[] png;
        try (InputStream in = resources.openRawResource(R.drawable.pointer)) {
            png = in.readAllBytes();
        }
        ImageHandle resource = buffer.addImage(new ResourceBitmap(resources, R.drawable.firekey1));
        // addImageAt places the image at texture id 50 instead of the next free id.
        ImageHandle bytes = buffer.addImageAt(50, new ByteArrayBitmap(png, png.length));
        ImageHandle text = buffer.addImage(new TextBitmap("Hi", null));
        assertEquals(96, resource.width);
        assertEquals(50, bytes.textureId);
        assertEquals(40, bytes.height);
        assertTrue(text.width > 0);
        buffer.updateIfDirty();
        // The second update finds nothing dirty, so each image is uploaded exactly once.
        buffer.updateIfDirty();
        assertEquals(List.of("upload " + resource.textureId + " 96x96 ok", "upload 50 40x40 ok",
                "upload " + text.textureId + " " + text.width + "x" + text.height + " ok"), DrawLog.calls());
        assertTrue(buffer.removeImage(bytes));
        // Removal marks the handle with texture id -1, and removing it a second time returns
        // false.
        assertEquals(-1, bytes.textureId);
        assertFalse(buffer.removeImage(bytes));
    }

    @Test
    public void refusedImagesGiveNull() {
        assertNull(buffer.addImage(null));
        assertNull(buffer.addImage(new ByteArrayBitmap(null, 0)));
        ImageSource[] sources = {new TextBitmap("A", null), new ByteArrayBitmap(new byte[] {1}, 0)};
        // addImages assigns ids from the reserved start; the one-byte source is refused and its
        // slot is null, while the text image still gets a positive id.
        ImageHandle[] handles = buffer.addImages(buffer.addReservedImage(), sources);
        assertTrue(handles[0].textureId > 0);
        assertNull(handles[1]);
        // An empty string still yields a bitmap one pixel wide rather than zero.
        assertEquals(1, new TextBitmap("", null).createBitmap().getWidth());
        ImageBuffer full = new ImageBuffer(false);
        // Ids 1 to 1024 fill the buffer, after which addImage refuses another image and returns
        // null.
        for (int i = 0; i < 1024; i++) {
            full.addImageAt(i + 1, new TextBitmap("A", null));
        }
        assertNull(full.addImage(new TextBitmap("B", null)));
    }

    @Test
    public void aBufferTooSmallForThePixelsIsRefused() {
        ImageHandle image = buffer.addImage(new ResourceBitmap(resources, R.drawable.softkey1));
        ByteBuffer small = ByteBuffer.allocate(10);
        // A 10 byte buffer cannot hold the pixels of the registered image, so the copy reports
        // false; an unknown id 999 gives false even with a 1 MiB buffer.
        boolean filled = ReflectionHelpers.callInstanceMethod(buffer, "getBitmapByteBuffer",
                ClassParameter.from(ByteBuffer.class, small), ClassParameter.from(int.class, image.textureId));
        assertFalse(filled);
        boolean unknown = ReflectionHelpers.callInstanceMethod(buffer, "getBitmapByteBuffer",
                ClassParameter.from(ByteBuffer.class, ByteBuffer.allocate(1 << 20)), ClassParameter.from(int.class, 999));
        assertFalse(unknown);
    }
}
