/*
 * Creates or edits one row of the SQLite "item" table: a date, brand, price, size, category index
 * and the path of a picture file. In EDIT mode with a positive id, onCreate loads the row through
 * getData into mData and fills the form; otherwise it presets today's date. The picture comes from
 * the camera (request 1009) or a content picker (request 1010). onActivityResult stores the chosen
 * file's path in mImagePath, writes a crop next to it and shows the crop. MainClick routes every
 * tap, and saveData writes the form back. mImagePath and mImageFileBuf are static, so every
 * instance shares them and they outlive a recreated screen.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrarel.format.EditMode;
import com.zalrarel.format.IDateDialog;
import com.zalrarel.format.IDialog;
import com.zalrarel.lib.BitmapUtil;
import com.zalrarel.lib.DialogUtilis;
import com.zalrarel.lib.FileUtil;
import com.zalrarel.lib.Utils;

import java.io.File;
import java.util.Calendar;

public class AddItem extends Activity {
	
	private static final int CROP_IMAGE 				 = 1003;
	private static final int PHOTO_PICKED_WITH_DATA      = 3021;
	
	/**
	 * Path of the full-size picture; its crop lives at FileUtil.getCropPath of it. saveData treats
	 * null or empty as "no picture chosen".
	 */
	private static String mImagePath			= null;
	/**
	 * Target file handed to the camera by eventImgCapture. onCreate sets it to null, so after a
	 * recreate the capture result falls back to mImageFileBuf.
	 */
	private static String mImageCaptureFilePath	= "";
	private static StringBuffer mImageFileBuf   = new StringBuffer();
	
	/**
	 * Evaluated once when the class loads; every copied or captured picture is written here as
	 * zalrarel_ plus the current milliseconds plus .jpg.
	 */
	public static final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +  "ZalraRel" + File.separator;
	
	RelativeLayout rImgHome        = null;
	RelativeLayout rImgBack        = null;
	ImageView      OutPhoto        = null;
	
	Uri		 	   mImageCaptureUri = null;
	
	/**
	 * EditMode value taken from the "mode" extra; mID is the row id that EDIT loads and updates.
	 */
	private int    mMode          = 0;
	private int    mID            = 0;
	/**
	 * Date currently in the date field, with a 1-based month. It stays 0 in EDIT mode until a date
	 * is picked, which makes the date dialog open on today.
	 */
	private int    mStartYear     = 0;
	private int    mStartMonth    = 0;
	private int    mStartDay      = 0;
	/**
	 * Position chosen in the category spinner; it is saved as the "category" column and returned
	 * as the "category" result extra.
	 */
	private int    mSpinnerProduct= 0;
	private String mProductStrs[] = {"襯衫","外套","褲子","皮鞋"};

	
	/**
	 * Receives the loaded row in EDIT mode; in ADD mode its default nCategory of 0 selects the
	 * first spinner entry.
	 */
	ItemData	   mData		  = null;
	
	/**
	 * Screen size, used as the upper bound when loading pictures so that a full-resolution photo
	 * is read scaled down.
	 */
	private int    screenWidth    = 0;
	private int    screenHeight   = 0;
	
	private ProgressDialog mProgress = null;
	private MainClick mClickListener = new MainClick();
	
	/**
	 * Gallery pick (request 1010): the picked image is loaded no larger than the screen and
	 * written as a new file in SAVE_FOLDER. From then on the crop and mImagePath refer to that
	 * copy, not to the picked file. mImagePath changes only if the crop loads; any exception is
	 * printed and ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1010 && resultCode == RESULT_OK) {
			final Uri uri      = data.getData();
			
			if (uri != null) {
				
				String photoPath = null;
				
				if (uri.toString().indexOf("content://") >= 0) {
					photoPath = Utils.getRealPathFromURI(this, uri);
				}
				else {
					photoPath = uri.getPath();
				}
				new File(SAVE_FOLDER).mkdirs();
				String newpath = SAVE_FOLDER + "zalrarel_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				
				Bitmap bmp     = BitmapUtil.getLimitBitmap(photoPath, screenWidth, screenHeight);
				if (bmp != null) {
					try {
						BitmapUtil.saveBitmapToSDCard(bmp, newpath);
						// The full-size bitmap is freed right after it is written, since only the
						// crop is shown; cropBitmap is read back from the saved file.
						if (bmp.isRecycled() == false) {
							bmp.recycle();
							System.gc();
						}
						String path = FileUtil.getCropPath(newpath);
						
						Bitmap cropBitmap = BitmapUtil.getCropImage(this, newpath);
						
						if (cropBitmap != null) {
							BitmapUtil.saveBitmapToSDCard(cropBitmap, path);
							
							mImagePath = newpath;
							
							OutPhoto.setImageBitmap(cropBitmap);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} 
		
		// Camera capture (request 1009, sent by eventImgCapture). The camera writes to the file
		// passed as EXTRA_OUTPUT; some camera apps return a null Intent, others return extras, so
		// all three paths are handled. With an Intent the path comes from the StringBuffer, which
		// outlives a recreated activity instance.
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			
			if (data != null) {
				try {
					/* Get the data information in the Bundle */
					Bundle extras = data.getExtras();
					
					if (extras != null) {
						/* Set the picture to the setImageBitmap of the
						 * ImageView while get the cropped picture. */						
						String photoPath = mImageFileBuf.toString();
						mImagePath = photoPath;
						String path = FileUtil.getCropPath(mImagePath);
						
						BitmapUtil.makePortraitBitmap(this, mImagePath);
						
						Bitmap cropBitmap = BitmapUtil.getCropImage(this, mImagePath);
						
						BitmapUtil.saveBitmapToSDCard(cropBitmap, path);
						
						if (cropBitmap != null) {
							mImagePath = photoPath;
							OutPhoto.setImageBitmap(cropBitmap);
						}
					} 
					else {
						String photoPath = mImageFileBuf.toString();
						
						mImagePath = photoPath;
						
						BitmapUtil.makePortraitBitmap(this, mImagePath);
						
						String path = FileUtil.getCropPath(mImagePath);
						
						Bitmap cropBitmap = BitmapUtil.getCropImage(this, mImagePath);
						
						BitmapUtil.saveBitmapToSDCard(cropBitmap, path);
						
						if (cropBitmap != null) {
							mImagePath = photoPath;
							OutPhoto.setScaleType(ScaleType.FIT_XY);
							OutPhoto.setImageBitmap(cropBitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 

			}
			else {
				// No Intent returned: the path comes from mImageCaptureFilePath, or else from
				// mImageFileBuf. If both are empty, nothing changes.
				try {
					String photoPath = null;
					
					if (mImageCaptureFilePath != null && mImageCaptureFilePath.length() > 0) {
						photoPath = mImageCaptureFilePath;
					}
					else {
						if (mImageFileBuf.length() > 0) {
							photoPath = mImageFileBuf.toString();
						}
					}
					
					if (photoPath != null && photoPath.length() > 0) {
						mImagePath = photoPath;
						
						// A positive value from Utils.getExifOrientation sends the work to
						// handlerCapture, which runs it on a worker thread behind a progress
						// dialog. Zero or less runs it here on the UI thread.
						if (Utils.getExifOrientation(mImagePath) > 0) {
							handlerCapture(photoPath);
						}
						else {
							BitmapUtil.makePortraitBitmap(this, mImagePath);
							
							String path = FileUtil.getCropPath(mImagePath);
							Bitmap cropBitmap = BitmapUtil.getCropImage(this, mImagePath);
							
							BitmapUtil.saveBitmapToSDCard(cropBitmap, path);
							
							if (cropBitmap != null) {
								mImagePath = photoPath;
								
								// The old drawable is detached and its bitmap recycled so the
								// previous picture's memory is released. The view is cleared
								// before the new crop is set so it never draws a recycled bitmap.
								Drawable d = OutPhoto.getDrawable();
								if (d != null) {
									d.setCallback(null);
								}
								
								if (d instanceof BitmapDrawable) {
									Bitmap bm = ((BitmapDrawable)d).getBitmap();
									bm.recycle();
								}
								
								OutPhoto.setImageDrawable(null);
								OutPhoto.setImageBitmap(cropBitmap);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs makePortraitBitmap and saveCropImage off the UI thread, then posts message 104 so
	 * that the view update and dialog dismissal happen on the UI thread. The finally block
	 * ensures the dialog is always dismissed, even after a failure.
	 */
	private void handlerCapture(final String photoPath) {
		
		// Created while on the UI thread, so handleMessage runs there and may touch OutPhoto and
		// the dialog.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 104) {
					try {
						// Reads back the crop file written by the worker, bounded to 210 by 210
						// pixels.
						Bitmap bmp = BitmapUtil.getLimitBitmap(FileUtil.getCropPath(photoPath), 210, 210);
						
						Drawable d = OutPhoto.getDrawable();
						if (d != null) {
							d.setCallback(null);
						}
						
						if (d instanceof BitmapDrawable) {
							Bitmap bm = ((BitmapDrawable)d).getBitmap();
							bm.recycle();
						}
						
						OutPhoto.setImageDrawable(null);
						OutPhoto.setImageBitmap(bmp);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs whether or not loading the crop failed, so the non-cancelable dialog
					// does not stay on screen.
					mProgress.dismiss();
					mProgress = null;
				}
			}
		};
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage("正在處理圖片中，請稍後");
		mProgress.show();
		
		Thread thread = new Thread() {
			public void run() {
				
				try {
					// mImagePath already equals photoPath when this runs, since it was set just
					// before handlerCapture was called. Both calls therefore work on the same
					// file, in this order.
					BitmapUtil.makePortraitBitmap(AddItem.this, photoPath);
					
					BitmapUtil.saveCropImage(AddItem.this, mImagePath);
					
					mImagePath = photoPath;
				}
				catch (Exception e) {
					e.printStackTrace();
				} 
				finally {
					handler.sendEmptyMessage(104);
				}
			}
		};
		thread.start();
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
	
	@Override
    public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before setContentView, which is when the window features are fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.additem_layout);
		
		// Clears the shared path fields on every creation, so a new screen does not start with the
		// previous screen's picture. mImageFileBuf is left unchanged.
		mImagePath          = null;
		mImageCaptureFilePath = null;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
        Display display = wm.getDefaultDisplay();
        
        screenWidth  = display.getWidth();
        screenHeight = display.getHeight();
        
        // EDIT edits the existing row with the given id; any other value adds a new row. The id
        // must be positive before it is loaded.
        mMode = getIntent().getIntExtra("mode", EditMode.ADD);
        mID   = getIntent().getIntExtra("id", 0); 
   
        mData = new ItemData();
        
        OutPhoto = (ImageView)findViewById(R.id.imageview);
        
        if (mMode == EditMode.EDIT) {
        	if (mID > 0) {
        		// getData fills mData in place. If no row matches, the fields keep the ItemData
        		// defaults.
        		getData();
        		if (mData != null) {
        			((EditText) findViewById(R.id.edit_date)).setText(mData.strDate);
        			((EditText) findViewById(R.id.edit_price)).setText("" + mData.nPrice);
        			((EditText) findViewById(R.id.edit_brand)).setText(mData.strBrand);
        			((EditText) findViewById(R.id.edit_size)).setText(mData.strSize);
        			// Only the crop is shown. mImagePath is set only when the crop loads;
        			// otherwise saveData refuses to save until a new picture is chosen.
        			if (mData.strPic != null && mData.strPic.length() > 0) {
        				try {
        					Bitmap bmp = BitmapUtil.getCropImage(this, mData.strPic);
        					if (bmp != null) {
        						mImagePath = mData.strPic;
        						((ImageView)findViewById(R.id.imageview)).setImageBitmap(bmp);
        					}
        				}
        				catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        		}
        	}
        	
        	((ImageView) findViewById(R.id.img_btn_add)).setImageResource(R.drawable.btn_save);
        }
        else {
        	// ADD mode presets today as year/month/day with a 1-based month. These same values
        	// later seed the date dialog.
        	Calendar c = Calendar.getInstance();
        	
        	mStartYear = c.get(Calendar.YEAR);
    		mStartMonth = c.get(Calendar.MONTH) + 1;
    		mStartDay = c.get(Calendar.DAY_OF_MONTH);
    		
    		String startDay = mStartYear + "/" + Utils.format("" + mStartMonth) + "/" + Utils.format("" + mStartDay);
    		((EditText) findViewById(R.id.edit_date)).setText(startDay);
        }
        
        rImgHome     = (RelativeLayout)findViewById(R.id.rImgHome);
        rImgBack     = (RelativeLayout)findViewById(R.id.rImgBack);
        
        rImgHome.setOnClickListener(mClickListener);
        rImgBack.setOnClickListener(mClickListener);
        
        ((ImageView) findViewById(R.id.img_btn_reset)).setOnClickListener(mClickListener);
        ((ImageView) findViewById(R.id.img_btn_add)).setOnClickListener(mClickListener);
        ((ImageView) findViewById(R.id.img_btn_next)).setOnClickListener(mClickListener);
        
        // Backed by the four labels in mProductStrs, so a spinner position doubles as the stored
        // category number.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mProductStrs);
		adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		
		Spinner product = (Spinner) findViewById(R.id.spinner_cate);
		product.setAdapter(adapter);
		product.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				mSpinnerProduct = position;
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		product.setSelection(mData.nCategory);
		// Set directly rather than waiting for the listener, so the value is right even before
		// onItemSelected fires.
		mSpinnerProduct = mData.nCategory;
		
		((EditText) findViewById(R.id.edit_date)).setOnClickListener(mClickListener);
		((EditText) findViewById(R.id.edit_size)).setOnClickListener(mClickListener);
        ((RelativeLayout) findViewById(R.id.img_btn_pic)).setOnClickListener(mClickListener);
	}
	
	/**
	 * One listener serves every tappable view. It vibrates first, then dispatches on the view id.
	 */
	class MainClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			Utils.runVibrate(AddItem.this);
			
			switch (id) {
			case R.id.rImgBack:
				finish();
				break;
			case R.id.rImgHome:
				finish();
				break;
			case R.id.img_btn_pic:
				// Once a picture exists, the dialog gains a leading "view original" entry, so nPos
				// 0 means something different in the two dialogs.
				if (mImagePath != null && mImagePath.length() > 0) {
					Utils.showDialog(AddItem.this, "請選擇圖片的方式", -1, new String[] {"觀看原圖", "從相機", "從檔案"}, new IDialog() {
						@Override
						public void onDialogFinish(int nPos, String choice) {
							if (nPos == 0) {
								showImage(mImagePath);
							}
							else if (nPos == 1) {
								eventImgCapture();
							}
							else if (nPos == 2) {
								eventImgFile();
							}
						}
					});
				}
				else {
					Utils.showDialog(AddItem.this, "請選擇圖片的方式", -1, new String[] {"從相機", "從檔案"}, new IDialog() {
						@Override
						public void onDialogFinish(int nPos, String choice) {
							if (nPos == 0) {
								eventImgCapture();
							}
							else {
								eventImgFile();
							}
						}
					});
				}
				
				break;
				
			case R.id.edit_date:
				Calendar c = Calendar.getInstance();
				
				// When a date is already set, the dialog opens on it, converting the stored
				// 1-based month to Calendar's 0-based month. For example, a stored 3 becomes 2.
				if (mStartYear != 0) {
					c.set(Calendar.YEAR, mStartYear);
					c.set(Calendar.MONTH, mStartMonth -1);
					c.set(Calendar.DAY_OF_MONTH, mStartDay);
				}
				
				DialogUtilis.showDateDialog(AddItem.this, "請選擇日期", c, new IDateDialog() {
					public void onDateDialogFinish(String date, int year, int month, int day) {
						((EditText) findViewById(R.id.edit_date)).setText(date);
						mStartYear 		= year;
						mStartMonth 	= month;
						mStartDay 		= day;
					}
				});
				break;
			case R.id.edit_size:
				// Started with startActivity, not for a result.
				Intent intent = new Intent();
				intent.setClass(AddItem.this, ASetSize.class);
				startActivity(intent);
				
				break;
			// Clears only the four text fields; the picture and the category stay as they are.
			case R.id.img_btn_reset:
				((EditText) findViewById(R.id.edit_brand)).setText("");
				((EditText) findViewById(R.id.edit_date)).setText("");
				((EditText) findViewById(R.id.edit_price)).setText("");
				((EditText) findViewById(R.id.edit_size)).setText("");
				break;
			// After a successful save, a fresh AddItem is opened with no extras, which puts it in
			// ADD mode, and this one closes without setting a result.
			case R.id.img_btn_next:
				if (saveData()) {
					intent = new Intent();
					intent.setClass(AddItem.this, AddItem.class);
					startActivity(intent);
					
					finish();
				}
				break;
			// After a successful save, the caller gets RESULT_OK with the chosen category index.
			case R.id.img_btn_add:
				if (saveData()) {
					intent = new Intent();
					intent.putExtra("category", mSpinnerProduct);
					setResult(RESULT_OK, intent);
					
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens its own database, queries by mID (an int, so the SQL text holds only digits), reads at
	 * most the first row by column name, then closes the cursor and the database. An exception
	 * while reading leaves mData partly filled.
	 */
	private void getData() {
		SQLiteDatabase db = Utils.getDB(this);
		if (db != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("Select * from item where id=");
			builder.append(mID);
			Cursor cursor = db.rawQuery(builder.toString(), null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					try {
						mData.nID       = cursor.getInt(cursor.getColumnIndex("id"));
				        mData.nCategory = cursor.getInt(cursor.getColumnIndex("category"));
				        mData.nPrice    = cursor.getInt(cursor.getColumnIndex("price"));
				        mData.strBrand  = cursor.getString(cursor.getColumnIndex("brand"));
				        mData.strDate   = cursor.getString(cursor.getColumnIndex("date"));
				        mData.strSize   = cursor.getString(cursor.getColumnIndex("size"));
				        mData.strPic    = cursor.getString(cursor.getColumnIndex("pic"));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
		        }
				cursor.close();
			}
			
			db.close();
		}
	}
	
	/**
	 * A picture is required: without one nothing is written and false is returned. The price is
	 * stored as an int converted from the text field. ADD inserts a row; any other mode updates
	 * the row whose id is mID.
	 */
	private boolean saveData() {
		
		boolean bResult = true;
		
		String date  = ((EditText) findViewById(R.id.edit_date)).getText().toString();
		String brand = ((EditText) findViewById(R.id.edit_brand)).getText().toString();
		String price = ((EditText) findViewById(R.id.edit_price)).getText().toString();
		String size  = ((EditText) findViewById(R.id.edit_size)).getText().toString();
		
		if (mImagePath != null && mImagePath.length() > 0) {
			if (date == null || date.length() == 0) {
				
			}
			
			// If getDB returns null, the insert or update below throws. The catch turns that into
			// false, and the null check skips close.
			SQLiteDatabase db = Utils.getDB(this);
			ContentValues value = new ContentValues();
			value.put("pic",   mImagePath);
			value.put("date",  date);
			value.put("brand", brand);
			value.put("price", Utils.toInt(price));
			value.put("size",  size);
			value.put("category", mSpinnerProduct);
			
			try {
				if (mMode == EditMode.ADD) {
					
					// SQLiteDatabase.insert returns the new row id, or -1 on failure; update
					// returns the number of rows changed, which is 0 when no row has id mID.
					long insertRow = db.insert("item", null, value);
					
					if (insertRow > 0) {
						Toast.makeText(this, "存取明細資料成功", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this, "存取明細資料失敗", Toast.LENGTH_SHORT).show();
						bResult = false;
					}
				}
				else {
					String args[] = { String.valueOf(mID) };
					int success = db.update("item", value, "id=?", args);
					if (success > 0) {
						Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
						bResult = false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				bResult = false;
			}
			if (db != null) {
				db.close();
			}
		}
		else {
			Toast.makeText(this, "請選擇一張圖片", Toast.LENGTH_SHORT).show();
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Clears the buffer, then stores one timestamped target path in both static fields and creates
	 * the empty file. Its file Uri goes to the camera as EXTRA_OUTPUT, and the result arrives as
	 * request 1009. If no camera app exists, the exception is swallowed and nothing happens.
	 */
	private void eventImgCapture() {		
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File folder = new File(SAVE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		if (mImageFileBuf.length() > 0) {
			mImageFileBuf.delete(0, mImageFileBuf.length());
		}
		
		mImageCaptureFilePath = SAVE_FOLDER +  "zalrarel_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		
		mImageFileBuf.append(mImageCaptureFilePath);
		
		File file = new File(mImageCaptureFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} 
			catch (Exception e) {
			}
		}
		
		mImageCaptureUri = Uri.fromFile(file);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		
		try {
			startActivityForResult(intent, 1009);
		}
		catch (ActivityNotFoundException e) {
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Asks any content provider for an image; the chosen Uri comes back to onActivityResult as
	 * request 1010.
	 */
	private void eventImgFile() {
		Intent intent = new Intent();
		intent.setType("image/*");

		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent, 1010);
	}
	
	/**
	 * Shows the full picture bounded by the screen size; if it fails to load, no dialog appears.
	 * The bitmap is set only when the inflated root is itself an ImageView. Close recycles it and
	 * clears the view.
	 */
	private void showImage(String path) {
		AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
		
		final View root = getLayoutInflater().inflate(R.layout.dlg_image, null);
		
		Bitmap bitmap = Utils.getLimitBitmap(path, screenWidth, screenHeight);
		if (bitmap != null) {
			if (root instanceof ImageView) {
				((ImageView)root).setImageBitmap(bitmap);
			}
			
			dialog.setView(root);
			
			dialog.setCancelable(false);
			dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					if (root instanceof ImageView) {
						Drawable d = ((ImageView)root).getDrawable();
						if (d != null) {
							d.setCallback(null);
						}
						
						if (d instanceof BitmapDrawable) {
							Bitmap bm = ((BitmapDrawable)d).getBitmap();
							bm.recycle();
							System.gc();
						}
						
						((ImageView) root).setImageDrawable(null);
					}
				}
			});
			dialog.show();
		}
	}
}
