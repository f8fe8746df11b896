/*
 * Exercises the game's music player, sound pool and effect channels under Robolectric's media
 * shadows. Every data source reports a 10-second length, loading runs before each test, and the
 * main looper is idled wherever a player must finish preparing or a completion must run. onTick is
 * called by hand to step fades and drain the sound queue, as the update thread has been stopped.
 * One test swaps in a shadow pool that numbers streams from 501 and logs stops and volume changes,
 * so the streams each call touches can be checked.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameFixture {

    /** A pool that numbers its streams apart from its sounds and records what is done to them. */
    @Implements(SoundPool.class)
    public static class StreamNumberingPool extends ShadowSoundPool {
        /**
         * Static and shared by every instance, so the test using it clears it first.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * The first play returns 501, the next 502, and so on; these are the numbers the expected
         * log names.
         */
        private int lastStream = 500;

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            return ++lastStream;
        }

        @Implementation
        protected void stop(int streamId) {
            calls.add("stop " + streamId);
        }

        @Implementation
        protected void _setVolume(int streamId, float left, float right) {
            calls.add("volume " + streamId);
        }
    }

    @Before
    public void load() throws Exception {
        // Every data source gets a 10000 ms duration and no preparation delay, so playback starts
        // as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
        loadGame();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int field(String name) {
        return ReflectionHelpers.<Integer>getField(app, name);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            app.onTick();
        }
    }

    @Test
    public void musicPlaysItsLoopsAndReplaysTheRestOnCompletion() {
        assertFalse(app.loadMusic("missing.ogg"));
        assertTrue(app.loadMusic("music.ogg"));
        // Three loops: one starts now, leaving two in musicLoops, and each completion replays the
        // music and counts one down.
        assertTrue(app.startMusic(3, 0));
        idle();
        assertTrue(app.isMusicPlaying());
        assertEquals(2, field("musicLoops"));
        MediaPlayer player = ReflectionHelpers.getField(app, "mediaPlayer");
        app.onCompletion(player);
        idle();
        assertTrue(app.isMusicPlaying());
        assertEquals(1, field("musicLoops"));
        // A loop count of 0 plays endlessly: musicLoops becomes -1 and the player itself loops.
        assertTrue(app.startMusic(0, 0));
        assertEquals(-1, field("musicLoops"));
        assertTrue(player.isLooping());
        assertTrue(app.stopMusic());
        assertFalse(app.isMusicPlaying());
    }

    @Test
    public void fadesFollowAStraightLineAndAVolumeChangeMovesTheTarget() {
        app.loadMusic("music.ogg");
        // A 10-tick fade-in from 0 to 100 gains 10 a tick: 50 after five ticks, 100 after ten.
        app.startMusic(1, 10);
        idle();
        assertEquals(0, field("musicVolume"));
        ticks(5);
        assertEquals(50, field("musicVolume"));
        ticks(5);
        assertEquals(100, field("musicVolume"));
        assertTrue(app.isMusicPlaying());
        // Halfway through a 10-tick fade-out the volume is 50; setting the volume to 50 turns it
        // to 25, so the fade keeps its progress against the new level, stops the music at its end
        // and leaves the volume at 50.
        app.fadeOutMusic(10);
        ticks(5);
        app.setMusicVolume(50);
        assertEquals(25, field("musicVolume"));
        ticks(5);
        assertFalse(app.isMusicPlaying());
        assertEquals(50, field("musicVolume"));
    }

    @Test
    public void musicPositionIsKeptAcrossPauseAndSoughtBackOnResume() {
        app.loadMusic("music.ogg");
        app.startMusic(0, 0);
        idle();
        MediaPlayer player = ReflectionHelpers.getField(app, "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        player.seekTo(3000);
        idle();
        controller.pause();
        assertFalse(app.isMusicPlaying());
        // Pause records the position reached, 3000 ms, and resume seeks back to at least that
        // point.
        assertEquals(3000, field("musicPosition"));
        controller.resume();
        idle();
        assertTrue(app.isMusicPlaying());
        assertTrue(player.getCurrentPosition() >= 3000);
    }

    @Test
    @Config(shadows = StreamNumberingPool.class)
    public void soundsCloserThan100MsAreQueuedAndDrainedByTheUpdateLoop() {
        StreamNumberingPool.calls.clear();
        assertEquals(-1, app.loadSound("missing.ogg"));
        int id = app.loadSound("sound.ogg");
        assertNotEquals(-1, id);
        LinkedList<?> queue = ReflectionHelpers.getField(app, "soundQueue");
        for (int i = 0; i < 5; i++) {
            assertTrue(app.playSound(id));
        }
        // Five plays in quick succession leave three sounds waiting in the queue.
        assertEquals(3, queue.size());
        // With the last play time at 0, the next tick finds more than 100 ms gone and plays one
        // queued sound; the tick after comes too soon after it, so the queue stays at 2.
        ReflectionHelpers.setField(app, "lastSoundTime", 0L);
        app.onTick();
        assertEquals(2, queue.size());
        app.onTick();
        assertEquals(2, queue.size());
        // With the volume below zero both plays return false.
        app.setSoundVolume(-5);
        assertFalse(app.playSound(id));
        assertFalse(app.playSound(id + 1));
        assertTrue(app.stopAllSounds());
        // The volume change and the stop reach streams 501 and 502 as numbered by the pool,
        // volumes first, in that order.
        assertEquals(List.of("volume 501", "volume 502", "stop 501", "stop 502"), StreamNumberingPool.calls);
    }

    @Test
    public void effectsTakeAFreeChannelElseTheMostReplaceableOne() {
        // a channel is busy from the moment its effect is taken, while it still prepares
        for (int priority : new int[] {1, 3, 3}) {
            assertTrue(app.playSe("sound.ogg", priority));
        }
        // Priorities 1, 3 and 3 were taken; a fourth effect of priority 2 replaces one of the
        // priority-3 channels and leaves the 1, and the sum check accepts either channel holding
        // the 2.
        int[] priorities = ReflectionHelpers.getField(app, "seChannelPriority");
        assertTrue(app.playSe("sound.ogg", 2));
        assertEquals(1, priorities[0]);
        assertEquals(2, priorities[1] + priorities[2] - 3);
        idle();
        // After idling, an effect of priority 4 is refused, as is a missing file; with the effect
        // volume at 0 even priority 5 is refused.
        assertFalse(app.playSe("sound.ogg", 4));
        assertFalse(app.playSe("missing.ogg", 1));
        app.setSeVolume(0);
        assertFalse(app.playSe("sound.ogg", 5));
    }
}
