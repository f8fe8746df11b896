package syronor.wws.vga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameFixture {

    @Before
    public void load() throws Exception {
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
        assertTrue(app.startMusic(3, 0));
        idle();
        assertTrue(app.isMusicPlaying());
        assertEquals(2, field("musicLoops"));
        MediaPlayer player = ReflectionHelpers.getField(app, "mediaPlayer");
        app.onCompletion(player);
        idle();
        assertTrue(app.isMusicPlaying());
        assertEquals(1, field("musicLoops"));
        assertTrue(app.startMusic(0, 0));
        assertEquals(-1, field("musicLoops"));
        assertTrue(player.isLooping());
        assertTrue(app.stopMusic());
        assertFalse(app.isMusicPlaying());
    }

    @Test
    public void fadesFollowAStraightLineAndAVolumeChangeMovesTheTarget() {
        app.loadMusic("music.ogg");
        app.startMusic(1, 10);
        idle();
        assertEquals(0, field("massVolume"));
        ticks(5);
        assertEquals(50, field("massVolume"));
        ticks(5);
        assertEquals(100, field("massVolume"));
        assertTrue(app.isMusicPlaying());
        app.fadeOutMusic(10);
        ticks(5);
        app.setMusicVolume(50);
        assertEquals(25, field("massVolume"));
        ticks(5);
        assertFalse(app.isMusicPlaying());
        assertEquals(50, field("massVolume"));
    }

    @Test
    public void musicPositionIsKeptAcrossPauseAndSoughtBackOnResume() {
        app.loadMusic("music.ogg");
        app.startMusic(0, 0);
        idle();
        MediaPlayer player = ReflectionHelpers.getField(app, "mediaPlayer");
        player.seekTo(3000);
        idle();
        controller.pause();
        assertFalse(app.isMusicPlaying());
        assertEquals(3000, field("musicPosition"));
        controller.resume();
        idle();
        assertTrue(app.isMusicPlaying());
        assertTrue(player.getCurrentPosition() >= 3000);
    }

    @Test
    public void soundsCloserThan100MsAreQueuedAndDrainedByTheUpdateLoop() {
        assertEquals(-1, app.loadSound("missing.ogg"));
        int id = app.loadSound("sound.ogg");
        assertNotEquals(-1, id);
        LinkedList<?> queue = ReflectionHelpers.getField(app, "gameCount");
        for (int i = 0; i < 5; i++) {
            assertTrue(app.playSound(id));
        }
        assertEquals(3, queue.size());
        ReflectionHelpers.setField(app, "timePlus", 0L);
        app.onTick();
        assertEquals(2, queue.size());
        app.onTick();
        assertEquals(2, queue.size());
        app.setSoundVolume(-5);
        assertFalse(app.playSound(id));
        assertFalse(app.playSound(id + 1));
        assertTrue(app.stopAllSounds());
    }

    @Test
    public void effectsTakeAFreeChannelElseTheMostReplaceableOne() {
        // a channel is busy once its effect is prepared
        for (int priority : new int[] {1, 3, 3}) {
            assertTrue(app.playSe("sound.ogg", priority));
            idle();
        }
        int[] priorities = ReflectionHelpers.getField(app, "scenePart");
        assertTrue(app.playSe("sound.ogg", 2));
        assertEquals(1, priorities[0]);
        assertEquals(2, priorities[1] + priorities[2] - 3);
        idle();
        assertFalse(app.playSe("sound.ogg", 4));
        assertFalse(app.playSe("missing.ogg", 1));
        app.setSeVolume(0);
        assertFalse(app.playSe("sound.ogg", 5));
    }
}
