/*
 * Converts images between bitmaps, drawables, byte arrays and files, and reshapes them by rounding
 * corners, scaling, rotating and cropping a centered square. Images read from a path are decoded
 * in two passes by getLimitBitmap or getScaleBitmap: a bounds-only decode reads the size,
 * computeSampleSize picks a downsampling factor from a pixel budget, and a second decode reads the
 * pixels. makePortraitBitmap, saveCropImage and getCropImage chain that decode with
 * getRotateBitmap, using the angle from Utils.getExifOrientation, and the first two write their
 * result through saveBitmapToSDCard. Every method is static and no state is shared; caught I/O
 * exceptions are printed and turn into a null result or a skipped write.
 */
package com.zalrarel.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil
{
	/*
	 * params: source bitmap,
	 *            corner radius x,
	 *            corner radius y
	 * Output: new bitmap with rounded corner, else 'null' when fail
	 * */
	public static Bitmap getRoundedCornerBitmap(Bitmap bmpSrc, float x, float y)
	{
		// The result is ARGB_8888 whatever the source's config, so the clipped corners can be
		// transparent.
		Bitmap bmpDest = null;
		if(bmpSrc == null)
			return null;
		
		final int nWidth = bmpSrc.getWidth();
		final int nHeight = bmpSrc.getHeight();
		final int color = 0xff424242; //0xAARRGGBB
		final Rect rect = new Rect(0, 0, nWidth, nHeight);
		bmpDest = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
		if(bmpDest != null)
		{
			Canvas canvas = new Canvas(bmpDest);
			Paint paint = new Paint();
			RectF rectF = new RectF(rect);
			
			paint.setAntiAlias(true);
			// The canvas starts fully transparent, so everything outside the round rect drawn next
			// keeps alpha 0.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, x, y, paint);
			
			// SRC_IN keeps each source pixel scaled by the alpha already on the canvas, so only
			// the opaque rounded mask lets the source through and the mask colour itself never
			// shows.
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(bmpSrc, rect, rect, paint);
		}
		
		return bmpDest;
	}

	/**
	 * Copies the pixels by drawing the source onto a new bitmap of the same size, so the copy is
	 * always ARGB_8888 with an alpha channel; a null source gives null.
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc)
	{
		Bitmap bmpDest = null;
		if(bmpSrc == null)
			return null;
		
		final int nWidth = bmpSrc.getWidth();
		final int nHeight = bmpSrc.getHeight();
		final Rect rect = new Rect(0, 0, nWidth, nHeight);
		bmpDest = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
		if(bmpDest != null)
		{
			Canvas canvas = new Canvas(bmpDest);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		
		return bmpDest;
	}

	/**
	 * Scales by factors through a matrix with filtering on; a 100x50 bitmap with x 2 and y 0.5
	 * becomes 200x25. The source must not be null.
	 */
	public static Bitmap getScaleBitmap(Bitmap bitmap, float x, float y)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(x, y);
		Bitmap bmp = Bitmap.createBitmap(
				bitmap, 
				0, 
				0, 
				bitmap.getWidth(), 
				bitmap.getHeight(), 
				matrix, 
				true);
		return bmp;
	}
	
	/**
	 * Scales to an exact size without filtering and without keeping the aspect ratio; a null
	 * source gives null.
	 */
	public static Bitmap getSizedBitmap(
			Bitmap bitmap, 
			int dstWidth, 
			int dstHeight)
	{
		Bitmap result = null;
		
		if(bitmap != null)
			result = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
		
		return result;
	}
	
	/**
	 * Multiplies each side by an integer factor, so a 120x80 bitmap with wScale 2 and hScale 3
	 * becomes 240x240; scaling is unfiltered and the source must not be null.
	 */
	public static Bitmap getFullScreenBitmap(Bitmap bitmap, int wScale, int hScale)
	{
		int dstWidth = bitmap.getWidth() * wScale;
		int dstHeight = bitmap.getHeight() * hScale;
		Bitmap result = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
		return result;
	}
	
	/**
	 * Decodes compressed image bytes, such as the PNG from bitampToByteArray; null input or bytes
	 * the decoder cannot read give null.
	 */
	public static Bitmap byteArrayToBitmap(byte[] byteArray)
	{
		Bitmap bmpResult = null;
		if(byteArray != null)
		{
			bmpResult = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
		return bmpResult;
	}
	
	/**
	 * Encodes as PNG, which is lossless, so the quality value 100 has no effect; a null bitmap or
	 * an I/O error gives null.
	 */
	public static byte[] bitampToByteArray(Bitmap bitmap)
	{
		byte[] result = null;
		if(bitmap != null)
		{
			try
			{
				ByteArrayOutputStream byteOs = new ByteArrayOutputStream(); 		
				bitmap.compress(CompressFormat.PNG, 100, byteOs);
				result = byteOs.toByteArray();
				byteOs.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Writes a PNG into the app's private files directory under strFileName, replacing any file of
	 * that name; a null argument or an empty name writes nothing, and an I/O error is only
	 * printed, so callers cannot tell whether the write happened.
	 */
	public static void saveBitmapToFile(
			Context context, Bitmap bmp, String strFileName)
	{
		if(context != null && bmp != null && 
			strFileName != null && strFileName.length() > 0)
		{
			try
			{
				FileOutputStream fOs = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
				bmp.compress(CompressFormat.PNG, 100, fOs);
				fOs.flush();
				fOs.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads back a file written by saveBitmapToFile; a missing file raises FileNotFoundException,
	 * which is an IOException, so it and an undecodable file both give null.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String strFileName)
	{
		Bitmap bmp = null;
		if(context != null && strFileName != null && strFileName.length() > 0)
		{
			try
			{
				FileInputStream fIs = context.openFileInput(strFileName);
				bmp = BitmapFactory.decodeStream(fIs); 
				fIs.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * Renders a drawable at its intrinsic size; an opaque drawable gets RGB_565, which has no
	 * alpha channel and uses half the memory of ARGB_8888.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bmpResult = null;
		if(drawable == null)
			return null;
		
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		final Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
				Config.ARGB_8888: Config.RGB_565;
		bmpResult = Bitmap.createBitmap(width, height, config);
		
		if(bmpResult != null)
		{
			Canvas canvas = new Canvas(bmpResult);
			// Bounds must be set before drawing, because a drawable paints only into its bounds;
			// any bounds the caller had set are overwritten.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		
		return bmpResult;
	}
	
	/**
	 * Takes a full path rather than an app-private name and writes the PNG bytes from
	 * bitampToByteArray, creating or truncating the file; a null bitmap, a null path or an empty
	 * path writes nothing.
	 */
	public static void saveBitmapToSDCard(Bitmap bmp, String strPath)
	{
		if(bmp != null && strPath != null && !strPath.equalsIgnoreCase(""))
		{
			try
			{
				File file = new File(strPath);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = BitmapUtil.bitampToByteArray(bmp);
				fos.write(buffer);
				fos.close();
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counterpart of saveBitmapToSDCard; a missing or unreadable file gives null after the
	 * exception is printed.
	 */
	public static Bitmap loadBitmapFromSDCard(String strPath)
	{
		Bitmap bmpResult = null;
		File file = new File(strPath);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			bmpResult = BitmapFactory.decodeStream(fis);
			fis.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return bmpResult;
	}
	
	/**
	 * Rewrites the image at path upright only when the angle from Utils.getExifOrientation is
	 * above 0, and leaves the file untouched otherwise. The decode budget is half the screen in
	 * each dimension times three, so a 1080x1920 screen allows 540 * 3 * 960 = 1,555,200 pixels,
	 * and the saved file is PNG data that may be downsampled.
	 */
	public static void makePortraitBitmap(Context cnt, String path)
	{
		WindowManager wm = (WindowManager)cnt.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int degree = Utils.getExifOrientation(path);
		try
		{
			if(degree > 0)
			{
				Bitmap bitmapOrg = getLimitBitmap(path, screenWidth / 2, screenHeight / 2);
				// getRotateBitmap turns the whole decoded bitmap; at 90 or 270 degrees the
				// result's width and height are swapped.
				Bitmap bitmapRotate = getRotateBitmap(bitmapOrg, degree, bitmapOrg.getWidth(), bitmapOrg.getHeight());
				if(bitmapOrg != null && !bitmapOrg.isRecycled())
				{
					bitmapOrg.recycle();
				}
				// The original file is deleted before the rotated copy is written to the same
				// path, and kept when the rotation failed.
				if(bitmapRotate != null)
				{
					Utils.DeleteFile(path);
				}
				BitmapUtil.saveBitmapToSDCard(bitmapRotate, path);
				if(bitmapRotate != null && !bitmapRotate.isRecycled())
				{
					bitmapRotate.recycle();
				}
				System.gc();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves a centered square crop of the image at path to FileUtil.getCropPath(path), rotating
	 * first when the angle from Utils.getExifOrientation is above 0. The decode budget is 240 * 3
	 * * 240 = 172,800 pixels, so a 4000x3000 photo is decoded at sample size 16 as about 250x187.
	 */
	public static void saveCropImage(Context cnt, String path)
	{
		Bitmap bitmapOrg = getLimitBitmap(path, 240, 240);
		Bitmap bitmapCrop = null;
		int degree = Utils.getExifOrientation(path);

		if(degree > 0)
		{
			Bitmap bitmapRotate = getRotateBitmap(bitmapOrg, degree, bitmapOrg.getWidth(), bitmapOrg.getHeight());
			if(bitmapOrg != null && !bitmapOrg.isRecycled())
			{
				bitmapOrg.recycle();
				System.gc();
			}
			
			int w = bitmapRotate.getWidth(); // 得到图片的宽，高
			int h = bitmapRotate.getHeight();

			// The side is the shorter dimension and the offset centers it along the longer one:
			// 400x300 gives wh 300, retX 50 and retY 0, while 300x400 gives retX 0 and retY 50.
			int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

			int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
			int retY = w > h ? 0 : (h - w) / 2;

			Matrix matrix = new Matrix();
			try
			{
				// All three branches make the same call, so landscape, portrait and square images
				// are cut the same way.
				if (w > h)
				{
					bitmapCrop = 
							Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
				}
				else
				{
					if (h > w)
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
					}
					else
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// A crop of the whole square image is the source bitmap itself, so that one is kept.
			if(bitmapRotate != null && bitmapRotate != bitmapCrop && !bitmapRotate.isRecycled())
			{
				bitmapRotate.recycle();
			}
			if(bitmapCrop != null && !bitmapCrop.isRecycled())
			{
				// The crop is saved before it is recycled, because a recycled bitmap can no longer
				// be compressed.
				String strCropPath = FileUtil.getCropPath(path);
				BitmapUtil.saveBitmapToSDCard(bitmapCrop, strCropPath);
				bitmapCrop.recycle();
			}
			System.gc();
		}
		else
		{
			int w = bitmapOrg.getWidth(); // 得到图片的宽，高
			int h = bitmapOrg.getHeight();

			int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

			int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
			int retY = w > h ? 0 : (h - w) / 2;

			Matrix matrix = new Matrix();
			try
			{
				if (w > h)
				{
					bitmapCrop = 
							Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
				}
				else
				{
					if (h > w)
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
					}
					else
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// As in the rotated branch, bitmapOrg is recycled only when the crop is a separate
			// bitmap.
			if(bitmapOrg != null && bitmapOrg != bitmapCrop && !bitmapOrg.isRecycled())
			{
				bitmapOrg.recycle();
			}
			if(bitmapCrop != null && !bitmapCrop.isRecycled())
			{
				String strCropPath = FileUtil.getCropPath(path);
				BitmapUtil.saveBitmapToSDCard(bitmapCrop, strCropPath);
				bitmapCrop.recycle();
				System.gc();
			}
		}
	}
	
	/**
	 * Same decode, rotation and centered square crop as saveCropImage, but the crop is returned
	 * instead of saved and the caller holds it; an exception from createBitmap leaves the result
	 * null.
	 */
	public static Bitmap getCropImage(Context cnt, String path)
	{
		Bitmap bitmapCrop = null;
		Bitmap bitmapOrg = getLimitBitmap(path, 240, 240);
		
		int degree = Utils.getExifOrientation(path);

		if(degree > 0)
		{
			Bitmap bitmapRotate = getRotateBitmap(bitmapOrg, degree, bitmapOrg.getWidth(), bitmapOrg.getHeight());
			if(bitmapOrg != null && !bitmapOrg.isRecycled())
			{
				bitmapOrg.recycle();
				System.gc();
			}
			
			int w = bitmapRotate.getWidth(); // 得到图片的宽，高
			int h = bitmapRotate.getHeight();

			int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

			int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
			int retY = w > h ? 0 : (h - w) / 2;

			Matrix matrix = new Matrix();
			try
			{
				if (w > h)
				{
					bitmapCrop = 
							Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
				}
				else
				{
					if (h > w)
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
					}
					else
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapRotate, retX, retY, wh, wh, matrix, true);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// bitmapRotate is recycled only when the crop is a different bitmap, since otherwise
			// recycling would destroy the bitmap being returned.
			if(bitmapCrop != null && bitmapCrop != bitmapRotate && !bitmapRotate.isRecycled())
			{
				bitmapRotate.recycle();
				System.gc();
			}
		}
		else
		{
			int w = bitmapOrg.getWidth(); // 得到图片的宽，高
			int h = bitmapOrg.getHeight();

			int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

			int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
			int retY = w > h ? 0 : (h - w) / 2;

			Matrix matrix = new Matrix();
			try
			{
				if (w > h)
				{
					bitmapCrop = 
							Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
				}
				else
				{
					if (h > w)
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
					}
					else
					{
						bitmapCrop = 
								Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, matrix, true);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return bitmapCrop;
	}
	
	/**
	 * Rotates the w by h region at the top left of source by rotate degrees, with filtering; a
	 * 300x200 source turned 90 degrees gives 200x300. A rotate of 0 or less returns null rather
	 * than the source, which is why every caller here checks degree > 0 first.
	 */
	public static Bitmap getRotateBitmap(Bitmap source, int rotate, int w, int h)
	{
		Bitmap resultBmp = null;
		try
		{
			if (rotate > 0)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);
				resultBmp = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			// errors such as running out of memory leave the result null
		}
		return resultBmp;
	}
	
	/*
	 * Decodes the image downsampled to about maxWidth * 3 * maxHeight pixels.
	 * Returns null when out of memory.
	 * */
	public static Bitmap getLimitBitmap(
			String imagePath, 
			int maxWidth, 
			int maxHeight)
	{
		Bitmap bitmap = null;
	    // get in size only mode
	    BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
	    // The bounds-only decode fills outWidth and outHeight without allocating pixels, and
	    // computeSampleSize needs those sizes before the real decode.
	    sizeOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, sizeOptions);
	    
	    sizeOptions.inJustDecodeBounds = false;
	    // Passing -1 sets no minimum side, so only the pixel budget decides; for a 4000x3000 file
	    // and a 240x240 limit the budget is 172,800, sqrt(12,000,000 / 172,800) rounds up to 9,
	    // and computeSampleSize turns 9 into 16.
	    int nSampleSize = computeSampleSize(
	    		sizeOptions, 
	    		-1, 
	    		maxWidth * 3 * maxHeight);
	    sizeOptions.inSampleSize = nSampleSize;
	    sizeOptions.inPurgeable = true;
	    sizeOptions.inInputShareable = true;
	    try
	    {
	    	bitmap = BitmapFactory.decodeFile(imagePath, sizeOptions);
	    }
	    catch(OutOfMemoryError e)
	    {
	    	Log.e("Gallery", "BitmapManager->getScaleBitmap() OutOfMemoryError!");
	    }
	    return bitmap;
	}
	
	/*
	 * Decodes the image downsampled and scales it to width x height.
	 * Returns null when out of memory or when the file does not decode.
	 * */
	public static Bitmap getScaleBitmap(String pathName, int width, int height)
	{
		// Unlike getLimitBitmap, the downsampled image is then stretched to exactly width by
		// height with filtering, so the aspect ratio is not kept.
		Bitmap bitmap = null;

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// get in size only mode
		BitmapFactory.decodeFile(pathName, option);
		// get scale parameter
		int scale = computeSampleSize(option, -1, width * 3 * height);
		option.inSampleSize = scale;
		option.inJustDecodeBounds = false;// read pixel
		option.inPurgeable = true;

		try
		{
			bitmap = BitmapFactory.decodeFile(pathName, option);
			// A file that does not decode gives null, as running out of memory does.
			if(bitmap != null)
			{
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		catch(OutOfMemoryError e)
		{
			Log.e("Gallery", "BitmapManager->getScaleBitmap() OutOfMemoryError!");
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Rounds the estimate up to a power of two while it is at most 8, and up to a multiple of 8
	 * above that: 3 becomes 4, 8 stays 8, 9 becomes 16 and 17 becomes 24. An estimate of 0, as
	 * from a size of 0, becomes 1.
	 */
	public static int computeSampleSize(
			Options options, 
			int minSideLength, 
			int maxNumOfPixels)
	{
		int nSampleSize = computeInitialSampleSize(
				options, 
				minSideLength, 
				maxNumOfPixels);
		int roundedSize;
		if(nSampleSize <= 8)
		{
			roundedSize = 1;
			while(roundedSize < nSampleSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (nSampleSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor whose square brings the pixel count within maxNumOfPixels,
	 * and upperBound is the largest factor that keeps both sides at least minSideLength. A value
	 * of -1 turns a limit off, with 1 or 128 used as that bound.
	 */
	private static int computeInitialSampleSize(
			Options options, 
			int minSideLength, 
			int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ?
				1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound;
		if(minSideLength == -1)
		{
			upperBound = 128;
		}
		else
		{
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}
		// When the bounds do not overlap, the pixel budget wins, so a side may end up shorter than
		// minSideLength.
		if(upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if(minSideLength == -1)
		{
			// Every caller in this class passes -1 for minSideLength, so it always gets
			// lowerBound, either here or from the non-overlap return above.
			return lowerBound;
		}
		return upperBound;
	}
}
