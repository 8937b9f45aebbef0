/*
 * Loads the region tree from a bundled JSON asset into lookup maps for cascading province, city
 * and district pickers. initProvinceDatas() must run before subclasses read these fields. It fills
 * mProvinceDatas in file order, then maps each province name to its city names, each city name to
 * its district names, and each district name to its zip code. Because the maps are keyed by name,
 * a city or district name that appears twice keeps only the last entry read.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Province, city and district data for the region wheels, read from assets/province_data.json:
 * [{name, city: [{name, district: [{name, zipcode}]}]}]. The first entry of each level is current
 * after initProvinceDatas().
 */
public class AddressBaseActivity extends Activity {

	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	protected void initProvinceDatas() {
		try {
			InputStream in = getAssets().open("province_data.json");
			// available() is taken as the whole asset size, and a single read() is expected to
			// fill the buffer.
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			JSONArray provinces = new JSONArray(new String(buf, "UTF-8"));
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				mProvinceDatas[i] = p.getString("name");
				JSONArray cities = p.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject c = cities.getJSONObject(j);
					cityNames[j] = c.getString("name");
					JSONArray districts = c.getJSONArray("district");
					String[] districtNames = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						districtNames[k] = districts.getJSONObject(k).getString("name");
						mZipcodeDatasMap.put(districtNames[k], districts.getJSONObject(k).getString("zipcode"));
					}
					mDistrictDatasMap.put(cityNames[j], districtNames);
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
			// An empty array at any level throws here, so the current names stay unset (district
			// and zip stay "").
			mCurrentProviceName = mProvinceDatas[0];
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		} catch (Exception e) {
			// Any read, parse or missing-key failure only logs, and maps filled before the failure
			// keep their partial data.
			Log.e("AddressBaseActivity", "province data not read", e);
		}
	}
}
