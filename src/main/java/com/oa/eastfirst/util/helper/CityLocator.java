/*
 * Finds the device's province and posts it to the column-list endpoint. start() opens the city
 * database, queues a background GET of the columns URL through FetchTask, and then starts the
 * location client. Each location fix reaches CityLocationListener, which stores the province in
 * city and calls postCity. The background fetch and the POST callback both store their response
 * under the columns URL key in preferences. cityDb must be set before the first fix arrives, and
 * the call order in start() ensures that.
 */
package com.oa.eastfirst.util.helper;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.database.CityDao;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.sign.ThreadPoolHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * description : 城市定位上传服务器
 */
public class CityLocator {

	Activity activity;
	/**
	 * Province from the latest fix; a null fix leaves the previous value in place.
	 */
	private String city;
	private CityDao cityDb;
	private LocationClient locationClient;

	public CityLocator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 开始定位
     */
	public void start() {
		// Must run before startLocation so postCity has the database when the first fix is
		// reported.
		cityDb = openCityDb();
		fetchServerData();
		startLocation();
	}

	/**
	 * 获取本地数据库，不存在时从assets复制
	 *
	 * @return 城市数据库
	 */
	private CityDao openCityDb() {
		// The database sits at the top of external storage, and the bundled asset is copied there
		// when it is absent.
		File externalDir = Environment.getExternalStorageDirectory();
		File dbFile = new File(externalDir, "city.db");
		String dbPath = externalDir.getAbsolutePath() + File.separator + "city.db";
		if (dbFile.exists()) {
			return new CityDao(activity, dbPath);
		} else {
			if (!dbFile.exists()) {
				try {
					// Streams the bundled asset into external storage in 1024-byte chunks; on any
					// exception the trace is printed and a DAO is still built on the same path.
					InputStream is = activity.getAssets().open("city.db");
					FileOutputStream fos = new FileOutputStream(dbFile);
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return new CityDao(activity, dbPath);
		}
	}

	/**
	 * 使用百度定位服务
     */
	private void startLocation() {
		try {
			locationClient = new LocationClient(activity);
			// 注册位置监听器
			locationClient.registerLocationListener(new CityLocationListener());
			// Options are set before start() so the first request already uses them.
			configureLocation();
			locationClient.start();
		} catch (Exception e) {
		}
	}

	private void configureLocation() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setServiceName("com.baidu.location.service_v2.9");
			option.setAddrType("all");
			option.setPriority(2);
			option.setPriority(1);
			option.disableCache(true);
			locationClient.setLocOption(option);
		} catch (Exception e) {

		}
	}

	/**
	 * Description : 上传城市到服务器列表
     */
	private void postCity() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
		AccountParams.addAppParams(bodyParams);
		// Maps the province to lowercase pinyin through the database; the result is null when no
		// city has ever matched.
		String cityName = CityNameUtils.getPinyin(city, cityDb);
		//渠道名已包含该城市时不上传城市
		if (!TextUtils.isEmpty(cityName) && !AppUrls.channelName.toLowerCase().contains(cityName.toLowerCase())) {
			bodyParams.add(new BasicNameValuePair("city", cityName));
		}
		params.addBodyParameter(bodyParams);
		//上传数据列表
		http.send(HttpRequest.HttpMethod.POST, AppUrls.columnsUrl, params, new CityPostCallback(this));
	}

	private void fetchServerData() {
		// Runs on the shared pool so the network GET stays off the calling thread.
		ThreadPoolHolder.getInstance().execute(new FetchTask(this));
	}
	
	/**
	 * Description : 地域自定义监听器
     */
	public class CityLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix still triggers a post, using whatever city was stored before.
			if (location != null) {
				city = location.getProvince();
			}
			Log.e("tag", "city="+city);
			postCity();
		}
	}
}
