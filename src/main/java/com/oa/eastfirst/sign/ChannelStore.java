/*
 * Stores news channels in a ChannelDao table, with selected=1 for subscribed channels and
 * selected=0 for the rest. The static userChannels and otherChannels lists act as defaults: they
 * are written back when no subscribed row exists. It keeps only type, name, url and selected, and
 * has none of the isclicked, isdiy or issearch handling that ChannelManager has.
 */
package com.oa.eastfirst.sign;

import android.util.Log;

import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.database.ChannelDao;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelStore {
    public static ChannelStore instance = null;
    /**
     * Default lists, written into the table by resetChannels and returned when the table has no
     * matching rows.
     */
    public static List<TitleInfo> userChannels = new ArrayList<TitleInfo>();
    public static List<TitleInfo> otherChannels = new ArrayList<TitleInfo>();
    private ChannelDao channelTable;
    /**
     * Set by getUserChannels when stored rows exist, and read by getOtherChannels to choose
     * between an empty list and the defaults.
     */
    private boolean hasDbChannels = false;

    private ChannelStore(ChannelDbHelper dbhelper) {
        if(channelTable==null){
            channelTable = new ChannelDao(dbhelper.getDatabase());
        }
    }

    /**
     * The dbhelper is used only when the instance is first created.
     */
    public static ChannelStore getInstance(ChannelDbHelper dbhelper) {
        if(instance==null){
            instance = new ChannelStore(dbhelper);
        }
        return instance;
    }

    public void clear(){
        channelTable.clearAll();

    }

    /**
     * With no selected=1 rows, it rebuilds the table from both default lists and returns the
     * static userChannels list itself.
     */
    public List<TitleInfo> getUserChannels(){
        List<TitleInfo> datas = new ArrayList<TitleInfo>();
        List<Map<String,String>> _datas = channelTable.query("selected= ?",new String[] { "1" });
        if(_datas!=null&&!_datas.isEmpty()){
            hasDbChannels = true;
            int SIZE = _datas.size();
            datas = new ArrayList<TitleInfo>();
            for(int i=0;i<SIZE;i++){
                TitleInfo channel = new TitleInfo();
                channel.setType(_datas.get(i).get("type"));
                channel.setName(_datas.get(i).get("name"));
                channel.setUrl(_datas.get(i).get("url"));
                channel.setSelected(Integer.valueOf(_datas.get(i).get("selected")));
                datas.add(channel);
            }
        }else {
            resetChannels();
            datas = userChannels;
        }
        return datas;
    }
    /**
     * With no selected=0 rows, it returns the empty list when getUserChannels has already found
     * rows, and the static otherChannels otherwise.
     */
    public List<TitleInfo> getOtherChannels(){
        List<Map<String,String>> _datas = channelTable.query("selected= ?",new String[] { "0" });
        List<TitleInfo> datas = new ArrayList<TitleInfo>();
        if(_datas!=null&&!_datas.isEmpty()){
            int SIZE = _datas.size();

            for(int i=0;i<SIZE;i++){
                TitleInfo channel = new TitleInfo();
                channel.setType(_datas.get(i).get("type"));
                channel.setName(_datas.get(i).get("name"));
                channel.setUrl(_datas.get(i).get("url"));
                channel.setSelected(Integer.valueOf(_datas.get(i).get("selected")));
                datas.add(channel);
            }

        }else {
            if(hasDbChannels){
                datas = datas;
            }else{
                datas = otherChannels;
            }
        }
        return datas;
    }

    /**
     * Sets selected=1 on the passed objects before inserting each one; a null list throws on
     * size().
     */
    public void saveUserChannels(List<TitleInfo> datas) {
        for(int i =0;i<datas.size();i++){
            TitleInfo newstitle = datas.get(i);
            newstitle.setSelected(1);
            channelTable.insert(newstitle);
        }
    }

    /**
     * Sets selected=0 on each item before inserting it; null is skipped.
     */
    public void saveOtherChannels(List<TitleInfo> datas) {
        if(datas!=null){
            for(int i =0;i<datas.size();i++){
                TitleInfo newstitle = datas.get(i);
                newstitle.setSelected(0);
                channelTable.insert(newstitle);
            }
        }
    }

    /**
     * Wipes the whole table first, so it holds only the defaults afterwards.
     */
    private void resetChannels(){
        Log.d("deleteAll", "deleteAll");
        clear();
        saveUserChannels(userChannels);
        saveOtherChannels(otherChannels);
    }

}
