/*
 * Unit tests for MessageTable's text format, BinaryStream's byte encodings and DecryptedText's
 * loading, each fed small hand-built inputs.
 */
package syronor.wws.vga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.norvano.touhei.DecryptedText;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataClassesTest {

    @Test
    public void messagesAreIndexedByTagWithLineAndParagraphSeparators() {
        MessageTable table = new MessageTable();
        // Text before the first header is ignored, and by default both separators are empty, so
        // lines and paragraphs join with nothing between them.
        assertTrue(table.load("intro\n---A---\none\ntwo\n\nthree\n".getBytes()));
        assertEquals("onetwothree", table.getMessage("A"));
        table.setLineSeparator("/");
        table.setParagraphSeparator("|");
        // Several blank lines still make one paragraph separator. A header followed straight by
        // another gives an empty message, and a repeated tag keeps its last text. A header at the
        // very end with no lines gives null, as does a tag that differs only in case.
        assertTrue(table.load(("---A---\none\ntwo\n\n\nthree\n---\n---B---\n---C---\nfirst\n---C---\nagain\n"
                + "---Empty---\n").getBytes()));
        assertEquals("one/two|three", table.getMessage("A"));
        assertEquals("", table.getMessage("B"));
        assertEquals("again", table.getMessage("C"));
        assertNull(table.getMessage("Empty"));
        assertNull(table.getMessage("a"));
    }

    @Test
    public void commentMarkerCutsTheCommentAndTheBlanksBeforeIt() {
        MessageTable table = new MessageTable();
        table.setCommentMarker("#");
        table.setLineSeparator("/");
        table.setParagraphSeparator("|");
        // A marker cuts itself, the rest of its line and the blanks before it; a line left empty
        // this way is dropped, not read as a paragraph break.
        assertTrue(table.load("---A---\nab  #cd\n#x\nplain\n\n  # note\nend\n".getBytes()));
        assertEquals("ab/plain|end", table.getMessage("A"));
    }

    @Test
    public void streamReadsAndWritesBothByteOrdersAndStrings() {
        BinaryStream out = new BinaryStream(64);
        out.writeInt(0x12345678);
        out.writeShort(-2);
        out.writeByte(0xff);
        out.writeBoolean(true);
        out.writeString("hi");
        out.writeString(null);
        BinaryStream in = new BinaryStream(out.getBuffer());
        assertEquals(0x12345678, in.readInt());
        assertEquals(-2, in.readShort());
        assertEquals(255, in.readUnsignedByte());
        assertTrue(in.readBoolean());
        assertEquals("hi", in.readString());
        assertNull(in.readString());
        in.reset();
        // writeInt is big-endian, so reading the same four bytes little-endian reverses them; the
        // short -2, written as ff fe, reads back as 0xfeff.
        assertEquals(0x78563412, in.readIntLE());
        assertEquals((short) 0xfeff, in.readShortLE());
        assertEquals(-1, in.readRawByte());
        assertTrue(in.readRawBoolean());
        // 0x81 sets the continuation bit with value 1, and the next byte 0 completes (1 << 7) | 0
        // = 128; a compact string is a length byte and then its bytes, with length 0 read as null.
        BinaryStream compact = new BinaryStream(new byte[] {(byte) 0x81, 0, 2, 'o', 'k', 0});
        assertEquals(128, compact.readVarInt());
        assertEquals("ok", compact.readCompactString());
        assertNull(compact.readCompactString());
        byte[] copy = new byte[2];
        compact.setBuffer(new byte[] {9, 8, 7});
        compact.reset();
        compact.skip(1);
        compact.readBytes(copy, 2);
        assertArrayEquals(new byte[] {8, 7}, copy);
        assertEquals(3, compact.getPosition());
    }

    @Test
    public void decryptedTextReturnsTheResourceBytesUndecoded() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        byte[] raw;
        try (InputStream in = resources.openRawResource(R.drawable.pointer)) {
            raw = in.readAllBytes();
        }
        assertArrayEquals(raw, DecryptedText.loadDecrypted(resources, R.drawable.pointer));
        // Guards against the comparison passing on two empty arrays.
        assertFalse(raw.length == 0);
    }
}
