/*
 * A lazily created singleton that sends favourite-news operations to server requests when the
 * account is online, or to LocalDataManager otherwise. Every operation checks
 * AccountManager.isOnLine at call time, so one call may reach the server and the next the local
 * store. On construction it registers as an observer of AccountManager. When notified with status
 * 0, it clears its list and requests favourites from the server again. The favorites list is an
 * in-memory copy that is replaced wholesale from the local store; online fetches never fill it.
 */
package com.oa.eastfirst.util.helper;

import android.util.Log;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.FavoritesRequest;
import com.oa.eastfirst.account.request.FavoritesSyncer;
import com.oa.eastfirst.account.request.TopNewsUploader;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * description : 收藏新闻数据源管理类
 */
public class FavoritesManager implements Observer{

    private List<FavoritesItem> favorites;
    /**
     * Set on the first getInstance call.
     */
    private static FavoritesManager instance;

    private FavoritesManager(){
        initList();
        // This class never unregisters the observer, so the instance gets every later status
        // change.
        AccountManager.getInstance(AppUtils.getContext()).addObserver(this);

    }

    public static FavoritesManager getInstance(){
        if (instance == null) {
            instance = new FavoritesManager();
        }
        return instance;
    }

    public void initList(){
        favorites = new ArrayList<>();
    }

    /**获取收藏列表
     *
     * @param pullRefresh  未使用
     * @param callback
     */
    public void fetchFavorites(boolean pullRefresh, ResultCallback callback){
        // Cleared on both paths; online it stays empty because the request delivers results
        // straight to the callback.
        favorites.clear();
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            FavoritesRequest favoritesRequest = new FavoritesRequest();
            favoritesRequest.requestFavorites(AppUtils.getContext(),callback);
        }else {
            // Replaces the list object instead of filling it, so references taken earlier keep the
            // old contents.
            favorites = LocalDataManager.getInstance(AppUtils.getContext()).getFavorites();
            Log.e("tag","size======>"+favorites.size());
            if (callback != null) {
                callback.OnSucess(favorites);
            }
        }
    }

    public void refreshFavorites(){
        favorites.clear();
        // The clear above only empties the old list object, which is then swapped for a fresh copy
        // from the local store.
        favorites = LocalDataManager.getInstance(AppUtils.getContext()).getFavorites();
    }


    /**检测是否收藏
     * @param topNewsInfo
     * @return
     */
    public boolean isFavorite(TopNewsInfo topNewsInfo) {
        return LocalDataManager.getInstance(AppUtils.getContext()).containsFavorite(topNewsInfo);
    }

    /**保存收藏
     * @param favoriteItems
     * @param callback
     */
    public void saveFavorites(List<FavoritesItem> favoriteItems,ResultCallback callback) {

        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            FavoritesSyncer syncer = new FavoritesSyncer();
            syncer.sync(AppUtils.getContext(),favoriteItems,callback);
        }else {
            // Offline, the callback is invoked with no null check, so callers must pass one.
            boolean sucess = LocalDataManager.getInstance(AppUtils.getContext()).saveFavorites(favoriteItems);
            callback.OnSucess(Boolean.valueOf(sucess));
        }
    }

    /**删除收藏
     *
     * @param info
     * @param callback
     */
    public void removeFavorite(TopNewsInfo info, ResultCallback callback) {
        // Reloads from the local store first so the online path can find the item to send.
        refreshFavorites();
        List<FavoritesItem> favoriteItems = new ArrayList<>();
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            Log.e("tag","tempINfo==========>"+info.getUrl());
            FavoritesItem temp = null;
            // Takes the first item whose news equals info; when nothing matches, favoriteItems
            // stays empty and an empty list is synced.
            for (int i = 0; i < favorites.size(); i++) {
                temp = favorites.get(i);
                TopNewsInfo tempINfo = temp.getTopNewsInfo();
                Log.e("tag","tempINfo==========>"+tempINfo.getUrl());
                if (info.equals(tempINfo)) {
                    favoriteItems.add(temp);
                    break;
                }
            }
            if (temp != null) {
                Log.e("tag","del===>"+temp.getColumn());
            }
            FavoritesSyncer syncer = new FavoritesSyncer();
            syncer.sync(AppUtils.getContext(),favoriteItems,callback);
        } else {
            boolean sucess =  LocalDataManager.getInstance(AppUtils.getContext()).removeFavorite(info);
            callback.OnSucess(Boolean.valueOf(sucess));
        }
    }


    /**添加收藏
     *
     * @param info
     * @param callback
     */
    public void addFavorite(TopNewsInfo info,ResultCallback callback){
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            TopNewsUploader uploader = new TopNewsUploader();
            uploader.upload(AppUtils.getContext(),info.getUrl(), info,callback);
        } else {
            boolean sucess = LocalDataManager.getInstance(AppUtils.getContext()).addFavorite("",info);
            callback.OnSucess(Boolean.valueOf(sucess));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a non-null Integer, or the cast throws; only status 0 reloads from the
        // server, with a DialogCallback built on the application context.
        final int status = (int) arg;
        if (status == 0) {
            favorites.clear();
            FavoritesRequest favoritesRequest = new FavoritesRequest();
            favoritesRequest.requestFavorites(AppUtils.getContext(), new DialogCallback(AppUtils.getContext(),null));
        }
    }

}
