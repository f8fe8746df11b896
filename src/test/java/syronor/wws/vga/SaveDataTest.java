/*
 * Checks the game's files in app storage: save.dat with six slots of 4096 bytes, the play time
 * held in a slot, a 128-byte option.dat, and the play-time clock. Every test runs after loading,
 * then writes or deletes the files directly to see how loading and saving react. The first byte of
 * a slot is treated as its used mark, and play time follows it as an int.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest extends GameFixture {
    private File saveFile;

    @Before
    public void load() throws Exception {
        loadGame();
        saveFile = new File(app.getContext().getFilesDir(), "save.dat");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void savingOneSlotKeepsTheOtherFive() throws Exception {
        // A file whose six slots have only byte 100 set still has no save, because the byte at
        // each slot's start is zero.
        assertFalse(app.hasSaveData());
        byte[] save = new byte[24576];
        for (int slot = 0; slot < 6; slot++) {
            save[slot * 4096 + 100] = (byte) (slot + 1);
        }
        Files.write(saveFile.toPath(), save);
        assertFalse(app.hasSaveData());
        // Saving slot 2 sets its first byte to 1 and leaves the first byte and byte 100 of the
        // other five slots as they were.
        assertTrue(app.saveSlot(2));
        assertTrue(app.hasSaveData());
        byte[] saved = Files.readAllBytes(saveFile.toPath());
        assertEquals(1, saved[2 * 4096]);
        for (int slot : new int[] {0, 1, 3, 4, 5}) {
            assertEquals(0, saved[slot * 4096]);
            assertEquals(slot + 1, saved[slot * 4096 + 100]);
        }
    }

    @Test
    public void loadGameRestoresThePlayTimeOfAUsedSlot() throws Exception {
        byte[] save = new byte[24576];
        BinaryStream slot = new BinaryStream(save);
        // Slot 3 is built by hand: a used mark of 1, then a play time of 1000 written through
        // BinaryStream.
        slot.skip(3 * 4096);
        slot.writeByte(1);
        slot.writeInt(1000);
        Files.write(saveFile.toPath(), save);
        assertTrue(app.loadGame(3));
        assertEquals(1000, app.getPlayTime(), 1);
        app.resetPlayTime();
        // Slot 4 is all zero; loading it still succeeds, and after resetPlayTime the total stays
        // 0.
        assertTrue(app.loadGame(4));
        assertEquals(0, app.getPlayTime(), 1);
    }

    @Test
    public void slotsLoadOnlyWhileTheSaveFileCanBeRead() {
        assertTrue(app.loadAllSlots());
        assertTrue(app.loadAutoSlot());
        // Once save.dat is gone, every slot load and save returns false.
        assertTrue(saveFile.delete());
        assertFalse(app.loadAllSlots());
        assertFalse(app.loadAutoSlot());
        assertFalse(app.loadGame(0));
        assertFalse(app.saveSlot(0));
    }

    @Test
    public void optionsAreMarkedWrittenAndLoadOnlyFromTheirFile() throws Exception {
        File options = new File(app.getContext().getFilesDir(), "option.dat");
        assertTrue(app.loadOptions());
        assertTrue(app.saveOptions());
        byte[] written = Files.readAllBytes(options.toPath());
        // Saving options writes 128 bytes whose first byte is 1, and loading needs the file to
        // exist.
        assertEquals(128, written.length);
        assertEquals(1, written[0]);
        assertTrue(app.loadOptions());
        assertTrue(options.delete());
        assertFalse(app.loadOptions());
    }

    @Test
    public void playTimeNeverShrinksWhenTheClockGoesBack() {
        ReflectionHelpers.setField(app, "playTime", 50);
        // A total of 50 with a start 10 seconds back reads as 60.
        ReflectionHelpers.setField(app, "playStart", now() - 10);
        assertEquals(60, app.getPlayTime(), 1);
        // A start 100 seconds in the future, as after the clock going back, adds nothing: the
        // total stays 50 and the start is moved to now.
        ReflectionHelpers.setField(app, "playStart", now() + 100);
        assertEquals(50, app.getPlayTime());
        assertEquals(now(), ReflectionHelpers.<Integer>getField(app, "playStart").intValue(), 1);
    }
}
