/*
 * A name and pinyin pair with only a pinyin getter; the no-arg constructor leaves both fields
 * null.
 */
package com.oa.eastfirst.domain;

/** A city row of city.db: its name and full pinyin. */
public class CityModel {
	private String cityName;
	private String allPY;

	public CityModel() {
	}

	public CityModel(String cityName, String allPY) {
		this.cityName = cityName;
		this.allPY = allPY;
	}

	public String getAllPY() {
		return allPY;
	}
}
