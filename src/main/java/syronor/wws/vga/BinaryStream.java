/*
 * Reads and writes primitive values and length-prefixed strings over one byte array, using one
 * shared cursor that each read and write moves forward by the bytes it uses. Multi-byte values are
 * big-endian through writeUnsigned and readUnsignedBE, and separate readers handle little-endian
 * values. Nothing checks bounds, so going past the array end throws
 * ArrayIndexOutOfBoundsException. The array never grows, and the no-argument constructor leaves it
 * null, so setBuffer must come first.
 */
package syronor.wws.vga;

public final class BinaryStream {
    /**
     * Held by reference, not copied: the constructor and setBuffer share the caller's array, and
     * getBuffer returns that same array.
     */
    private byte[] buffer;
    private int position;

    public BinaryStream() {
        buffer = null;
        position = 0;
    }

    public BinaryStream(int size) {
        buffer = new byte[size];
        position = 0;
    }

    public BinaryStream(byte[] data) {
        buffer = data;
        position = 0;
    }

    private void writeUnsigned(int value, int size) {
        for (int i = 0; i < size; i++) {
            // The first byte gets the highest shift, so size 2 with value 0x1234 writes 0x12 then
            // 0x34; bits above size bytes are dropped.
            int shift = (size - i - 1) << 3;
            buffer[position + i] = (byte) ((value >> shift) & 255);
        }
        position += size;
    }

    private int readUnsignedBE(int size) {
        int result = 0;
        for (int i = 0; i < size; i++) {
            int shift = (size - i - 1) << 3;
            // Shifting sign-extends the byte, so the 255 mask keeps only its eight bits; with size
            // 4 the top byte can still make the result negative.
            result |= (255 << shift) & (buffer[position + i] << shift);
        }
        position += size;
        return result;
    }

    private int readUnsignedLE(int size) {
        int result = 0;
        for (int i = 0; i < size; i++) {
            // Byte i lands at shift 8*i, so bytes 0x34 then 0x12 read as 0x1234.
            int shift = i << 3;
            result |= (255 << shift) & (buffer[position + i] << shift);
        }
        position += size;
        return result;
    }

    public final void reset() {
        position = 0;
    }

    public final void skip(int offset) {
        // Negative offsets move the cursor back, and the new position is not checked against the
        // array.
        position += offset;
    }

    public final void writeString(String text) {
        if (text != null) {
            // Uses the platform default charset, and the prefix counts bytes, not characters.
            byte[] bytes = text.getBytes();
            writeUnsigned(bytes.length, 4);
            System.arraycopy(bytes, 0, buffer, position, bytes.length);
            position += bytes.length;
        } else {
            // Null writes a zero length, which readString turns back into null.
            writeUnsigned(0, 4);
        }
    }

    public final void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    /**
     * The position stays where it was, so call reset to read the new array from its start.
     */
    public final void setBuffer(byte[] data) {
        buffer = data;
    }

    public final void readBytes(byte[] dest, int length) {
        System.arraycopy(buffer, position, dest, 0, length);
        position += length;
    }

    public final int getPosition() {
        return position;
    }

    public final void writeInt(int value) {
        writeUnsigned(value, 4);
    }

    public final void writeShort(int value) {
        writeUnsigned(value, 2);
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final int readInt() {
        return readUnsignedBE(4);
    }

    public final void writeByte(int value) {
        buffer[position] = (byte) (value & 255);
        position++;
    }

    public final short readShort() {
        // The cast keeps the sign, so bytes 0xFF 0xFF read as -1.
        return (short) readUnsignedBE(2);
    }

    public final byte readByte() {
        byte value = buffer[position];
        position++;
        return value;
    }

    public final int readUnsignedByte() {
        return readByte() & 255;
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    // 7 bits per byte, most significant group first; the high bit marks a following byte.
    public final int readVarInt() {
        int result = 0;
        while (true) {
            byte b = readByte();
            result |= b & 127;
            if ((b & 128) == 0) {
                return result;
            }
            // Shifts only when more bytes follow: for 0x81 0x00, 1 is shifted to 128, then OR 0
            // returns 128.
            result <<= 7;
        }
    }

    public final String readString() {
        String text = null;
        int length = readUnsignedBE(4);
        // A zero or negative length gives null, so an empty string from writeString reads back as
        // null.
        if (length > 0) {
            text = new String(buffer, position, length);
            position += length;
        }
        return text;
    }

    public final String readCompactString() {
        String text = null;
        // Same as readString, except that readVarInt supplies the length.
        int length = readVarInt();
        if (length > 0) {
            text = new String(buffer, position, length);
            position += length;
        }
        return text;
    }

    public final int readIntLE() {
        return readUnsignedLE(4);
    }

    public final short readShortLE() {
        return (short) readUnsignedLE(2);
    }

    public final byte readRawByte() {
        byte value = buffer[position];
        position++;
        return value;
    }

    public final boolean readRawBoolean() {
        return readRawByte() != 0;
    }
}
