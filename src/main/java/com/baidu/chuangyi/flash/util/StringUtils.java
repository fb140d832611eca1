/*
 * Null-safe blank check: trim strips only characters at or below U+0020, so other Unicode spaces
 * count as content.
 */
package com.baidu.chuangyi.flash.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * @return 字符串为null、空或只含空白字符时返回true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    private StringUtils() {}
}
