/*
 * Draws a soft-key button: the pressed or unpressed image chosen by checked, then the label
 * centered with a shadow, relative to base's origin, with yellowish text when pressed and white
 * otherwise.
 */
package syronor.wws.vga;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.touhei.ui.ItemRenderer;

final class TextRenderer implements
    ItemRenderer
{

    final AppBase base;


    TextRenderer( AppBase _parent )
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
        //****************************************
        // ボタン画像

        if( base.softKeyFading )
        {
            // When fading, alpha is 255*dialInner + alpha*(dialOuter - dialInner), capped at 255.
            // For example, dialInner 0.5 and alpha 0 gives 127.
            float fadedAlpha = 255.0f * base.dialInner + alpha * (
                    base.dialOuter - base.dialInner );
            g.setAlpha( AppBase.minInt( (int) fadedAlpha, 255 ) );
        }
        else
        {
            g.setAlpha( 255 );
        }

        g.drawImage( base.softKeyImages[ checked ? 1 : 0 ], x, y );

        //********************
        // テキスト

        if( text != null && text.length() > 0 )
        {
            float textSize = 25;
            // 横幅の小さいボタンに対応
            while(base.stringWidth(text) > 90) {
            	// The font shrinks by 1 from 25 until stringWidth is at most 90. setFontSize is
            	// called only after the first check, so that check uses whatever font size is
            	// already set.
            	textSize -= 1;
            	base.setFontSize(textSize);
            }

            base.drawCenteredShadowStringAt( g, text,
                    rect.centerX() - base.originX, rect.centerY() - base.originY,
                    checked ? 0x00ffff7f : 0x00ffffff );
            // Restores size 25 so later drawing is unaffected by the shrink.
            base.setFontSize(25);
        }
        if( base.softKeyFading ) {
            // Restores full alpha after a faded draw.
            g.setAlpha( 255 );
        }
    }
}
