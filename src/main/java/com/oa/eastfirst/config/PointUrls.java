/*
 * Points-mall endpoints, each built once at class load from AppUrls.serverBase plus "/point".
 * Reading AppUrls.serverBase initialises AppUrls first, so its system property must be set before
 * either class is used.
 */
package com.oa.eastfirst.config;

/**
 * Points-mall addresses, built from AppUrls.serverBase. MallUrlBuilder appends "&uid=" to activityUrl
 * (which has a query) and "?uid=" to the others; the "?code=" ones are followed by Base64 parameters.
 */
public class PointUrls {

    private static final String base = AppUrls.serverBase + "/point";

    public static final String activityUrl = base + "/mall?page=activity";
    public static final String autoLoginUrl = base + "/mall";
    public static final String statTimestampUrl = base + "/timestamp";
    public static final String testPageUrl = base + "/test.html";
    public static final String firstShareUrl = base + "/firstshare?code=";
    public static final String shareUrl = base + "/share?code=";
    public static final String newUserLogUrl = base + "/newuser?code=";
}
