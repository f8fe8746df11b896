/*
 * Checks how the game view turns Android key events into its bit-mask key state and how that state
 * advances once per update. Key events only record presses; onUpdate folds them into keys, into
 * keysTriggered for the first frame of a press, and into keysRepeat and keysRepeatSlow for
 * auto-repeat. Each test therefore sends down or up events and then calls onUpdate before reading
 * these fields.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeysTest extends GameFixture {

    @Before
    public void load() throws Exception {
        loadGame();
    }

    /**
     * Presses the key, reads keys after one update, then releases it and updates again so the next
     * lookup starts with nothing held.
     */
    private int keysFor(int keyCode) {
        key(keyCode, true);
        app.onUpdate();
        int keys = app.keys;
        key(keyCode, false);
        app.onUpdate();
        return keys;
    }

    @Test
    public void keyCodesMapToGameBits() {
        // Each row pairs a key code with the one bit it must set; several codes share a bit, such
        // as the arrow pad and W, A, S, D, and Z sets none.
        int[][] map = {
            {KeyEvent.KEYCODE_0, 1}, {KeyEvent.KEYCODE_9, 512}, {KeyEvent.KEYCODE_STAR, 1024},
            {KeyEvent.KEYCODE_POUND, 2048}, {KeyEvent.KEYCODE_DPAD_UP, 4096}, {KeyEvent.KEYCODE_W, 4096},
            {KeyEvent.KEYCODE_DPAD_LEFT, 8192}, {KeyEvent.KEYCODE_A, 8192},
            {KeyEvent.KEYCODE_DPAD_RIGHT, 16384}, {KeyEvent.KEYCODE_D, 16384},
            {KeyEvent.KEYCODE_DPAD_DOWN, 32768}, {KeyEvent.KEYCODE_S, 32768},
            {KeyEvent.KEYCODE_DPAD_CENTER, 65536}, {KeyEvent.KEYCODE_SPACE, 65536},
            {KeyEvent.KEYCODE_ENTER, 65536}, {KeyEvent.KEYCODE_BUTTON_A, 65536},
            {KeyEvent.KEYCODE_BACK, 1048576}, {KeyEvent.KEYCODE_DEL, 1048576},
            {KeyEvent.KEYCODE_BUTTON_B, 1048576}, {KeyEvent.KEYCODE_MENU, 2097152},
            {KeyEvent.KEYCODE_Q, 16777216}, {KeyEvent.KEYCODE_BUTTON_X, 16777216},
            {KeyEvent.KEYCODE_E, 33554432}, {KeyEvent.KEYCODE_BUTTON_Y, 33554432},
            {KeyEvent.KEYCODE_BUTTON_L1, 67108864}, {KeyEvent.KEYCODE_BUTTON_R1, 134217728},
            {KeyEvent.KEYCODE_BUTTON_START, 268435456}, {KeyEvent.KEYCODE_BUTTON_SELECT, 536870912},
            {KeyEvent.KEYCODE_Z, 0},
        };
        for (int[] entry : map) {
            assertEquals("key code " + entry[0], entry[1], keysFor(entry[0]));
        }
    }

    @Test
    public void heldKeyTriggersOnceAndRepeatsAfterFiveFramesThenEveryTwo() {
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        StringBuilder triggered = new StringBuilder();
        StringBuilder repeat = new StringBuilder();
        StringBuilder slow = new StringBuilder();
        // Over eleven updates with up held, the trigger fires on frame 1 only, keysRepeat on frame
        // 1 and then every second frame from frame 6, and keysRepeatSlow on frames 1, 6 and 11,
        // every fifth frame.
        for (int frame = 1; frame <= 11; frame++) {
            app.onUpdate();
            triggered.append(app.keysTriggered != 0 ? 'x' : '.');
            repeat.append(app.keysRepeat != 0 ? 'x' : '.');
            slow.append(app.keysRepeatSlow != 0 ? 'x' : '.');
        }
        assertEquals("x..........", triggered.toString());
        assertEquals("x....x.x.x.", repeat.toString());
        assertEquals("x....x....x", slow.toString());
    }

    @Test
    public void keyPressedAndReleasedBetweenFramesShowsForOneFrame() {
        // A press and release that both arrive before one update still show for that update, so a
        // quick tap is not lost.
        key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        app.onUpdate();
        assertEquals(8192, app.keys);
        app.onUpdate();
        assertEquals(0, app.keys);
    }

    @Test
    public void resetKeysKeepsHeldKeysFromTriggering() {
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        // After resetKeys, a second down event for the held key still sets its bit but does not
        // trigger it.
        app.resetKeys();
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        app.onUpdate();
        assertEquals(16384, app.keys);
        assertEquals(0, app.keysTriggered);
    }

    @Test
    public void backAndMenuAreConsumed() {
        // Back and menu return true so the view handles them itself, while a gamepad button
        // returns false and is left to the system.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(app.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
    }
}
