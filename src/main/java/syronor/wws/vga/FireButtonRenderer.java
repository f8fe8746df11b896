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
            int x, int y, int width, int height, Rect drawRect2,
            String text,
            ImageHandle image,
            int state, boolean isChecked, boolean isFocused
    )
    {
        // Drawing is skipped only when the model matches and the base also reports a legacy
        // device.
        final boolean isLegacy =
            ( Build.MODEL.startsWith("R800") ||
              Build.MODEL.startsWith("SO-01D") ) &&
            AppBase.access$400(base);

        // 特定端末では描画しない
        if( !isLegacy )
        {
            // Alpha is 255*dialInner + state*(dialOuter-dialInner), capped at 255 with no lower bound.
            // For example, dialInner 0.5 and state 0 gives 127.
            float pad = 255.0f * base.dialInner + state * (
                    base.dialOuter - base.dialInner );
            int pad2 = AppBase.minInt( (int) pad, 255 );

            g.setAlpha( pad2 );
            g.drawImage( base.fireKeyImages[ isFocused ? 1 : 0 ], x, y );
            // Alpha is restored so later draws are opaque.
            g.setAlpha( 255 );
        }
    }
}
