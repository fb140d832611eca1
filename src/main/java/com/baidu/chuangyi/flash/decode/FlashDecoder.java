/*
 * Extracts the advertising text from material files and reports it in a DecodeResult with a
 * ResCode code. A URL is validated, downloaded with the instance's timeouts and a 55 KiB cap, and
 * routed by its .swf or .jpg ending; raw bytes are routed by a DecodeType. For SWF, SWFFile finds
 * the first DoABC tag, ABCData lists its string pool, and the string right after a marker string
 * is the payload; for JPG, JFIFFile supplies JSON from the APP2 segment. JSON payloads go through
 * requestDecode and XML ones through XmlDecoder. The public decode methods catch every Throwable
 * and return an error code instead of throwing.
 */
package com.baidu.chuangyi.flash.decode;

import com.baidu.chuangyi.flash.download.DownloadException;
import com.baidu.chuangyi.flash.jpg.JFIFFile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.baidu.chuangyi.flash.swf.ABCData;
import com.baidu.chuangyi.flash.swf.SWFFile;
import com.baidu.chuangyi.flash.util.BioUtil;
import com.baidu.chuangyi.flash.util.StringUtils;
import com.baidu.chuangyi.flash.util.UrlChecker;
import com.baidu.chuangyi.flash.xml.XmlDecoder;

import java.io.IOException;
import java.util.List;

public class FlashDecoder {

    // 测试代码
    public static void main(String[] args) throws DownloadException {
        String url = "http://media.example/media/id=sampleId&gp=404&time=sampleTime.swf";
        FlashDecoder flashDecoder = new FlashDecoder();
        // Fetches with the same timeouts and size cap that decodeByUrl uses, then prints the
        // description JSON result.
        byte[] swfData = BioUtil.downloadFile(url, flashDecoder.connectTimeout, flashDecoder.readTimeout, MAX_FILE_SIZE);
        DecodeResult res = flashDecoder.decodeSwfDescJson(swfData);

        System.out.println(res);
    }
 
    /**
     * Both timeouts reach BioUtil.downloadFile through decodeByUrl; the setters change them for
     * later calls on this instance.
     */
    private int       connectTimeout = 3000;
    private int       readTimeout    = 3000;

    /**
     * 55 * 1024 = 56320 bytes, the size limit passed to each download.
     */
    private static final int MAX_FILE_SIZE = 55 * 1024;

    /**
     * Returns the raw JSON string stored right after the CONTENT_JSON marker with code 0, without
     * reading its elements. No DoABC tag or no marker gives INVALID_CONFIG; any exception,
     * including a marker that is the last pool string so get(i + 1) throws, gives ERROR_INTERNAL.
     */
    public DecodeResult decodeSwfDescJson(byte[] swfData) {
        try {
            // parse flash data
            ABCData abc = new SWFFile(swfData).getABCData();
            if (abc == null) {
                return new DecodeResult(ResCode.INVALID_CONFIG.code, "No DoABC tag, it's not Mc-flash generated.");
            }
            List<String> textList = abc.getTexts();
            for (int i = 0; i < textList.size(); i++) {
                String str = textList.get(i);
                if (str.equals("CONTENT_JSON")) {// json格式
                    String json = textList.get(i + 1);
                    return new DecodeResult(0, json);
                } 
            }
            return new DecodeResult(ResCode.INVALID_CONFIG.code, "no desc json content.");
        } catch (Throwable e) {
            String errMsg = "Decode swf descJson failed cause: " + e.getMessage();
            return new DecodeResult(ResCode.ERROR_INTERNAL.code, errMsg);
        }
    }
    
