/*
 * Reads keys from classpath properties bundles through ResourceBundle. A missing key yields "". A
 * failure to load the bundle is rethrown wrapped in a RuntimeException. The two-argument getValue
 * falls back to a default.
 */
package com.dm.adrich.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * netty资源读取类
 */
public class NettyResourceUtil {
	
	/**
	 * 获取配置文件Key值，为空时返回默认值
	 * @param key
	 * @param defaultVal
	 *            默认值
	 */
    public static String getValue(String key, String defaultVal) {
    	
    	String val = getValue(key);
    	// The default replaces null, empty or whitespace-only values, so "  " gives defaultVal.
    	if (val == null || "".equals(val.trim())) {
    		val = defaultVal;
    	}
    	return val;
    }

	/**
	 * 获取配置文件Key值
	 * @param key
	 */
	public static String getValue(String key) {

		try {
			// Loads bundle "netty" for the default locale. If it cannot be found, getBundle throws
			// MissingResourceException, which the outer catch rethrows wrapped.
			ResourceBundle rb = ResourceBundle.getBundle("netty");
			try {
				// A missing key is caught by the inner catch, so execution falls through to return
				// "".
				return rb.getString(key);
			} catch (MissingResourceException e) {
			}
			
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return "";
		
	}

	/**
	 * 获取resouce 目录指定文件中Key值
	 * @param ResourceName
	 *            文件名字
	 * @param key
	 */
	public static String getResourceParamerValue(String ResourceName, String key) {

		try {
			// The same rules apply to any named bundle: a missing key gives "" and a missing
			// bundle throws.
			ResourceBundle rb = ResourceBundle.getBundle(ResourceName);
			try {
				return rb.getString(key);
			} catch (MissingResourceException e) {
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return "";
	}

}
