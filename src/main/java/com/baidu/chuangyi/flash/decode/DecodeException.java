/*
 * Checked exception pairing a ResCode with a message; getDecodeMessage puts that message into the
 * code's {0} template, e.g. INVALID_URL gives "Invalid material url: <message>".
 */
package com.baidu.chuangyi.flash.decode;

/**
 * 反编译异常
 */
public class DecodeException extends Exception {

    private static final long serialVersionUID = 1327226212230700743L;

    private ResCode           errorCode;

    public DecodeException(ResCode errorCode, String message){
        super(message);
        this.errorCode = errorCode;
    }

    public ResCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ResCode errorCode) {
        this.errorCode = errorCode;
    }
    
    public String getDecodeMessage(){
        return errorCode.fillMessage(this.getMessage());
    }

}
