/*
 * Covers the small helpers the game shares: actions on the view that reach the device (vibration,
 * opening a link, finishing the activity, debug logging) and the static arithmetic, bit, padding
 * and random-number routines of AppBase. The device tests use the view the fixture starts, and the
 * static tests call AppBase directly with chosen inputs, including zero, negative and out-of-range
 * values, so each assertion pins a result a change must keep.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Vibrator;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends GameFixture {

    @Test
    public void vibrateWorksOnlyOnceLoadedAndWhileEnabled() throws Exception {
        // Vibrating before loading must not throw; the vibrator's shadow is only read once loading
        // is done.
        app.vibrate(50);
        loadGame();
        Vibrator vibrator = ReflectionHelpers.getField(app, "vibrator");
        app.vibrate(100);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        app.setVibrationEnabled(false);
        app.vibrate(200);
        // With vibration off the shadow still reports the last duration, 100, so the 200 ms
        // request never reached the vibrator.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void openUrlStartsTheBrowserAndFinishActivityEndsTheGame() {
        app.openUrl(null);
        app.openUrl("http://game.example/news");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://game.example/news", intent.getDataString());
        // Only one activity was started in all, so the earlier call with a null link started
        // nothing.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        app.finishActivity();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void debugLogWritesOnlyInDebuggableBuilds() {
        // Without the debuggable flag on the package, this message must not reach the log.
        app.debugLog("hidden");
        assertTrue(ShadowLog.getLogsForTag("AppMain").isEmpty());
        Application context = RuntimeEnvironment.getApplication();
        // The flag is set on the package info, and a fresh activity is then created so that its
        // view reads the changed flag.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppActivity debuggable = Robolectric.buildActivity(AppActivity.class).create().get();
        AppMain debugApp = ReflectionHelpers.getField(debuggable, "view");
        debugApp.debugLog("shown");
        assertEquals("shown", ShadowLog.getLogsForTag("AppMain").get(0).msg);
    }

    @Test
    public void directionsComposeAsPermutations() {
        // For each direction 1 to 7, the eight keys 0 to 7 must give eight distinct results, so
        // every rotation permutes the eight directions, and key 0 leaves the direction unchanged.
        for (int direction = 1; direction < 8; direction++) {
            Set<Integer> seen = new HashSet<>();
            for (int key = 0; key < 8; key++) {
                seen.add(AppBase.rotateDirection(direction, key));
            }
            assertEquals(8, seen.size());
            assertEquals(direction, AppBase.rotateDirection(direction, 0));
        }
        // quarter turns 5 and 6 add up to a half turn (3) or cancel out
        assertEquals(3, AppBase.rotateDirection(5, 5));
        assertEquals(0, AppBase.rotateDirection(5, 6));
        assertEquals(0, AppBase.rotateDirection(2, 2));
        // An out-of-range first argument, 9, is still accepted and yields 5 with key 5.
        assertEquals(5, AppBase.rotateDirection(9, 5));
    }

    @Test
    public void arithmeticHelpers() {
        // sqrt returns the floor of the root, so 10 gives 3; it takes long inputs, where 2^40
        // gives 2^20, and returns 0 for a negative input.
        assertEquals(3, AppBase.sqrt(10));
        assertEquals(1 << 20, AppBase.sqrt(1L << 40));
        assertEquals(0, AppBase.sqrt(-4));
        // pow10 reaches 10^18, the largest power of ten a long holds, and returns 0 for a negative
        // exponent.
        assertEquals(1, AppBase.pow10(0));
        assertEquals(1000000000000000000L, AppBase.pow10(18));
        assertEquals(0, AppBase.pow10(-1));
        // A quarter turn is 1024 and the peak is 4096, cos(0) also gives 4096, and -1 gives the
        // same as 4095, so angles wrap at 4096.
        assertEquals(4096, AppBase.sin(1024));
        assertEquals(AppBase.sin(4095), AppBase.sin(-1));
        assertEquals(4096, AppBase.cos(0));
        // Inputs 5 and 15 with 10 both give 5, and a zero second argument returns 0 instead of
        // throwing.
        assertEquals(5, AppBase.triangleWave(5, 10));
        assertEquals(5, AppBase.triangleWave(15, 10));
        assertEquals(0, AppBase.triangleWave(7, 0));
        // Each entry moves a quarter of the way and the end colour is left out: red 0xff times 1,
        // 2, 3 over 4 truncates to 0x3f, 0x7f, 0xbf; a count of 0 gives an empty array.
        assertArrayEquals(new int[] {0, 0x3f0000, 0x7f0000, 0xbf0000}, AppBase.makeGradient(0, 0xff0000, 4));
        assertEquals(0, AppBase.makeGradient(0, 0xff0000, 0).length);
        // Rectangles that only touch at x 10 count as intersecting; a one-unit gap at 11 does not.
        assertTrue(AppBase.rectsIntersect(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(AppBase.rectsIntersect(0, 0, 10, 10, 11, 0, 5, 5));
    }

    @Test
    public void bitHelpers() {
        // Bit 3 of a byte is 8, and index 9 acts as bit 1, clearing 0xff to 0xfd.
        assertEquals(8, AppBase.setBit((byte) 0, 3, true));
        assertEquals((byte) 0xfd, AppBase.setBit((byte) 0xff, 9, false));
        assertTrue(AppBase.getBit((byte) 4, 2));
        byte[] bits = new byte[2];
        // In an array, bit 10 lands in byte 1 as value 4 (bit 2), so bits fill each byte from its
        // low end.
        AppBase.setBitArray(bits, 10, true);
        assertEquals(4, bits[1]);
        assertTrue(AppBase.getBit(bits, 10));
        AppBase.setBitArray(bits, 10, false);
        assertFalse(AppBase.getBit(bits, 10));
        // bytesForBits rounds up: 9 bits need 2 bytes, and 16 bits exactly 2.
        assertEquals(2, AppBase.bytesForBits(9));
        assertEquals(2, AppBase.bytesForBits(16));
        // Flag 33 set on 0 reads back as flag 1.
        assertTrue(AppBase.testFlag(AppBase.setFlag(0, 33), 1));
        assertTrue(AppBase.hasAnyBit(6, 2));
        // The byte -56 is read back as 200.
        assertEquals(200, AppBase.toUnsigned((byte) 200));
    }

    @Test
    public void paddingAndRandomNumbers() {
        // When the number is wider than the field, zeroPad keeps its last digits: 123456 in 3
        // gives 456.
        assertEquals("00042", app.zeroPad(42, 5));
        assertEquals("456", app.zeroPad(123456, 3));
        assertEquals("   42", app.spacePad(42, 5));
        assertEquals("   ", app.spaces(3));
        // A bound of 0 returns 0 instead of failing.
        assertEquals(0, AppBase.randomInt(0));
        // Reseeding with 7 must repeat the first value, so the seed alone fixes the sequence; in
        // between, bound 5 must keep every value in 0 to 4.
        AppBase.setRandomSeed(7);
        int first = AppBase.nextRandom();
        for (int i = 0; i < 100; i++) {
            int value = AppBase.randomInt(5);
            assertTrue(value >= 0 && value < 5);
        }
        AppBase.setRandomSeed(7);
        assertEquals(first, AppBase.nextRandom());
    }
}
