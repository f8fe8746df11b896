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
            int x, int y, int width, int height, Rect drawRect2,
            String text,
            ImageHandle image,
            int state, boolean isChecked, boolean isFocused
    )
    {
        //****************************************
        // ボタン画像

        if( base.skipFlag )
        {
            float pad = 255.0f * base.dialInner + state * (
                    base.dialOuter - base.dialInner );
            // Uses the same alpha formula as the fire button, capped at 255.
            int pad2 = AppBase.minInt( (int) pad, 255 );

            g.setAlpha( pad2 );
        }
        else
        {
            g.setAlpha( 255 );
        }

        g.drawImage( base.softKeyImages[ isFocused ? 1 : 0 ], x, y );

        //********************
        // テキスト

        if( text != null && text.length() > 0 )
        {
            float textSize = 25;
            // 横幅の小さいボタンに対応
            while(base.stringWidth(text) > 90) {
            	textSize -= 1;
            	base.setFontSize(textSize);
            }

            base.drawCenteredShadowStringAt( g, text,
                    drawRect2.centerX() - base.originX, drawRect2.centerY() - base.originY,
                    isFocused ? 0x00ffff7f : 0x00ffffff );
            // Restores the default size for the next button.
            base.setFontSize(25);
        }
        if( base.skipFlag ) {
            g.setAlpha( 255 );
        }
    }
}
