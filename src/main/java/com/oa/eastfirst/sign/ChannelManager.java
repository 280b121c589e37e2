/*
 * Holds the news channel list in a ChannelDao table, with selected=1 for subscribed channels and
 * selected=0 for the rest. Reads turn table rows into TitleInfo objects. When no subscribed row
 * exists, the table is rebuilt from the static userChannels and otherChannels lists, which act as
 * defaults. getOtherChannels depends on a flag set only by getUserChannels, so its result on an
 * empty table depends on whether getUserChannels ran first and found rows.
 */
package com.oa.eastfirst.sign;

import android.text.TextUtils;
import android.util.Log;

import com.oa.eastfirst.database.ChannelDao;
import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    public static ChannelManager instance = null;
    /**
     * Default lists, written into the table by resetChannels and returned when the table has no
     * matching rows.
     */
    public static List<TitleInfo> userChannels = new ArrayList<TitleInfo>();
    public static List<TitleInfo> otherChannels = new ArrayList<TitleInfo>();
    private ChannelDao channelDao;
    /**
     * Set once getUserChannels has read any stored row; it is never cleared.
     */
    private boolean hasDbChannels = false;

    private ChannelManager(ChannelDbHelper dbhelper) {
        if (channelDao == null) {
            channelDao = new ChannelDao(dbhelper.getDatabase());
        }
    }

    /**
     * Only the first call's dbhelper is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static ChannelManager getInstance(ChannelDbHelper dbhelper) {
        if (instance == null) {
            instance = new ChannelManager(dbhelper);
        }
        return instance;
    }

    public void clear() {
        channelDao.clearAll();

    }

    /**
     * Builds one TitleInfo per row with selected=1. When there are no such rows, it clears the
     * table, writes both default lists back and returns the static userChannels list itself rather
     * than a copy.
     */
    public List<TitleInfo> getUserChannels() {
        List<TitleInfo> datas = new ArrayList<TitleInfo>();
        List<Map<String, String>> _datas = channelDao.query("selected= ?", new String[]{"1"});
        if (_datas != null && !_datas.isEmpty()) {
            hasDbChannels = true;
            int SIZE = _datas.size();
            datas = new ArrayList<TitleInfo>();
            for (int i = 0; i < SIZE; i++) {
                TitleInfo channel = new TitleInfo();
                channel.setType(_datas.get(i).get("type"));
                channel.setName(_datas.get(i).get("name"));
                channel.setUrl(_datas.get(i).get("url"));
                // Integer.valueOf throws NumberFormatException if the stored selected value is not
                // a number.
                channel.setSelected(Integer.valueOf(_datas.get(i).get("selected")));
                // A missing isclicked, isdiy or issearch value reads as 0.
                if (TextUtils.isEmpty(_datas.get(i).get("isclicked"))) {
                    channel.setIsclicked(0);
                } else {
                    channel.setIsclicked(Integer.valueOf(_datas.get(i).get("isclicked")));
                }

                if (TextUtils.isEmpty(_datas.get(i).get("isdiy"))) {
                    channel.setDiy(0);
                } else {
                    channel.setDiy(Integer.valueOf(_datas.get(i).get("isdiy")));
                }

                if (TextUtils.isEmpty(_datas.get(i).get("issearch"))) {
                    channel.setSearch(0);
                } else {
                    channel.setSearch(Integer.valueOf(_datas.get(i).get("issearch")));
                }

                datas.add(channel);
            }
        } else {
            resetChannels();
            datas = userChannels;
        }
        return datas;
    }

    /**
     * Builds one TitleInfo per row with selected=0. It does not rebuild the table when there are
     * none.
     */
    public List<TitleInfo> getOtherChannels() {
        List<Map<String, String>> _datas = channelDao.query("selected= ?", new String[]{"0"});
        List<TitleInfo> datas = new ArrayList<TitleInfo>();
        if (_datas != null && !_datas.isEmpty()) {
            int SIZE = _datas.size();
            for (int i = 0; i < SIZE; i++) {
                TitleInfo channel = new TitleInfo();
                channel.setType(_datas.get(i).get("type"));
                channel.setName(_datas.get(i).get("name"));
                channel.setUrl(_datas.get(i).get("url"));
                channel.setSelected(Integer.valueOf(_datas.get(i).get("selected")));
                // As in getUserChannels, an empty isclicked reads as 0.
                if (TextUtils.isEmpty(_datas.get(i).get("isclicked"))) {
                    channel.setIsclicked(0);
                } else {
                    channel.setIsclicked(Integer.valueOf(_datas.get(i).get("isclicked")));
                }
                if (TextUtils.isEmpty(_datas.get(i).get("isdiy"))) {
                    channel.setDiy(0);
                } else {
                    channel.setDiy(Integer.valueOf(_datas.get(i).get("isdiy")));
                }

                if (TextUtils.isEmpty(_datas.get(i).get("issearch"))) {
                    channel.setSearch(0);
                } else {
                    channel.setSearch(Integer.valueOf(_datas.get(i).get("issearch")));
                }
                datas.add(channel);
            }
        } else {
            // When getUserChannels has already found stored rows, no unselected rows yields the
            // empty list; otherwise the static otherChannels defaults are returned.
            if (hasDbChannels) {
                datas = datas;
            } else {
                datas = otherChannels;
            }
        }
        return datas;
    }

    /**
     * Marks each item selected=1 on the passed objects themselves and inserts it. A null list
     * throws on datas.size(), unlike saveOtherChannels.
     */
    public void saveUserChannels(List<TitleInfo> datas) {
        Log.e("xxfigo", "saveuserListChannel  " + datas.size());
        for (int i = 0; i < datas.size(); i++) {
            TitleInfo newstitle = datas.get(i);
            newstitle.setSelected(1);
            channelDao.insert(newstitle);
        }
    }

    /**
     * Marks each item selected=0 and inserts it; a null list writes nothing.
     */
    public void saveOtherChannels(List<TitleInfo> datas) {
        if (datas != null) {
            Log.e("xxfigo", "saveOtherChannel  " + datas.size());
            for (int i = 0; i < datas.size(); i++) {
                TitleInfo newstitle = datas.get(i);
                newstitle.setSelected(0);
                channelDao.insert(newstitle);
            }
        }
    }

    /**
     * Clears the table before inserting, so the defaults replace all stored rows instead of being
     * added to them.
     */
    private void resetChannels() {
        Log.d("deleteAll", "deleteAll");
        clear();
        saveUserChannels(userChannels);
        saveOtherChannels(otherChannels);
    }

}
