/*
 * Loads leaderboard data for one cycle type and one top type, keeping full boards in RankDao and
 * the user's own rank in preferences. loadRank asks the network for the full board when it is a
 * new day or the network check fails, and otherwise delivers from the local store. RankListHandler
 * parses and saves the board, then hands off to deliverRank. deliverRank adds the logged-in user's
 * own value, fetching it through UserRankFetcher when none is cached, and RankLoadCallback
 * finishes that async path. cycleType, topType, showSelf and selfValue are instance state shared
 * by these steps and overwritten per call.
 */
package com.oa.eastfirst.account.request;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.request2.JsonObjectOrArrayHandler;
import com.oa.eastfirst.account.request2.UrlRequest;
import com.oa.eastfirst.database.RankDao;
import com.oa.eastfirst.domain.RankInfo;
import com.oa.eastfirst.domain.UserRankInfo;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜获取器
 */
public class RankLoader {
	/**
	 * Read by parseSelfRank and RankLoadCallback; loadRank sets it before any request so later
	 * steps see the same selection.
	 */
	int cycleType;
	/**
	 * showSelf and selfValue are set only by parseSelfRank and are not reset by loadRank, so a
	 * path that skips parsing passes on whatever an earlier parse left, at first false and empty.
	 */
	boolean showSelf = false;
	String selfValue = "";
	int topType;
	
