/*
 * dateTimePicKDialog seeds the inflated DatePicker from initDateTime and registers this object as
 * its listener. Each date change rebuilds dateTime from the picker and retitles the dialog, and
 * the positive button copies the latest dateTime into the EditText. It must run before any change
 * event, since onDateChanged reads the datePicker field it sets.
 */
package com.torratia.fleethxt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torratia.fleethxt.R;

/**
 * Month picker for the message statistics. It starts at initDateTime ("2024年3月15日 14:7") and
 * writes the chosen month as "yyyy年M月" into the EditText.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private AlertDialog ad;
	private String dateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		// "2024年3月15日 14:7": year, month and day are the parts before 年, 月 and 日
		String[] parts = initDateTime.split("[年月日]");
		// DatePicker months count from 0, so 3 becomes 2; a start string without 年, 月 and 日 makes
		// parseInt or the array index throw.
		datePicker.init(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
				Integer.parseInt(parts[2]), this);
		// Called by hand to fill dateTime before the dialog exists, so the builder can use it as
		// the title; ad is still null, so no retitle happens.
		onDateChanged(null, 0, 0, 0);

		ad = new AlertDialog.Builder(activity).setTitle(dateTime)
				.setView(dateTimeLayout)
				.setPositiveButton(activity.getString(R.string.sure_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								inputDate.setText(dateTime);
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel), null).show();
		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The arguments are ignored and the day is dropped: month index 2 in 2024 gives "2024年3月".
		dateTime = datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月";
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}
}
