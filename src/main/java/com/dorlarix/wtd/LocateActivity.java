/*
 * Lets the user pick a city from a fixed list on a wheel view, with the city saved under
 * "location" passed in as the current item. Tapping a non-empty item saves it, returns it to the
 * caller with result code 186 in the "location" extra, and closes the screen. A single-stream
 * SoundPool loads a beep sound and is released in onDestroy.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import com.dorlarix.wtd.view.MyWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocateActivity extends Activity {

	private MyWheelView wv_city;
	List<String> cities = new ArrayList<String>();
	String[] testData = { "杭州", "上海", "宁波", "南京", "无锡", "绍兴", "温州" };
	SharedPreferences sp;

	private SoundPool soundPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate);

		sp = ApplicationManager.getInstance().getSp();
		// Empty on first use, when nothing has been chosen yet.
		String currentLocation = sp.getString("location", "");
		wv_city = (MyWheelView) findViewById(R.id.id_city_list);
		cities.addAll(Arrays.asList(testData));
		wv_city.setOffset(2);
		wv_city.setItems(cities,currentLocation);

		wv_city.setOnSelectItemClickListener(new MyWheelView.OnSelectItemClickListener() {
			
			@Override
			public void onClick(int selectedIndex, String item) {
				// Null or empty items are ignored, so the screen stays open.
				if (item != null && !"".equals(item)) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("location", item);
					edit.commit();
					Intent intent = new Intent();
					intent.putExtra("location", item);
					setResult(186, intent);
					finish();
				}
			}
		});
		
		// Allows at most one stream at a time, played on the system audio stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
		soundPool.load(this, R.raw.beep, 1);
		
		wv_city.setOnWheelViewListener(new MyWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});

		wv_city.setOnScrollChangeListner(new MyWheelView.OnScrollChangeListner() {
			
			@Override
			public void onScrollChange() {
				
			}
		});
	}

	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releasing frees the pool's native resources, and nulling the field keeps a repeated call
		// from releasing it twice.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}
}
