package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import jp.syronor.activation.CActivation;
import jp.syronor.activation.GActivation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import syronor.wws.vga.AppActivity;
import syronor.wws.vga.SyronorAuthActivity;

/**
 * Starts the program under Robolectric: the launcher and its licence check, then, behind it,
 * the game activity with GLHost playing the GL host, and prints what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  started: " + (intent == null ? "nothing" : intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void start() throws Exception {
        System.out.println("== launcher SyronorAuthActivity (market Both)");
        // an installed app is signed; this signature is not the maker's
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        Activity launcher = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
        Intent google = next(launcher);
        Robolectric.buildActivity(GActivation.class, google).setup();
        for (int i = 0; i < 500 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("  Google licence check refused (stand-in); the next market:");
        Intent own = next(launcher);
        Robolectric.buildActivity(CActivation.class, own).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                    + shadowOf((AlertDialog) dialog).getMessage());
        }

        System.out.println("== behind the licence check: AppActivity");
        DrawLog.clear();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        GLHost host = new GLHost(game.get(), 800, 480);
        game.windowFocusChanged(true);
        for (int i = 0; i < 3; i++) {
            host.frame();
        }
        int uploads = 0;
        for (String call : DrawLog.calls()) {
            if (call.startsWith("upload")) {
                uploads++;
            } else {
                System.out.println("  " + call);
            }
        }
        System.out.println("  (" + uploads + " images uploaded)");
        game.pause().stop().destroy();
    }
}
