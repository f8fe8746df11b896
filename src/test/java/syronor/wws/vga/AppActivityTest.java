/*
 * Checks the first frame AppActivity draws on the fixture's 853-pixel-wide display, then the files
 * a game load leaves behind.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DrawLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends GameFixture {

    @Test
    public void startUpMessageIsDrawnCentredThenTheGameIsLoaded() throws Exception {
        assertTrue(host.frame());
        String message = app.getResources().getString(R.string.init_msg);
        // Centred start-up text: half of 853 is 426, minus half the string's width, matched as the
        // x that follows the quoted text in the draw log.
        int x = (app.displayWidth >> 1) - (app.stringWidth(message) >> 1);
        assertEquals(853, app.displayWidth);
        assertTrue(DrawLog.calls().toString(), DrawLog.calls().stream()
                .anyMatch(call -> call.startsWith("text \"" + message + "\" " + x + " ")));

        loadGame();
        File files = app.getContext().getFilesDir();
        assertEquals(24576, new File(files, "save.dat").length());
        assertEquals(128, new File(files, "option.dat").length());
    }
}
