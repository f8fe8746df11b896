/*
 * An ItemRenderer with an empty draw method; any item rendered through it produces no output from
 * this renderer.
 */
package syronor.wws.vga;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.touhei.ui.ItemRenderer;

final class NoopRenderListener implements ItemRenderer {
	final AppMain main;

    NoopRenderListener(AppMain appMain) {
        this.main = appMain;
    }

    @Override
    public final void draw(Graphics g, int x, int y, int w, int h, Rect rect,
			String text, ImageHandle icon, int alpha, boolean enabled, boolean checked) {
    }
}
