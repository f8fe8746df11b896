/*
 * Drives the game view's text-input dialog on the main looper: it is opened with given text,
 * title, button labels and length limit, then closed by OK, Cancel or a cancel, and the test
 * checks which text the game keeps. Every dialog is opened while a key is held, and closing checks
 * that keys are clear on the next update, so a key held when the dialog opened cannot leak into
 * play.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest extends GameFixture {

    @Before
    public void load() throws Exception {
        loadGame();
    }

    private AlertDialog open(String text, int maxLength, boolean emptyAllowed) {
        // Holding up first lets close check that no key is still counted as held once the dialog
        // shuts.
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        assertTrue(app.showInputDialog(text, "Name", "OK", "Cancel", maxLength, emptyAllowed));
        assertTrue(app.isInputActive());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void close(AlertDialog dialog, String typed, int button) {
        app.inputBox.setText(typed);
        // The main looper is idled after the click so work posted by the dialog runs before the
        // state is checked.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isInputActive());
        app.onUpdate();
        assertEquals(0, app.keys);
    }

    @Test
    public void dialogShowsTheGivenTextTitleAndLabels() {
        AlertDialog dialog = open("Alice", 100, false);
        assertEquals("Name", shadowOf(dialog).getTitle());
        assertEquals("Alice", app.inputBox.getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void okStoresChangedTextCutToWhatFits() {
        AlertDialog dialog = open("Alice", 3, false);
        close(dialog, "Bobby", DialogInterface.BUTTON_POSITIVE);
        // The kept text is cut to as many characters as the graphics object reports fitting in 3,
        // so the expected value uses the same measure.
        assertEquals("Bobby".substring(0, app.mainGraphics.fittingCharCount("Bobby", 3)), app.getInputText());
    }

    @Test
    public void emptyTextIsStoredOnlyWhenAllowed() {
        // With empty text not allowed, OK on an empty box keeps the old text; once allowed, the
        // empty text replaces it.
        close(open("Alice", 100, false), "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alice", app.getInputText());
        close(open("Alice", 100, true), "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", app.getInputText());
    }

    @Test
    public void cancelAndBackKeepTheOldText() {
        close(open("Alice", 100, false), "Bob", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Alice", app.getInputText());
        AlertDialog dialog = open("Alice", 100, false);
        app.inputBox.setText("Bob");
        // Cancelling the dialog, as the back key does, acts like the Cancel button and drops the
        // typed text.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isInputActive());
        assertEquals("Alice", app.getInputText());
    }
}
