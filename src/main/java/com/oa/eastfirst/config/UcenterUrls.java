/*
 * User-centre endpoints, each built once at class load from AppUrls.serverBase plus "/ucenter", so
 * they follow whatever server root AppUrls read.
 */
package com.oa.eastfirst.config;

/**
 * User-centre addresses (accounts, binding, points pages, sign month, tasks), built from AppUrls.serverBase.
 */
public class UcenterUrls {

    /**
     * Private prefix. Every public address below is this plus a fixed path. The last two end in
     * "?code=", so the caller only appends the value.
     */
    private static final String base = AppUrls.serverBase + "/ucenter";

    public static final String otherUserLogin = base + "/login";
    public static final String getAccountsByUid = base + "/accounts";
    public static final String bonusRead = base + "/bonus";
    public static final String checkUser = base + "/checkuser";
    public static final String smsCodeUrl = base + "/sms/send";
    public static final String checkCode = base + "/sms/check";
    public static final String registerUrl = base + "/register";
    public static final String resetPasswordUrl = base + "/resetpwd";
    /**
     * Path "/updatepwd", separate from resetPasswordUrl's "/resetpwd".
     */
    public static final String update = base + "/updatepwd";
    public static final String bindingMobile = base + "/bindmobile";
    public static final String modify = base + "/modify";
    public static final String otherLogin = base + "/otherlogin";
    public static final String binding = base + "/bind";
    public static final String unbinding = base + "/unbind";
    public static final String getUid = base + "/getuid";
    /**
     * Both channel addresses share the "/channels" prefix; they differ only in the final segment.
     */
    public static final String appInfoGet = base + "/channels/get";
    public static final String urlTitleUpload = base + "/channels/upload";
    public static final String signMonthInfo = base + "/sign/month";
    public static final String taskList = base + "/tasks";
    /** Followed by the encoded inviter id. */
    public static final String invitationCode = base + "/invite?code=";
    /** Followed by the Base64 parameters of AccountParams.buildEncodedParams. */
    public static final String pointDetail = base + "/pointdetail?code=";
}
