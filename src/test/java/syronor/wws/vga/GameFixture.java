package syronor.wws.vga;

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
        controller.windowFocusChanged(true);
        app = (AppMain) host.view;
    }

    /** Draws frames until the game phase, then stops the update thread so a test drives it. */
    void loadGame() throws InterruptedException {
        while (app.phase != 16) {
            host.frame();
        }
        app.shutdown();
    }

    @After
    public void endGame() {
        app.shutdown();
    }
}
