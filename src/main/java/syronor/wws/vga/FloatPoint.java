package syronor.wws.vga;

import com.norvano.touhei.ui.TouchAction;

/**
 * Pairs a touch action with the float coordinates where it applies.
 */
final class FloatPoint {
    public TouchAction anchor;
    public float posX;
    public float posY;

    public FloatPoint(TouchAction action, float x, float y) {
        anchor = action;
        posX = x;
        posY = y;
    }
}
