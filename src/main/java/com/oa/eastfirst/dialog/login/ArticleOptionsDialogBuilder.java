/*
 * create builds a fresh bottom sheet each time and reads the current text size and night flag into
 * its controls. It then saves every change the moment it is made; the Done button only closes the
 * sheet. idOfSize and sizeOfId translate between size values and radio ids. Each change is stored
 * in PrefUtils, mirrored in a static field and announced through AccountManager.
 */
package com.oa.eastfirst.dialog.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * Article options sheet of the news page: text size (pref "text_size", announced with 10) and
 * night mode (pref "mode", announced to all screens with -11).
 */
public class ArticleOptionsDialogBuilder {

    private final Context context;

    public ArticleOptionsDialogBuilder(Context context) {
        this.context = context;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context, R.style.H4Dialog);
        dialog.setContentView(R.layout.article_options_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RadioGroup sizeGroup = (RadioGroup) dialog.findViewById(R.id.options_text_size);
        // The stored size is checked before the listener is attached, so opening the sheet saves
        // nothing and sends no notice.
        sizeGroup.check(idOfSize(PrefUtils.getInt(context, "text_size", AppUtils.textSize)));
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int size = sizeOfId(checkedId);
                // Updates the in-memory size as well as the pref, so code reading
                // AppUtils.textSize sees the change at once.
                AppUtils.textSize = size;
                PrefUtils.putInt(context, "text_size", size);
                // 10: the article screen re-reads text_size into its page settings and reloads
                AccountManager.getInstance(context).notifyChangedAsync(10);
            }
        });

        CheckBox nightBox = (CheckBox) dialog.findViewById(R.id.options_night);
        // Set before the listener for the same reason: opening the sheet must not write the mode
        // pref.
        nightBox.setChecked(BaseApplication.isNightMode);
        nightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores night or day as text, while the in-memory flag is a boolean.
                PrefUtils.putString(context, "mode", isChecked ? "night" : "day");
                BaseApplication.isNightMode = isChecked;
                AccountManager.getInstance(context).notifyChangedAsync(-11);
            }
        });

        dialog.findViewById(R.id.options_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Any stored value that matches none of small, large or huge checks the normal button, so an
     * unrecognized size shows as normal.
     */
    private static int idOfSize(int size) {
        if (size == AppUtils.textSizeSmall) {
            return R.id.options_size_small;
        } else if (size == AppUtils.textSizeLarge) {
            return R.id.options_size_large;
        } else if (size == AppUtils.textSizeHuge) {
            return R.id.options_size_huge;
        }
        return R.id.options_size_normal;
    }

    /**
     * The reverse mapping: any id other than the small, large or huge button gives the normal
     * size.
     */
    private static int sizeOfId(int id) {
        if (id == R.id.options_size_small) {
            return AppUtils.textSizeSmall;
        } else if (id == R.id.options_size_large) {
            return AppUtils.textSizeLarge;
        } else if (id == R.id.options_size_huge) {
            return AppUtils.textSizeHuge;
        }
        return AppUtils.textSizeNormal;
    }
}
