/*
 * Loads the Date extra into the DatePicker in onCreate, and on the OK button writes the picker's
 * date back and finishes; that button is the only path that returns RESULT_OK.
 */
package com.cjj.facepass.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.jckj.facepass.R;
import com.jkframework.activity.JKBaseActivity;

/**
 * Picks a date. It starts on the "Date" extra (yyyy-MM-dd, today when missing) and returns the
 * picked date in "Date". Back returns RESULT_CANCELED.
 */
public class FPDatePickerActivity_ extends JKBaseActivity {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facepass_datepicker);
		datePicker = (DatePicker) findViewById(R.id.dpDate);

		String date = getIntent().getStringExtra("Date");
		// Text not of the form digits-dash-digits-dash-digits leaves the picker on its default
		// date.
		if (date != null && date.matches("\\d+-\\d+-\\d+")) {
			String[] parts = date.split("-");
			// DatePicker months count from 0, so a month of 3 in the text becomes 2 here and 3
			// again on the way out.
			datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		}

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				// The result is not zero-padded: the fifth day of the third month comes out as
				// year-3-5.
				data.putExtra("Date", datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
