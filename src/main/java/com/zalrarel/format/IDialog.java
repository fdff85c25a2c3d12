/*
 * Callback that receives an item id and a description string and returns nothing.
 */
package com.zalrarel.format;

public interface IDialog
{
	void onDialogFinish(int itemId, String desc);
}
