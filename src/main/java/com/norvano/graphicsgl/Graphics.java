/*
 * Draws 2D shapes, images and text by forwarding each call to private native methods from the
 * graphicsgl library, which the static initializer loads. Colour and blend mode are cached in
 * fields, so setting the same value again skips the native call; flushBatch clears the blend
 * cache. Text is drawn from per-character glyph textures: cacheGlyphs renders missing characters
 * at referenceTextSize into the image reserved in the constructor. measureText and drawString read
 * that cache and scale by current text size over reference size.
 */
package com.norvano.graphicsgl;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class Graphics
{
	private native void initGraphics();
	private native void flushGraphics();
	private native void translateGraphics(int dx, int dy);
	private native void setColorGraphics(int alpha, int red, int green, int blue);
	private native void setStrokeWidthGraphics(float strokeWidth);
	private native void drawArcGraphics(int left, int top, int right, int bottom);
	private native void drawArcAngleGraphics(int left, int top, int right, int bottom, int startAngle, int sweepAngle);
	private native void drawLineGraphics(int x1, int y1, int x2, int y2);
	private native void drawRectGraphics(int left, int top, int right, int bottom);
	private native void fillArcGraphics(int left, int top, int right, int bottom);
	private native void fillArcAngleGraphics(int left, int top, int right, int bottom, int startAngle, int sweepAngle);
	private native void fillRectGraphics(int left, int top, int right, int bottom);
	private native void fillTriangleGraphics(int x1, int y1, int x2, int y2, int x3, int y3);
	private native void setClipGraphics(int left, int top, int right, int bottom);
	private native void clearClipGraphics();
	private native void setBlendModeGraphics(int blendMode);
	private native void drawImageGraphics(int textureId, int x, int y);
	private native void drawScaledImageGraphics(int textureId, int left, int top, int width, int height);
	private native void drawRegionGraphics(int sourceTextureId, int orientation, int xSource, int ySource, int width, int height, int xDest, int yDest);
	private native void drawRegionWithColorGraphics(int sourceTextureId, int xSource, int ySource, int width, int height, int xDest, int yDest, int tintColor);
	private native void drawScaledRegionGraphics(int sourceTextureId, int orientation, int xSource, int ySource, int width, int height, int xDest, int yDest, int widthDest, int heightDest);
	private native void drawImageArrayGraphics(int[] imageArray, int x, int y, float scaleFactor);
    
    /**
     * Reserved image in buffer, obtained once in the constructor; every glyph batch from
     * cacheGlyphs is added to it.
     */
    private int bufferHandle;

	private Paint paint;
    /**
     * Maps autoboxed Character keys to the ImageHandle of that glyph; only cacheGlyphs adds
     * entries.
     */
    private HashMap glyphCache;
    private ImageBuffer buffer;
    /**
     * Metrics for the paint's current text size, refreshed only by the constructor and
     * setTextSize.
     */
    private Paint.FontMetrics fontMetrics;
    private Rect textBounds;

    /**
     * Last colour sent to native code; setColor compares against these four fields to skip
     * redundant calls.
     */
    private int red;
    private int alpha;
    private int blue;
    private int green;

    /**
     * Last blend mode sent; -1 marks it unknown, so the next setBlendMode with any other mode
     * reaches native code.
     */
    private int blendMode;
    private int translateX;
    private int translateY;

    /**
     * Extra vertical offset added in drawString; the constructor sets it to 0.
     */
    private float textBaseline;
    /**
     * Font size that glyph bitmaps are rendered at; drawString and measureText scale by text size
     * divided by this.
     */
    private float referenceTextSize;
    
	static {
		System.loadLibrary("graphicsgl");
	}

    public Graphics(ImageBuffer buffer)
	{
    	this.buffer = buffer;

		initGraphics();

	    paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // Reference equals the starting text size, so the scale factor starts at 1.
        referenceTextSize = 20;

        fontMetrics = paint.getFontMetrics();
        textBaseline = 0;

        blendMode = -1;
        translateX = translateY = 0;
        // Cached colour starts as opaque black, so setColor(255, 0, 0, 0) skips the native call
        // until another colour has been set.
        alpha = 255;
        red = blue = green = 0;

        glyphCache = new HashMap();
        bufferHandle = buffer.addReservedImage();
        textBounds = new Rect();
	}

    /**
     * Sums cached glyph widths, or font bounds for uncached chars brought back to the reference
     * size, then scales by the current-to-reference size ratio. Example: size 40, reference 20,
     * summed 30 gives 60. Null or empty input gives 0.
     */
    public final int measureText(String string) {
        int width = 0;

        if (string != null && string.length() > 0) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            float variableLength = 0;
            ImageHandle handle;
            for (int i = 0; i < length; i++) {
                handle = (ImageHandle) glyphCache.get(chars[i]);
                if (handle != null) {
                    variableLength = variableLength + handle.width;
                } else {
                    paint.getTextBounds(chars, i, 1, textBounds);
                    // The bounds are measured at the current size, not at the reference size.
                    variableLength = variableLength + textBounds.width() * referenceTextSize / paint.getTextSize();
                }
            }
            // Adding 0.5 before the int cast rounds to nearest for non-negative widths, e.g. 59.6
            // becomes 60.
            width = (int) (paint.getTextSize() / referenceTextSize * variableLength + 0.5f);
        }

        return width;
    }

    /**
     * Changes only the reference size: glyphs already cached keep the size they were rendered at,
     * while later ratios in measureText and drawString use 25.
     */
    public final void setTextScale(){
    	referenceTextSize = 25;
    }
    
    /**
     * Measures forward with Paint.breakText at the current paint size and ignores the glyph cache;
     * returns how many leading characters fit in width.
     */
    public final int fittingCharCount(String string, int width) {
        return paint.breakText(string, true, width, null);
    }

    /**
     * Resetting blendMode to -1 makes the next setBlendMode re-send its mode, even if it equals
     * the last one.
     */
    public final void flushBatch() {
        flushGraphics();
        blendMode = -1;
    }

    /**
     * fontMetrics is refreshed with the size because drawString positions text with
     * fontMetrics.top.
     */
    public final void setTextSize(float size){
    	paint.setTextSize(size);
        fontMetrics = paint.getFontMetrics();
    }
    
    /**
     * Uploads missing glyphs in one batch; the set drops duplicates and cached characters, so
     * "aab" with 'a' cached uploads only 'b'. Null input does nothing.
     */
    public final void cacheGlyphs(String string) {

        if (string != null) {
            char[] chars = string.toCharArray();
            int arrayLength = chars.length;
            HashSet set = new HashSet();

            for (int i = 0; i < arrayLength; i++) {
                if (!glyphCache.containsKey(chars[i])) {
                    set.add(chars[i]);
                }
            }

            if (!set.isEmpty()) {
                int size = set.size();
                TextBitmap[] bitmaps = new TextBitmap[size];
                
                // Render text glyphs at the reference font size
                float textSize = paint.getTextSize();
                paint.setTextSize(referenceTextSize);
                
                Iterator iterator = set.iterator();
                for (int i = 0; i < size && iterator.hasNext(); i++) {
                    char character = ((Character) iterator.next()).charValue();
                    bitmaps[i] = new TextBitmap(String.valueOf(character), paint);
                }

                // handles[i] belongs to bitmaps[i]; the second pass walks the same unmodified set,
                // which yields the first pass's order, so each handle pairs with its own
                // character.
                ImageHandle[] handles = buffer.addImages(bufferHandle, bitmaps);
                // A null result caches nothing, so these characters are tried again on the next
                // call.
                if (handles != null) {
                    iterator = set.iterator();
                    for (int i = 0; i < size && iterator.hasNext(); i++) {
                        char character = ((Character) iterator.next()).charValue();
                        // A null entry leaves that character uncached; it is then drawn as -1 and
                        // measured from font bounds.
                        if (handles[i] != null) {
                            glyphCache.put(character, handles[i]);
                        }
                    }
                }
                
                // Restores the caller's size so the reference size does not leak into measuring or
                // breakText.
                paint.setTextSize(textSize);
            }
        }
    }

    /**
     * Keeps the current alpha and takes bits 16-23, 8-15 and 0-7 as red, green and blue; 0x336699
     * gives 51, 102, 153.
     */
    public final void setRgb(int rgb) {
        setColor(alpha, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
    }
    
    public final void drawRect(int left, int top, int right, int bottom)
    {
        this.drawRectGraphics(left, top, right, bottom);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
    	this.fillTriangleGraphics(x1,y1,x2,y2,x3,y3);

    }
    public final void drawImage(ImageHandle image, int x, int y) {
        this.drawImageGraphics(image.textureId, x, y);
    }

    public final void drawScaledImage(ImageHandle image, int x, int y, int width, int height) {
        this.drawScaledImageGraphics(image.textureId, x, y, width, height);
    }

    /**
     * The source region always starts at the image's top-left corner.
     */
    public final void drawTintedRegion(ImageHandle image, int width, int height, int xDest, int yDest, int tintColor) {
        this.drawRegionWithColorGraphics(image.textureId, 0, 0, width, height, xDest, yDest, tintColor);
    }

    public final void drawRegion(ImageHandle image, int orientation, int xSource, int ySource, int width, int height, int xDest, int yDest) {
        this.drawRegionGraphics(image.textureId, orientation, xSource, ySource, width, height, xDest, yDest);
    }

    public final void drawScaledRegion(ImageHandle image, int orientation, int xSource, int ySource, int width, int height, int xDest, int yDest, int widthDest, int heightDest) {
        this.drawScaledRegionGraphics(image.textureId, orientation, xSource, ySource, width, height, xDest, yDest, widthDest, heightDest);
    }

    /**
     * Rect edges become position plus size, e.g. left 10 and right 50 give width 40.
     */
    public final void drawImageInRect(ImageHandle image, Rect rect)
    {
        this.drawScaledImageGraphics(image.textureId, rect.left, rect.top, rect.width(), rect.height());
    }
    
    public final void drawString(String string, int x, int y) {
        
        if (string != null && string.length() > 0) {
            char[] chars = string.toCharArray();
            int arrayLength = chars.length;
            int[] textureIds = new int[arrayLength];
            
            // Scale for glyphs rendered at the reference size; size 40 over reference 20 draws
            // them at twice their size.
            float yFactor = paint.getTextSize() / referenceTextSize;
        
            ImageHandle handle;
            for (int i = 0; i < arrayLength; i++) {
                handle = (ImageHandle) glyphCache.get(chars[i]);
                if (handle != null) {
                    textureIds[i] = handle.textureId;
                } else {
                    // An uncached character is passed as -1 rather than skipped, so array
                    // positions still match the string.
                    textureIds[i] = -1;
                }
            }
            
            // fontMetrics.top is negative, so y is treated as the baseline and moved up to the
            // line top; y 100 with top -18 passes 82.
            drawImageArrayGraphics(textureIds, x, (int) (y + fontMetrics.top + textBaseline), yFactor);
        }
    }

    public final void getTextBounds(String text, int end, Rect bounds) {
        paint.getTextBounds(text, 0, end, bounds);
    }
    
    /**
     * Returns the live Paint; changing its size here bypasses setTextSize and leaves fontMetrics
     * stale.
     */
    public final Paint getPaint(){
    	return paint;
    }

    public final void setStrokeWidth(float strokeWidth)
    {
    	setStrokeWidthGraphics(strokeWidth);
    }

    /**
     * Keeps the cached red, green and blue and goes through setColor's change check.
     */
    public final void setAlpha(int alpha) {
        setColor(alpha, this.red, this.green, this.blue);
    }

    public final void fillRect(int 	left, int top, int right, int bottom)
    {
    	fillRectGraphics(left, top, right, bottom);
    }
    
    public final void setBlendMode(int mode) {
        if (blendMode != mode) {
            setBlendModeGraphics(mode);
            blendMode = mode;
        }
    }
    
    /**
     * A full 0 to 360 sweep fills the whole ellipse inside the bounds.
     */
    public final void fillArc(int left, int top, int right, int bottom) {
        this.fillArcAngleGraphics(left, top, right, bottom, 0, 360);
    }

    public final int getAlpha() {
        return alpha;
    }    
    
    public final void setColor(int alpha, int red, int green, int blue) {
        // The native call and field updates happen only when a channel differs, keeping the fields
        // equal to what native code was last sent.
        if (this.alpha != alpha || this.red != red || this.green != green || this.blue != blue) {
            setColorGraphics(alpha, red, green, blue);
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    public final void clearClip() {
        clearClipGraphics();
    }    
    public final void setClip(int left, int top, int right, int bottom) {
        setClipGraphics(left, top, right, bottom);
    }

}
