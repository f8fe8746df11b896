/*
 * Item renderer whose draw does nothing for any item; it keeps the app reference but never reads
 * it.
 */
package syronor.wws.vga;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.touhei.ui.ItemRenderer;

final class EmptyDrawCallback implements ItemRenderer {
    final AppMain app;

    EmptyDrawCallback(AppMain appMain) {
        app = appMain;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y, int w, int h, Rect rect, String text, ImageHandle icon, int alpha, boolean enabled, boolean checked) {
    }
}
