/*
 * Decides from the cached update JSON whether to offer a newer version. submit (the launch path,
 * holding the MainActivity) and promptUpdate (the forced check) both go through show. show unwraps
 * "data" and compares version_name with the installed name using compareVersion. Unless forced, it
 * respects a version the user chose to skip. Its dialog's buttons either open the download URL or
 * record that version as skipped.
 */
package com.oa.eastfirst.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.oa.eastfirst.activity.MainActivity;

import org.json.JSONObject;

/**
 * Applies the update info cached from AppUrls.updateInfoUrl (pref "checkinfo"):
 * {"status":true,"version_code":2,"version_name":"1.2","force":0,"description":"...","url":"<apk or page>"}
 * (optionally inside "data"). When version_name is newer than the installed one an update prompt is
 * shown; the check from the settings otherwise shows the description (e.g. 当前已是最新版本).
 */
public class UpdatePrompter {

    /**
     * Holds the last version_name the user put off; only the unforced path reads it.
     */
    private static final String KEY_IGNORED = "update_ignored_version";

    private final MainActivity activity;

    public UpdatePrompter(MainActivity activity) {
        this.activity = activity;
    }

    /** Prompts once per new version; "以后再说" skips that version at later launches. */
    public void submit(String checkInfo) {
        show(activity, checkInfo, false);
    }

    /** Prompts whenever the cached info names a newer version (forced check). */
    static void promptUpdate(Activity activity, String checkInfo) {
        show(activity, checkInfo, true);
    }

    private static void show(final Activity activity, String checkInfo, boolean force) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(checkInfo)) {
            return;
        }
        JSONObject info;
        try {
            info = new JSONObject(checkInfo);
            // Only a "data" object is unwrapped, otherwise the top-level object is read; text that
            // is not JSON shows nothing.
            if (info.optJSONObject("data") != null) {
                info = info.getJSONObject("data");
            }
        } catch (Exception e) {
            return;
        }
        final String version = info.optString("version_name", "");
        final String url = info.optString("url", "");
        String desc = info.optString("description", "");
        String current = AppVersionUtil.getVersionName(activity);
        // A missing name or URL counts as no update; for example, remote "1.2" against installed
        // "1.2.0" compares equal, so nothing is prompted.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || compareVersion(version, current) <= 0) {
            if (force && !TextUtils.isEmpty(desc)) {
                // Only the forced check reports back, and only when the server sent a description.
                AppUtils.showToast(desc);
            }
            return;
        }
        // Skipping is per version string: after "1.3" is put off, "1.4" is offered again.
        if (!force && version.equals(PrefUtils.getString(activity, KEY_IGNORED, ""))) {
            return;
        }
        // Closing the dialog with Back or a touch outside records nothing, so the same version is
        // offered again at the next launch.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setMessage(desc)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            // Opens the URL in whatever app handles ACTION_VIEW; if none can, a
                            // toast is shown instead of a crash.
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            AppUtils.showToast("无法打开下载地址");
                        }
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.putString(activity, KEY_IGNORED, version);
                    }
                })
                .show();
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); non-digits count as 0. */
    static int compareVersion(String a, String b) {
        // A null version counts as all zeros, so any version with a non-zero part is newer than
        // it.
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        // Missing trailing parts count as 0; for example, "1.10" against "1.9" stops at index 1,
        // where 10 > 9, and returns 1.
        for (int i = 0; i < n; i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // Non-digits are removed before parsing, so "2b" counts as 2 and "rc1" as 1; an empty
            // part, or one beyond the int range, throws and counts as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
