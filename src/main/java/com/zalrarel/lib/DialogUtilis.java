package com.zalrarel.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zalrarel.format.IDateDialog;
import com.zalrarel.main.R;

import java.util.Calendar;

public class DialogUtilis
{
	/**
	 * Shows the message with one button that closes it.
	 */
	public static void showDialogMsg(Context cnt, String title, String msg)
	{
		new AlertDialog.Builder(cnt)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("確定", null)
		.show();
	}

	/**
	 * Shows a date picker set to the given date. On confirm the callback gets the date as
	 * yyyy/MM/dd, the year, the month counted from 1 and the day.
	 */
	public static void showDateDialog(Context cnt, String title, Calendar c, final IDateDialog callback)
	{
		View root = LayoutInflater.from(cnt).inflate(R.layout.search_date_dialog, null);
		final DatePicker picker = (DatePicker) root.findViewById(R.id.dp1);
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes across
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		new AlertDialog.Builder(cnt)
		.setTitle(title)
		.setView(root)
		.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int year = picker.getYear();
				// DatePicker counts months from 0, so a picked March is read as 2 and handed on as
				// 3.
				int month = picker.getMonth() + 1;
				int day = picker.getDayOfMonth();
				// Only the positive button reaches the callback. Cancel and dismiss give it
				// nothing.
				callback.onDateDialogFinish(year + "/" + Utils.format(month) + "/" + Utils.format(day), year, month, day);
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
}
