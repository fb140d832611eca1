/*
 * Static helpers over raw SWF bytes: they detect a CWS signature, inflate a compressed file into
 * its FWS form, find where the tag list starts after the header, and read little-endian integers.
 */
package com.baidu.chuangyi.flash.swf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * SWF 字节工具
 */
public class SWFUtil {

    /**
     * @return 首字节为'C'(CWS)时返回true
     */
    public static boolean isCompressed(int firstByte) {
        return firstByte == 67;
    }

    /**
     * 解压整个CWS文件：保留8字节文件头并将首字节改为'F'，其后为解压后的内容
     */
    public static byte[] decompress(byte[] swf) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 8-byte header (signature, version and file length) is copied as it is, because only
        // the bytes from offset 8 on are zlib-deflated.
        out.write(swf, 0, 8);
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(swf, 8, swf.length - 8))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A truncated or corrupt zlib stream surfaces as an unchecked IllegalArgumentException
            // instead of an IOException.
            throw new IllegalArgumentException("Swf file has been distorted - " + e.getMessage());
        }
        byte[] result = out.toByteArray();
        // Turning 'C' (67) into 'F' (70) marks the result as uncompressed, so isCompressed is
        // false for its first byte.
        result[0] = 70;
        return result;
    }

    /**
     * @return 第一个tag的偏移：8字节文件头 + RECT + 帧频(2) + 帧数(2)
     */
    public static int calcHeaderLength(byte[] swf) {
        // The top 5 bits of the RECT's first byte give nbits, the width of each of its four
        // fields. The 5 + 4*nbits bits are rounded up to whole bytes; for example, nbits 14 gives
        // 61 bits, or 8 bytes, so the result is 8+8+4 = 20.
        int nbits = ((swf[8] & 0xFF) >> 3);
        int maxBits = nbits * 4 + 5;
        return 8 + (maxBits + 7) / 8 + 4;
    }

    /**
     * @return 小端序u32
     */
    public static int readInt(byte[] data, int offset) {
        // Masking with 0xff stops sign extension. The top byte shifted by 24 makes the int
        // negative for values of 2^31 and above.
        return (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8)
               + ((data[offset + 2] & 0xff) << 16) + ((data[offset + 3] & 0xff) << 24);
    }

    /**
     * @return 小端序u16
     */
    public static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8);
    }

    private SWFUtil() {}
}
