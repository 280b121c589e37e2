/*
 * Lazily creates one AQuery on the application context and hands that same instance to every
 * caller.
 */
package com.oa.eastfirst.util.helper;

import android.content.Context;

import com.androidquery.AQuery;

/**
 * Shared AQuery for loading head icons.
 */
public class ImageHelper {

    private static AQuery aQuery;

    public static synchronized AQuery getAQuery(Context context) {
        if (aQuery == null) {
            // The first caller's application context is kept; contexts passed later are ignored.
            aQuery = new AQuery(context.getApplicationContext());
        }
        return aQuery;
    }
}
