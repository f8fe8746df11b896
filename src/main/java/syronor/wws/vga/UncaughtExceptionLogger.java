package syronor.wws.vga;

import android.util.Log;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    final SyronorAuthActivity activity;
    UncaughtExceptionLogger(SyronorAuthActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Only the message is logged, and valueOf turns a null message into "null"; the thread and
        // stack trace are not recorded.
        Log.e("Uncaught Exception", String.valueOf(throwable.getMessage()));
    }
}
