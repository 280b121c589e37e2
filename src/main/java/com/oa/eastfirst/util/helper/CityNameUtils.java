/*
 * Removes an administrative suffix from a place name and looks up its pinyin in the city database.
 * The last matched city is cached in a static field shared by all callers.
 */
package com.oa.eastfirst.util.helper;

import android.text.TextUtils;

import com.oa.eastfirst.database.CityDao;
import com.oa.eastfirst.domain.CityModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * description : 城市名工具类
 */
public class CityNameUtils {
	/** 正则表达式检测市县后缀 */
	private static final String regex = "省|市|自治州|自治区|地区|林区|自治|特别行政区";
	private static CityModel currentCity;

	/**
	 * Only the first suffix match is removed, e.g. "河南省" becomes "河南"; a name with no suffix comes
	 * back unchanged.
	 */
	public static String stripAdminSuffix(String province) {
		Matcher m = Pattern.compile(regex).matcher(province);
		if (m.find()) {
			province = m.replaceFirst("");
		}
		return province;
	}

	/**
	 * 
	 * description : 获取城市拼音
     */
	public static String getPinyin(String city, CityDao cdb) {
		// An empty city or a null DAO skips the lookup, so the pinyin of the previously cached
		// city is returned.
		if (!TextUtils.isEmpty(city) && cdb != null) {
			currentCity = cdb.findCity(stripAdminSuffix(city));
		}
		return currentCity != null ? currentCity.getAllPY().toLowerCase() : null;
	}
}
