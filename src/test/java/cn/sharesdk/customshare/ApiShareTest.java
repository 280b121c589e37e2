/*
 * Drives QQShareActivity directly, feeding it the activity result and listener callbacks QQ would
 * send, and checks the toasts and the shared isShareing flag.
 */
package cn.sharesdk.customshare;

import static com.oa.eastfirst.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.oa.eastfirst.AppTestRunner;
import com.tencent.tauth.Tencent;

/** What the QQ share screen makes of QQ's answers. */
@RunWith(AppTestRunner.class)
public class ApiShareTest {

    /** A cancelled QQ share says so and ends; QQ's reply ret 0 is a success, any other or bad text an error. */
    @Test
    public void qqAnswersEndTheShare() {
        Intent intent = new Intent().putExtra("type", 0).putExtra("title", "标题")
                .putExtra("targetUrl", "http://127.0.0.1/a.html");
        // setup runs create, start and resume with the intent's type, title and loopback target
        // URL.
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get();
        settle(100);
        // isShareing is set before each answer so that the assertions show every answer path
        // clears it.
        CustomShare.isShareing = true;
        qq.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, new Intent());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertFalse(CustomShare.isShareing);
        assertTrue(qq.isFinishing());

        CustomShare.isShareing = true;
        qq.qqShareListener.onComplete("{\"ret\":0}");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(CustomShare.isShareing);
        int toasts = ShadowToast.shownToastCount();
        // A nonzero ret and an unparsable reply must both clear the flag without showing a toast,
        // which the unchanged toast count checks.
        for (String reply : new String[] {"{\"ret\":100030}", "not json"}) {
            CustomShare.isShareing = true;
            qq.qqShareListener.onComplete(reply);
            assertFalse(reply, CustomShare.isShareing);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
