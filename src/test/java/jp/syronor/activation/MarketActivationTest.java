package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketActivationTest extends LicenceFixture {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googleCheckRefusesStoresTheRefusalAndShowsTheFailureDialog() throws Exception {
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Android, recorder());
        GActivation activation = Robolectric.buildActivity(GActivation.class).setup().get();
        assertEquals(context.getString(R.string.ka_licensing), String.valueOf(shadowOf(activation.progress).getMessage()));
        assertTrue(await(() -> results.contains("failed")));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != activation.progress));
        assertFalse(activation.progress.isShowing());
        assertFalse(GActivation.checkPreference(context));
        assertEquals(context.getString(R.string.ka_unlicensed_dialog_body), message());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(results.contains("failedDialog"));
    }
}
