package com.baidu.chuangyi.flash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds small Admaker-like materials for the tests.
 */
public final class Materials {

    /** A description JSON over 127 bytes, so its length in the string pool is a multi-byte u30. */
    public static final String DESC = "{\"width\":\"300\",\"height\":\"250\",\"elements\":["
            + "{\"type\":\"text\",\"text\":\"Spring sale\"},{\"type\":\"text\",\"text\":\"  \"},"
            + "{\"type\":\"image\",\"src\":\"banner.png\"},{\"type\":\"text\",\"text\":\"Up to half%broff\"}]}";

    /** The text that FlashDecoder reads out of {@link #DESC}. */
    public static final String DESC_TEXT = "Spring sale Up to half off";

    /**
     * A 300x250 SWF, version 10, 24 fps, 1 frame, with a DoABC tag whose string pool holds the
     * strings; without a DoABC tag when strings is null.
     */
    public static byte[] swf(boolean compressed, String... strings) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // RECT: nbits=14, Xmin=0, Xmax=6000, Ymin=0, Ymax=5000 twips, 3 bits of padding
        long rect = ((14L << 56) | (6000L << 28) | 5000L) << 3;
        for (int shift = 56; shift >= 0; shift -= 8) {
            // Big-endian, since SWF reads bit fields from the most significant bit first.
            body.write((int) (rect >>> shift));
        }
        // The frame rate is 8.8 fixed point with the low byte first, so {0, 24} is 24.0.
        body.write(new byte[] { 0, 24, 1, 0 }); // frame rate 24.0, frame count 1
        if (strings != null) {
            ByteArrayOutputStream abc = new ByteArrayOutputStream();
            abc.write(new byte[] { 1, 0, 0, 0, 0, 16, 0, 46, 0 }); // flags, name "", minor 16, major 46
            abc.write(new byte[] { 0, 0, 0 }); // int, uint and double counts
            // The pool count is one more than its entries, because index 0 is the implied empty
            // string.
            writeU30(abc, strings.length + 1);
            for (String s : strings) {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                writeU30(abc, bytes.length);
                abc.write(bytes);
            }
            // Tag code 82 with length 0x3F marks a long header. Its 32-bit length follows as two
            // little-endian u16s.
            writeShort(body, (82 << 6) | 0x3F);
            writeShort(body, abc.size());
            // This is the high half of the length, so abc must stay under 65536 bytes.
            writeShort(body, 0);
            abc.writeTo(body);
        }
        writeShort(body, 0); // End tag

        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        swf.write(new byte[] { (byte) (compressed ? 'C' : 'F'), 'W', 'S', 10 });
        // The file length counts the 8-byte header and the uncompressed body, even when the file
        // is compressed.
        int size = 8 + body.size();
        writeShort(swf, size & 0xFFFF);
        writeShort(swf, size >>> 16);
        if (compressed) {
            // Closing finishes the deflate stream. It also closes swf, which has no effect on a
            // ByteArrayOutputStream.
            try (DeflaterOutputStream out = new DeflaterOutputStream(swf)) {
                body.writeTo(out);
            }
        } else {
            body.writeTo(swf);
        }
        return swf.toByteArray();
    }

    /** A JPEG with an APP0 segment, then the text in an APP2 segment unless it is null, then SOS. */
    public static byte[] jpg(String app2) throws IOException {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        jpg.write(new byte[] { (byte) 0xFF, (byte) 0xD8 });
        writeSegment(jpg, 0xE0, "JFIF\0".getBytes(StandardCharsets.US_ASCII));
        if (app2 != null) {
            writeSegment(jpg, 0xE2, app2.getBytes(StandardCharsets.UTF_8));
        }
        // JFIFFile stops reading at this SOS segment.
        writeSegment(jpg, 0xDA, new byte[] { 1, 1, 0, 0, 63, 0 });
        jpg.write(new byte[] { 0, (byte) 0xFF, (byte) 0xD9 });
        return jpg.toByteArray();
    }

    private static void writeSegment(ByteArrayOutputStream out, int marker, byte[] payload) {
        out.write(0xFF);
        out.write(marker);
        // Big-endian, counting the two length bytes. write keeps only the low 8 bits.
        out.write((payload.length + 2) >> 8);
        out.write(payload.length + 2);
        out.write(payload, 0, payload.length);
    }

    private static void writeU30(ByteArrayOutputStream out, int value) {
        // Seven bits per byte, lowest group first, with the high bit set on every byte but the
        // last. For example, 200 gives 0xC8 0x01.
        for (; value >= 0x80; value >>>= 7) {
            out.write((value & 0x7F) | 0x80);
        }
        out.write(value);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Little-endian. write keeps only the low byte.
        out.write(value);
        out.write(value >> 8);
    }

    private Materials() {}
}
