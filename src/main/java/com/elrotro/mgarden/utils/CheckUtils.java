/*
 * Static validation helpers: a phone-number format test and a parser that turns the query string
 * after the first '?' into a key/value map.
 */
package com.elrotro.mgarden.utils;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 检查各种合法性
 */
public class CheckUtils {
	private CheckUtils() {
	}

	/**
	 * Accepts exactly 11 digits beginning with 1. For example, "12345678901" matches, while
	 * "2345678901" and "1234" do not.
	 */
	final static Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/**
	 * 检查是否是手机号码
	 * @param phone 电话
	 * @return 是否是手机号码
	 */
	public static boolean isPhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		return PHONE_PATTERN.matcher(phone).matches();
	}

	/** Same as {@link #parseQueryParams(String)}. */
	public static HashMap<String, String> parseQuery(String url) {
		return parseQueryParams(url);
	}

	/**
	 * 解析参数
	 * @param url 包含参数的url
	 * @return 各个参数
	 */
	public static HashMap<String, String> parseQueryParams(String url) {
		try {
			if (null== url || url.length() == 0) {
				return null;//不能解析
			}
			HashMap<String, String> mapRequest = new HashMap<String, String>();
			// A '?' at index 0, or no '?' at all, gives an empty map rather than null. For
			// example, "a?x=1&y" yields {x=1}.
			if (url.indexOf("?") > 0) {
				String[] arrSplit = url.substring(url.indexOf("?") + 1)
						.split("&");
				if ((null != arrSplit) && (0 != arrSplit.length)) {
					for (String strSplit : arrSplit) {
						// Only pieces that split into exactly two parts are kept, so "y", "k=" and
						// "a=b=c" are dropped. A repeated key keeps its last value.
						String[] arrSplitEqual = strSplit.split("=");
						if ((null != arrSplitEqual)
								&& (2 == arrSplitEqual.length)) {
							mapRequest
									.put(arrSplitEqual[0], arrSplitEqual[1]);
						}
					}
				}
			}
			return mapRequest;
		} catch (Exception e) {
		}
		// Reached only after a caught exception, so callers get null both for failures and for
		// null or empty input.
		return null;
	}

}
