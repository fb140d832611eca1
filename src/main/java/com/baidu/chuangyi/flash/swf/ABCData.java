/*
 * Reads an ABC block's constant pool only far enough to keep its strings, in pool order, for the
 * decoder's marker search; the byte-array constructor first skips the four leading version bytes.
 */
package com.baidu.chuangyi.flash.swf;

import java.util.ArrayList;
import java.util.List;

public class ABCData {
    private List<String> texts = new ArrayList<String>();

    public ABCData(byte[] data) {
        BitReader bitReader = new BitReader(data, 0);
        bitReader.doABCData();
        init(bitReader);
    }

    public ABCData(BitReader bitReader) {
        init(bitReader);
    }

    /**
     * Each pool count n stores n - 1 entries because index 0 is implied, hence loops from 1; ints
     * and uints are variable-length and read one by one, doubles are skipped at 8 bytes each, so
     * count 3 skips 16 bytes.
     */
    private void init(BitReader bitReader) {
        int count = bitReader.readEncodedU32();
        for (int i = 1; i < count; i++) { // int_count
            bitReader.readEncodedU32();
        }

        count = bitReader.readEncodedU32();
        for (int i = 1; i < count; i++) { // uint_count
            bitReader.readEncodedU32();
        }

        count = bitReader.readEncodedU32();
        if (count > 0) {
            bitReader.movePos((count - 1) * 8); // double_count
        }

        count = bitReader.readEncodedU32();
        for (int i = 1; i < count; i++) { // string_count
            texts.add(bitReader.readString());
        }
    }

    public List<String> getTexts() {
        return texts;
    }
}
