/*
 * Holds a decode outcome as a public final code and message; toString joins both into one line,
 * which tests use as their failure message.
 */
package com.baidu.chuangyi.flash.decode;

/**
 * 解码结果：code为0表示成功，否则为{@link ResCode}的错误码；msg为解码文本或错误信息
 */
public final class DecodeResult {

    public final int    code;
    public final String msg;

    public DecodeResult(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DecodeResult [code=" + code + ", msg=" + msg + "]";
    }

}
