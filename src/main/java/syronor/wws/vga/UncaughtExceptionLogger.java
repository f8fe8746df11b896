package syronor.wws.vga;

import android.util.Log;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    final SyronorAuthActivity activity;
    /** The handler this one replaced (never an earlier logger): the runtime's, which ends the process. */
    private final Thread.UncaughtExceptionHandler next;
    UncaughtExceptionLogger(SyronorAuthActivity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        next = current instanceof UncaughtExceptionLogger ? ((UncaughtExceptionLogger) current).next : current;
    }
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // valueOf turns a null message into "null"; the stack trace is logged with it.
        Log.e("Uncaught Exception", String.valueOf(throwable.getMessage()), throwable);
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
