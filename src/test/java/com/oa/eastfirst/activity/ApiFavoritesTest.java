/*
 * Checks that signing in replaces the device's favourites with the account's list held by the
 * server. Favourites are added through the FavoritesManager singleton, the device copy is changed
 * directly through LocalDataManager, and the server's count comes from AppTestRunner.server(). The
 * order matters: save while signed in, sign out, change the local list, then sign back in and
 * compare.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.activity.MineJobsTest.article;
import static com.oa.eastfirst.activity.MineJobsTest.login;
import static com.oa.eastfirst.activity.MineJobsTest.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.helper.FavoritesManager;

/** The favourites API follows the account. */
@RunWith(AppTestRunner.class)
public class ApiFavoritesTest {

    /** On login the server's favourites replace the device's, so one saved elsewhere shows as favourite. */
    @Test
    public void loginBringsTheServersFavourites() {
        MainActivity main = openMine();
        login(main, "13712349901");
        String accid = AppTestRunner.server().accidOf(1, "13712349901");
        FavoritesManager favorites = FavoritesManager.getInstance();
        TopNewsInfo saved = article("1002", "b");
        // While signed in, the favourite is also sent to the server, so waiting on the server's
        // count proves the account holds it before signing out.
        favorites.addFavorite(saved, new DialogCallback(main, null));
        waitFor("the favourite on the server", 20000, () -> AppTestRunner.server().favoriteCount(accid) == 1);

        AccountManager am = AccountManager.getInstance(main);
        am.logout(main);
        settle(200);
        LocalDataManager local = LocalDataManager.getInstance(main);
        // Removing it only from the local store leaves the server's copy, so device and account
        // now disagree.
        local.removeFavorite(saved);                         // as on another device
        TopNewsInfo signedOut = article("1003", "c");
        favorites.addFavorite(signedOut, new DialogCallback(main, null));
        // While signed out, additions and removals reach only the local list.
        assertFalse(favorites.isFavorite(saved));

        ApiAccountTest.signIn(main, "13712349901", "pass9901");
        waitFor("the server's list", 20000, () -> favorites.isFavorite(saved));
        assertFalse(favorites.isFavorite(signedOut));
        // Only the server's single favourite is left on the device; the one added while signed out
        // is dropped, not merged.
        assertEquals(1, local.getFavorites().size());
    }
}