	/**
	 * 排行榜获取
	 */
	public void loadRank(Context context, int cycleType, int topType,
			ResultCallback listener) {
		
		this.cycleType = cycleType;
		this.topType = topType;

		String url = AppUrls.topListUrl;
		UrlRequest request = new UrlRequest(context, url);
		RankListHandler handler = new RankListHandler(context, cycleType,
				topType, listener);
		// This is 0 when no board has been fetched, since the timestamp is written only after a
		// successful parse in RankListHandler.
		long refreshTime = PrefUtils.getLong(context,
				"rank_refrsh_time", 0);
		boolean isNewDay = !AccountUtil.isSameDay(context, System.currentTimeMillis(), refreshTime);
		// Even with no network the GET is still issued, after clearing the cached self rank,
		// instead of reading local rows.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			// Clearing userRank before each network fetch makes deliverRank fetch a fresh self
			// rank once the new board arrives, so board and own rank come from the same refresh.
			PrefUtils.putString(context, "userRank", "");
			request.get(handler);
		} else {
			if (isNewDay) {
				PrefUtils.putString(context, "userRank", "");
				request.get(handler);
				Log.e("tag", "getrank======>");
			} else {
				// On the same day with network there is no board request, and rows come from
				// RankDao.
				deliverRank(context, handler, cycleType, topType);
			}
		}

	}
	
	/**
	 * Delivery is synchronous when the user is offline or a self rank is cached. Otherwise it
	 * returns after starting a fetch, and RankLoadCallback sends the result.
	 */
	public void deliverRank(Context context, RankListHandler handler,int cycleType, int topType){
		// A logged-out user gets the board with no self lookup; getCurrentLoginInfo below is
		// reached only when online.
		boolean online = AccountManager.getInstance(context).isOnLine();
		if (online) {
			String userRank = PrefUtils.getString(context, "userRank", "");
			if (TextUtils.isEmpty(userRank)) {
				//没有自己的排名的信息
				fetchSelfRank(
						context,
						AccountManager.getInstance(context)
								.getCurrentLoginInfo(context).getAccid(),
						handler);
				// Returning here avoids sending the board twice, since the callback queries
				// RankDao and delivers it.
				return;// 异步返回到 RankLoadCallback
			} else {
				parseSelfRank(userRank);
			}
		}
		RankDao dao = new RankDao(context);
		// rank_limit is the server's show_num from the last parse, or 10 before any fetch, and
		// caps the rows per query.
		int limit = PrefUtils.getInt(context, "rank_limit", 10);
		List<UserRankInfo> list = dao.query(cycleType, topType, limit);
		RankInfo rankInfo = new RankInfo(showSelf, selfValue, list);
		handler.sendSucessMsg(rankInfo);
	}
	
	/**
	 * 获取当前用户的排名
	 */
	public void fetchSelfRank(Context context, String accid, RankListHandler listener) {
		UserRankFetcher ucf = new UserRankFetcher();
		// The dialog is null, so no progress dialog is tied to this fetch.
		ucf.fetchUserRank(context, accid, new RankLoadCallback(context, null, listener));
	}

	class RankLoadCallback extends DialogCallback {

		RankListHandler rankHandler;

		public RankLoadCallback(Context context, Dialog proDialog,
				RankListHandler rankHandler) {
			super(context, proDialog);
			this.rankHandler = rankHandler;
		}

		@Override
		public boolean OnSucess() {
			// UserRankFetcher's handler stores the reply under this key before reporting success,
			// so this reads that reply.
			String userRank = PrefUtils.getString(context,
					"userRank", "");

			parseSelfRank(userRank);
			RankDao dao = new RankDao(context);
			int limit = PrefUtils.getInt(context, "rank_limit", 10);
			List<UserRankInfo> list = dao.query(cycleType, topType, limit);
			Log.e("tag", "listsize=====>" + list.size() + " " + limit);
			RankInfo rankInfo = new RankInfo(showSelf, selfValue, list);
			rankHandler.sendSucessMsg(rankInfo);
			return super.OnSucess();
		}
		
		@Override
		public boolean onError() {
			// 加载失败后用本地缓存来返回结果
			RankDao dao = new RankDao(context);
			int limit = PrefUtils.getInt(context, "rank_limit", 10);
			List<UserRankInfo> list = dao.query(cycleType, topType, limit);
			RankInfo rankInfo = new RankInfo(showSelf, selfValue, list);
			rankHandler.sendSucessMsg(rankInfo);
			return super.onError();
		}
		
		@Override
		public boolean onNotWorkError() {
			// Same fallback as onError, for the network-error callback.
			RankDao dao = new RankDao(context);
			int limit = PrefUtils.getInt(context, "rank_limit", 10);
			List<UserRankInfo> list = dao.query(cycleType, topType, limit);
			RankInfo rankInfo = new RankInfo(showSelf, selfValue, list);
			rankHandler.sendSucessMsg(rankInfo);
			return super.onNotWorkError();
		}

	}

	/**
	 * 获取到排行榜的处理回调
	 */
	class RankListHandler extends JsonObjectOrArrayHandler {
		/**
		 * Own copies of the selection, used when handing the parsed board to deliverRank; the
		 * same-named locals in onJsonObject shadow them while parsing.
		 */
		int topType;
		int cycleType;

		public RankListHandler(Context context, int cycleType, int topType,
				ResultCallback callback) {
			super(context, callback);
			this.cycleType = cycleType;
			this.topType = topType;
		}

		@Override
		public void onJsonObject(JSONObject response) throws JSONException {

			Log.e("tag", "response==>" + response);
			// When status is false it sends an empty-result error and leaves rows, limit and
			// timestamp untouched.
			boolean status = response.getBoolean("status");
			if (status) {
				List<UserRankInfo> list = new ArrayList<UserRankInfo>();
				String username = null;
				String userface = null;
				String userbonus = null;
				int topType = 0;
				int cycleType = 0;
				int showNum = response.getInt("show_num");
				JSONObject dataJson = response.getJSONObject("data");

				// Nine arrays, one per share/read/income and yesterday/week/all pair, go into one
				// list. A missing key throws JSONException before anything is saved.
				JSONArray ja_share_yestoday = dataJson
						.getJSONArray("share_yestoday");
				for (int i = 0; i < ja_share_yestoday.length(); i++) {
					JSONObject jo = ja_share_yestoday.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");
					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					// i restarts at 0 for each array, so it is the position within that board.
					// Each entry keeps its own top_type and cycle_type for later filtering.
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_read_yestoday = dataJson
						.getJSONArray("read_yestoday");
				for (int i = 0; i < ja_read_yestoday.length(); i++) {
					JSONObject jo = ja_read_yestoday.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");
					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_income_yestoday = dataJson
						.getJSONArray("income_yestoday");
				for (int i = 0; i < ja_income_yestoday.length(); i++) {
					JSONObject jo = ja_income_yestoday.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_share_week = dataJson.getJSONArray("share_week");
				for (int i = 0; i < ja_share_week.length(); i++) {
					JSONObject jo = ja_share_week.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_read_week = dataJson.getJSONArray("read_week");
				for (int i = 0; i < ja_read_week.length(); i++) {
					JSONObject jo = ja_read_week.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_income_week = dataJson.getJSONArray("income_week");
				for (int i = 0; i < ja_income_week.length(); i++) {
					JSONObject jo = ja_income_week.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_share_all = dataJson.getJSONArray("share_all");
				for (int i = 0; i < ja_share_all.length(); i++) {
					JSONObject jo = ja_share_all.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_read_all = dataJson.getJSONArray("read_all");
				for (int i = 0; i < ja_read_all.length(); i++) {
					JSONObject jo = ja_read_all.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}

				JSONArray ja_income_all = dataJson.getJSONArray("income_all");
				for (int i = 0; i < ja_income_all.length(); i++) {
					JSONObject jo = ja_income_all.getJSONObject(i);
					username = jo.getString("username");
					userface = jo.getString("userface");
					userbonus = jo.getString("userbonus");

					topType = jo.getInt("top_type");
					cycleType = jo.getInt("cycle_type");
					list.add(new UserRankInfo(username, userface, userbonus,
							topType, cycleType, i));
				}
				// 更新时间戳
				PrefUtils.putInt(mContext, "rank_limit", showNum);
				PrefUtils.putLong(mContext, "rank_refrsh_time",
						System.currentTimeMillis());
				RankDao dao = new RankDao(mContext);
				// Every type's rows are saved, and delivery queries only the selected pair.
				dao.saveRanks(list);
				// this.cycleType and this.topType are the handler's fields, not the locals last
				// set from income_all.
				deliverRank(mContext, this, this.cycleType, this.topType);
			} else {
				sendEmptyErrorMsg();
			}
		}
	}

	public void parseSelfRank(String userRank) {
		try {
			// An empty userRank makes this throw, and the catch leaves showSelf and selfValue
			// unchanged.
			JSONObject dataJson = new JSONObject(userRank);
			boolean status = dataJson.getBoolean("status");
			// This is set before status is checked, so a reply with status false can still change
			// showSelf while selfValue keeps its old value.
			showSelf = dataJson.getBoolean("show_self");
			if (status) {
				if (showSelf) {
					JSONObject selfJson = dataJson.getJSONObject("self_data");
					// The product of the two types picks the key, and cycleType > topType splits
					// shared products. Example: cycleType 2 and topType 1 give 2, so share_week;
					// cycleType 1 and topType 2 give 2, so read_yestoday. By this table cycleType
					// 1..3 is yesterday, week, all and topType 1..3 is share, read, income.
					switch (cycleType * topType) {
					case 1:
						selfValue = selfJson.getString("share_yestoday");
						break;
					case 2:
						if (cycleType > topType) {
							selfValue = selfJson.getString("share_week");
						} else {
							selfValue = selfJson.getString("read_yestoday");
						}
						break;
					case 3:
						if (cycleType > topType) {
							selfValue = selfJson.getString("share_all");
						} else {
							selfValue = selfJson.getString("income_yestoday");
						}
						break;
					case 4:
						selfValue = selfJson.getString("read_week");
						break;
					case 6:
						if (cycleType > topType) {
							selfValue = selfJson.getString("read_all");
						} else {
							selfValue = selfJson.getString("income_week");
						}
						break;
					case 9:
						selfValue = selfJson.getString("income_all");
						break;
					// Other products, such as 0 when either type is 0, leave selfValue as it was.
					default:
						break;
					}

				}
			}
			Log.e("tag", "userRank====>" + selfValue);
		} catch (Exception e) {
			// Parse errors are only printed, and callers still deliver the board.
			e.printStackTrace();
		}
	}
}
