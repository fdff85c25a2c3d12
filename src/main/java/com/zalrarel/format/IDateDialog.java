/*
 * Callback that receives a description string plus separate year, month and day ints.
 */
package com.zalrarel.format;

public interface IDateDialog
{
	void onDateDialogFinish(String desc, int year, int month, int day);
}
