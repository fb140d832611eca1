/*
 * Parses the same test SWF, plain and CWS-compressed, with SWFHeader, and checks its signature,
 * version, size, frame rate, frame count and header length; it also checks that bytes from another
 * format throw IllegalArgumentException. The expected values follow from Materials.swf: 6000x5000
 * twips divided by 20 give 300x250, the frame-rate bytes 0 and 24 read as 24.0, and a 14-bit RECT
 * makes the header 8+8+4 = 20 bytes.
 */
package com.baidu.chuangyi.flash.swf;

import static com.baidu.chuangyi.flash.Materials.swf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SWFHeaderTest {

    @Test
    void readsHeaderOfPlainAndCompressedSwf() throws IOException {
        for (boolean compressed : new boolean[] { false, true }) {
            SWFHeader header = new SWFHeader(swf(compressed, "CONTENT_JSON", "{}"));
            assertEquals(compressed ? "CWS" : "FWS", header.getSignature());
            assertEquals(compressed, header.isCompressed());
            assertEquals(10, header.getVersion());
            assertEquals(300, header.getWidth());
            assertEquals(250, header.getHeight());
            assertEquals(24.0, header.getFrameRate());
            assertEquals(1, header.getFrameCount());
            assertEquals(20, header.getHeaderLength());
        }
    }

    @Test
    void rejectsOtherSignature() {
        assertThrows(IllegalArgumentException.class, () -> new SWFHeader("GIF89a".getBytes("US-ASCII")));
    }
}
