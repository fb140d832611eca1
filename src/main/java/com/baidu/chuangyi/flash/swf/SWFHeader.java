/*
 * Parses the fixed SWF header into signature, compression, version, declared file length, stage
 * width and height in pixels, frame rate, frame count and the header's byte length. The
 * constructor does all the work in one pass, throwing IllegalArgumentException for an unknown
 * signature or a corrupt compressed stream; the getters only return what it stored. For a CWS file
 * just the first 128 bytes of the inflated data are rebuilt, enough because the header is at most
 * 8 + 17 + 4 = 29 bytes.
 */
package com.baidu.chuangyi.flash.swf;

import java.math.BigInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SWFHeader {
    private String signature;
    private boolean compressed;
    private int version;
    private long size;
    private int width;
    private int height;
    private double frameRate;
    private int frameCount;
    private int headerLength;

    public SWFHeader(byte[] data) {
        byte[] swf = null;
        this.signature = "" + (char)data[0] + (char)data[1] + (char)data[2]; 
        if (!isSWF(signature)) {
            throw new IllegalArgumentException("File does not appear to be a swf - incorrect file signature - "  + signature);
        }

        if (isCompressed(data[0])) {
            try {
                swf = uncompress(data);
            } catch (DataFormatException e) {
                throw new IllegalArgumentException("Swf file has been distorted - " + e.getMessage());
            }
            this.compressed = true;
        } else {
            swf = data;
            this.compressed = false;
        }

        // Byte 3 is the SWF version and bytes 4 to 7 the declared uncompressed file length.
        this.version = swf[3] & 0xFF;
        this.size = SWFUtil.readInt(swf, 4);

        // The stage RECT starts at byte 8: its top 5 bits give nbits, followed by four nbits-wide
        // fields (Xmin, Xmax, Ymin, Ymax) in twips, rounded up to whole bytes; nbits 15 gives 65
        // bits, 9 bytes.
        int nbits = ((swf[8] & 0xFF) >> 3);
        int maxBits = nbits * 4 + 5;
        int maxBytes = maxBits / 8 + ((maxBits % 8) == 0 ? 0 : 1);

        byte[] val = new byte[maxBytes];
        for (int i = 0; i < maxBytes; i++) {
            val[i] = swf[i + 8];
        }
        BigInteger it = new BigInteger(val);
        int mask = (1 << nbits) - 1;
        // Dropping the 72 - 65 = 7 padding bits leaves Ymax in the low nbits, and 20 twips make a
        // pixel, so Ymax 5000 gives height 250; two more fields right, Xmax 6000 gives width 300.
        it = it.shiftRight(8 * maxBytes - maxBits);
        this.height = (it.intValue() & mask) / 20;
        it = it.shiftRight(2 * nbits);
        this.width = (it.intValue() & mask) / 20;
        int bytePointer = maxBytes + 8;

        // Frame rate is 8.8 fixed point, so a stored value of 6144 is 24.0 fps.
        this.frameRate = SWFUtil.readShort(swf, bytePointer) / 256.0;
        bytePointer += 2;

        this.frameCount = SWFUtil.readShort(swf, bytePointer);
        bytePointer += 2;

        // With 9 RECT bytes this is 8 + 9 + 2 + 2 = 21, the offset where the tags begin.
        this.headerLength = bytePointer;
        StringBuilder sb = new StringBuilder();
        sb.append("SWFHeader:(").append(headerLength).append(')');
        sb.append("\nsignature:   ").append(getSignature());
        sb.append("\nversion:     ").append(getVersion());
        sb.append("\ncompression: ").append(isCompressed());
        sb.append("\nsize:        ").append(getSize());
        sb.append("\nnbits:       ").append(nbits);
        sb.append("\nwidth:       ").append(getWidth());
        sb.append("\nheight:      ").append(getHeight());
        sb.append("\nframeRate:   ").append(getFrameRate());
        sb.append("\nframeCount:  ").append(getFrameCount());
    }

    public boolean isSWF(String sig) {
        if (sig.equals("FWS") || sig.equals("CWS")) {
            return true;
        }
        return false;
    }

    public boolean isCompressed(int firstByte) {
        // 67 is 'C', the first letter of the zlib-compressed CWS signature.
        if (firstByte == 67) {
            return true;
        }
        return false;
    }

    /**
     * The 8-byte header is stored uncompressed and zlib data begins after it; only 120 inflated
     * bytes are kept at offset 8, then the header is copied back and byte 0 set to 70 ('F') so the
     * result reads as an FWS header.
     */
    public byte[] uncompress(byte[] bytes) throws  DataFormatException {
        // Create the decompressor and give it the data to decompress
        Inflater decompressor = new Inflater();
        decompressor.setInput(bytes, 8, bytes.length - 8);

        // Fixed-size buffer for the header part of the decompressed data
        byte[] buffer = new byte[128];

        // Decompress the data
        decompressor.inflate(buffer, 8, 120);
        decompressor.end();

        // reinstate the header
        System.arraycopy(bytes, 0, buffer, 0, 8);
        buffer[0] = 70;
        return buffer;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public int getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SWFHeader [signature=");
        builder.append(signature);
        builder.append(", compressed=");
        builder.append(compressed);
        builder.append(", version=");
        builder.append(version);
        builder.append(", size=");
        builder.append(size);
        builder.append(", width=");
        builder.append(width);
        builder.append(", height=");
        builder.append(height);
        builder.append(", frameRate=");
        builder.append(frameRate);
        builder.append(", frameCount=");
        builder.append(frameCount);
        builder.append(", headerLength=");
        builder.append(headerLength);
        builder.append("]");
        return builder.toString();
    }
}