    /**
     * Same marker search as decodeSwfDescJson, but decodeJson4SizeInfo reduces the payload to
     * "width,height", e.g. {"width":"300","height":"250"} yields "300,250"; failures map to the
     * same codes.
     */
    public DecodeResult decodeSwfSize(byte[] swfData) {
        try {
            // parse flash data
            ABCData abc = new SWFFile(swfData).getABCData();
            if (abc == null) {
                return new DecodeResult(ResCode.INVALID_CONFIG.code, "No DoABC tag, it's not Mc-flash generated.");
            }
            List<String> textList = abc.getTexts();
            for (int i = 0; i < textList.size(); i++) {
                String str = textList.get(i);
                if (str.equals("CONTENT_JSON")) {// json格式
                    String json = textList.get(i + 1);
                    return new DecodeResult(0, decodeJson4SizeInfo(json));
                } 
            }
            return new DecodeResult(ResCode.INVALID_CONFIG.code, "no desc json content.");
        } catch (Throwable e) {
            String errMsg = "Decode swf descJson failed cause: " + e.getMessage();
            return new DecodeResult(ResCode.ERROR_INTERNAL.code, errMsg);
        }
    }
    
    /**
     * Checks the URL before any network access, so null or UrlChecker-rejected input returns
     * INVALID_PARAM at once. The extension test is case-sensitive: only a lower-case .swf or .jpg
     * ending is downloaded, anything else returns FAIL_COMPILE. Download and I/O failures become
     * INVALID_DOWNLOAD; others become ERROR_INTERNAL with the URL in the message.
     */
    public DecodeResult decodeByUrl(String url) {
        try {
            if (url == null || !UrlChecker.isUrlValid(url)) {
                return new DecodeResult(ResCode.INVALID_PARAM.code, ResCode.INVALID_PARAM.fillMessage("url is invalid."));
            }
            if (url.endsWith(".swf")) {
                byte[] data = BioUtil.downloadFile(url, connectTimeout, readTimeout, MAX_FILE_SIZE);
                return decodeSwf(data);
            }
            if (url.endsWith(".jpg")) {
                byte[] data = BioUtil.downloadFile(url, connectTimeout, readTimeout, MAX_FILE_SIZE);
                return decodeJpg(data);
            }
            return new DecodeResult(ResCode.FAIL_COMPILE.code, "Decode Not Supported, it's not Admaker material.");
        } catch (DownloadException e) {
            return new DecodeResult(ResCode.INVALID_DOWNLOAD.code, e.getMessage());
        } catch (IOException e) {
            return new DecodeResult(ResCode.INVALID_DOWNLOAD.code, e.getMessage());
        } catch (Throwable e) {
            String errMsg = "Decode Error for URL: " + url + " cause: " + e.getMessage();
            return new DecodeResult(ResCode.ERROR_INTERNAL.code, errMsg);
        }
    }

    /**
     * Checks the type before the bytes, so a null type is reported even when data is also empty.
     * An IOException raised while parsing is reported as INVALID_DOWNLOAD, the same mapping
     * decodeByUrl uses.
     */
    public DecodeResult decodeByBytes(byte[] data, DecodeType type) {
        try {
            if (type == null) {
                return new DecodeResult(ResCode.INVALID_PARAM.code, ResCode.INVALID_PARAM.fillMessage("decode type can't be null."));
            }
            if (data == null || data.length == 0) {
                return new DecodeResult(ResCode.INVALID_PARAM.code, ResCode.INVALID_PARAM.fillMessage("bytes data is empty."));
            }
            if (type == DecodeType.SWF) {
                return decodeSwf(data);
            }
            if (type == DecodeType.JPG) {
                return decodeJpg(data);
            }
            // Reached only for a DecodeType constant other than SWF and JPG.
            return new DecodeResult(ResCode.FAIL_COMPILE.code, "Decode Not Supported, it's not Admaker material.");
        } catch (IOException e) {
            return new DecodeResult(ResCode.INVALID_DOWNLOAD.code, e.getMessage());
        } catch (Throwable e) {
            String errMsg = "Decode Error for type: " + type + " cause: " + e.getMessage();
            return new DecodeResult(ResCode.ERROR_INTERNAL.code, errMsg);
        }
    }

