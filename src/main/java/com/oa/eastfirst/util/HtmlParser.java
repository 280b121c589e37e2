/*
 * Rewrites article HTML for offline use with regex passes. The first pass handles link tags that
 * are style sheets and the second handles img tags. Each pass adds the absolute URL to the
 * caller's list once and replaces the attribute with the local file name that
 * AccountUtil.toFileName gives. The caller's lists and the returned page must be used together,
 * because the page points at exactly the files those URLs are saved under.
 */
package com.oa.eastfirst.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares an article page for offline reading: collects the absolute URLs of its style sheets
 * and images and points them at the local copies that TextDownloader (name = AccountUtil.toFileName
 * of the url) and ImageDownloader (the same plus ".jpg") save next to the page.
 */
public class HtmlParser {

    private static final Pattern LINK_TAG = Pattern.compile("<link\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The lookbehind stops matches inside names such as data-href or data-src. Group 1 is the
     * opening quote, and the back-reference ends the value at the same quote, so the other quote
     * kind may appear inside it.
     */
    private static final Pattern HREF = Pattern.compile("(?<![\\w-])href\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("(?<![\\w-])src\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);

    /**
     * @param cssUrls   receives the style sheet urls (each once)
     * @param imageUrls receives the image urls (each once)
     * @return the page with local references; an image whose copy is missing falls back to its
     * original url
     */
    public static String parse(Context context, String html, ArrayList<String> cssUrls,
                               ArrayList<String> imageUrls) {
        if (html == null) {
            return null;
        }
        // Link tags are rewritten first and img tags in the resulting text. The two tag patterns
        // never overlap, so the order does not change the result.
        String page = rewriteTags(html, LINK_TAG, HREF, cssUrls, false);
        return rewriteTags(page, IMG_TAG, SRC, imageUrls, true);
    }

    private static String rewriteTags(String html, Pattern tagPattern, Pattern attrPattern,
                                      ArrayList<String> urls, boolean image) {
        Matcher tags = tagPattern.matcher(html);
        StringBuffer out = new StringBuffer();
        while (tags.find()) {
            String tag = tags.group();
            String newTag = tag;
            // Link tags such as icons are passed through untouched, unless they mention
            // "stylesheet" or ".css".
            boolean styleSheet = !image && (tag.toLowerCase().contains("stylesheet")
                    || tag.toLowerCase().contains(".css"));
            Matcher attr = attrPattern.matcher(tag);
            if ((image || styleSheet) && attr.find()) {
                // Relative and data: URLs come back null, so their tags keep the original
                // attribute and add nothing to the list.
                String url = absoluteUrl(attr.group(2).trim());
                if (url != null) {
                    // contains() keeps each URL once, also against entries already in a list the
                    // caller passed in.
                    if (!urls.contains(url)) {
                        urls.add(url);
                    }
                    String local = AccountUtil.toFileName(url) + (image ? ".jpg" : "");
                    String quote = attr.group(1);
                    String replacement = (image ? "src=" : "href=") + quote + local + quote;
                    if (image) {
                        // If the local image is missing, onerror switches to the remote URL once.
                        // Clearing the handler stops a loop if that fails too. Quotes are
                        // percent-encoded so they cannot end the attribute or the script string
                        // early.
                        replacement += " onerror=\"this.onerror=null;this.src='"
                                + url.replace("'", "%27").replace("\"", "%22") + "'\"";
                    }
                    // Only the first matching attribute in a tag is replaced.
                    newTag = tag.substring(0, attr.start()) + replacement + tag.substring(attr.end());
                }
            }
            // quoteReplacement keeps "$" and "\" in the tag from being read as group references.
            tags.appendReplacement(out, Matcher.quoteReplacement(newTag));
        }
        tags.appendTail(out);
        return out.toString();
    }

    /** http(s) urls as they are, "//host/..." as http; anything else (relative, data:) null. */
    private static String absoluteUrl(String url) {
        // An entity-escaped "&amp;" is turned back into "&" so the URL, and the file name derived
        // from it, matches what is downloaded.
        url = url.replace("&amp;", "&");
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return null;
    }
}
