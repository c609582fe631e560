/*
 * Builds the row list once in onCreate: an optional empty FPStoreData1 first, then every store
 * parsed from the raw JSON array. The ListView gets one name per row in that same order, so a row
 * position indexes stores directly. The click listener reads stores by that position, returns the
 * picked entry with RESULT_OK and finishes.
 */
package com.cjj.facepass.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cjj.facepass.bean.FPStoreData1;
import com.google.gson.Gson;
import com.jckj.facepass.R;
import com.jkframework.activity.JKBaseActivity;
import com.jkframework.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Lists the stores of raw/facepass_stores.json. With "ShowAll" the list starts with an all-stores
 * row, and the row named by "Store" is marked. A picked row goes back as JSON in "StoreData".
 */
public class FPCityStoreListActivity_ extends JKBaseActivity {
	/**
	 * Rows in display order; the empty entry at index 0 exists only when ShowAll is set.
	 */
	private final List<FPStoreData1> stores = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("ShowAll", false))
			stores.add(new FPStoreData1());
		try (InputStream in = getResources().openRawResource(R.raw.facepass_stores);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			stores.addAll(Arrays.asList(JsonUtils.fromJson(scanner.next(), FPStoreData1[].class)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		List<String> names = new ArrayList<>();
		for (FPStoreData1 store : stores)
			names.add(store.areaname.equals("") ? getString(R.string.facepass_all_stores) : store.areaname);
		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
		String current = getIntent().getStringExtra("Store");
		for (int i = 0; i < stores.size(); i++) {
			// Matching is by areaname, so with no Store extra current is null and no row is
			// checked, while with ShowAll and a Store of "" the all-stores row is checked; in
			// single-choice mode a later match replaces an earlier one.
			if (stores.get(i).areaname.equals(current))
				listView.setItemChecked(i, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("StoreData", new Gson().toJson(stores.get(position)));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}
}
