/*
 * Static helpers for the rest of the app: opening SQLite databases at fixed paths, reading and
 * writing the default SharedPreferences, decoding and downsampling bitmaps, unzipping archives
 * with a directory-containment check, and sizing views in a RelativeLayout against a reference
 * resolution kept in string resources, plus small text, dialog, sound and device utilities. Most
 * methods stand alone. The links between them are getPackageName feeding the database paths, the
 * preference getters and setters used by playSound and firstUseMsg, and computeSampleSize shared
 * by both bitmap loaders. Many methods swallow exceptions and return null, 0 or an empty string,
 * so callers must check results.
 */
package com.zalrarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrarel.format.IDialog;
import com.zalrarel.main.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {	
	/**
	 * Opens or creates zalrarel.db directly under /data/data/<package>, where the package comes
	 * from the app_package string resource rather than the Context; an SQLException is swallowed
	 * and null is returned, so callers must null-check.
	 */
	public static SQLiteDatabase getDB(Context context) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(new File(
					"/data/data/" + getPackageName(context) + "/zalrarel.db"),
					null);
		} catch (SQLException e) {
		}
		return db;
	}
	

	/**
	 * Reads versionName from PackageManager for the resource-configured package name; if that
	 * package isn't found or has no versionName, it falls back to the app_version string resource.
	 */
	public static String getVersionName(Context cnt) {
		String pName = getPackageName(cnt);
		String strVersion = null;
		try {
			PackageInfo pinfo = cnt.getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			strVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (strVersion == null)
			strVersion = cnt.getString(R.string.app_version);
		return strVersion;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise rotation degrees: 90, 180 or 270 for the matching
	 * rotate tags, and 0 for a missing tag, an unreadable file or any other orientation value.
	 */
	public static int getExifOrientation(String filepath) {
	    int degree = 0;
	    ExifInterface exif = null;

	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException ex) {
	    }

	    if (exif != null) {
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if (orientation != -1) {
	            switch(orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    degree = 90;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    degree = 180;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    degree = 270;
	                    break;
	            }

	        }
	    }

	    return degree;
	}
	
	/**
	 * Parses a decimal int, returning 0 for null, empty or unparseable input, e.g. "12a" or
	 * "3000000000" (which exceeds int range), after printing the stack trace.
	 */
	public static int toInt(String number) {
		int nId=0;
		if(number!=null && number.length()>0) {
			try {
				nId=Integer.valueOf(number);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return nId;
	}

	public static SQLiteDatabase getFavoriteDB(Context context) {
		SQLiteDatabase db = null;
		try {
			// The database lives in a KUT/database folder on external storage, so it can only be
			// opened while that storage is mounted (see IsSDcard); the folder is not created here,
			// and an SQLException yields null.
			String path= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "KUT";
			db = SQLiteDatabase.openOrCreateDatabase(new File(path
					+ "/database/favorite.sdb"), null);
		} catch (SQLException e) {
		}
		return db;
	}
	
	/**
	 * Precondition: the view's drawable must be a BitmapDrawable, or the cast throws
	 * ClassCastException, and a null drawable fails at setCallback. The drawable is detached and
	 * removed from the view before its bitmap is recycled, so the view never draws a recycled
	 * bitmap; that bitmap must not be in use by any other view.
	 */
	public static void clearImageView(ImageView view) {
		BitmapDrawable bd=(BitmapDrawable)view.getDrawable();
		bd.setCallback(null);
		view.setImageDrawable(null);
		Bitmap bm=bd.getBitmap();
		bm.recycle();
		System.gc();
	}
	
	/**
	 * Same teardown as clearImageView, applied to the background; setBackgroundResource(0) clears
	 * the background before the bitmap is recycled.
	 */
	public static void clearBackgroud(View view) {
		BitmapDrawable bd=(BitmapDrawable)view.getBackground();
		bd.setCallback(null);
		view.setBackgroundResource(0);
		Bitmap bm=bd.getBitmap();
		bm.recycle();
		System.gc();
	}
    
	/**
	 * name is used as a full file path, not one relative to context, which is only null-checked.
	 * PNG is lossless, so the quality value 100 has no effect. Returns false on null or empty
	 * input or on IOException.
	 */
	public static boolean saveBitmapToFile(Context context, Bitmap bmp, String name) {
		if(context==null || bmp==null || name==null || name.length()<=0) return false;
		try {
		    File file = new File(name);
		    FileOutputStream fos = new FileOutputStream(file);
		    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		    fos.flush();
		    fos.close();
		    return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The BitmapDrawable constructor without Resources gives the drawable the default density
	 * rather than the display's.
	 */
	public static BitmapDrawable getDrawResource(Context cnt,int id){		
		Bitmap bmp=getBmpResource(cnt,id);
		BitmapDrawable drawable=new BitmapDrawable(bmp);			
		return drawable;
	}
	
	/**
	 * Same as the two-argument form, but downsamples during decode, e.g. nSampleSize 2 halves each
	 * side.
	 */
	public static Drawable getDrawResource(Context cnt,int id,int nSampleSize){
		Bitmap bmp=getBmpResource(cnt,id,nSampleSize);		
		Drawable drawable=new BitmapDrawable(bmp);			
		return drawable;
	}
	
	/**
	 * Looks up ivId in the activity's content view and sets the full-size decoded resource; the
	 * call throws if the id isn't found or isn't an ImageView.
	 */
	public static void setImageBmpResource(Activity activity,int ivId,int id){
		ImageView iv=(ImageView)activity.findViewById(ivId);		
		iv.setImageDrawable(Utils.getDrawResource(activity,id));
	}
	
	/**
	 * inSampleSize values above 1 shrink each dimension by that factor (the decoder rounds down to
	 * a power of two). inPurgeable and inInputShareable let older platforms drop and re-decode the
	 * pixel data under memory pressure.
	 */
	public static Bitmap getBmpResource(Context cnt, int id,int nSampleSize) {
		BitmapFactory.Options my_options=new BitmapFactory.Options();	
		my_options.inSampleSize = nSampleSize;
		my_options.inPurgeable=true;
		my_options.inInputShareable=true;		
		Bitmap bmp= BitmapFactory.decodeResource(cnt.getResources(), id, my_options);
		return bmp;
	}
	
	/**
	 * Full-size decode with the same purgeable options as the sampled overload.
	 */
	public static Bitmap getBmpResource(Context cnt, int id) {
		BitmapFactory.Options my_options=new BitmapFactory.Options();
		my_options.inPurgeable=true;
		my_options.inInputShareable=true;
		Bitmap bmp= BitmapFactory.decodeResource(cnt.getResources(), id, my_options);
		return bmp;
	}
	
	/**
	 * A bounds-only decode first fills outWidth and outHeight without allocating pixels. The
	 * sample size is then chosen so the decoded image holds at most maxWidth*3*maxHeight pixels.
	 * Example: a 4000x3000 file with limits 480x800 gives a budget of 1,152,000 pixels, an initial
	 * size of ceil(sqrt(12,000,000/1,152,000)) = ceil(3.23) = 4, and a decode at 1000x750.
	 */
	public static Bitmap getLimitBitmap(String imagePath, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, option);

        // 使用缩略图的最大宽高度计算一个最像素
        int maxNumOfPixels = maxWidth * 3 * maxHeight;
       
        // Must be reset before the real decode, or decodeFile would again return only bounds and a
        // null bitmap.
        option.inJustDecodeBounds = false;
        int nSampleSize = computeSampleSize(option, -1, maxNumOfPixels);
        option.inSampleSize = nSampleSize;
        Bitmap bitmap = null;
        try
        {
        	// A sample size of 1 means no downsampling, so the file is decoded at full resolution
        	// with fresh default options.
        	if (nSampleSize==1)
        	{
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		bitmap = BitmapFactory.decodeFile(imagePath, options);
        	}
        	else
        	{
        		bitmap =     BitmapFactory.decodeFile(imagePath, option);
        	}
      
        } catch (OutOfMemoryError error) {
            // Out-of-memory is caught and logged, leaving the result null; a file that can't be
            // decoded also yields null.
            Log.e("Gallery",
                    "BitmapManager->getScaleBitmap() OutOfMemoryError!");
        }
        return bitmap;
    }
	
	/**
     * 通过指定的路径和大小，获取bitmap 
     */
    public static Bitmap getScaleBitmap(String imagePath, int newWidth,
            int newHeight)
    {
        // Downsamples with the same pixel budget as getLimitBitmap (newWidth*3*newHeight), then
        // stretches the result to exactly newWidth x newHeight, so the source aspect ratio is not
        // kept. Example: a 2000x1000 file requested at 200x200 has a budget of 120,000 pixels and
        // an initial size of ceil(sqrt(2,000,000/120,000)) = 5, which is rounded to 8. It decodes
        // at 250x125 and is then scaled to 200x200.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, option);

        // 使用缩略图的最大宽高度计算一个最像素
        int maxNumOfPixels = newWidth * 3 * newHeight;

        option.inJustDecodeBounds = false;
        option.inSampleSize = computeSampleSize(option, -1, maxNumOfPixels);


        Bitmap bitmap = null;
        try
        {
            option.inPurgeable = true;
            option.inInputShareable = true;
            // If the file cannot be decoded, bmp is null and createScaledBitmap throws
            // NullPointerException. That is not caught here, because only OutOfMemoryError is
            // handled.
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, option);
            // The true filter flag makes the scaling bilinear rather than nearest-neighbour.
            bitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
            
        } catch (OutOfMemoryError error) {
            Log.e("Gallery",
                    "BitmapManager->getScaleBitmap() OutOfMemoryError!");
         
        }
        return bitmap;
    }


    /**
     * Queries the MediaStore DATA column through managedQuery, which ties the cursor's lifecycle
     * to the activity, so it isn't closed here; returns the file path from the first row. On an
     * empty result, moveToFirst leaves no current row and getString throws. A URI without a DATA
     * column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static String getRealPathFromURI(Activity act, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }	
	
	/**
     * 通过bitmapFactory函数得到的options值来计算图片的最接近目标宽高度的inSampleSize，
     * 这样我们就可以得到一个合适大小的解码图片，在保证效果的情况下减少内存消耗。
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels)
    {
        // Initial sizes up to 8 are rounded up to the next power of two, e.g. 3 becomes 4 and 5
        // becomes 8; larger ones are rounded up to a multiple of 8, e.g. 11 becomes 16 and 17
        // becomes 24.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        } else
        {
            // Integer ceiling to a multiple of 8: (11 + 7) / 8 * 8 = 2 * 8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 逼近一个target大小的像素近似值(Options.inSampleSize应该是2的次幂)
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels)
    {
        // lowerBound is the smallest factor whose squared reduction brings w*h within
        // maxNumOfPixels; upperBound is the largest factor that keeps both sides at least
        // minSideLength, or 128 when that limit is -1. For either parameter, -1 means no
        // constraint. If the bounds decode failed, outWidth and outHeight are -1, their product is
        // 1, and lowerBound is 1.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With minSideLength -1, as both callers in this class pass it, the result is lowerBound;
        // when lowerBound exceeds 128, the overlap check above already returned it.
        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        } else if (minSideLength == -1)
        {
            return lowerBound;
        } else
        {
            return upperBound;
        }
    }
    
    /**
     * Unlike getDB, this path uses the databases subfolder of the package directory. An
     * SQLException yields null.
     */
    public static SQLiteDatabase getFormulaDB(Context context) {
    	SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(new File(
					"/data/data/" + getPackageName(context) + "/databases/formula.db"),
					null);
		} catch (SQLException e) {
		}
		return db;
	}
	
	/**
	 * Reads from the app-wide default preferences. Any exception, such as ClassCastException when
	 * the key holds a non-string, is logged and yields an empty string rather than defvalue.
	 */
	public static String getStringSet(Context context,String key,String defvalue)
	{
		String strData="";
		try
		{					
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);			
			strData=pref.getString(key,defvalue);			
		}
		catch(Exception e)
		{
			Log.i("EngKing","getStringSet_Exception: "+e.toString());
		}		
		return strData;
	}
	
	/**
	 * On failure this returns 0, not defvalue, e.g. when the key holds a non-int. A null defvalue
	 * throws NullPointerException when unboxed inside the try block, which is caught and also
	 * gives 0.
	 */
	public static Integer getIntSet(Context context,String key,Integer defvalue)
	{
		int nData=0;
		try
		{					
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);			
			nData=pref.getInt(key,defvalue);			
		}
		catch(Exception e)
		{
			Log.i("EngKing","getStringSet_Exception: "+e.toString());
		}		
		return nData;
	}
	
	/**
	 * There is no exception handling here or in getFloatSet: a key stored with another type throws
	 * ClassCastException to the caller, and a null Float defvalue throws NullPointerException.
	 */
	public static Boolean getBooleanSet(Context context,String key,boolean defvalue)
	{		
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);			
		return pref.getBoolean(key,defvalue);	
	}
	
	public static Float getFloatSet(Context context,String key,Float defvalue)
	{		
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);			
		return pref.getFloat(key,defvalue);	
	}
	
	/**
	 * commit writes to disk synchronously and blocks the calling thread. Failures are logged and
	 * otherwise ignored.
	 */
	public static void setStringSet(Context context,String strkey,String data) {
		try
		{					
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor mEditor=pref.edit();
			mEditor.putString(strkey, data);	
			mEditor.commit();
		}
		catch(Exception e)
		{
			Log.i("EngKing","setStringSet_Exception: "+e.toString());
		}
		
	}
	
	/**
	 * The int, boolean and float setters have no try block, so a null data value throws
	 * NullPointerException when it is unboxed.
	 */
	public static void setIntSet(Context context,String strkey,Integer data) {			
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor=pref.edit();
		mEditor.putInt(strkey, data);	
		mEditor.commit();
	}
	
	/**
	 * Writing a key that already holds another type replaces it, so later reads must use the
	 * getter for the new type.
	 */
	public static void setBooleanSet(Context context,String strkey,Boolean data) {			
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor=pref.edit();
		mEditor.putBoolean(strkey, data);	
		mEditor.commit();
	}
	
	public static void setFloatSet(Context context,String strkey,Float data) {			
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor=pref.edit();
		mEditor.putFloat(strkey, data);	
		mEditor.commit();
	}
	
	/**
	 * Toast.makeText needs a thread with a Looper, normally the UI thread.
	 */
	public static void displayToast(Context context, String str) {       
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
	
	public static void setBackground(RelativeLayout layout,int body,int pic)
	{	   		
		layout.setBackgroundResource(pic);
	}	
	
	/**
	 * Plays only when the playexamsound_preference setting is true, which is the default when
	 * unset. A positive resid selects a raw resource; otherwise mp3file is used.
	 * MediaPlayer.create returns null if the source can't be prepared, and then nothing plays. The
	 * player releases itself on completion, and no reference is returned, so callers can't stop
	 * it.
	 */
	public static void playSound(final Context cnt, final int resid,final Uri mp3file) {
		if (Utils.getBooleanSet(cnt, "playexamsound_preference",true)) {
			MediaPlayer player = null;
			if (resid > 0)
				player = MediaPlayer.create(cnt, resid);
			else
				player = MediaPlayer.create(cnt, mp3file);
			if (player != null) {
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}
	}
	
	/**
	 * Vibrates for 30 ms. Any failure, such as a null vibrator service or a SecurityException when
	 * the VIBRATE permission is missing, is silently ignored.
	 */
	public static void runVibrate(final Context context) {		
		try {	
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
		} catch (Exception e) {			
			
		}		
	}
	
	/**
	 * True only when there is an active network that is both connected and available. This
	 * reflects link state, not whether a given server is reachable, and reading it requires the
	 * ACCESS_NETWORK_STATE permission.
	 */
	public static boolean haveInternet(Context context) { 
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
	    
		NetworkInfo info = manager.getActiveNetworkInfo();
	    if (info==null || !info.isConnected()) {
	    	return false;
	    }
	    else
	    {
	        if (!info.isAvailable()) {
	            return false;
	        }
	        else
	        {
	        	return true;
	        }
	    }
	}
	
	/**
	 * Shows the dialog while the preference under iniTag still reads "0", which is also its value
	 * when unset. Only the negative button stores "1". Choosing the positive or neutral button
	 * leaves the preference at "0", so the dialog appears again on the next call.
	 */
	public static void firstUseMsg(final Context context, final String iniTag, String Msg) {		
		if (Utils.getStringSet(context, iniTag, "0").equals("0")) {
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.sys_msg_firstuse_title))
					.setMessage(Msg)
					.setPositiveButton(
							context.getString(R.string.sys_msg_firstuse_good),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										// Opens the store listing through a market: URI. Without
										// an app that handles it, startActivity throws
										// ActivityNotFoundException, which is caught and printed.
										Intent goToMarket = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id=com.zalrarel.main"));
										context.startActivity(goToMarket);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(
							context.getString(R.string.sys_msg_firstuse_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Utils.setStringSet(context, iniTag, "1");
								}
							})
					.setNeutralButton(
							context.getString(R.string.sys_msg_firstuse_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}
	
	/**
	 * Returns the Settings.Secure ANDROID_ID, or an empty string if the lookup throws.
	 */
	public static String getAndroidId(Context context) { 
		String id = "";
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return id;
	} 

	/**
	 * targetDir is joined directly to each entry name, so it needs a trailing separator, e.g.
	 * "/sdcard/data/" + "a/b.txt". With that separator, appending "x" and taking the canonical
	 * parent gives /sdcard/data as baseDir. Entries that resolve outside baseDir are skipped. A
	 * failure on one entry is printed, and extraction continues with the next.
	 */
	public static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096; // 这里缓冲区我们使用4KB，
		String strEntry; // 保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			File baseDir = new File(targetDir + "x").getCanonicalFile().getParentFile();
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例
			while ((entry = zis.getNextEntry()) != null) {                            
				try {
					Log.i("Unzip: ","="+ entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					File entryFile = new File(targetDir + strEntry);
					if (!isInsideDir(baseDir, entryFile)) {
						continue;
					}
					// Parent directories are created on demand, so nested entries can be written
					// even if no directory entry for them came earlier.
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					// zis.read returns -1 at the end of the current entry, not at the end of the
					// archive, so this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 將ZIP檔案解壓
	 */
	public static void Unzip2(String zipFileName, String outputDirectory)
			throws Exception {
		// Unlike Unzip, this joins outputDirectory and entry names with a separator and lets any
		// exception reach the caller, which stops the remaining entries. Directory entries are
		// created with mkdir, one level only. The parent of a file entry must already exist, or
		// createNewFile throws IOException.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
		ZipEntry z;
		File baseDir = new File(outputDirectory);
		while ((z = in.getNextEntry()) != null) {
			String szName = z.getName();
			if (z.isDirectory()) {
				// Strips the trailing "/" that marks a directory entry, e.g. "img/" becomes "img".
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outputDirectory + File.separator
						+ szName);
				// Both branches skip entries whose canonical path leaves outputDirectory, e.g. a
				// name such as "../x".
				if (!isInsideDir(baseDir, folder)) {
					continue;
				}
				folder.mkdir();
				continue;
			} else {
				File file = new File(outputDirectory + File.separator + szName);
				if (!isInsideDir(baseDir, file)) {
					continue;
				}
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = in.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		in.close();
	}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links, then requires the file
	 * path to equal the base or start with the base plus a separator. The separator stops
	 * /data/app2 from matching the base /data/app. Throws IOException if canonicalisation fails.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Returns true when the file is gone afterwards, either because it was deleted or because it
	 * never existed. A failed delete, such as on a non-empty directory, or an exception returns
	 * false.
	 */
	public static boolean DeleteFile(String fileName) { // 删除文件
		boolean result = false;
		try {
			File f = new File(fileName);
			if (f.exists()) {
				result = f.delete();
			} else {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
    
    // 获取SD卡剩余存储空间
    public long getAvailaleSize(){
        // An instance method, unlike the rest of the class, so it needs a Utils object.
        // getBlockSize and getAvailableBlocks return int; assigning both to long first makes the
        // product use long arithmetic.
        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    // 获取SD卡总的存储空间
    public long getAllSize(){
        // Total capacity is block count times block size, computed in long for the same reason:
        // 8,000,000 blocks of 4096 bytes is 32,768,000,000 bytes, beyond int range.
        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        return blockCount * blockSize;
    }

	/**
	 * True only for the MEDIA_MOUNTED state; a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as
	 * false.
	 */
	public static final boolean IsSDcard(){ 
        boolean bRet=false; 
        String status =Environment.getExternalStorageState(); 
        if(status.equals(Environment.MEDIA_MOUNTED)) 
            bRet=true; 
        return bRet; 
    }
    
    /**
     * Masks a word but keeps its first character, e.g. "apple" becomes "a????". A one-character or
     * empty word becomes "?", and null gives "".
     */
    public static String replaceWord(String Word) {
		String strWord = "";
		if (Word != null) {
			if (Word.length() > 1) {
				strWord = Word.substring(0, 1);
				for (int i = 1; i < Word.length(); i++) {
					strWord += "?";
				}
			} else {
				strWord = "?";
			}
		}

		return strWord;
	}
    
	/**
	 * Inserts a line break before each 【 bracket, each 說明： label and each "=", e.g. "a=b" becomes
	 * "a\n=b". Null and empty input both give "".
	 */
	public static String replaceExample(String Word) {
		if (Word != null && Word.length() > 0) {
			return Word.replace("【", "\n【").replace("說明：", "\n說明：")
					.replace("= ", "\n=").replace("=", "\n=");
		} else {
			return "";
		}
	}
	
	/**
	 * Removes <br> tags, CRLF and LF line breaks, and a carriage return followed by a full-width
	 * colon, then turns ASCII commas into full-width commas, so the result contains no ASCII comma
	 * or line feed.
	 */
	public static String replaceExport(String Word) {
		if (Word != null && Word.length() > 0) {
			return Word.replace("<br>", "").replace("\r\n","").replace("\n","")
					.replace("\r：", "").replace(",", "，");			
		} else {
			return "";
		}
	}
	
	/**
	 * Appends a line break after each ASCII or full-width period, question mark and exclamation
	 * mark, e.g. "Hi. Ok?" becomes "Hi.\n Ok?\n".
	 */
	public static String replaceImport(String Word) {
		if (Word != null && Word.length() > 0) {
			return Word.replace(".", ".\n").replace("?", "?\n").replace("!", "!\n")
					.replace("。", "。\n").replace("？", "？\n").replace("！", "！\n");			
		} else {
			return "";
		}
	}
	
	/**
	 * Doubles single quotes so the word can sit inside a single-quoted SQL literal, e.g. it's
	 * becomes it''s. Null and empty input both give "".
	 */
	public static String sqlCheck(String Word) {
		if (Word != null && Word.length() > 0) {			
			return Word.replace("'", "''");			
		} else {
			return "";
		}
	}
	
	/**
	 * Reads the app_package string resource rather than calling Context.getPackageName, so the
	 * database paths above follow that resource.
	 */
	public static String getPackageName(Context context) {
		return context.getString(R.string.app_package);
	}
	
	/**
	 * Maps an SQL NULL in the named column to an empty string.
	 */
	public static String getDBStr(Cursor c, String Field) {
		String data = "";
		if (c.getString(c.getColumnIndex(Field)) == null) {
			data = "";
		} else {
			data = c.getString(c.getColumnIndex(Field));
		}
		return data;
	}
	
	/**
	 * Copies zalrarel.db from the app data directory to the root of external storage in 5 KB
	 * chunks, then shows a toast for success or failure.
	 */
	public static void copyDBtoSDCard(Context context){ 
        try { 
            String tSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File tDataPath = new File(tSDCardPath);
            String tDBFilePath = tDataPath + File.separator + "zalrarel.db";
            File tDBFile = new File(tDBFilePath);
            //如果資料夾不存在, 則建立新的資料夾
            if(!tDataPath.exists()) {
                tDataPath.mkdirs();
            }
            
            //開啟檔案串流物件
            File DBFile = new File("data/data/" + context.getPackageName() + "/zalrarel.db");
            InputStream tISStream = new BufferedInputStream(new FileInputStream(DBFile));
            FileOutputStream tOutStream = new FileOutputStream(tDBFilePath);
            byte[] tBuffer = new byte[5120];
            //將檔案內容寫入記憶卡
            while(true) {
                int tCount = tISStream.read(tBuffer);
                // read returns -1 at end of stream; the <= 0 test also stops if a read returns 0.
                if(tCount <= 0) {    break;    }
                tOutStream.write(tBuffer, 0, tCount);
            }
            tOutStream.close();
            tISStream.close();
            //已完成
            Toast.makeText(context, "資料庫匯出 成功", Toast.LENGTH_SHORT).show();
        } catch (Exception tException) {
        	Log.i("CopyDBException", tException.getMessage());
            Toast.makeText(context, "資料庫匯出 失敗", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Turns the part before the first space from slash form into dash form with a zero-padded
	 * second and third field, e.g. "12/3/7 9:00" becomes "12-03-07". Input with fewer than three
	 * slash-separated parts is returned unchanged. Null is also returned unchanged, because the
	 * NullPointerException from split is caught.
	 */
	public static String getDateTime(String date) {
		try {
			String[] dates = date.split(" ")[0].split("/");
			if (dates.length >= 3) {
				StringBuffer buf = new StringBuffer();
				buf.append(dates[0]).append("-");
				buf.append(format(dates[1])).append("-");
				buf.append(format(dates[2]));
				date = buf.toString();
			}
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * Shows a single-choice list with index select pre-checked (-1 for none). The first tap passes
	 * the chosen index and label to callback.onDialogFinish, then dismisses the dialog.
	 */
	public static void showDialog(Context cnt, String title, int select, final String[] array, final IDialog callback) {
		new AlertDialog.Builder(cnt)
		.setTitle(title)
		.setSingleChoiceItems(array, select, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onDialogFinish(which, array[which]);					
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Left-pads a single character with "0", e.g. "7" becomes "07". Longer strings and "" are
	 * unchanged, and null throws NullPointerException.
	 */
	public static String format(String s) {
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}
	
	/**
	 * 5 becomes "05", while -5 stays "-5" because it is already two characters.
	 */
	public static String format(int n) {
		String s = String.valueOf(n);
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}
	
	/**
	 * Scales tarWidth and tarHeight by srcWidth and srcHeight over the reference size in
	 * app_srcwidth and app_srcheight, then places the view at x and y tenths of that scaled area;
	 * width and height are used as given. Example: reference 480 and srcWidth 720 give a factor of
	 * 1.5, tarWidth 400 scales to 600, and x 2.5 puts leftMargin at 150. The view's layout params
	 * must be RelativeLayout.LayoutParams.
	 */
	public static void setDirComponent(Context context, View view, int resId, float x, float y,
			int dWidth, int dHeight, int tarWidth, int tarHeight, int srcWidth, int srcHeight) {
		int resWidth=Integer.valueOf(context.getString(R.string.app_srcwidth));
		int resHeight=Integer.valueOf(context.getString(R.string.app_srcheight));	
		float fWidth = (float)srcWidth / (float)resWidth;
		float fHeight = (float)srcHeight / (float)resHeight;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin = (int)((int)(tarWidth * fWidth) / 10f * x);
		params.topMargin = (int)((int)(tarHeight * fHeight) / 10f * y);
		params.width = dWidth;
		params.height = dHeight;		
		view.setLayoutParams(params);
	}
	
	/**
	 * Uses the same scaled area as setDirComponent, but also sizes the view and returns its
	 * bounds.
	 */
	public static Rect setInComponent(Context context, View view, int resId, float x, float y,
			float cWidth, float cHeight, int tarWidth, int tarHeight, int srcWidth, int srcHeight) {
		int resWidth=Integer.valueOf(context.getString(R.string.app_srcwidth));
		int resHeight=Integer.valueOf(context.getString(R.string.app_srcheight));	
		float fWidth = (float)srcWidth / (float)resWidth;
		float fHeight = (float)srcHeight / (float)resHeight;
		int iWidth, iHeight;
		int dWidth = (int)(tarWidth * fWidth);
		int dHeight = (int)(tarHeight * fHeight);
		// With both sizes -1, the drawable's bounds-only decode is scaled by dWidth/srcWidth,
		// which reduces to tarWidth over the reference width: reference 480 and tarWidth 960 make
		// a 100-pixel-wide image 200 wide. Otherwise cWidth and cHeight are tenths of the scaled
		// area.
		if (cWidth == -1f && cHeight == -1f) {			
			BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inJustDecodeBounds = true;
	        BitmapFactory.decodeResource(context.getResources(), resId, option);
	        
	        int bWidth = option.outWidth;
	        int bHeight = option.outHeight;	        
	        iWidth = (int)(bWidth * ((float)dWidth / (float)srcWidth));
	        iHeight = (int)(bHeight * ((float)dHeight / (float)srcHeight));
		} else {			
			iWidth = (int) ((float) dWidth / 10 * cWidth);
			iHeight = (int) ((float) dHeight / 10 * cHeight);
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin = (int) ((float) dWidth / 10 * x);
		params.topMargin = (int) ((float) dHeight / 10 * y);
		params.width = iWidth;
		params.height = iHeight;		
		view.setLayoutParams(params);
		
		// The Rect follows the margins in parent coordinates, e.g. leftMargin 150 and width 200
		// give left 150 and right 350.
		Rect rect = new Rect();
		rect.left = params.leftMargin;
		rect.right = params.leftMargin + iWidth;
		rect.top = params.topMargin;
		rect.bottom = params.topMargin + iHeight;
		
		return rect;
	}
	
	/**
	 * Here tarWidth and tarHeight are used directly as the area, with no source scaling. An
	 * image-derived size is scaled by tarWidth over the reference width, e.g. reference 480,
	 * tarWidth 720 and a 100-pixel-wide image give a width of 150.
	 */
	public static void setComponent(Context context, View view, int resId, float x, float y,
			float cWidth, float cHeight, int tarWidth, int tarHeight) {
		int srcWidth=Integer.valueOf(context.getString(R.string.app_srcwidth));
		int srcHeight=Integer.valueOf(context.getString(R.string.app_srcheight));		
		int iWidth, iHeight;
		if (cWidth == -1f && cHeight == -1f) {			
			BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inJustDecodeBounds = true;
	        BitmapFactory.decodeResource(context.getResources(), resId, option);
	        
	        int bWidth = option.outWidth;
	        int bHeight = option.outHeight;	        
	        iWidth = (int)(bWidth * ((float)tarWidth / (float)srcWidth));
	        iHeight = (int)(bHeight * ((float)tarHeight / (float)srcHeight));
		} else {			
			iWidth = (int)((float)tarWidth / 10 * cWidth);
			iHeight = (int)((float)tarHeight / 10 * cHeight);			
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin = (int)((float)tarWidth / 10 * x);
		params.topMargin = (int)((float)tarHeight / 10 * y);
		params.width = iWidth;
		params.height = iHeight;		
		view.setLayoutParams(params);
	}
	
	/**
	 * Matches the running device's brand/product/device triple exactly against a fixed list; any
	 * other device, including variants not listed, returns false.
	 */
	public static boolean hasImageCaptureBug() {
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		  
		return devices.contains(
			Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);
	}
}
