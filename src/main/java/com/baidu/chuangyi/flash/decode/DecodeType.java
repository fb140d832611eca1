/*
 * Tells decodeByBytes whether raw bytes are parsed as SWF or JPEG.
 */
package com.baidu.chuangyi.flash.decode;

public enum DecodeType {
    SWF, JPG;
}
