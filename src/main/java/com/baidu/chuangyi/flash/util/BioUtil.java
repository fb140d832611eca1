/*
 * Downloads a URL's body over HTTP into memory and turns each failure into a DownloadException: a
 * non-200 status, a body past the size limit, or any IOException, including a malformed URL. The
 * connection is disconnected in finally on every path.
 */
package com.baidu.chuangyi.flash.util;

import com.baidu.chuangyi.flash.decode.ResCode;
import com.baidu.chuangyi.flash.download.DownloadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞式IO工具
 */
public class BioUtil {

    /**
     * 通过HTTP GET下载文件
     * @param url 文件地址
     * @param connectTimeout 连接超时(毫秒)
     * @param readTimeout 读超时(毫秒)
     * @param maxFileSize 文件最大字节数
     * @return 文件内容
     * @throws DownloadException 状态码不是200、文件过大或IO失败
     */
    public static byte[] downloadFile(String url, int connectTimeout, int readTimeout, int maxFileSize)
            throws DownloadException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // getResponseCode sends the GET and waits for the reply, so both timeouts have to be
            // set before it.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("HTTP status " + status + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                    // The size is checked after each buffered write, so the download fails as soon
                    // as the limit is passed, with at most 4096 extra bytes held. A body of
                    // exactly maxFileSize bytes is accepted.
                    if (out.size() > maxFileSize) {
                        throw new DownloadException(ResCode.FILE_TOO_LARGE.fillMessage(url + " is over " + maxFileSize + " bytes"));
                    }
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            // DownloadExceptions thrown inside the try are not IOExceptions, so they pass through
            // with their own message.
            throw new DownloadException("Failed to download " + url + " - " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private BioUtil() {}
}
