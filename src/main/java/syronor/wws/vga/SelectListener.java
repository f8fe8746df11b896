/*
 * Turns selection of two soft keys into flags on base. Id 0x40000000 sets index 0, and 0x80000000
 * (as an int, -2147483648) sets index 1; other ids and other events are ignored, and the flags are
 * only set, never cleared, here.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.CheckEvent;
import com.norvano.touhei.ui.CheckListener;

final class SelectListener implements
    CheckListener
{

    final AppBase base;


    SelectListener( AppBase _parent )
    {
        base = _parent;
    }

    /**
     * ボタン押下通知.
     */
    @Override
    public final void onCheckChanged( CheckEvent type, int id )
    {
        if( type == CheckEvent.SELECTED )
        {
            switch( id )
            {
                case 0x40000000:    base.softKeyPressed[0] = true;    break;
                case 0x80000000:    base.softKeyPressed[1] = true;    break;
            }
        }
    }
}
