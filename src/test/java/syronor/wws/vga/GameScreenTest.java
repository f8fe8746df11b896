/*
 * Checks the view's activity life: what loading prepares, how pause, resume and focus loss stop
 * and restart the update thread and the play-time clock, and what low memory and destruction pass
 * to the renderer. Each test first draws frames until loading ends and the update thread is
 * stopped, then reads private fields by reflection or watches the renderer's call log. The
 * controller calls run the activity's lifecycle callbacks, so the order of resume, pause and focus
 * changes in each test is what is being checked.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.DrawLog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends GameFixture {

    @Test
    public void loadingFillsGlyphCacheSoundAndPadsSaveFilesKeepingTheirPrefix() throws Exception {
        // A three-byte save file written before loading shows whether loading pads an existing
        // file to full size or replaces it.
        try (FileOutputStream out = app.getContext().openFileOutput("save.dat", 0)) {
            out.write(new byte[] {1, 2, 3});
        }
        loadGame();
        // The glyph cache is a private map on the graphics object; every printable ASCII character
        // from space to tilde must already be in it when loading ends.
        Map<?, ?> glyphs = ReflectionHelpers.getField(app.mainGraphics, "glyphCache");
        for (char c = ' '; c <= '~'; c++) {
            assertTrue("glyph " + c, glyphs.containsKey(c));
        }
        assertNotNull(app.soundPool);
        assertNotNull(ReflectionHelpers.getField(app, "vibrator"));
        byte[] save = Files.readAllBytes(new File(app.getContext().getFilesDir(), "save.dat").toPath());
        // 24576 bytes is six slots of 4096, the layout SaveDataTest uses; the first four bytes
        // show the old prefix kept and the padding starting with zero.
        assertEquals(24576, save.length);
        assertArrayEquals(new byte[] {1, 2, 3, 0}, Arrays.copyOf(save, 4));
    }

    @Test
    public void pauseAndResumeStopAndRestartTheUpdateThread() throws Exception {
        loadGame();
        // loadGame ends with the update thread stopped, so the first non-null check depends on
        // this resume.
        controller.resume();
        assertNotNull(ReflectionHelpers.getField(app, "thread"));
        controller.pause();
        assertNull(ReflectionHelpers.getField(app, "thread"));
        controller.resume();
        assertNotNull(ReflectionHelpers.getField(app, "thread"));
        // Losing window focus must stop the thread just as pause does.
        controller.get().onWindowFocusChanged(false);
        assertNull(ReflectionHelpers.getField(app, "thread"));
    }

    @Test
    public void playTimeStopsWhilePausedAndRestartsOnResume() throws Exception {
        loadGame();
        controller.resume();
        // A total of 100 with a start 20 seconds back makes 120 the expected total once pause
        // folds the running interval in; the delta of 1 allows for a second boundary passing
        // during the test.
        ReflectionHelpers.setField(app, "playTime", 100);
        ReflectionHelpers.setField(app, "playStart", (int) (System.currentTimeMillis() / 1000) - 20);
        controller.pause();
        assertEquals(120, ReflectionHelpers.<Integer>getField(app, "playTime").intValue(), 1);
        controller.resume();
        // The total stays at 120 after resume, so resuming restarts the interval from now instead
        // of reusing the old start, which would give 140.
        assertEquals(120, app.getPlayTime(), 1);
    }

    @Test
    public void lowMemoryQueuesOptimisationAndDestroyEndsTheView() throws Exception {
        loadGame();
        controller.get().onLowMemory();
        // The optimize call is not required to be logged before onLowMemory returns, so the log is
        // polled.
        assertTrue(waitFor("optimize"));
        controller.pause().stop().destroy();
        assertTrue(waitFor("finalize"));
    }

    /**
     * Polls the draw log every 10 ms, at most 300 times or about three seconds, and reports
     * whether the name ever appeared; it matches whole lines, so a call logged with arguments
     * would not count.
     */
    private static boolean waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 300 && !DrawLog.calls().contains(call); i++) {
            Thread.sleep(10);
        }
        return DrawLog.calls().contains(call);
    }
}
