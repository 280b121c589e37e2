/*
 * Settings screen whose rows are wired to small listener classes that call back into its
 * package-private methods. showSettings reads the push, night-mode and text-size preferences and
 * measures both cache directories; it runs at start and again after a night-mode switch. onResume
 * shows or hides the account rows according to the login state. The text-size picker is a
 * PopupWindow built on first use and then reused, and the window is dimmed while it shows. The
 * clear helpers empty the external cache, Glide's caches and the WebView cache.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.bumptech.glide.Glide;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置: text size, night mode, push, offline download, clear cache, version, change password and
 * account binding.
 */
public class SettingActivity extends BaseActivity {
    /**
     * TEXT_SIZES, TEXT_SIZE_NAMES and TEXT_SIZE_IDS are parallel arrays: index i pairs a size with
     * its label and its picker view, so all three must keep the same length and order.
     */
    static final int[] TEXT_SIZES = {AppUtils.textSizeSmall, AppUtils.textSizeNormal,
            AppUtils.textSizeLarge, AppUtils.textSizeHuge};
    static final int[] TEXT_SIZE_NAMES = {R.string.h8_text_small, R.string.h8_text_normal,
            R.string.h8_text_large, R.string.h8_text_huge};
    static final int[] TEXT_SIZE_IDS = {R.id.tv_size_small, R.id.tv_size_normal,
            R.id.tv_size_large, R.id.tv_size_huge};

    ImageView pushToggleImage;
    Drawable pushOnDrawable, pushOnNightDrawable, pushOffDrawable;
    TextView cacheSizeText;
    /**
     * Holds formatSize(0), which is "0KB".
     */
    String clearedCacheSize;
    /**
     * initClearDialog reads these, so both must be set before it runs.
     */
    TextView downloadClearOk, downloadClearCancel;
    /** True while the text-size popup is not showing. */
    boolean popupDismissed = true;

