/*
 * Checks two parts of the sign package: the bounded executor from ThreadPoolHolder, and the API
 * key cache that KeyHelper and CloudKeyDecoder read from the getKeyUrl preference. The executor
 * test fills the pool with tasks that all block on one latch, then releases them together and sees
 * which ones ran. The key test switches network access to show which reads fall back to the cached
 * value and which go to the server.
 */
package com.oa.eastfirst.sign;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.fragemnt.NewsTabListTest;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.KeyHelper;

/** The cloud key cache and the background executor. */
@RunWith(AppTestRunner.class)
public class ApiExecutorKeyTest {

    /** At most 10 threads, 10 waiting; a task past that drops the oldest waiting one. */
    @Test
    public void executorRunsTenQueuesTenAndDropsTheOldestWaiting() throws Exception {
        // Every task blocks on release for up to 10 s, so the threads stay busy while the pool's
        // limits are observed.
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger running = new AtomicInteger();
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        ThreadPoolHolder.TaskExecutor pool = ThreadPoolHolder.getInstance();
        for (int i = 1; i <= 21; i++) {
            final int id = i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    running.incrementAndGet();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ran.add(id);
                }
            });
        }
        waitFor("ten threads", 20000, () -> running.get() == 10);
        // The 100 ms sleep after ten tasks start shows that no eleventh one starts while the
        // others are blocked.
        Thread.sleep(100);
        assertEquals(10, running.get());
        release.countDown();
        // Of the 21 tasks only 20 finish, because one waiting task was dropped.
        waitFor("the rest", 20000, () -> ran.size() == 20);
        // 1–5 ran at once, 6–15 waited, 16–20 got the extra threads; 21 pushed out 6
        assertFalse(ran.contains(6));
        assertTrue(ran.contains(21));
    }

    /** The key is fetched once and kept in pref[getKeyUrl]; used offline; a failed refetch keeps it. */
    @Test
    public void cloudKeyIsCachedAndRefetchedOnRequest() {
        Context app = AppUtils.getContext();
        // An empty preference makes getKey fetch from the server and store the result under
        // getKeyUrl.
        PrefUtils.putString(app, AppUrls.getKeyUrl, "");
        String key = KeyHelper.getInstance().getKey();
        assertFalse(TextUtils.isEmpty(key));
        assertEquals(key, PrefUtils.getString(app, AppUrls.getKeyUrl, null));

        NewsTabListTest.setOnline(false);
        // Offline, CloudKeyDecoder answers from the cached key without needing the network.
        assertEquals(key, new CloudKeyDecoder().getCloudKey());
        assertNull(KeyHelper.getInstance().getKey(true));             // refetch fails offline
        assertEquals(key, KeyHelper.getInstance().getKey());
        PrefUtils.putString(app, AppUrls.getKeyUrl, "");
        assertNull(new CloudKeyDecoder().getCloudKey());               // nothing cached, no network

        NewsTabListTest.setOnline(true);
        PrefUtils.putString(app, AppUrls.getKeyUrl, "old-key");
        // Even online, CloudKeyDecoder returns whatever is cached, stale or not; only getKey(true)
        // replaces the cache with the server's key.
        assertEquals("old-key", new CloudKeyDecoder().getCloudKey());
        assertEquals(key, KeyHelper.getInstance().getKey(true));      // asked: the server's key again
        assertEquals(key, PrefUtils.getString(app, AppUrls.getKeyUrl, null));
    }
}
