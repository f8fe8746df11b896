package com.android.vending.licensing;

/**
 * Stand-in: the policy handed to LicenseChecker; the stand-in checker refuses under any policy.
 */
public class StrictPolicy {
}
