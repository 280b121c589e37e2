/*
 * Receives the outcome of a share from a platform and sets CustomShare.isShareing back to false
 * for every outcome, so a new share may start. Success and cancel also show a toast, while an
 * error only prints to standard output.
 */
package cn.sharesdk.customshare;

import android.content.Context;

import com.oa.eastfirst.util.AppUtils;

import java.util.HashMap;

public class CustomPlatformActionListener implements PlatformActionListener {
    Context context;
    ShareCompleteImpl shareComplete;

    public CustomPlatformActionListener(Context context, ShareCompleteImpl shareComplete) {
        this.context = context;
        this.shareComplete = shareComplete;
    }

    @Override
    public void onError(String platformName, int position, Throwable t) {
        System.out.println("onError");
        CustomShare.isShareing = false;
    }

    @Override
    public void onComplete(String platformName, int position, HashMap<String, Object> res) {
        System.out.println("onComplete");
        CustomShare.isShareing = false;
        AppUtils.showToast("分享成功");
    }

    @Override
    public void onCancel(String platformName, int position) {
        System.out.println("onCancel");
        AppUtils.showToast("分享取消");
        CustomShare.isShareing = false;
    }
}
