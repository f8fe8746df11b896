/*
 * Pairs a touch action with the float coordinates it happened at.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.TouchAction;

final class FloatPoint {
    public TouchAction action;
    public float posX;
    public float posY;

    public FloatPoint(TouchAction action, float x, float y) {
        this.action = action;
        posX = x;
        posY = y;
    }
}
