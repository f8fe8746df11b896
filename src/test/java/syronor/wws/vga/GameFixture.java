package syronor.wws.vga;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.DrawLog;
import standin.GLHost;

/** AppActivity as the program creates it, with GLHost playing the GL host on a 960 x 540 surface. */
abstract class GameFixture {
    ActivityController<AppActivity> controller;
    GLHost host;
    AppMain app;

    @Before
    public void startGame() {
        DrawLog.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        host = new GLHost(controller.get(), 960, 540);
        // The window gets focus as it would on a device; losing focus stops the update thread
        // again, so tests that lose it must expect no thread.
        controller.windowFocusChanged(true);
        app = (AppMain) host.view;
    }

    /** Draws frames until the game phase, then stops the update thread so a test drives it. */
    void loadGame() throws InterruptedException {
        // The loop gives up after 20 frames, so a load that stalls fails the assert below rather
        // than hanging.
        for (int frame = 0; frame < 20 && app.phase != 16; frame++) {
            host.frame();
        }
        assertEquals(16, app.phase);
        // Once the update thread is stopped, the test's own onUpdate calls are the only ones and
        // nothing races them.
        app.shutdown();
    }

    void key(int keyCode, boolean down) {
        KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
        if (down) {
            app.onKeyDown(keyCode, event);
        } else {
            app.onKeyUp(keyCode, event);
        }
    }

    void touch(int action, float x, float y) {
        // The down and event times are both 0 and the meta state is 0.
        app.handleTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @After
    public void endGame() {
        // This also runs after loadGame has called shutdown, so a second shutdown must be
        // harmless.
        app.shutdown();
    }
}
