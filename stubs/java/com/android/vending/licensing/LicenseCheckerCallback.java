package com.android.vending.licensing;

/**
 * Stand-in: the answer of a licence check. The stand-in LicenseChecker only ever refuses.
 */
public interface LicenseCheckerCallback {

    void dontAllow();

    enum ApplicationErrorCode {
    }
}
