/*
 * Works the singleton ChannelDownloader by setting its fields directly and calling mergeTitles,
 * addSelected, removeSelected and downloadCurrent. It then reads selectedTitles, the counters and
 * state. Because the instance is shared, each test sets its own listener and the fields it relies
 * on before acting. TitleInfo values are compared by equals, and by identity where merged entries
 * must be the new list's objects.
 */
package com.oa.eastfirst.util.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.domain.TitleInfo;

/** The offline download selection rules. */
@RunWith(AppTestRunner.class)
public class ApiDownloaderTest {

    /**
     * Makes a TitleInfo with name as both of its first two arguments; two calls with the same name
     * compare equal in these tests.
     */
    static TitleInfo t(String name) {
        return new TitleInfo(name, name, "");
    }

    /** First two channels by default; a channel gone from the tabs leaves the selection; done counts follow. */
    @Test
    public void downloadSelectionFollowsTheChannelsAndCounts() {
        ChannelDownloader d = ChannelDownloader.getInstance();
        final int[] changes = {0};
        // The listener counts change notices, so the test can tell which selection edits send one.
        d.setListener(new SelectionListener() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        d.mergeTitles(new ArrayList<TitleInfo>(Arrays.asList(t("a"), t("b"), t("c"), t("d"))));
        // With four channels and no earlier selection, the first two are chosen.
        assertEquals(Arrays.asList(t("a"), t("b")), d.selectedTitles);
        assertEquals(2, d.getSelectedTitles().size());
        // An empty title list makes mergeTitles return null.
        assertNull(d.mergeTitles(new ArrayList<TitleInfo>()));

        // "b" half downloaded, then dropped from the tabs: its progress goes, "a" keeps its done flag
        d.selectedTitles.get(0).setDownloadsucess(true);
        d.currentType = "b";
        d.newsCount = 5;
        d.newsIndex = 2;
        List<TitleInfo> next = new ArrayList<TitleInfo>(Arrays.asList(t("a"), t("c"), t("d")));
        // Merging a list without b drops b from the selection and clears its progress of 5 and 2
        // to 0; a is replaced by next's object, which takes over a's done flag.
        d.mergeTitles(next);
        assertEquals(Arrays.asList(t("a")), d.selectedTitles);
        assertTrue(d.selectedTitles.get(0) == next.get(0) && next.get(0).isDownloadsucess());
        assertEquals(0, d.newsCount + d.newsIndex);

        d.state = 257;                                     // while downloading: no notice
        d.addSelected(next.get(1));
        assertEquals(0, changes[0]);
        // downloadedCount 1 stands for a's success, so removing a brings it back to 0 and clears
        // a's flag.
        d.downloadedCount = 1;
        d.removeSelected(next.get(0));                     // a counted success is taken back
        assertEquals(0, d.downloadedCount);
        assertFalse(next.get(0).isDownloadsucess());
        d.removeSelected(next.get(1));                     // empty: reset and notice even while downloading
        assertEquals(1, changes[0]);

        d.state = 260;                                     // after a finished run a new pick starts idle
        d.addSelected(next.get(2));
        assertEquals(256, d.state);
        // After both adds the notice count stands at 2, one more than before.
        d.addSelected(next.get(1));
        assertEquals(2, changes[0]);
    }

    /** A channel with no news counts as done and the run goes on; a dropped done channel is no longer counted. */
    @Test
    public void emptyChannelEndsAndDroppedDoneChannelUncounts() {
        ChannelDownloader d = ChannelDownloader.getInstance();
        d.setListener(new SelectionListener() {
            @Override
            public void onChanged() {
            }
        });
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Both callbacks are plain DialogCallbacks, so the run is judged only by state and
        // downloadedCount.
        d.setCallbacks(new com.oa.eastfirst.account.request2.DialogCallback(app, null),
                new com.oa.eastfirst.account.request2.DialogCallback(app, null));
        d.mergeTitles(new ArrayList<TitleInfo>(Arrays.asList(t("none1"), t("none2"), t("c"))));
        d.getSelectedTitles();
        // none1 and none2 are the default pair; with no news in either, the run still reaches
        // state 260 and downloadedCount stays 0.
        d.downloadCurrent(app);                            // both channels have no news
        com.oa.eastfirst.TestSupport.waitFor("the run's end", 20000, () -> d.state == 260);
        assertEquals(0, d.downloadedCount);

        d.state = 256;
        d.selectedTitles.get(0).setDownloadsucess(true);
        d.downloadedCount = 1;
        // Dropping none1, which is marked done and counted, brings downloadedCount back to 0.
        d.mergeTitles(new ArrayList<TitleInfo>(Arrays.asList(t("none2"), t("c"))));
        assertEquals(0, d.downloadedCount);
    }

    /** An article the server no longer has is reported failed, so the run does not wait for it. */
    @Test
    public void missingArticleIsReportedFailed() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        final int[] errors = {0};
        // The url names a page the server does not have; onError counts each call and returns
        // true, and the wait passes once one error has arrived.
        new com.oa.eastfirst.account.request.ArticleLoader().loadArticle(app,
                com.oa.eastfirst.config.AppUrls.serverBase + "/news/gone.html", true,
                new com.oa.eastfirst.account.request2.DialogCallback(app, null) {
                    @Override
                    public boolean onError(int code) {
                        errors[0]++;
                        return true;
                    }
                });
        com.oa.eastfirst.TestSupport.waitFor("the failure", 20000, () -> errors[0] == 1);
    }
}
