/*
 * Home screen with five image buttons: four open the list screen for categories 1 to 4, and the
 * fifth opens MySize. Each goes through the parent MainMenu's launchActivity. On first launch,
 * when the preference flag is unset, a spinner dialog is shown. Two seconds later a worker thread
 * unpacks the bundled database zip into the app's data folder and the bundled image zip into
 * external storage, then messages a UI-thread handler that dismisses the dialog. setComponent
 * sizes a view from the screen size measured against reference dimensions held in string
 * resources.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrarel.lib.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AIndex extends Activity {
    private int 	
    	screenHeight,
    	screenWidth;
	
	/**
	 * First-run spinner; the handler's what==1 message or onDestroy dismisses it.
	 */
	ProgressDialog mProgress = null;
	/**
	 * One listener serves all five buttons and tells them apart by view id.
	 */
	private MainClick mClickListener = new MainClick();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.index_layout);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);        					
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    	// Fixed offsets are taken off the display height before it scales the components.
    	screenHeight = screenHeight - 60 - 60 - 45;

        // Only the fifth button is resized; with both image ratios -1 its size comes from the
        // drawable's bounds scaled by screen over reference size, and false leaves its margins
        // alone.
        setComponent(this, (ImageView)findViewById(R.id.LayoutImg5), R.drawable.index_but_5, 3.16f, 3.688f, -1, -1, screenWidth, screenHeight, false);
        ((ImageView)findViewById(R.id.LayoutImg1)).setOnClickListener(mClickListener);
        ((ImageView)findViewById(R.id.LayoutImg2)).setOnClickListener(mClickListener);
        ((ImageView)findViewById(R.id.LayoutImg3)).setOnClickListener(mClickListener);
        ((ImageView)findViewById(R.id.LayoutImg4)).setOnClickListener(mClickListener);
        ((ImageView)findViewById(R.id.LayoutImg5)).setOnClickListener(mClickListener);
        
        initPref();
	}
	
	private void initPref() {
		// The flag is set before the copy starts, so an app killed during the copy will not try it
		// again; a database copy that fails clears it, so the next launch tries again.
		boolean bInit = Utils.getBooleanSet(AIndex.this, "first_init_preference", false);
		if(!bInit) {
			Utils.setBooleanSet(AIndex.this, "first_init_preference", true);
			// Built on the UI thread, so the worker's what==1 message runs the dismiss on that
			// thread.
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch(msg.what) {
						case 1:
							mProgress.dismiss();
							break;
					}
				}
			};
			
			mProgress = new ProgressDialog(AIndex.this);
			mProgress.setCancelable(false);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("第一次需載入資料,請稍候...");
			mProgress.show();
			// The work starts 2000 ms after the dialog shows and runs on its own thread, keeping
			// the UI thread free; the database comes first, then images, then the closing message.
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread() {
						    public void run() {
						    	initDB();
						    	initPic();
						    	handler.sendEmptyMessage(1);
						    }
						}.start();
					}
				}, 2000);
			
		}
	}
	
	/**
	 * A screen that goes while the worker still runs takes its dialog along; the worker's closing
	 * message then finds it already dismissed.
	 */
	@Override
	protected void onDestroy() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Copies the raw database zip into the app's data folder, unzips it there and deletes the zip;
	 * any exception is logged and clears the first-run flag.
	 */
	private void initDB() {
		String DATABASE_PATH = "/data/data/" + getPackageName() + "/";
		try{
			// copy db
			String ZIP_FILENAME = "zalrarel.zip";
			File myDataPath = new File(DATABASE_PATH);
			if (!myDataPath.exists()) {
				myDataPath.mkdirs();
			}

			InputStream is = getResources().openRawResource(R.raw.zalrarel);
			FileOutputStream fos = new FileOutputStream(myDataPath + "/" + ZIP_FILENAME);
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at end of stream, so the loop stops on any count of 0 or below.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();

			// unzip
			Utils.Unzip(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH + "/");
			Utils.DeleteFile(myDataPath + "/" + ZIP_FILENAME);
		} catch (Exception e){
			Log.i("DB", "DB_DIR_Exception: " + e.toString());
			Utils.setBooleanSet(AIndex.this, "first_init_preference", false);
		}
	}
	
	/**
	 * Same steps for the image zip, unpacked at the external storage root with Unzip2; a failure
	 * here is only logged and leaves the flag set, so images are not tried again.
	 */
	private void initPic() {
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			// copy images
			String ZIP_FILENAME = "zalrarel_img.zip";
			File myDataPath = new File(DATABASE_PATH);
			if (!myDataPath.exists()) {
				myDataPath.mkdirs();
			}

			InputStream is = getResources().openRawResource(R.raw.zalrarel_img);
			FileOutputStream fos = new FileOutputStream(myDataPath + "/" + ZIP_FILENAME);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();

			// unzip
			Utils.Unzip2(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH + "/");
			Utils.DeleteFile(myDataPath + "/" + ZIP_FILENAME);
		} catch (Exception e) {
			Log.i("DB", "DB_DIR_Exception: " + e.toString());
		}
	}
	
	
	/**
	 * nMode becomes AIndexContent's "mode" extra, which that screen uses as an index into its link
	 * array.
	 */
	public void launchActivity(int nMode) {
    	Intent intent = new Intent();
		intent.setClass(this, AIndexContent.class);
		intent.putExtra("mode", nMode);
		startActivity(intent);
    }
	
	/**
	 * The layout params must be RelativeLayout.LayoutParams, or the cast throws. Both reference
	 * strings must parse as integers, or Integer.valueOf throws NumberFormatException. Ratios are
	 * in tenths of the screen.
	 */
	public static void setComponent(Context context, 
			  View element, 
			  int imageResId, 
			  float componetRatioWidth, 
			  float componetRatioHeight, 
			  float imageRatioWidth,
			  float imageRatioHeight, 
			  int screenWidth, 
			  int screenHeight, 
			  boolean sameLeftTopMargin) {

		int iWidth, iHeight, srcWidth, srcHeight;		
		srcWidth = Integer.valueOf(context.getString(R.string.app_srcwidth));
		srcHeight = Integer.valueOf(context.getString(R.string.app_srcheight));
		
		if (imageRatioWidth == -1 && imageRatioHeight == -1) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), imageResId, option);
			iWidth = option.outWidth;
			iHeight = option.outHeight;			
			// Example: a 200 px wide drawable with reference width 480 on a 720 px screen becomes
			// 200 * 1.5 = 300 px.
			iWidth = (int) (iWidth * ((float) screenWidth / (float) srcWidth));
			iHeight = (int) (iHeight * ((float) screenHeight / (float) srcHeight));
		} else {
			// Example: screenWidth 720 with imageRatioWidth 3.16 gives 72 * 3.16 = 227 px after
			// truncation.
			iWidth = (int) (screenWidth / 10f * imageRatioWidth);
			iHeight = (int) (screenHeight / 10f * imageRatioHeight);
		}
				
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) element.getLayoutParams();
		if (sameLeftTopMargin) {
			// Example: screenWidth 720 and ratio 3.16 give a left margin of 227 px; the top margin
			// uses screenHeight the same way.
			layoutParams.leftMargin = (int) (screenWidth / 10f * componetRatioWidth);
			layoutParams.topMargin = (int) (screenHeight / 10f * componetRatioHeight);
		}
		
		layoutParams.width = iWidth;
		layoutParams.height = iHeight;		
		element.setLayoutParams(layoutParams);
	}
	
	/**
	 * The context is the parent activity, cast to MainMenu, so this screen must run inside a
	 * MainMenu; the four category cases differ only in category number and ActMode.
	 */
	class MainClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utils.runVibrate(AIndex.this);
			switch( id ) {
				case R.id.LayoutImg1:
					Intent intent1 = new Intent();
					intent1.setClass(AIndex.this.getParent(), AHot.class);
					intent1.putExtra("mode", 0);
					intent1.putExtra("category", 1);
					// CLEAR_TOP is passed on to MainMenu's launchActivity along with the intent.
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((MainMenu) AIndex.this.getParent()).launchActivity(intent1, "AHot", ActMode.HotLevel1);
					break;
					
				case R.id.LayoutImg2:
					Intent intent2 = new Intent();
					intent2.setClass(AIndex.this.getParent(), AHot.class);
					intent2.putExtra("mode", 0);
					intent2.putExtra("category", 2);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((MainMenu) AIndex.this.getParent()).launchActivity(intent2, "AHot", ActMode.HotLevel2);
					break;
					
				case R.id.LayoutImg3:
					Intent intent3 = new Intent();
					intent3.setClass(AIndex.this.getParent(), AHot.class);
					intent3.putExtra("mode", 0);
					intent3.putExtra("category", 3);
					intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((MainMenu) AIndex.this.getParent()).launchActivity(intent3, "AHot", ActMode.HotLevel3);
					break;
					
				case R.id.LayoutImg4:
					Intent intent4 = new Intent();
					intent4.setClass(AIndex.this.getParent(), AHot.class);
					intent4.putExtra("mode", 0);
					intent4.putExtra("category", 4);
					intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((MainMenu) AIndex.this.getParent()).launchActivity(intent4, "AHot", ActMode.HotLevel4);
					break;
					
				case R.id.LayoutImg5:
					Intent intent5 = new Intent();
					intent5.setClass(AIndex.this.getParent(), MySize.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((MainMenu) AIndex.this.getParent()).launchActivity(intent5, "MySize", ActMode.MySize);
					break;
					
			}
		}	
	}
}
