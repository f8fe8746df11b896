/*
 * Runs the browser-cookie activation activity CActivation end to end under Robolectric, using the
 * context, metadata and recorded callbacks inherited from LicenceFixture. Each test starts from a
 * debuggable package, app ID APP1, a fixed subscriber id and a container initialized for the
 * Syronor market. It then steps through dialogs by clicking buttons, simulates the browser's
 * return with a VIEW intent, and talks to a local LicenceServer or to none. Errors are read back
 * from the container's list as codes.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class CActivationTest extends LicenceFixture {

    @Before
    public void debugBuild() {
        // a debuggable build skips the maker's signature check
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        metaData.putString("appID", "APP1");
        shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("440100000000001");
        // The container gets the recorder, so callbacks such as failed, failedDialog and error
        // codes land in results.
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Syronor, recorder());
    }

    static void mobileNetwork(android.content.Context context, NetworkInfo.State state) {
        // DetailedState is looked up by the State's name, which works because both enums share
        // names such as CONNECTED and DISCONNECTED.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                        ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    private void mobileNetwork() {
        mobileNetwork(context, NetworkInfo.State.CONNECTED);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the next dialog exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CActivation returnFromBrowser(String data) {
        // The VIEW intent carries the return URI to CActivation, as the browser would when it
        // hands control back.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        intent.setClass(context, CActivation.class);
        return Robolectric.buildActivity(CActivation.class, intent).setup().get();
    }

    private static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (ActivationError error : SyronorContainer.getError()) {
            codes.add(error.code);
        }
        return codes;
    }

    @Test
    public void withoutMobileDataTheCheckStopsWithError305() {
        mobileNetwork(context, NetworkInfo.State.DISCONNECTED);
        Intent go = new Intent(context, CActivation.class).putExtra("ACTIVATION", "GO");
        Robolectric.buildActivity(CActivation.class, go).setup();
        assertEquals(context.getString(R.string.ka_thanks_title), shadowOf(dialog()).getTitle());
        // Accepting the first dialog starts the check, which finds no mobile data and records
        // error 305.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(305), codes());
        assertEquals(context.getString(R.string.ka_access_3g), String.valueOf(shadowOf(dialog()).getMessage()));
        click(DialogInterface.BUTTON_POSITIVE);
        // The failure message joins the lead text, each error's info in brackets after a bullet,
        // the second text, and the codes in brackets.
        assertEquals(context.getString(R.string.ka_failed_message) + "\n・[" + context.getString(R.string.ka_access_3g)
                + "]" + context.getString(R.string.ka_failed_message2) + "[305]",
                String.valueOf(shadowOf(dialog()).getMessage()));
        assertTrue(results.contains("failed"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(results.contains("failedDialog"));
    }

    @Test
    public void withMobileDataTheBrowserIsStartedForTheCookie() {
        mobileNetwork();
        metaData.putString("browserURL", "http://licence.example/cookie?app=");
        Intent go = new Intent(context, CActivation.class).putExtra("ACTIVATION", "GO");
        CActivation activation = Robolectric.buildActivity(CActivation.class, go).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(activation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL is browserURL plus the app ID, followed by an stime parameter whose
        // value varies.
        assertTrue(browser.getDataString().startsWith("http://licence.example/cookie?app=APP1&stime="));
    }

    @Test
    public void theReturnIsSentToTheLicenceServerWhichRefuses() throws Exception {
        mobileNetwork();
        try (LicenceServer server = new LicenceServer()) {
            metaData.putString("accessURL", server.accessUrl());
            returnFromBrowser("app://return?c=COOKIE&ua=DEVICE&os=15&ca=CARRIER");
            assertTrue(await(() -> results.contains("failed")));
            assertEquals(1, server.requests.size());
            // Return parameters c, ua, os and ca become u_id, device_name, os_version and carrier;
            // si carries the subscriber id, and ei is empty because no device id is set.
            assertTrue(server.requests.get(0), server.requests.get(0).endsWith(
                    "app_code=APP1&u_id=COOKIE&si=440100000000001&ei=&device_name=DEVICE&os_version=15&carrier=CARRIER"));
        }
        // The server's refusal records error code 0, shows the not-purchased text, and leaves no
        // stored licence.
        assertEquals(List.of(0), codes());
        assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains(context.getString(R.string.ka_not_purchased)));
        assertFalse(CActivation.checkPreference(context));
    }

    @Test
    public void badReturnsAndAnAbsentServerAreErrors() throws Exception {
        mobileNetwork();
        int port;
        // Opening and closing a socket on port 0 yields a free local port with nothing listening,
        // so the connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        metaData.putString("accessURL", "http://127.0.0.1:" + port + "/certify?app_code=");
        // The errors of the first return reach the callback as 301, 304 and 0, in that order.
        returnFromBrowser("app://return?c=NO DATA&ua=DEVICE&os=15&ca=CARRIER");
        assertTrue(await(() -> codes().contains(304)));
        SyronorContainer.clearError();
        // With ua, os and ca missing, the second return records 302 first.
        returnFromBrowser("app://return?c=COOKIE");
        assertTrue(await(() -> codes().contains(304)));
        assertEquals(List.of(301, 304, 0), results.stream().filter(r -> r.startsWith("error"))
                .map(r -> Integer.valueOf(r.substring(6))).toList().subList(0, 3));
        assertEquals(302, (int) codes().get(0));
    }

    @Test
    public void eachServerAnswerCodeGivesItsError() {
        CActivation activation = Robolectric.buildActivity(CActivation.class).setup().get();
        for (String answer : new String[] {"2", "3", "999", "42", "x"}) {
            // Five answers produce these eight codes in this order, so some answers record more
            // than one code.
            activation.serverResponce(answer);
        }
        assertEquals(List.of(2, 3, 999, 42, 303, 303, -1, 303), codes());
        // The first recorded server error is not shown in the failure dialog.
        assertFalse(SyronorContainer.getError().get(0).visible);
        CActivation.removePreference(context);
        // removePreference empties the whole syronorPref store.
        assertTrue(context.getSharedPreferences("syronorPref", 0).getAll().isEmpty());
    }
}
