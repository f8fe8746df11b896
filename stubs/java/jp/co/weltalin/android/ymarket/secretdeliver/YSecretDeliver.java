package jp.co.weltalin.android.ymarket.secretdeliver;

import android.content.Context;

/**
 * Stand-in for the Yahoo! market licence deliverer. There is no Yahoo! market on this machine to
 * activate the app or hand over its secret, so the status is always NOT_ACTIVATED.
 */
public class YSecretDeliver {

    public enum Status {
        NOT_ACTIVATED, ACTIVATED, SECRET_GETTED
    }

    public YSecretDeliver(Context context) {
    }

    public Status getStatus() {
        return Status.NOT_ACTIVATED;
    }
}
