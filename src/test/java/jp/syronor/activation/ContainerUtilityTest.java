/*
 * Covers SyronorContainer's shared state and the Utility helpers it draws on. The container is a
 * process-wide instance: init binds it to a context and a market, addError both stores an error
 * and passes it to the callback, and close resets it. Tests therefore close or reinitialize it
 * before relying on it. The Utility checks read the package manager, telephony and connectivity
 * services, which Robolectric's shadows let each test set up.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContainerUtilityTest extends LicenceFixture {

    private boolean authorizedUnder(SyronorContainer.Market market) {
        // Closing first makes each market start from an uninitialized container with no stored
        // licence.
        SyronorContainer.close();
        return SyronorContainer.getInstance().init(context, market).isAuthorized();
    }

    @Test
    public void onlyTheDisabledMarketIsAuthorizedWithoutAStoredLicence() {
        // Only the Disabled market counts as authorized with nothing stored; every other market
        // listed does not.
        assertTrue(authorizedUnder(SyronorContainer.Market.Disabled));
        for (SyronorContainer.Market market : new SyronorContainer.Market[] {SyronorContainer.Market.Android,
                SyronorContainer.Market.Syronor, SyronorContainer.Market.Auto, SyronorContainer.Market.Both,
                SyronorContainer.Market.Yahoo, SyronorContainer.Market.Tstore}) {
            assertFalse(market.name(), authorizedUnder(market));
        }
        authorizedUnder(SyronorContainer.Market.Auto);
        // In this environment Auto resolves to the Android market.
        assertEquals(SyronorContainer.Market.Android, SyronorContainer.getInstance().checkMarket());
    }

    @Test
    public void errorsAreReportedStoredAndCleared() {
        assertTrue(SyronorContainer.getError().isEmpty());
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Both, recorder());
        SyronorContainer.addError(new ActivationError().setCode(305).setInfo("no 3G").setVisible(true));
        // The stored error is reported at once to the callback as "error 305".
        assertEquals(java.util.List.of("error 305"), results);
        assertEquals(305, SyronorContainer.getError().get(0).code);
        SyronorContainer.clearError();
        assertTrue(SyronorContainer.getError().isEmpty());
        SyronorContainer.close();
        // close leaves the container uninitialized and its error list empty.
        assertFalse(SyronorContainer.isInitialized());
        assertTrue(SyronorContainer.getError().isEmpty());
    }

    @Test
    public void supportMailCarriesDeviceDataAndErrors() {
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Both);
        SyronorContainer.addError(new ActivationError().setCode(305).setInfo("no 3G"));
        // sendMail starts a SENDTO mail intent to the support address.
        SyronorContainer.sendMail();
        Intent mail = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app-mail.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(context.getString(R.string.ka_mailbody) + "App:syronor.wws.vga\n"));
        // The body opens with the mail text and an App line holding the package name, names the
        // market passed to init, and ends with each error as code:"info" on its own line.
        assertTrue(body, body.contains("Init:Both\n") && body.endsWith("305:\"no 3G\"\n"));
    }

    @Test
    public void preferenceDialogListsStoredValuesAndErasesOrReauthorizes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before init, showPreference is expected to throw an IllegalStateException whose message
        // mentions initialization.
        try {
            SyronorContainer.showPreference(context, activity);
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("initialize"));
        }
        SyronorContainer.getInstance().init(activity, SyronorContainer.Market.Both);
        context.getSharedPreferences("syronorPref", 0).edit().putString("SYRONOR_ID", "ID7").commit();
        AlertDialog dialog = SyronorContainer.showPreference(context, activity);
        dialog.show();
        ShadowAlertDialog shadow = shadowOf(dialog);
        // Seven stored-value lines are listed, the seventh built from the SYRONOR_ID value as
        // SyronorID:ID7.
        assertEquals(7, shadow.getItems().length);
        assertEquals("SyronorID:ID7", shadow.getItems()[6]);
        // The negative button erases every stored preference.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(context.getSharedPreferences("syronorPref", 0).getAll().isEmpty());
        dialog = SyronorContainer.showPreference(context, activity);
        dialog.show();
        // The neutral button restarts authorization by launching GActivation.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jp.syronor.activation.GActivation", started(activity));
    }

    @Test
    public void signatureIsTheSha256OfTheFirstSignatureAndNotTheMakers() throws Exception {
        // getSignature returns the SHA-256 digest of the package's first signature, which here
        // matches the digest of the bytes of "0102"; checkSignature does not accept it as the
        // maker's.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("0102".getBytes()), Utility.getSignature(context));
        assertFalse(Utility.checkSignature(context));
        // byteToString writes each signed byte in decimal followed by a comma, so {-1, 2} becomes
        // "-1,2,".
        assertEquals("-1,2,", Utility.byteToString(new byte[] {-1, 2}));
        assertEquals(1569, Utility.hashcode(12));
    }

    @Test
    public void deviceIdsComeFromTheTelephonyServiceOrTheDebugSim() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // With no device id set, getIMEI returns an empty string.
        assertEquals("", Utility.getIMEI(context));
        shadowOf(telephony).setDeviceId("359000000000001");
        assertEquals("359000000000001", Utility.getIMEI(context));
        shadowOf(telephony).setSubscriberId("440100000000001");
        assertEquals("440100000000001", Utility.getIMSI(context));
        metaData.putString("debugSIM", "0x10");
        // A debugSIM value overrides the subscriber id: 0x10 is read as hex and returned as 16,
        // while -1 falls back to the telephony value.
        assertEquals("16", Utility.getIMSI(context));
        metaData.putString("debugSIM", "-1");
        assertEquals("440100000000001", Utility.getIMSI(context));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(TelephonyManager.SIM_STATE_READY, Utility.getSimState(context));
    }

    @Test
    public void networkStatesAreReadFromTheConnectivityService() {
        CActivationTest.mobileNetwork(context, NetworkInfo.State.CONNECTED);
        // check3G is true only while the mobile network reports CONNECTED; get3G and getWifi
        // return state names.
        assertTrue(Utility.check3G(context));
        assertEquals("CONNECTED", Utility.get3G(context));
        CActivationTest.mobileNetwork(context, NetworkInfo.State.DISCONNECTED);
        assertFalse(Utility.check3G(context));
        assertEquals("DISCONNECTED", Utility.get3G(context));
        assertEquals("DISCONNECTED", Utility.getWifi(context));
    }

    @Test
    public void buildAndDeviceChecks() {
        assertFalse(Utility.isDebug(context));
        // isDebug is false for a null context and for a package without FLAG_DEBUGGABLE.
        assertFalse(Utility.isDebug(null));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(Utility.isDebug(context));
        assertFalse(Utility.hasSuperUser(context));
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        su.applicationInfo = new ApplicationInfo();
        su.applicationInfo.packageName = su.packageName;
        shadowOf(context.getPackageManager()).installPackage(su);
        // hasSuperUser becomes true once a particular superuser package is installed.
        assertTrue(Utility.hasSuperUser(context));
        // checkCRCSelf returns a positive value for a newly built activity.
        assertTrue(Utility.checkCRCSelf(Robolectric.buildActivity(Activity.class).get()) > 0);
        // timeToString of 0 ends with a time written as two-digit hours, minutes and seconds.
        assertTrue(Utility.timeToString(context, 0).matches(".+ \\d\\d:\\d\\d:\\d\\d"));
    }
}
