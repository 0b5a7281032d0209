/*
 * Static helpers for text conversions: parsing and formatting dates, reading booleans and longs
 * from JSON strings, pulling link text out of HTML and rendering relative times in Chinese.
 */
package bralalia.mini.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bralalia.mini.http.HttpException;
import bralalia.mini.json.JSONException;
import bralalia.mini.json.JSONObject;

public class StringHelper {
	/**
	 * Keeps one parser per pattern string, reused across calls; each parser is locked while
	 * parsing because SimpleDateFormat keeps mutable state.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	public static Date parseDate(String str, String format) throws HttpException {
		Date date;
		// Null or empty input yields null; unparseable text becomes an HttpException.
		if (null == str || "".equals(str)) {
			date = null;
		} else {
			SimpleDateFormat sdf = formatMap.get(format);
			if (sdf == null) {
				sdf = new SimpleDateFormat(format, Locale.ENGLISH);

				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				formatMap.put(format, sdf);
			}
			try {
				synchronized (sdf) {
					date = sdf.parse(str);
				}
			} catch (ParseException pe) {
				throw new HttpException("Unexpected format(" + str + ") returned weidu");
			}
		}
		return date;
	}

	public static String DateToString(Date d, String format) {
		// Unlike parseDate, this uses the default locale and time zone and builds a new formatter
		// on each call.
		SimpleDateFormat df = new SimpleDateFormat(format);
		String datestr = df.format(d);
		return datestr;
	}

	public static boolean getBoolean(String key, JSONObject json) throws JSONException {
		String str = json.getString(key);
		// Blank text or a literal "null" reads as false; otherwise only "true", ignoring case, is
		// true.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return false;
		}
		return Boolean.valueOf(str).booleanValue();
	}

	public static long getLong(String key, JSONObject json) throws JSONException {
		String str = json.getString(key);
		if (str == null || "".equals(str) || "null".equals(str)) {
			// -1 marks a missing value; non-numeric text throws NumberFormatException.
			return -1l;
		}
		return Long.parseLong(str);
	}

	public static String getATitle(String html) {
		String regEx = ">.*?</a>";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(html);
		// Keeps only the last match: "<a href='x'>Hi</a>" yields "Hi", and with no match the input
		// comes back unchanged.
		while (m.find()) {
			html = m.group();
			html = html.replaceAll(">|</a>", "");
		}
		return html;
	}

	public static String ConvertTime(Date d) {
		String ret = "";

		Date nowTime = new Date();

		// 获得两个时间的毫秒时间差异
		long diff = nowTime.getTime() - d.getTime();

		// Only the largest nonzero unit is shown: 90,061,000 ms splits into 1 day, 1 h, 1 min and
		// 1 s, giving "1天前"; future dates give "刚刚".
		long day = diff / (24 * 60 * 60 * 1000);

		long hour = (diff / (60 * 60 * 1000) - day * 24);

		long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

		long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

		if (day > 0) {
			ret = day + "天前";
		} else if (hour > 0) {
			ret = hour + "小时前";
		} else if (min > 0) {
			ret = min + "分前";
		} else if (s > 0) {
			ret = s + "秒前";
		}

		if (ret == "") {
			ret = "刚刚";
		}

		return ret;
	}
}
