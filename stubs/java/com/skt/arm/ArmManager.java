package com.skt.arm;

import android.content.Context;

/**
 * Stand-in for the T store licence manager (ARM). There is no T store on this machine, so every
 * check ends with result 3 (no T store) in c and reports to the listener.
 */
public class ArmManager {
    /** Result of the last check: 1 passes, any other value refuses. */
    public int c;

    private ArmResultListener listener;

    public ArmManager(Context context) {
    }

    public void a(ArmResultListener resultListener) {
        listener = resultListener;
    }

    public void a(String aid) {
        c = 3;
        listener.onArmResult();
    }
}
