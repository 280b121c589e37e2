/*
 * Hosts a QQ or QZone share started by CustomShare. On creation it reads the intent extras and
 * picks the target from the int "type" (0 is QQ, anything else is QZone), then passes the bundle
 * to ShareToTencent with a listener. When the Tencent screen returns, onActivityResult hands the
 * result to Tencent.onActivityResultData with that same listener and closes the activity. The
 * listener turns Tencent callbacks into CustomPlatformActionListener calls with position 0, and
 * these clear CustomShare.isShareing.
 */
package cn.sharesdk.customshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShareActivity extends Activity {
    ShareToTencent shareToTencent;
    Bundle shareParams;
    int type = 0;

    ShareIUiListener qqShareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        // The activity must be started with extras; getInt returns 0 when "type" is absent, which
        // selects a QQ share.
        shareParams = getIntent().getExtras();
        type = shareParams.getInt("type");
        shareToTencent = new ShareToTencent(QQShareActivity.this);
        if (type == 0) {
            // A null completion callback is passed, so only the flag reset and the toasts of
            // CustomPlatformActionListener take effect.
            qqShareListener = new ShareIUiListener("QQ", new CustomPlatformActionListener(this, null));
            shareToTencent.setQQShareParams(shareParams);
            shareToTencent.shareToQQ(qqShareListener);
        } else {
            qqShareListener = new ShareIUiListener("QZONE", new CustomPlatformActionListener(this, null));
            shareToTencent.setQZoneShareParams(shareParams);
            shareToTencent.shareToQZone(qqShareListener);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag", "onactivity=========>");
        // The same listener built in init receives the result, so it must be set before this runs.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);

        // The activity is finished after each result, so it serves exactly one share.
        finish();
    }

    class ShareIUiListener implements IUiListener {
        PlatformActionListener platformActionListener;
        String platformName;

        public ShareIUiListener(String platformName, PlatformActionListener platformActionListener) {
            this.platformActionListener = platformActionListener;
            this.platformName = platformName;
        }

        @Override
        public void onCancel() {
            platformActionListener.onCancel(platformName, 0);
        }

        @Override
        public void onComplete(Object response) {
            JSONObject resObject;
            // Only a JSON object with "ret" equal to 0 counts as success; a nonzero value, a
            // missing "ret" or text that is not JSON ends in onError.
            String resValue = response.toString();
            try {
                resObject = new JSONObject(resValue);
                int ret = resObject.getInt("ret");
                Log.e("tag", "resObject=====>" + resObject);
                if (ret == 0) {
                    platformActionListener.onComplete(platformName, 0, null);
                } else {
                    platformActionListener.onError(platformName, 0, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                platformActionListener.onError(platformName, 0, null);
            }
        }

        @Override
        public void onError(UiError error) {
            platformActionListener.onError(platformName, 0, null);

        }


    }


}
