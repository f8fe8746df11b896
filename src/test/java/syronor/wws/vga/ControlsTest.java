/*
 * Checks how AppActivity turns touches and hardware keys into the bit set in keys. The controls
 * covered are the direction dial, the fire button, the two soft keys and the fading widget panel.
 * Each test starts from a loaded game and feeds events through the fixture's touch, tap and key
 * helpers. It then calls onUpdate, since keys is read only after an update.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvano.touhei.ui.CheckGroup;
import com.norvano.touhei.ui.WidgetPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.DrawLog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends GameFixture {
    /**
     * Single-bit masks for the bits AppActivity sets in keys; SOFT_RIGHT is the sign bit, so it is
     * negative as an int.
     */
    private static final int UP = 4096, LEFT = 8192, RIGHT = 16384, DOWN = 32768, FIRE = 65536;
    private static final int BACK = 1048576, SOFT_LEFT = 0x40000000, SOFT_RIGHT = 0x80000000;

    @Before
    public void load() throws Exception {
        loadGame();
    }

    private int keysAfter(int action, float x, float y) {
        touch(action, x, y);
        app.onUpdate();
        return app.keys;
    }

    @Test
    public void fixedDialInItsCornerGivesDirectionsUntilHidden() {
        app.setDirKeyVisible(true, false);
        // the 128-pixel dial sits 20 pixels from the bottom left corner: centre (84, 396)
        assertEquals(DOWN, keysAfter(MotionEvent.ACTION_DOWN, 90, 440));
        // The press at (90, 440) is 6 right of and 44 below the centre, so it gives DOWN. The move
        // to (140, 397), 56 right and 1 down, gives only RIGHT. (40, 350) is 44 left and 46 up,
        // near the diagonal, so it gives UP and LEFT together.
        assertEquals(RIGHT, keysAfter(MotionEvent.ACTION_MOVE, 140, 397));
        assertEquals(UP | LEFT, keysAfter(MotionEvent.ACTION_MOVE, 40, 350));
        assertEquals(0, keysAfter(MotionEvent.ACTION_UP, 40, 350));
        app.setDirKeyVisible(false, false);
        assertEquals(0, keysAfter(MotionEvent.ACTION_DOWN, 90, 440));
    }

    @Test
    public void floatingDialMovesToAPressOutsideIt() {
        app.setDirKeyVisible(true, true);
        app.onDraw(app.mainGraphics);
        // A press away from a floating dial gives no direction but moves the dial there, so a move
        // 50 pixels below (500, 200) reads as DOWN.
        assertEquals(0, keysAfter(MotionEvent.ACTION_DOWN, 500, 200));
        assertEquals(DOWN, keysAfter(MotionEvent.ACTION_MOVE, 505, 250));
    }

    @Test
    public void fireButtonSetsItsBitWhilePressedAndShowsItsPressedImage() {
        app.setFireKeyVisible(true);
        assertEquals(FIRE, keysAfter(MotionEvent.ACTION_DOWN, 775, 402));
        DrawLog.clear();
        app.onDraw(app.mainGraphics);
        // Index 1 is the pressed image and index 0 the released one; 727, 354 is 48 pixels up and
        // left of the touch, the corner of a 96-pixel image centred on it.
        assertTrue(DrawLog.calls().contains("image " + app.fireKeyImages[1].textureId + " 727 354"));
        assertEquals(0, keysAfter(MotionEvent.ACTION_UP, 775, 402));
        DrawLog.clear();
        app.onDraw(app.mainGraphics);
        assertTrue(DrawLog.calls().contains("image " + app.fireKeyImages[0].textureId + " 727 354"));
    }

    @Test
    public void softKeysArePressedByTouchByTheirCodesAndByBackUnderTheBackLabel() {
        // BACK adds SOFT_LEFT only while the left label is this one; once it becomes Menu, BACK
        // gives just its own bit.
        app.setLeftSoftKey("\u623b\u308b");
        app.setRightSoftKey("Menu");
        app.setSoftKeysVisible(true);
        tap(56, 24);
        app.onUpdate();
        assertEquals(SOFT_LEFT, app.keys);
        key(KeyEvent.KEYCODE_BACK, true);
        app.onUpdate();
        assertEquals(SOFT_LEFT | BACK, app.keys);
        key(KeyEvent.KEYCODE_BACK, false);
        app.onUpdate();
        key(KeyEvent.KEYCODE_E, true);
        app.onUpdate();
        assertEquals(SOFT_RIGHT | 33554432, app.keys);
        key(KeyEvent.KEYCODE_E, false);
        app.onUpdate();
        app.setLeftSoftKey("Menu");
        key(KeyEvent.KEYCODE_BACK, true);
        app.onUpdate();
        assertEquals(BACK, app.keys);
    }

    @Test
    public void hidingAVisibleSoftKeyKeepsItsLabelAndHidingItAgainForgetsIt() {
        CheckGroup softKeys = ReflectionHelpers.getField(app, "softKeys");
        app.setLeftSoftKey("\u623b\u308b");
        app.hideLeftSoftKey();
        assertFalse(softKeys.isItemDrawable(SOFT_LEFT));
        app.showLeftSoftKey();
        assertTrue(softKeys.isItemDrawable(SOFT_LEFT));
        assertEquals("\u623b\u308b", softKeys.getRootText());
        // A second hide in a row drops the label, so show no longer makes the key drawable.
        app.hideLeftSoftKey();
        app.hideLeftSoftKey();
        app.showLeftSoftKey();
        assertFalse(softKeys.isItemDrawable(SOFT_LEFT));
    }

    @Test
    public void touchesAndKeysWakeTheFadedPanel() {
        WidgetPanel panel = ReflectionHelpers.getField(app, "widgetPanel");
        panel.advanceTime(10000);
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        assertEquals(0, ReflectionHelpers.<Integer>getField(panel, "elapsed").intValue());
        panel.advanceTime(10000);
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        app.onUpdate();
        assertEquals(0, ReflectionHelpers.<Integer>getField(panel, "elapsed").intValue());
        key(KeyEvent.KEYCODE_DPAD_UP, false);
        app.onUpdate();
        // Touch and key presses reset the panel's elapsed time to 0; after the release, one update
        // adds 1000 / 60, which is 16 in integer division.
        assertEquals(1000 / 60, ReflectionHelpers.<Integer>getField(panel, "elapsed").intValue());
    }

    @Test
    public void touchesNoWidgetTakesGoToTheGame() {
        app.enableTouchFire();
        tap(400, 240);
        app.onUpdate();
        assertEquals(FIRE, app.keys);
        app.setFireKeyVisible(true);
        tap(400, 240);
        // With the fire button visible the same tap is kept as a touch select instead of setting
        // FIRE.
        assertTrue(app.consumeTouchSelect());
        app.onUpdate();
        assertEquals(0, app.keys);
    }
}
