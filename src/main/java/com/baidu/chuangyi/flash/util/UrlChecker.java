/*
 * Checks whether a string is a URL with a scheme, dotted host, optional port, and a path ending in
 * a dot extension.
 */
package com.baidu.chuangyi.flash.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * URL检查器
 *
 */
public class UrlChecker {
	
	public static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z]{2,8}://(\\w+(-\\w+)*)(\\.(\\w+(-\\w+)*))*(:\\d{1,5})?/\\S*\\.\\w+$");
	
	public static boolean isUrlValid(String strSrc){
		Matcher m = URL_PATTERN.matcher(strSrc);
        return m.matches();
	}
	
    private UrlChecker() {}
}
