/*
 * Routes UI touch events to AppBase. Back-layer touches go to onWidgetTouch and its result is
 * returned, and a SELECTED event on the front layer sets base.touched.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.ActionListener;
import com.norvano.touhei.ui.Layer;
import com.norvano.touhei.ui.TouchAction;

final class ButtonTouchHandler implements
    ActionListener
{
    final AppBase base;


    ButtonTouchHandler( AppBase _parent )
    {
        base = _parent;
    }
    /**
     * タッチイベント通知
     */
    @Override
    public final boolean onAction( TouchAction type, Layer layer, float touchX, float touchY )
    {
        // The result is false only for touches on a layer that is neither BACK nor FRONT; every
        // FRONT event, selected or not, returns true.
        boolean ret = true;

        //*************************************
        // 背面レイヤー

        if( layer == Layer.BACK )
        {
            ret = base.onWidgetTouch( type, touchX, touchY );
        }

        //*************************************
        // 前面レイヤー

        // 離した（押した）
        else if( type == TouchAction.SELECTED && layer == Layer.FRONT )
        {
            // アクション
            base.touched = true;
        }
        //*************************************
        // 前面ボタン以外の反応

        else if( layer != Layer.FRONT )
        {
            ret = false;
        }
        else
        {
            ret = true;
        }

        return ret;
    }
}
