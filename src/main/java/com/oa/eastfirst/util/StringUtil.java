/*
 * Static text helpers whose only shared state is one lazily built ICU transliterator. They
 * URL-encode query text and turn keyword input into one space-separated lower-case string. They
 * also derive channel keys from names through pinyin, build the invite message, and check contact
 * and password input with whole-string regex matches.
 */
package com.oa.eastfirst.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.oa.eastfirst.config.UcenterUrls;

import cn.dahe.HeNanTouTiao.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Text helpers: URL encoding, keyword normalising, channel keys (pinyin of a channel name),
 * invite text and input checks.
 */
public class StringUtil {

    /**
     * An 11-digit mobile number: 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * 5 to 11 digits with no leading zero; an 11-digit mobile number also matches here.
     */
    private static final Pattern QQ = Pattern.compile("[1-9]\\d{4,10}");
    /**
     * Visible ASCII from ! to ~, so a space or any non-ASCII character fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,16}");

    /**
     * Built on first use and then shared; toPinyin only touches it while holding the class lock.
     */
    private static Transliterator toLatin;

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+" and Chinese text becomes %XX UTF-8 bytes; the
            // catch branch is never taken in practice, because every Java runtime supports UTF-8.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Keywords as one lower-case string, single spaces between words; "" for null. */
    public static String formatKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        // Separators are whitespace, ASCII and full-width commas, the enumeration comma and "|";
        // for example, " News，Sports|TV " becomes "news sports tv".
        String[] words = keyword.trim().toLowerCase().split("[\\s,，、|]+");
        // The final trim removes the space left when the input starts with a separator: ",a"
        // splits into "" and "a", which join to " a".
        return TextUtils.join(" ", words).trim();
    }

    public static String parseKeywords(String keywords) {
        return formatKeyword(keywords);
    }

    // ---- channel keys: the pinyin of the name, lower case, letters and digits only

    public static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String latin;
        synchronized (StringUtil.class) {
            if (toLatin == null) {
                // Han characters become pinyin with tone marks, the marks are stripped to ASCII,
                // then the text is lower-cased; for example, 体育 becomes "ti yu", and the next step
                // turns it into "tiyu".
                toLatin = Transliterator.getInstance("Han-Latin; Latin-Ascii; Lower");
            }
            latin = toLatin.transliterate(name);
        }
        // Drops spaces and anything that is not a lower-case letter or digit, so a name made only
        // of punctuation gives "".
        return latin.replaceAll("[^a-z0-9]", "");
    }

    public static String toChannelType(String name) {
        return toPinyin(name);
    }

    public static String toKey(String name) {
        return toPinyin(name);
    }

    public static String toTag(String name) {
        return toPinyin(name);
    }

    // ---- invite text and input checks

    /** Text copied to the clipboard to invite a friend: the invite code and the invite link. */
    public static CharSequence getInviteText(String accid) {
        String code = AccountUtil.encodeAccid(accid);
        String appName = AppUtils.getString(R.string.app_name);
        // The code appears twice: once in the message and once appended to the invite link.
        return "我正在用" + appName + "看新闻，填写我的邀请码" + code + "一起领积分！\n"
                + UcenterUrls.invitationCode + code;
    }

    /** An optional contact: empty, a mobile number, an e-mail address or a QQ number. */
    public static boolean isValidContact(String contact) {
        if (TextUtils.isEmpty(contact)) {
            // Empty counts as valid because the contact is optional.
            return true;
        }
        String c = contact.trim();
        return PHONE.matcher(c).matches() || EMAIL.matcher(c).matches() || QQ.matcher(c).matches();
    }

    /** 6 to 16 visible ASCII characters. */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
