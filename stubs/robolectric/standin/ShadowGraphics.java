package standin;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Renderer stand-in for Graphics' native drawing calls (library graphicsgl): each call is recorded
 * in DrawLog; a string of glyphs is recorded as its text, read back from the glyph cache.
 */
@Implements(Graphics.class)
public class ShadowGraphics {
    @RealObject
    private Graphics real;

    @Implementation
    protected void flushGraphics() {
        DrawLog.record("flush");
    }

    @Implementation
    protected void setColorGraphics(int alpha, int red, int green, int blue) {
        DrawLog.record("color", String.format("#%02x%02x%02x%02x", alpha, red, green, blue));
    }

    @Implementation
    protected void setBlendModeGraphics(int blendMode) {
        DrawLog.record("blend", blendMode);
    }

    @Implementation
    protected void fillRectGraphics(int left, int top, int right, int bottom) {
        DrawLog.record("fillRect", left, top, right, bottom);
    }

    @Implementation
    protected void drawRectGraphics(int left, int top, int right, int bottom) {
        DrawLog.record("drawRect", left, top, right, bottom);
    }

    @Implementation
    protected void fillArcAngleGraphics(int left, int top, int right, int bottom, int start, int sweep) {
        DrawLog.record("fillArc", left, top, right, bottom, start, sweep);
    }

    @Implementation
    protected void fillTriangleGraphics(int x1, int y1, int x2, int y2, int x3, int y3) {
        DrawLog.record("fillTriangle", x1, y1, x2, y2, x3, y3);
    }

    @Implementation
    protected void setClipGraphics(int left, int top, int right, int bottom) {
        DrawLog.record("clip", left, top, right, bottom);
    }

    @Implementation
    protected void drawImageGraphics(int textureId, int x, int y) {
        DrawLog.record("image", textureId, x, y);
    }

    @Implementation
    protected void drawScaledImageGraphics(int textureId, int left, int top, int width, int height) {
        DrawLog.record("scaledImage", textureId, left, top, width, height);
    }

    @Implementation
    protected void drawRegionGraphics(int textureId, int orientation, int xSource, int ySource,
            int width, int height, int xDest, int yDest) {
        DrawLog.record("region", textureId, orientation, xSource, ySource, width, height, xDest, yDest);
    }

    @Implementation
    protected void drawScaledRegionGraphics(int textureId, int orientation, int xSource, int ySource,
            int width, int height, int xDest, int yDest, int widthDest, int heightDest) {
        DrawLog.record("scaledRegion", textureId, orientation, xSource, ySource, width, height, xDest,
                yDest, widthDest, heightDest);
    }

    @Implementation
    protected void drawImageArrayGraphics(int[] imageArray, int x, int y, float scaleFactor) {
        Map<Character, ImageHandle> glyphs = ReflectionHelpers.getField(real, "glyphCache");
        StringBuilder text = new StringBuilder();
        for (int id : imageArray) {
            char glyph = '?';
            for (Map.Entry<Character, ImageHandle> entry : glyphs.entrySet()) {
                if (entry.getValue().textureId == id) {
                    glyph = entry.getKey();
                }
            }
            text.append(glyph);
        }
        DrawLog.record("text", "\"" + text + "\"", x, y, scaleFactor);
    }
}
