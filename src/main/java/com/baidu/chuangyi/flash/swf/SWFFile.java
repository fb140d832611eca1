package com.baidu.chuangyi.flash.swf;

public class SWFFile {
    private final BitReader bitReader;

    /**
     * A compressed file is inflated first, so the header length and all tag offsets refer to plain
     * bytes.
     */
    public SWFFile(byte[] swf) {
        if (SWFUtil.isCompressed(swf[0])) {
            swf = SWFUtil.decompress(swf);
        }
        bitReader = new BitReader(swf, SWFUtil.calcHeaderLength(swf));
    }

    public ABCData getABCData() {
        int type = 1;
        // Read all tags from the SWF
        while (type != 0) {
            // Break the tag header into tag type and tag length
            int head = bitReader.readShort();
            type = head >> 6;
            int length = head & 0x3F;

            if (length == 0x3F) {
                length = bitReader.readInt();
            }

            // 82 is DoABC.
            if (type == 82) {
                return doABCData(length);
            }
            // Skip to the next tag
            bitReader.movePos(length);
        }
        return null;
    }

    // DoABC
    private ABCData doABCData(int length) {
        // A 32-bit flags field and a zero-terminated name precede the ABC data, whose version
        // bytes are then skipped.
        bitReader.readInt(); // Flag
        bitReader.readStrEnd(); // Name
        bitReader.doABCData();
        return new ABCData(bitReader);
    }

}
