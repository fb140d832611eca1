/*
 * Scans a JPEG's marker segments, starting just after SOI, and keeps the first APP2 payload as
 * UTF-8 text. The scan stops at SOS, at the first APP2, when fewer than four bytes remain, or when
 * a segment does not start with 0xFF. Input that does not start with FF D8 is rejected with
 * INVALID_FILETYPE.
 */
package com.baidu.chuangyi.flash.jpg;

import com.baidu.chuangyi.flash.decode.DecodeException;
import com.baidu.chuangyi.flash.decode.ResCode;

import java.nio.charset.StandardCharsets;

/**
 * JPEG文件：读取SOI与SOS之间的标记段，Admaker将JSON描述写在APP2段中
 */
public class JFIFFile {
    private String app2;

    public JFIFFile(byte[] data) throws DecodeException {
        if (data.length < 2 || (data[0] & 0xff) != 0xFF || (data[1] & 0xff) != 0xD8) {
            throw new DecodeException(ResCode.INVALID_FILETYPE, "not a JPEG file, SOI marker is missing.");
        }
        int pos = 2;
        while (pos + 4 <= data.length && (data[pos] & 0xff) == 0xFF) {
            int marker = data[pos + 1] & 0xff;
            if (marker == 0xDA) { // SOS
                break;
            }
            // 段长度为大端序，包含长度字段本身的2字节
            int length = ((data[pos + 2] & 0xff) << 8) + (data[pos + 3] & 0xff);
            if (marker == 0xE2) { // APP2
                app2 = new String(data, pos + 4, length - 2, StandardCharsets.UTF_8);
                break;
            }
            // Skips the two marker bytes plus the segment length. For example, an APP0 of length 7
            // at pos 2 moves pos to 11.
            pos += 2 + length;
        }
    }

    /**
     * @return APP2段的文本，没有APP2段时返回null
     */
    public String getApp2() {
        return app2;
    }
}
