/*
 * Shared setup for the activation tests. Before and after each test it closes the static
 * SyronorContainer. Before each test it also signs the Robolectric application's package and
 * exposes that package's meta-data bundle for tests to edit. It adds helpers that record
 * callbacks, wait on the main looper and read started activities.
 */
package jp.syronor.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The host's state for the licence library: a signed app with the manifest's meta-data. */
abstract class LicenceFixture {
    Application context;
    /**
     * The live bundle from the package info, so entries a test puts or removes are seen by
     * activities built afterwards.
     */
    Bundle metaData;
    final List<String> results = new ArrayList<>();

    @Before
    public void host() {
        SyronorContainer.close();
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {new Signature("0102")};
        metaData = info.applicationInfo.metaData;
    }

    @After
    public void closeContainer() {
        SyronorContainer.close();
    }

    /** A caller's callback that records what the library reports. */
    SyronorContainer.SyronorCallback recorder() {
        return SyronorContainer.getInstance().new SyronorCallback() {
            @Override
            protected void onError(ActivationError error) {
                results.add("error " + error.code);
            }

            @Override
            protected void onFailed(Activity activity) {
                results.add("failed");
            }

            @Override
            protected void onFailedDialog(Activity activity) {
                results.add("failedDialog");
            }

            @Override
            protected void onSuccessDialog(Activity activity) {
                results.add("successDialog");
            }
        };
    }

    /** Runs the main looper until the condition holds, for work that background threads hand back. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds; the final check
        // returns false if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row give two
        // different starts, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
