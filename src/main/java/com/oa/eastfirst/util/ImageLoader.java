/*
 * Glide is the image loader for lists and avatars. Every public entry point goes through load(),
 * which first clears or sets the placeholder, then starts a request only for a non-empty URL and a
 * live Glide manager. The avatar variant differs only by turning off the animation. bitmapToBytes
 * is a separate PNG encoder for share thumbnails.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;

/**
 * Loads list images into ImageViews with Glide. The placeholder is shown at once; an empty url
 * leaves it there and starts no request.
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView view, int placeholderRes) {
        if (context == null) {
            return;
        }
        load(Glide.with(context), url, view, placeholderRes, true);
    }

    public static void loadImage(Fragment fragment, String url, ImageView view, int placeholderRes) {
        // A detached fragment has no activity to bind Glide to, so a null manager and URL are
        // passed to reach the placeholder-only branch.
        if (fragment == null || fragment.getActivity() == null) {
            // Not attached: only the placeholder can be shown.
            load(null, null, view, placeholderRes, true);
            return;
        }
        load(Glide.with(fragment), url, view, placeholderRes, true);
    }

    /** For round avatars (no cross-fade, which round image views cannot draw). */
    public static void display(Context context, String url, ImageView view, int placeholderRes) {
        if (context == null) {
            return;
        }
        load(Glide.with(context), url, view, placeholderRes, false);
    }

    private static void load(RequestManager glide, String url, ImageView view, int placeholderRes,
                             boolean animate) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || glide == null) {
            // A recycled row may still have a request running for its old url.
            Glide.clear(view);
            view.setImageResource(placeholderRes);
            return;
        }
        // The placeholder is set directly as well, so it shows before Glide's request starts.
        view.setImageResource(placeholderRes);
        if (animate) {
            // DiskCacheStrategy.SOURCE caches the downloaded original, and a failed load shows the
            // same placeholder.
            glide.load(url).placeholder(placeholderRes).error(placeholderRes)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } else {
            glide.load(url).placeholder(placeholderRes).error(placeholderRes)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(view);
        }
    }

    /** PNG bytes of a bitmap (share thumbnails). */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, and the quality value 100 has no effect for that format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
