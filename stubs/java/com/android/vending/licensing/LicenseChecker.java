package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Google's licence check (its package is not served by a registry). There is no
 * market service on this machine to confirm a purchase, so every check is refused.
 */
public class LicenseChecker {

    public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    public synchronized void onDestroy() {
    }
}
