package syronor.wws.vga;

import android.graphics.Rect;
import android.os.Build;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.touhei.ui.ItemRenderer;

final class FireButtonRenderer implements
    ItemRenderer
{

    final AppBase base;


    FireButtonRenderer( AppBase _parent )
    {
        base = _parent;
    }


    @Override
    public final void draw( Graphics g,
            int x, int y, int width, int height, Rect rect,
            String text,
            ImageHandle icon,
            int alpha, boolean enabled, boolean checked
    )
    {
        // Drawing is skipped only when the model matches and its slide-out controller is open.
        final boolean controllerOpen =
            ( Build.MODEL.startsWith("R800") ||
              Build.MODEL.startsWith("SO-01D") ) &&
            base.isNavigationExposed();

        // 特定端末では描画しない
        if( !controllerOpen )
        {
            // Alpha is 255*dialInner + alpha*(dialOuter-dialInner), capped at 255 with no lower bound.
            // For example, dialInner 0.5 and alpha 0 gives 127.
            float fadedAlpha = 255.0f * base.dialInner + alpha * (
                    base.dialOuter - base.dialInner );

            g.setAlpha( AppBase.minInt( (int) fadedAlpha, 255 ) );
            g.drawImage( base.fireKeyImages[ checked ? 1 : 0 ], x, y );
            // Alpha is restored so later draws are opaque.
            g.setAlpha( 255 );
        }
    }
}
