/*
 * Static fields with no instances, so one write is seen app-wide by every reader.
 */
package com.oa.eastfirst.domain;

/** The news tab's current page and the channel type shown there. */
public class PageHolder {
	public static int page;
	public static String type;
}
