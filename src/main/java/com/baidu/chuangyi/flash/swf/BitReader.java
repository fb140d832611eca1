/*
 * Little-endian cursor over a byte array: every read advances dataPos, which callers also move
 * directly with movePos, and a read past the end throws ArrayIndexOutOfBoundsException.
 */
package com.baidu.chuangyi.flash.swf;

import java.io.UnsupportedEncodingException;

public class BitReader {
    private final byte[] data;
    private int          dataPos;

    public BitReader(byte[] data, int dataPos) {
        this.data = data;
        this.dataPos = dataPos;
    }

    /**
     * Skips the four bytes that precede the ABC constant pool.
     */
    public final void doABCData() {
        dataPos += 4;
    }

    public final void movePos(int pos) {
        dataPos += pos;
    }

    public final int readShort() {
        return (data[dataPos++] & 0xff) + ((data[dataPos++] & 0xff) << 8);
    }

    public final int readInt() {
        return (data[dataPos++] & 0xff) + ((data[dataPos++] & 0xff) << 8)
               + ((data[dataPos++] & 0xff) << 16) + ((data[dataPos++] & 0xff) << 24);
    }

    /**
     * Decodes up to five bytes of 7 data bits each, low group first, continuing while the 0x80 bit
     * is set; e.g. 0x81 0x01 gives 1 | 1 << 7 = 129.
     */
    public final int readEncodedU32() {
        int result = data[dataPos++];
        if (0 == (result & 0x80)) {
            return result;
        }
        result = (result & 0x7f) | data[dataPos++] << 7;
        if (0 == (result & 0x4000)) {
            return result;
        }
        result = (result & 0x3fff) | data[dataPos++] << 14;
        if (0 == (result & 0x200000)) {
            return result;
        }
        result = (result & 0x1fffff) | data[dataPos++] << 21;
        if (0 == (result & 0x10000000)) {
            return result;
        }
        result = (result & 0xfffffff) | data[dataPos++] << 28;
        return result;
    }

    /**
     * Length-prefixed UTF-8 string: an EncodedU32 byte count, then that many bytes, after which
     * the cursor sits.
     */
    public final String readString() {
        int size = readEncodedU32();
        String s = null;
        try {
            s = new String(data, dataPos, size, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        dataPos += size;
        return s;
    }

    /**
     * Reads a zero-terminated UTF-8 string and leaves the cursor just past the terminator.
     */
    public final String readStrEnd() {
        int start = dataPos;
        while (data[dataPos] != 0) {
            dataPos++;
        }
        String s = null;
        try {
            s = new String(data, start, dataPos - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        dataPos++;
        return s;
    }
}
