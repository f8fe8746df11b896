/*
 * Drives the launcher activities through Robolectric and checks which activity each one starts
 * next. SyronorAuthActivity starts GActivation in Market.Both mode and moves on to CActivation
 * once that check refuses. When the container is authorized it goes straight to AppActivity.
 * SyronorStartActivity picks its targets from the authCode meta-data. started() takes each intent
 * off the shadow's queue, so every read sees only starts made since the last one.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import syronor.wws.vga.SyronorAuthActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends LicenceFixture {

    @Test
    public void launcherStartsTheGoogleCheckAndOnItsRefusalTheMakersCheck() throws Exception {
        // The fixture has closed the container, and setting up the launcher leaves it in
        // Market.Both, as the next assertion checks.
        Activity launcher = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
        assertEquals(SyronorContainer.Market.Both, SyronorContainer.getMarketType());
        assertEquals("jp.syronor.activation.GActivation", started(launcher));
        // Running GActivation produces the refusal, but the launcher's next start comes later, so
        // the test polls the main looper with await instead of reading the queue at once.
        Robolectric.buildActivity(GActivation.class).setup();
        assertTrue(await(() -> shadowOf(launcher).peekNextStartedActivity() != null));
        assertEquals("jp.syronor.activation.CActivation", started(launcher));
        assertFalse(SyronorContainer.getInstance().isAuthorized());
    }

    @Test
    public void anAuthorizedContainerStartsTheGame() {
        // the library's own mode without a licence check
        SyronorContainer.getInstance().init(context, SyronorContainer.Market.Disabled);
        Activity launcher = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
        assertEquals("syronor.wws.vga.AppActivity", started(launcher));
    }

    @Test
    public void backAndPauseFinishTheLauncherAndUncaughtExceptionsAreLoggedAndHandedOn() {
        // Kept so the finally block can put back the process-wide handler; otherwise the recording
        // lambda would stay installed for later tests.
        Thread.UncaughtExceptionHandler runtime = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the launcher is built, so the handler the launcher sets up has this one
        // to hand exceptions on to; the last assertion checks that it did.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            ActivityController<SyronorAuthActivity> controller = Robolectric.buildActivity(SyronorAuthActivity.class).setup();
            // A BACK press is not consumed but already finishes the launcher; the matching release
            // is consumed.
            assertFalse(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(controller.get().isFinishing());
            assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
            ActivityController<SyronorAuthActivity> paused = Robolectric.buildActivity(SyronorAuthActivity.class).setup();
            paused.pause();
            assertTrue(paused.get().isFinishing());
            RuntimeException boom = new RuntimeException("boom");
            // The default handler is now the launcher's: it logs under the tag Uncaught Exception,
            // then passes the throwable on to the recorder.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Uncaught Exception");
            assertEquals(1, logged.size());
            assertEquals("boom", logged.get(0).msg);
            assertEquals(boom, logged.get(0).throwable);
            assertEquals(List.of(boom), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(runtime);
        }
    }

    @Test
    public void aSuccessReturnsToTheLauncherInANewTaskWithoutHistory() {
        Activity launcher = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
        // Discards the first start, so the next read sees only the intent that onSuccessDialog
        // issues.
        started(launcher);
        SyronorContainer.syronorCallback.onSuccessDialog(launcher);
        Intent back = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SyronorAuthActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY, back.getFlags());
    }

    @Test
    public void startActivityReadsTheMarketAndPlayActivityFromMetaData() throws Exception {
        Activity start = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
        assertEquals("jp.syronor.activation.GActivation", started(start));
        SyronorContainer.close();

        // With an unrecognised authCode value the start activity starts nothing and leaves the
        // container uninitialised.
        metaData.putString("authCode", "Unknown");
        start = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
        assertNull(started(start));
        assertFalse(SyronorContainer.isInitialized());

        // Without any authCode entry the start activity just finishes.
        metaData.remove("authCode");
        start = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
        assertTrue(start.isFinishing());
    }

    @Test
    public void anAuthorizedStartChecksTheVersionAndOnAnErrorStartsTheGame() throws Exception {
        metaData.putString("authCode", "Disabled");
        SyronorStartActivity start = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
        // In Disabled mode AppActivity is started only after the version check, which happens
        // later, so await waits for it.
        assertTrue(await(() -> shadowOf(start).peekNextStartedActivity() != null));
        assertEquals("syronor.wws.vga.AppActivity", started(start));
        assertEquals(2, start.appVersionCheck);
    }
}
