/*
 * Loads the points page in IntegralActivity and calls the js interface registered as "jsInterface"
 * directly, the way page script would. Each row of the table pairs a tag with the activity it must
 * start and its int extra "type". -1 marks a screen started without that extra, because
 * getIntExtra falls back to the -1 given here. Started intents are taken from the shadow one at a
 * time, so each tag must start at most one.
 */
package com.oa.eastfirst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.config.PointUrls;
import cn.sharesdk.customshare.ShareDialog;
import com.oa.eastfirst.util.helper.JavaScriptHelper;

/** The points page's js interface routes. */
@RunWith(AppTestRunner.class)
public class ApiJsBridgeTest {

    /** Each page tag opens its screen (with its type), unknown tags nothing; a short share text shows no sheet. */
    @Test
    public void pageTagsOpenTheirScreens() {
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class,
                new Intent().putExtra("url", PointUrls.testPageUrl)).setup().get();
        // The interface is fetched from the shadow WebView under the name the page uses; any other
        // name would give null.
        JavaScriptHelper.JavascriptInterface js = (JavaScriptHelper.JavascriptInterface)
                shadowOf(page.webView).getJavascriptInterface("jsInterface");
        Object[][] routes = {
                {"tag:newslist", MainActivity.class, 0}, {"tag:my", MainActivity.class, 1},
                {"tag:message", MessageListActivity.class, -1}, {"tag:feedback", FeedbackActivity.class, -1},
                {"tag:setting", SettingActivity.class, -1}, {"tag:signin", LoginActivity.class, -1},
                {"tag:forgetpwd", SmsVerifyActivity.class, 1}, {"tag:changepwd", UpdateActivity.class, -1},
                {"tag:signup", SmsVerifyActivity.class, -1}, {"tag:bindmobile", SmsVerifyActivity.class, 2}};
        for (Object[] r : routes) {
            js.goToViewWithTag((String) r[0]);
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // what its own tag started.
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            // The tag is the assert message so a failure names the route; -1 is expected for
            // screens given no type.
            assertEquals((String) r[0], r[2], next.getIntExtra("type", -1));
        }
        js.goToViewWithTag("tag:unknown");
        // null means the unknown tag started nothing and the loop left no intent queued.
        assertNull(shadowOf(page).getNextStartedActivity());

        // A text holding only an image part and a title part, joined by @#$, must not open the
        // ShareDialog.
        js.shareWithWebdata("img@#$title only");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
