/*
 * Holds one absolute folder path, built under external storage as zalrarel then newsimage with a
 * trailing separator, and two mode ints, NEWS 0 and FAVORITE 1.
 */
package com.zalrarel.format;

import android.os.Environment;

import java.io.File;

public class Keys
{
	public static final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + 
			File.separator + 
			"zalrarel" + 
			File.separator + 
			"newsimage" +
			File.separator;
	public interface NewsMode
	{
		public static final int NEWS = 0;
		public static final int FAVORITE = 1;
	}
}
