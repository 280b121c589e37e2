/*
 * Checks two download paths through one recorder callback that appends every outcome to results,
 * so each step waits for the list to reach its next size and then reads that entry. The avatar
 * download must report success with no data and leave a file named from AccountUtil.toFileName of
 * the url plus ".png". The share-image download of the same url must return exactly those bytes,
 * and a url the server lacks must report an error.
 */
package com.oa.eastfirst.account.request;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.customshare.GetImgHelper;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.AccountUtil;

/** The image fetchers no screen calls yet: the avatar is stored under its url's name, the share image handed over. */
@RunWith(AppTestRunner.class)
public class ApiFetchersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by every callback from recorder on whichever thread delivers it. Entries stay in
     * download order because each step waits before starting the next.
     */
    private final List<Object> results = new ArrayList<Object>();

    private DialogCallback recorder() {
        return new DialogCallback(app, null) {
            @Override
            public boolean OnSucess() {
                results.add("ok");
                return true;
            }

            @Override
            public boolean OnSucess(Object data) {
                results.add(data);
                return true;
            }

            @Override
            public boolean onError() {
                results.add("error");
                return true;
            }
        };
    }

    @Test
    public void avatarIsStoredAndShareImageHandedOver() throws Exception {
        String url = AppUrls.serverBase + "/img/avatar-9801_96x96.png";
        new AvatarDownloader().download(app, url, recorder());
        waitFor("the avatar", 20000, () -> results.size() == 1);
        assertEquals("ok", results.get(0));
        File avatar = new File(DataStore.getFilePath(AccountUtil.toFileName(url) + ".png", app));
        assertTrue(avatar.exists());

        new GetImgHelper().doDownLoad(app, url, recorder());
        waitFor("the share image", 20000, () -> results.size() == 2);
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), (byte[]) results.get(1));

        new AvatarDownloader().download(app, AppUrls.serverBase + "/img/missing.jpg.gone", recorder());
        waitFor("the failure", 20000, () -> results.size() == 3);
        assertEquals("error", results.get(2));
    }
}
