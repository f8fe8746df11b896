/*
 * Renderer whose draw is empty, so nothing is painted for any item; the stored app is never used.
 */
package syronor.wws.vga;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.touhei.ui.ItemRenderer;

final class EmptyDrawListener implements ItemRenderer {
    final AppMain app;

    EmptyDrawListener(AppMain appMain) {
        app = appMain;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y, int w, int h, Rect rect, String text, ImageHandle icon, int alpha, boolean enabled, boolean checked) {
    }
}
