/*
 * JUnit 5 tests that drive FlashDecoder end to end with materials built by Materials. They cover
 * SWF and JPEG bytes, URLs served by an in-process JDK HttpServer, and main reaching a sample file
 * through the JVM's HTTP proxy properties. Each call returns a DecodeResult, whose code is
 * compared with 0 for success or with a ResCode constant's code.
 */
package com.baidu.chuangyi.flash.decode;

import static com.baidu.chuangyi.flash.Materials.DESC;
import static com.baidu.chuangyi.flash.Materials.DESC_TEXT;
import static com.baidu.chuangyi.flash.Materials.jpg;
import static com.baidu.chuangyi.flash.Materials.swf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baidu.chuangyi.flash.download.DownloadException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FlashDecoderTest {

    /**
     * An XML description used in place of the JSON one. The expected text "Spring sale Up to half
     * off" implies that %br becomes a space, that the "Go" button and the show="false" node are
     * left out, and that nested text is kept.
     */
    private static final String XML = "<ad><title text=\"Spring%brsale\"/><btn text=\"Go\"/>"
            + "<note show=\"false\" text=\"hidden\"/><line><sub text=\"Up to half off\"/></line></ad>";

    private final FlashDecoder decoder = new FlashDecoder();

    private static void assertResult(int code, String msg, DecodeResult res) {
        // The result's toString is the assertion message, so a wrong code also reports the
        // message.
        assertEquals(code, res.code, res.toString());
        assertEquals(msg, res.msg);
    }

    /** Serves the files by path on 127.0.0.1, 404 for any other path. */
    private static HttpServer serve(Map<String, byte[]> files) throws IOException {
        // Port 0 lets the OS pick a free port, which the caller reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void decodesSwfDescriptionTexts() throws IOException {
        // The first call puts "title" before the key, so the key need not be the first pool
        // string. The CONTENT_JSON, XML_CONTENT and xmlStr keys are tried on both plain and CWS
        // files.
        assertResult(0, DESC_TEXT, decoder.decodeByBytes(swf(false, "title", "CONTENT_JSON", DESC), DecodeType.SWF));
        assertResult(0, DESC_TEXT, decoder.decodeByBytes(swf(true, "CONTENT_JSON", DESC), DecodeType.SWF));
        assertResult(0, "Spring sale Up to half off", decoder.decodeByBytes(swf(false, "XML_CONTENT", XML), DecodeType.SWF));
        assertResult(0, "Spring sale Up to half off", decoder.decodeByBytes(swf(true, "xmlStr", XML), DecodeType.SWF));
    }

    @Test
    void rejectsSwfWithoutDescription() throws IOException {
        // Codes by case: no DoABC tag at all gives INVALID_CONFIG, strings without a known key
        // give FAIL_COMPILE, and empty bytes or a null type give INVALID_PARAM.
        assertEquals(ResCode.INVALID_CONFIG.code, decoder.decodeByBytes(swf(false, (String[]) null), DecodeType.SWF).code);
        assertEquals(ResCode.FAIL_COMPILE.code, decoder.decodeByBytes(swf(false, "title", "text"), DecodeType.SWF).code);
        assertEquals(ResCode.INVALID_PARAM.code, decoder.decodeByBytes(new byte[0], DecodeType.SWF).code);
        assertEquals(ResCode.INVALID_PARAM.code, decoder.decodeByBytes(swf(false, "CONTENT_JSON", DESC), null).code);
        byte[] corrupt = swf(true, "CONTENT_JSON", DESC);
        // Offset 9 is the second byte of the zlib stream, just after the 8-byte header, so
        // flipping its bits corrupts the zlib header and inflation fails, which is expected as
        // ERROR_INTERNAL.
        corrupt[9] ^= 0x55;
        assertEquals(ResCode.ERROR_INTERNAL.code, decoder.decodeByBytes(corrupt, DecodeType.SWF).code);
    }

    @Test
    void decodesJpgApp2Description() throws IOException {
        assertResult(0, DESC_TEXT, decoder.decodeByBytes(jpg(DESC), DecodeType.JPG));
        // A JPEG without APP2 is expected as INVALID_FILETYPE, while SWF bytes decoded as JPG fail
        // the SOI check and come back as ERROR_INTERNAL, with that exception's message at the end.
        assertEquals(ResCode.INVALID_FILETYPE.code, decoder.decodeByBytes(jpg(null), DecodeType.JPG).code);
        DecodeResult res = decoder.decodeByBytes(swf(false, "CONTENT_JSON", DESC), DecodeType.JPG);
        assertEquals(ResCode.ERROR_INTERNAL.code, res.code);
        assertTrue(res.msg.endsWith("not a JPEG file, SOI marker is missing."), res.msg);
    }

    @Test
    void decodesByUrl() throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/ad.swf", swf(true, "CONTENT_JSON", DESC));
        files.put("/ad.jpg", jpg(DESC));
        // 56 KiB of zeros, which the test expects to exceed the decoder's download size limit.
        files.put("/big.swf", new byte[56 * 1024]);
        HttpServer server = serve(files);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertResult(0, DESC_TEXT, decoder.decodeByUrl(base + "/ad.swf"));
            assertResult(0, DESC_TEXT, decoder.decodeByUrl(base + "/ad.jpg"));
            // A missing .swf path gets a 404 and is expected as INVALID_DOWNLOAD, while the
            // missing .png path below is expected as FAIL_COMPILE instead.
            assertEquals(ResCode.INVALID_DOWNLOAD.code, decoder.decodeByUrl(base + "/missing.swf").code);
            DecodeResult res = decoder.decodeByUrl(base + "/big.swf");
            assertEquals(ResCode.INVALID_DOWNLOAD.code, res.code);
            assertTrue(res.msg.startsWith("Material file too large: "), res.msg);
            assertEquals(ResCode.INVALID_PARAM.code, decoder.decodeByUrl("not a url").code);
            // 30000 NUL characters, each replaced by "/a", give a 60,000-character path. It must
            // come back as INVALID_PARAM within 5 seconds, because assertTimeoutPreemptively runs
            // the call in another thread and fails it once the time passes.
            String slashes = base + new String(new char[30000]).replace("\0", "/a");
            assertEquals(ResCode.INVALID_PARAM.code,
                    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> decoder.decodeByUrl(slashes)).code);
            assertEquals(ResCode.FAIL_COMPILE.code, decoder.decodeByUrl(base + "/ad.png").code);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void decodesRawDescriptionAndSize() throws IOException {
        // The raw JSON comes back unchanged, and the size is width and height joined by a comma:
        // 300,250 from the 6000x5000 twip RECT divided by 20.
        assertResult(0, DESC, decoder.decodeSwfDescJson(swf(true, "CONTENT_JSON", DESC)));
        assertResult(0, "300,250", decoder.decodeSwfSize(swf(false, "CONTENT_JSON", DESC)));
        assertEquals(ResCode.INVALID_CONFIG.code, decoder.decodeSwfSize(swf(false, "title")).code);
    }

    @Test
    void mainPrintsSampleDescriptionThroughProxy() throws Exception {
        // The sample is read from stubs/media and served at the path that main is expected to
        // request.
        byte[] sample = Files.readAllBytes(Paths.get("stubs/media/id=sampleId&gp=404&time=sampleTime.swf"));
        Map<String, byte[]> files = new HashMap<>();
        files.put("/media/id=sampleId&gp=404&time=sampleTime.swf", sample);
        HttpServer server = serve(files);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The proxy properties make HttpURLConnection send main's request, whatever host it names,
        // to the local server, which looks files up by path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            FlashDecoder.main(new String[0]);
            // With the server stopped, the second run cannot connect through the proxy, and main
            // is expected to let the DownloadException escape.
            server.stop(0);
            assertThrows(DownloadException.class, () -> FlashDecoder.main(new String[0]));
        } finally {
            System.setOut(stdout);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        // Only the first run printed, so the captured output is a single DecodeResult line holding
        // the raw description.
        assertEquals("DecodeResult [code=0, msg=" + DESC + "]", printed.toString("UTF-8").trim());
    }
}
