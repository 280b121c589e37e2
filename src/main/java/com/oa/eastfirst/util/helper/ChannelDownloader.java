/*
 * Downloads news for the selected channels one after another, using shared singleton state.
 * downloadCurrent fetches a channel's list, NewsListCallBack stores it, and downloadNews with
 * NewsItemCallBack walks its items. downloadNext then picks the next item or the next channel, or
 * it finishes the run. The add, remove and merge methods keep the counters in line with the
 * selection when channels change during a download.
 */
package com.oa.eastfirst.util.helper;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.account.request.NewsSearcher;
import com.oa.eastfirst.account.request.TopNewsLoader;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.domain.NewsInfo;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.NewsLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelDownloader {
	private static ChannelDownloader instance;

	private ChannelDownloader() {
	}

	public static ChannelDownloader getInstance() {
		if (instance == null) {
			instance = new ChannelDownloader();
		}
		return instance;
	}

	SelectionListener changeListener;

	ResultCallback successCallback, progressCallback;

	List<Object> items = null;
	public NewsSearchInfo searchInfo;

	/**
	 * Items of the channel being downloaded. NewsListCallBack sets it and reset clears it.
	 */
	public List newsList = null;
	/**
	 * downloadedCount counts finished channels and is also the index of the next channel in
	 * selectedTitles. totalCount is refreshed from the selection only in getSelectedTitles.
	 */
	public int downloadedCount = 0, totalCount = 0;
	public int newsCount = 0, newsIndex = 0;
	// 下载状态: 256 空闲, 257 下载中, 260 全部完成
	public int state = 256;
	public boolean loadEnabled = true;
	public int selectedIndex = 0;
	public int searchFlag = 0;
	public String currentType = "";
	public List<TitleInfo> selectedTitles = new ArrayList<TitleInfo>();
	public ArrayList<TitleInfo> allTitles = new ArrayList<TitleInfo>();

	/**
	 * Step progress and completion are reported through progressCallback.OnSucess(), channel
	 * lists and finished channels through successCallback.
	 */
	public void setCallbacks(ResultCallback progressCallback,
			ResultCallback successCallback) {

		this.successCallback = successCallback;
		this.progressCallback = progressCallback;
	}

	public void setListener(SelectionListener listener) {
		this.changeListener = listener;
	}

	/**
	 * Replaces allTitles with temp. Each selection is rebound to its equal object in temp and
	 * keeps its done flag, while selections missing from temp are dropped. Null or empty input
	 * returns null and changes nothing. On the first merge, the first two channels of temp are
	 * selected at the front, so temp then needs at least two entries.
	 */
	public List<TitleInfo> mergeTitles(List<TitleInfo> temp) {
		if (temp == null || temp.size() <= 0)
			return null;

		for (int i = 0; i < temp.size(); i++) {
			Log.e("tag", "temp==>" + temp.get(i).getName());
		}
		// The loop walks backwards so that removing an entry does not shift the entries still to
		// visit.
		for (int i = selectedTitles.size() - 1; i >= 0; i--) {
			TitleInfo selected = selectedTitles.get(i);
			Log.e("tag", "selcted===>" + selected.getName());
			if (temp.contains(selected)) {
				TitleInfo mergedTitle = temp.get(temp.indexOf(selected));
				mergedTitle.setNeedDownLoad(true);
				mergedTitle.setDownloadsucess(selected.isDownloadsucess());
				selectedTitles.set(i,mergedTitle);
			} else {
				// A dropped done channel is no longer counted. Dropping the channel currently in
				// progress clears its item progress.
				if (selected.isDownloadsucess()) {
					downloadedCount--;
				}
				if (selected.getType().equals(currentType)) {
					newsCount = 0;
					newsIndex = 0;
				}
				selectedTitles.remove(selected);
			}
		}
		if (allTitles.size() == 0) {
			TitleInfo info = temp.get(0);
			info.setNeedDownLoad(true);
			selectedTitles.add(0, info);
			TitleInfo info1 = temp.get(1);
			info1.setNeedDownLoad(true);
			selectedTitles.add(1, info1);
		}
		allTitles.clear();
		allTitles.addAll(temp);

		return allTitles;
	}

	/**
	 * The listener is told only when idle (256), so it must be set beforehand. A finished state
	 * (260) goes back to idle so that the next run starts over.
	 */
	public void addSelected(TitleInfo selected) {
		selectedTitles.add(selected);
		Log.e("tag", "selectselectList==>" + selected.getName());
		if (state == 256) {
			changeListener.onChanged();
		}
		if (state == 260) {
			state = 256;
		}
	}

	/**
	 * A done channel sits before downloadedCount, so lowering the count keeps that index on the
	 * next undone channel. Removing the last selection resets all progress and always notifies the
	 * listener.
	 */
	public void removeSelected(TitleInfo title) {
		Log.e("tag", "removeselectList==>" + title.getName());
		if (title.isDownloadsucess()) {
			downloadedCount--;
			title.setDownloadsucess(false);
		}
		if (title.getType().equals(currentType)) {
			newsCount = 0;
			newsIndex = 0;
		}
		selectedTitles.remove(title);
		if (state == 256 || selectedTitles.size()==0) {
			if (selectedTitles.size() == 0)
				reset();
			changeListener.onChanged();
		}
		if (state == 260) {
			state = 256;
		}
	}

	/**
	 * Also syncs totalCount to the selection size. Unless the run has finished, it falls back to
	 * idle when nothing is selected or no list is loaded.
	 */
	public List<TitleInfo> getSelectedTitles() {
		totalCount = selectedTitles.size();
		if (state != 260 && (totalCount == 0||newsCount==0)) {
			state = 256;
		}
		return selectedTitles;
	}

	public int indexOfTitle(TitleInfo selected) {
		for (int i = 0; i < allTitles.size(); i++) {
			if (allTitles.get(i).equals(selected)) {
				return i;
			}
		}
		return -1;
	}

	public String getCurrentName() {
		return selectedTitles.get(downloadedCount).getName();
	}

	/**
	 * Starts the channel at downloadedCount. Search-flagged channels (search 1) use NewsSearcher
	 * with the name as keyword, and others use TopNewsLoader with the type and URL. currentType
	 * and the channel's position in allTitles (-1 if absent) are recorded for later checks.
	 */
	public void downloadCurrent(Context context) {
		state = 257;
		TitleInfo title = selectedTitles.get(downloadedCount);
		Log.e("tag", "down==>" + title.getName());
		String type = title.getType();
		String url = title.getUrl();
		currentType = type;
		selectedIndex = indexOfTitle(title);
		searchFlag = title.getSearch();
		String keyword = title.getName();
		if (searchFlag == 1) {
			NewsSearcher loader = new NewsSearcher();
			loader.search(context, keyword, "", "", "", "",
					new NewsListCallBack(context, null));
		} else {
			TopNewsLoader topLoader = new TopNewsLoader(context, type, loadEnabled,
					url, new NewsListCallBack(context, null));
			topLoader.load();
		}
	}

	public void downloadNews(Context context, Object info) {
		NewsLoader loader = new NewsLoader(context, loadEnabled,
				info, new NewsItemCallBack(context, null));
		loader.load();
	}

	/**
	 * A failed step forces the downloading state so the walk continues. Otherwise, idle does
	 * nothing. Example: newsIndex 3, newsCount 3, downloadedCount 1 and totalCount 2 start channel
	 * 1. With downloadedCount 2, the run ends instead.
	 */
	public void downloadNext(Context context, boolean isSuccess) {
		if (!isSuccess) {
			state = 257;
		}
		if (state != 258
				&& state != 256) {
			Log.e("tag", newsIndex + " " + newsCount);
			if (newsIndex < newsCount) {
				downloadNews(context,newsList.get(newsIndex));
			} else if (downloadedCount < totalCount) {
				downloadCurrent(context);
			} else {
				// reset runs after the callback, so the callback still sees the final counts.
				state = 260;
				progressCallback.OnSucess();
				reset();
				return;
			}
			progressCallback.OnSucess();
		}
	}

	/**
	 * Clears progress for a new run: the counters return to zero and every selected channel is
	 * marked not done. The selection itself is kept.
	 */
	public void reset() {
		downloadedCount = 0;
		for (int i = 0; i < selectedTitles.size(); i++) {
			selectedTitles.get(i).setDownloadsucess(false);
		}
		if(newsList !=null)
		   newsList.clear();
		newsCount = 0;
		newsIndex = 0;
	}

	class NewsListCallBack extends DialogCallback {

		public NewsListCallBack(Context context, Dialog dialog) {
			super(context, dialog);
		}

		@Override
		public boolean OnSucess(Object result) {
			Log.e("tag", "=======>下载成功一个频道信息流");
			// Each new list starts at its first item. An empty list finishes its channel at once.
			newsIndex = 0;
			// Any result other than a NewsInfo is cast to NewsSearchInfo.
			if (result instanceof NewsInfo) {
				NewsInfo info = (NewsInfo) result;
				newsList = info.getData();
			} else {
				searchInfo = (NewsSearchInfo) result;
				newsList = searchInfo.getNewsList();
			}

			newsCount = newsList.size();
			// Reports the new channel's item count before any item downloads.
			successCallback.OnSucess(newsCount);
			if (newsCount == 0) {
				selectedTitles.get(downloadedCount).setDownloadsucess(true);
				downloadedCount++;
				successCallback.OnSucess();
				downloadNext(context, true);
				return super.OnSucess();
			}
			Object currentNews = newsList.get(newsIndex);
			downloadNews(context,currentNews);
			return super.OnSucess();
		}

		@Override
		public boolean onNotWorkError() {
			successCallback.onNotWorkError();
			return super.onNotWorkError();
		}

	}

	class NewsItemCallBack extends DialogCallback {

		public NewsItemCallBack(Context context, Dialog dialog) {
			super(context, dialog);
		}

		@Override
		public boolean OnSucess() {
			newsIndex++;
			if (newsIndex >= newsCount && downloadedCount < totalCount) {
				selectedTitles.get(downloadedCount).setDownloadsucess(true);
				downloadedCount++;
				successCallback.OnSucess();
			}
			downloadNext(context, true);
			return super.OnSucess();
		}

		@Override
		public boolean onNotWorkError() {
			Log.e("tag", "wang luocuowu======>");
			progressCallback.onNotWorkError();
			return super.onNotWorkError();
		}

	}
}
