/*
 * Runs each market's activation activity against the licence fixture and checks how it refuses. It
 * looks at the callbacks the recorder collects, the dialogs and toasts shown and what is kept in
 * shared preferences. Most tests call init with a market and the recorder before building the
 * activity, so results fill through the container's callback. The dialog helpers read whichever
 * dialog Robolectric saw last.
 */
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

    /**
     * The cast fails if the last dialog shown is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click runs whatever the button's handler posted to the main looper
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googleCheckRefusesStoresTheRefusalAndShowsTheFailureDialog() throws Exception {
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Android, recorder());
        GActivation activation = Robolectric.buildActivity(GActivation.class).setup().get();
        assertEquals(context.getString(R.string.ka_licensing), String.valueOf(shadowOf(activation.progress).getMessage()));
        // The refusal arrives later, so the test waits for the failed callback and then for a
        // dialog other than the progress one.
        assertTrue(await(() -> results.contains("failed")));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != activation.progress));
        assertFalse(activation.progress.isShowing());
        assertFalse(GActivation.checkPreference(context));
        assertEquals(context.getString(R.string.ka_unlicensed_dialog_body), message());
        // The failure dialog's positive button starts an ACTION_SENDTO intent from the application
        // context, and by then the recorder has seen failedDialog.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(results.contains("failedDialog"));
    }

    @Test
    public void tstoreCheckRefusesWithItsMessageAndTheDelayedFailureDialog() {
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Tstore, recorder());
        // Set after init but before the activity is built, so the activity finds it in the
        // meta-data at setup.
        metaData.putString("AID", "OA00000001");
        Robolectric.buildActivity(TstoreActivation.class).setup();
        assertEquals(context.getString(R.string.ka_tstore_no_tstore_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SyronorContainer.getInstance().mTstoreCheck);
        assertFalse(results.contains("failedDialog"));
        // failedDialog is reported only after a delay posted to the main looper; idling two
        // seconds of looper time delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(results.contains("failedDialog"));
        // With no active network, the second activity shows the no-internet message instead.
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TstoreActivation.class).setup();
        assertEquals(context.getString(R.string.ka_tstore_no_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SyronorContainer.getInstance().isAuthorized());
    }

    @Test
    public void yahooCheckHandsTheContainerItsDelivererAndRefuses() {
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Yahoo, recorder());
        assertFalse(SyronorContainer.getInstance().isAuthorized());
        Robolectric.buildActivity(YActivation.class).setup();
        assertTrue(SyronorContainer.getInstance().yahooSecretDeliver != null);
        // Exact list: the activity reports failed and then failedDialog, and nothing else.
        assertEquals(java.util.List.of("failed", "failedDialog"), results);
        assertFalse(SyronorContainer.getInstance().isAuthorized());
    }

    @Test
    public void auMarketResultIsCachedForThirtyDays() {
        assertFalse(AuspActivation.checkKDDIPref(context));
        AuspActivation.saveKDDIPref(context);
        assertTrue(AuspActivation.checkKDDIPref(context));
        // The expiry is a wall-clock time in milliseconds stored under KDDI_AUTH_EXPIRED; one 29
        // days ahead still counts as cached, while 1 lies in the past and does not.
        context.getSharedPreferences("KDDI_AUTH", 0).edit()
                .putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + 29L * 24 * 60 * 60 * 1000).commit();
        assertTrue(AuspActivation.checkKDDIPref(context));
        context.getSharedPreferences("KDDI_AUTH", 0).edit().putLong("KDDI_AUTH_EXPIRED", 1).commit();
        assertFalse(AuspActivation.checkKDDIPref(context));
    }

    @Test
    public void auMarketCheckRefusesAndEachResultCodeHasItsDialog() {
        // Built without init, the activity refuses at once, finishes and shows its fixed failure
        // message.
        AuspActivation activation = Robolectric.buildActivity(AuspActivation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activation.isFinishing());
        assertEquals("\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002au ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                message());
        int[] codes = {123, 125, -1, -2, -3, -5, -7, -8, -9, -98, -99, 1};
        java.util.Set<String> messages = new java.util.HashSet<>();
        for (int code : codes) {
            activation.showDialog(code);
            messages.add(message());
        }
        // The twelve codes must give twelve distinct messages, so no two codes share a dialog
        // text; an unknown code such as -9999 gives an empty message.
        assertEquals(codes.length, messages.size());
        activation.showDialog(-9999);
        assertEquals("", message());
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Both, recorder());
        // With a saved, unexpired result the activity reports only successDialog.
        AuspActivation.saveKDDIPref(context);
        Robolectric.buildActivity(AuspActivation.class).setup();
        assertEquals(java.util.List.of("successDialog"), results);
    }
}
