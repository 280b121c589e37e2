/*
 * Checks the fields of statistics records as the server stores them, one string array per record.
 * Each count is read before its report, so the new records are found by index whatever earlier
 * tests left. The arrays hold the account, the device key and the type, then a title with its
 * number and its code. Reports go out asynchronously, so each check waits for the count to grow
 * first.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.AppUtils;
import stub.server.StandInServer;

/** The records the statistics server decodes. */
@RunWith(AppTestRunner.class)
public class ApiStatisticsTest {

    /** One record per title: a = "0" signed out, the accid signed in; i the device key, f the source, n/t/m per title. */
    @Test
    public void titleRecordsPerTitleAndAccount() {
        final StandInServer server = AppTestRunner.server();
        // signed out: a = "0"; one record per title with its own type and source
        final int orders = server.statCount("order");
        // The three lists are parallel: position 0 of each makes the first record and position 1
        // the second, both with TYPE_TWO written as "2".
        TrackingClient.reportStatistics(AppUrls.orderStatUrl, TrackingClient.TYPE_TWO,
                new ArrayList<String>(Arrays.asList("汽车", "体育")), new ArrayList<Integer>(Arrays.asList(1, 0)),
                new ArrayList<String>(Arrays.asList("qiche", "tiyu")));
        waitFor("two order records", 20000, () -> server.statCount("order") == orders + 2);
        List<String[]> records = server.statRecords("order");
        String key = BaseApplication.imei == null ? "" : BaseApplication.imei;
        // First record: "0" as no account, the device key, "2", then 汽车 with 1 and qiche taken
        // from position 0 of each list.
        assertArrayEquals(new String[] {"0", key, "2", "汽车", "1", "qiche"}, records.get(orders));
        assertArrayEquals(new String[] {"0", key, "2", "体育", "0", "tiyu"}, records.get(orders + 1));

        // From here an account is signed in, so the first field must carry its accid instead of
        // "0".
        String accid = PointsLogin.loggedIn("13712345102");
        final int subscribes = server.statCount("subscribe");
        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl, TrackingClient.TYPE_THREE, "军事", 1, "junshi");
        waitFor("the subscribe record", 20000, () -> server.statCount("subscribe") == subscribes + 1);
        assertArrayEquals(new String[] {accid, key, "3", "军事", "1", "junshi"},
                server.statRecords("subscribe").get(subscribes));
        // Ties the accid written into the record to the one AccountManager holds.
        assertEquals(accid, com.oa.eastfirst.account.request.AccountManager.getInstance(AppUtils.getContext()).getAccid());
    }
}