    TextView textSizeText, nightModeText;
    View textSizeRow;
    PopupWindow textSizePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppUtils.setActivity(this);

        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_setting);
        pushToggleImage = (ImageView) findViewById(R.id.iv_push_toggle);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        textSizeText = (TextView) findViewById(R.id.tv_text_size);
        nightModeText = (TextView) findViewById(R.id.tv_night_mode);
        textSizeRow = findViewById(R.id.rl_text_size);
        pushOnDrawable = getResources().getDrawable(R.drawable.h8_switch_on);
        pushOnNightDrawable = getResources().getDrawable(R.drawable.h8_switch_on_night);
        pushOffDrawable = getResources().getDrawable(R.drawable.h8_switch_off);
        clearedCacheSize = formatSize(0);

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textSizeRow.setOnClickListener(new TextSizeClickListener(this));
        findViewById(R.id.rl_night_mode).setOnClickListener(new NightModeClickListener(this));
        findViewById(R.id.rl_push).setOnClickListener(new PushToggleListener(this));
        findViewById(R.id.rl_clear_cache).setOnClickListener(new SettingClearCacheListener(this));
        findViewById(R.id.rl_version).setOnClickListener(new VersionClickListener(this));
        findViewById(R.id.rl_update_password).setOnClickListener(new UpdatePasswordClickListener(this));
        findViewById(R.id.rl_bind_account).setOnClickListener(new BindAccountClickListener(this));
        findViewById(R.id.rl_offline_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownload();
            }
        });
        ((TextView) findViewById(R.id.tv_version)).setText(getVersionName());
        showSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Account rows follow the login state (change password only for a phone account).
        AccountManager accountManager = AccountManager.getInstance(this);
        boolean online = accountManager.isOnLine();
        findViewById(R.id.rl_bind_account).setVisibility(online ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_update_password).setVisibility(
                online && accountManager.getCurrentPlatform() == 1 ? View.VISIBLE : View.GONE);
    }

    private void showSettings() {
        // Push counts as on when the preference was never written.
        boolean notifyToggle = PrefUtils.get(AppUtils.getContext(), "notify_toggle", true);
        if (!notifyToggle) {
            pushToggleImage.setImageDrawable(pushOffDrawable);
        } else {
            // The on image has a night variant; showSettings runs again after a mode switch, so
            // the image is swapped.
            pushToggleImage.setImageDrawable(BaseApplication.isNightMode ? pushOnNightDrawable : pushOnDrawable);
        }
        nightModeText.setText(BaseApplication.isNightMode ? R.string.h8_night : R.string.h8_day);
        int size = PrefUtils.getInt(this, "text_size", AppUtils.defaultTextSize);
        // Matches the saved size to its label; for example, textSizeLarge at index 2 shows
        // h8_text_large. A size with no match leaves the label unchanged.
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            if (TEXT_SIZES[i] == size) {
                textSizeText.setText(TEXT_SIZE_NAMES[i]);
            }
        }
        // A missing external cache directory counts as 0 bytes through dirSize.
        cacheSizeText.setText(formatSize(dirSize(getCacheDir()) + dirSize(getExternalCacheDir())));
    }

    private String getVersionName() {
        try {
            return "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    void checkVersion() {
        AppUtils.checkUpdate(this);
    }

    /** Text-size row: opens (or closes) the size picker under the row. */
    void onTextSizeClick() {
        // A click while the popup is showing closes it instead of opening it again.
        if (!popupDismissed) {
            textSizePopup.dismiss();
            return;
        }
        if (textSizePopup == null) {
            View content = View.inflate(this, R.layout.popup_text_size, null);
            for (int i = 0; i < TEXT_SIZE_IDS.length; i++) {
                // Captured per row, so each listener saves its own size and label.
                final int size = TEXT_SIZES[i];
                final int name = TEXT_SIZE_NAMES[i];
                content.findViewById(TEXT_SIZE_IDS[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The size is saved and applied to AppUtils.textSize at once; then the
                        // label is updated and the popup closed.
                        PrefUtils.putInt(AppUtils.getContext(), "text_size", size);
                        AppUtils.textSize = size;
                        textSizeText.setText(name);
                        textSizePopup.dismiss();
                    }
                });
            }
            // Built once and reused on later clicks. It is focusable, with a transparent
            // background and outside touches enabled, so a tap outside it or the back key closes
            // it.
            textSizePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            textSizePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textSizePopup.setOutsideTouchable(true);
            textSizePopup.setOnDismissListener(new PopupDismissListener(this));
        }
        popupDismissed = false;
        // Dims the screen behind the popup; onPopupDismiss restores alpha 1.
        setWindowAlpha(0.6f);
        textSizePopup.showAtLocation(textSizeRow, Gravity.BOTTOM, 0, 0);
    }

    void onPopupDismiss() {
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /** Night-mode row: switches day / night for the whole app (notify -11). */
    void toggleNightMode() {
        // The new mode is set globally, saved as "night" or "day" and sent to the account
        // observers as -11. It is then applied to the app and redrawn here.
        boolean night = !BaseApplication.isNightMode;
        BaseApplication.isNightMode = night;
        PrefUtils.putString(AppUtils.getContext(), "mode", night ? "night" : "day");
        AccountManager.getInstance(this).notifyChangedAsync(-11);
        AppUtils.refreshNightMode(this);
        showSettings();
    }

    void openDownload() {
        // Copied into an ArrayList so it can be sent as a Serializable extra.
        ArrayList<TitleInfo> userChannels = new ArrayList<TitleInfo>(
                ChannelManager.getInstance(BaseApplication.getChannelDbHelper()).getUserChannels());
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("userChannelList", userChannels);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Cached news data kept on external storage. */
    void clearDataCache() {
        File dir = getExternalCacheDir();
        if (dir != null) {
            // The external cache directory itself is deleted too, not just its contents.
            deleteDir(dir);
        }
    }

    void clearImageCache() {
        // The memory cache is cleared on the calling thread. Glide requires clearDiskCache to run
        // off the main thread, so it runs in a new Thread.
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                Glide.get(AppUtils.getContext()).clearDiskCache();
            }
        }.start();
    }

    void clearWebCache() {
        // A throwaway WebView exists only to call clearCache(true), which also removes cached disk
        // files, and is destroyed at once.
        WebView webView = new WebView(this);
        webView.clearCache(true);
        webView.destroy();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    /** Deletes the contents of dir (and dir itself when it is a file or emptied). */
    static void deleteDir(File dir) {
        // A null or missing file is ignored.
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        // Runs after the children so that a directory is empty where possible; a child that fails
        // to delete leaves its parent in place.
        dir.delete();
    }

    static void initClearDialog(SettingActivity activity, Dialog dialog) {
        activity.downloadClearOk.setOnClickListener(new ClearCacheConfirmListener(activity, dialog));
        activity.downloadClearCancel.setOnClickListener(new ClearCacheCancelListener(activity, dialog));
    }

    /**
     * Sums file lengths recursively. A folder holding files of 1000 and 2000 bytes plus a
     * subfolder with 500 bytes gives 3500.
     */
    private static long dirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        // Below 1 MB, sizes are whole kilobytes, truncated: 512000 bytes is "500KB" and 1500 bytes
        // is "1KB". From 1 MB up one decimal is shown, so 3145728 bytes is "3.0MB".
        if (bytes < 1024 * 1024) {
            return bytes / 1024 + "KB";
        }
        return String.format("%.1fMB", bytes / 1024f / 1024f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