    /**
     * Scans the string pool in order and acts on the first marker of either kind: CONTENT_JSON
     * sends the next string to requestDecode, XML_CONTENT or xmlStr send it to
     * XmlDecoder.parseXml. Exceptions propagate so the public caller maps them to a code; neither
     * marker gives FAIL_COMPILE.
     */
    private DecodeResult decodeSwf(byte[] data) throws IOException, DecodeException, JSONException {
        // parse flash data
        ABCData abc = new SWFFile(data).getABCData();
        if (abc == null) {
            return new DecodeResult(ResCode.INVALID_CONFIG.code, "No DoABC tag, it's not Mc-flash generated.");
        }
        List<String> textList= abc.getTexts();
        for (int i = 0; i < textList.size(); i++) {
            String str = textList.get(i);
            if (str.equals("CONTENT_JSON")) { // JSON 格式
                String json = textList.get(i + 1);
                return new DecodeResult(0, requestDecode(json));
            } else if(str.equals("XML_CONTENT") || str.equals("xmlStr")) { // XML 格式
                String strXml = textList.get(i + 1);
                return new DecodeResult(0, XmlDecoder.parseXml(strXml));
            }
        }
        // 返回一个错误
        return new DecodeResult(ResCode.FAIL_COMPILE.code, "Decode Not Supported, it's not Admaker material.");
    }

    /**
     * A null from getApp2 means the JPEG carries no embedded JSON description and yields
     * INVALID_FILETYPE; otherwise the JSON goes through requestDecode like the SWF path.
     */
    private DecodeResult decodeJpg(byte[] data) throws IOException, DecodeException, JSONException {
        // parse jpg data
        String json = new JFIFFile(data).getApp2();
        if (json == null) {
            // 老的素材没有编码JSON描述
            return new DecodeResult(ResCode.INVALID_FILETYPE.code, "It's old Admaker material, Json description is not encoded.");
        } else {
            return new DecodeResult(0, requestDecode(json));
        }
    }

    /**
     * 解析JSON描述中各元素的文本
     * @param descriptor JSON描述字符串
     * @return 解析后的内容
     * @throws JSONException 解析错误
     */
    private String requestDecode(String descriptor) throws JSONException {
        // 解析Flash创建的JSON
        JSONObject json = new JSONObject(descriptor);
        // 搜索出Elements
        JSONArray jArr = json.getJSONArray("elements");
        // Joins the non-blank "text" value of each object in "elements" with one space; a missing
        // "elements" key makes getJSONArray throw JSONException.
        StringBuilder result = new StringBuilder();
        // 遍历Elements 数组然后解析出其中的txt部分
        for (int i = 0; i < jArr.length(); i++) {
            json = jArr.getJSONObject(i);
            // optString returns an empty string when the key is absent, which the blank check then
            // skips.
            String text = json.optString("text");
            // 有些元素可能没有text内容
            if (!StringUtils.isBlank(text)) {
                result.append(text).append(' ');
            }
        }
        // Drops the trailing separator, then turns each %br marker into a space: texts
        // "Big%brSale" and "Now" give "Big Sale Now". With no text at all the result is "".
        int len = result.length();
        if (len > 0) {
            return result.deleteCharAt(len - 1).toString().replace("%br", " ");
        } else {
            return "";
        }
    }
   
    /**
     * @param descriptor : json字符串
     * @return "width,height"
     * @throws JSONException
     */
    private String decodeJson4SizeInfo(String descriptor) throws JSONException {
        // 解析Flash创建的JSON
        JSONObject json = new JSONObject(descriptor);
        // getString throws JSONException when either key is missing, which decodeSwfSize reports
        // as ERROR_INTERNAL.
        String width = json.getString("width");
        String height = json.getString("height");
        return width + "," + height;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
