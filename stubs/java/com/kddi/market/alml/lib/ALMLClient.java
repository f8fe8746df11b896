package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the au Market licence client. Binding succeeds, but there is no au Market on this
 * machine to confirm a licence, so every check answers -4 (authorization failed).
 */
public class ALMLClient {

    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int resultCode, String cryptKey, String cryptTxt, Map resultInfo);
    }

    public int bind(Context context) {
        return 0;
    }

    public void unbind() {
    }

    public void clearCache(Context context) {
    }

    public void authorizeLicense(String packageName, IALMLClientCallback callback, String seed) {
        callback.onAuthorizeLicenseResult(-4, null, null, null);
    }
}
