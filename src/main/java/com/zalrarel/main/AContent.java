/*
 * Shows one stored news article, chosen by the id extra, and lets the reader go back, toggle it as
 * a favorite, or share it. onCreate reads the row's title, category, favorite flag, url and HTML
 * body from the news table. onResume renders the body with imageGetter, which loads pictures from
 * SAVE_FOLDER by file name and places them for the screen width. MainClick handles the three
 * buttons and writes the favorite column back to the same row, while onShare builds the text
 * offered to a chooser.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarel.lib.Utils;

import java.io.File;

public class AContent extends Activity {

	private static final int REQUEST_SHARE = 200;									// 社群分享接收 resultCode
	
	/**
	 * Pictures named in the article HTML are looked up by file name under this folder.
	 */
	public final static String SAVE_FOLDER = 
			Environment.getExternalStorageDirectory().getAbsolutePath()	+ File.separator + "zalrarel" + File.separator + "newsimage" + File.separator;	// 手機 sd 卡裡面的新聞圖片儲存位置
	
	private String mShareUrl, mTitle;
	TextView mContent = null; 
	/**
	 * Holds the article body read in onCreate; onResume renders it only when non-empty.
	 */
	StringBuffer mBuffer = new StringBuffer();
	private int mId = 0;	
	private int mMode = 0;
	
	RelativeLayout rImgBack = null;				// 回清單
	RelativeLayout rImgSave = null;				// 加入收藏
	
	/**
	 * Set in onCreate from the row's favorite column and read by MainClick to pick which value to
	 * write.
	 */
	private boolean mIsFavorite = false;		// 現在文章是否已被收藏
	
	private int screenWidth=0, screenHeight=0;
	
	private MainClick mClickListener = new MainClick();
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		
		/*
		 * 依據 source 字串從本地端抓圖
		 * 依照手機螢幕寬 判斷圖圖要 scale 並置中
		 */
		@Override
		public Drawable getDrawable(String source) {
			
			// Bounds come from the full display width. A picture wider than width minus 40 is
			// shrunk to width minus 40, with its height scaled to match; e.g. width 480 and a
			// 600x300 picture give 440x220 drawn from x = -10.
			WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			
			String strFullPath = AContent.SAVE_FOLDER + source;
			
			Drawable drawable = null;
			try {
				Bitmap bmp = Utils.getLimitBitmap(strFullPath, width, height);
				drawable = new BitmapDrawable(bmp);
				
				int drawWidth = bmp.getWidth();
				int drawHeight = bmp.getHeight();
				
				if(drawable != null){
					
					if(drawWidth + 40 > width){
						int offsetX = drawWidth - width + 40;
						drawWidth = drawWidth - offsetX;
						float scale = ((float)drawWidth)/((float)bmp.getWidth());
						drawHeight = (int)(drawHeight*scale);
						
						int nMoveWidth = (width-60 - drawWidth)/2;
						
						drawable.setBounds(nMoveWidth, 0, drawWidth+nMoveWidth, drawHeight);
					}else if(drawWidth>0){
						// A narrower picture keeps its size and is offset by (width - 60 - picture
						// width)/2; e.g. width 480 and a 200-pixel-wide picture give x = 110.
						int nMoveWidth = (width-40 - (drawWidth+20))/2;
						
						drawable.setBounds(nMoveWidth, 0, drawWidth+nMoveWidth, drawHeight);	// 置中方式
					}
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// Any failure is logged and whatever drawable exists by then, possibly null, is
			// returned.
			return drawable;
		}
		
		// Nothing in the app calls it.
		public Drawable getFitScreenDrawable(String source, int maxWidth, int maxHeight){
			
			//## 測試圖片的實際寬高
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(source, option);
			int nBmpWidth = option.outWidth;
			int nBmpHeight = option.outHeight;

			int scale = 1;
			// Raises the sample size by one per halving while both sides reach their limits; e.g.
			// 2000x1500 with limits 480x800 halves once to 1000x750 and stops with scale 2.
			while (nBmpWidth >= maxWidth && nBmpHeight >= maxHeight) {
				nBmpWidth = nBmpWidth / 2;
				nBmpHeight = nBmpHeight / 2;
				scale++;
			}
			//#
			
			BitmapFactory.Options o = new BitmapFactory.Options();  
	        o.inSampleSize = scale;  
	        Bitmap bmp = BitmapFactory.decodeFile(source,o);
	        BitmapDrawable drawable;
	        
	        if(bmp == null){
	        	drawable = null;
	        }else{
	        	int nowWidth = bmp.getWidth();
		        int nowHeight = bmp.getHeight();
		        
		        // A decoded bitmap still over either limit is scaled by the smaller ratio so both
		        // sides fit; e.g. 1000x750 against 480x800 uses 0.48 and gives 480x360.
		        if((nowWidth<=maxWidth && nowHeight<=maxHeight)){
		        	drawable = new BitmapDrawable(bmp);
		        }else{
			        float ratioW = ((float)maxWidth) / ((float)nowWidth);  
			        float ratioH = ((float)maxHeight) / ((float)nowHeight);  
			        float ratio = ratioW<ratioH?ratioW:ratioH; 
			        
			        nowWidth = (int)(nowWidth*ratio);
			        nowHeight = (int)(nowHeight*ratio); 
			        
			        Bitmap myBitmap = Bitmap.createScaledBitmap(bmp,nowWidth,nowHeight,true);	// 經過更改的圖圖
			        drawable = new BitmapDrawable(myBitmap);				        
		        }	        	
	        }
	        
			return drawable;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);						// 拿掉最上面的 title
		setContentView(R.layout.content_layout);
		
		WindowManager windownmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windownmanager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		mContent = (TextView)findViewById(R.id.text_content);
		
		// A missing "id" extra falls back to row 1; "mode" is stored but not used.
		mId = getIntent().getIntExtra("id", 1);
		mMode = getIntent().getIntExtra("mode", 0);
		
		rImgBack = (RelativeLayout)findViewById(R.id.rImgBack);
		rImgBack.setOnClickListener(mClickListener);
		
		rImgSave = (RelativeLayout)findViewById(R.id.rImgSave);
		rImgSave.setOnClickListener(mClickListener);
				
		SQLiteDatabase db = Utils.getDB(this);
		try{
			// mId is an int, so the concatenated query can only hold digits; rows are matched by
			// the local _id, not the server uid.
			Cursor cursor = db.rawQuery("Select * from news where _id=" + mId, null);
			if(cursor != null){
				// When no row matches, the title, icons and body stay as the layout defines them
				// and the share button gets no listener.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
					mShareUrl = cursor.getString(cursor.getColumnIndex("url"));
					
					// Only 1 marks a favorite, matching the 0 and 1 values MainClick writes.
					if(favorite == 1){
						mIsFavorite = true;
						((ImageView)findViewById(R.id.img_save)).setImageResource(R.drawable.btn_delete);
					}
					
					int category = cursor.getInt(cursor.getColumnIndex("category"));
					
					// Categories 1 to 4 pick an icon; any other value keeps the layout's default
					// image.
					switch(category){
					case 1:
						((ImageView)findViewById(R.id.img_cate)).setImageResource(R.drawable.emo_1o);
						break;
					case 2:
						((ImageView)findViewById(R.id.img_cate)).setImageResource(R.drawable.emo_2o);
						break;
					case 3:
						((ImageView)findViewById(R.id.img_cate)).setImageResource(R.drawable.emo_3o);
						break;
					case 4:
						((ImageView)findViewById(R.id.img_cate)).setImageResource(R.drawable.emo_4o);
						break;
					}
					
					((ImageView)findViewById(R.id.img_share)).setOnClickListener(mClickListener);
					
					mTitle = cursor.getString(cursor.getColumnIndex("title"));
					((TextView)findViewById(R.id.text_title)).setText(mTitle);
					
					mBuffer.append(cursor.getString(cursor.getColumnIndex("desc")));
				}
				cursor.close();				
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// The database is closed on every path, including when reading a column throws.
			db.close();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The HTML is parsed again on each resume, so pictures are reloaded from storage every
		// time the screen returns.
		if(mBuffer.length()>0){
			try{
				mContent.setText(Html.fromHtml(mBuffer.toString(), imageGetter, null));
				// Lets links in the body respond to taps.
				mContent.setMovementMethod(LinkMovementMethod.getInstance());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Shares the title and the article url on separate lines, falling back to a fixed site address
	 * when the row had no url; always returns true, even when no app can take the intent.
	 */
	public boolean onShare(Context cnt, String strTitle) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/*");

		StringBuffer strBuff = new StringBuffer();
		strBuff.append(strTitle + "\n");

		if(mShareUrl != null && mShareUrl.length() > 0)
			strBuff.append(mShareUrl);
		else
			strBuff.append("http://www.blog-site.example/index.html");
		
		intent.putExtra(Intent.EXTRA_TEXT, strBuff.toString());
		try {
			startActivityForResult(Intent.createChooser(intent, "分享文章"), REQUEST_SHARE);			
		}catch (ActivityNotFoundException ex) {
			ex.printStackTrace();			
		}
		return true;
	}
	
	class MainClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int nBtnID = v.getId();
			
			// Every tap vibrates first, then dispatches by view id.
			Utils.runVibrate(AContent.this);
			
			switch(nBtnID){
			case R.id.rImgBack:
				finish();
				break;
				
			case R.id.rImgSave:
				// Writes favorite 1 or 0 for this _id and, on success, hides the button;
				// mIsFavorite is not changed, so the opposite action is only offered after the
				// screen is opened again.
				if(!mIsFavorite){
					SQLiteDatabase db = Utils.getDB(AContent.this);
					try{
						ContentValues value = new ContentValues();
						value.put("favorite", 1);						
						String[] strArg = {String.valueOf(mId)};
						int sucess = db.update("news", value, "_id=?", strArg);
						if(sucess>0){
							Toast.makeText(AContent.this, "加入我的收藏", Toast.LENGTH_SHORT).show();
							rImgSave.setVisibility(View.GONE);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					// Closed outside the try, so it also runs after a caught failure.
					db.close();
					
				}else{	//mIsFavorite
					SQLiteDatabase db = Utils.getDB(AContent.this);
					try{
						ContentValues value = new ContentValues();
						value.put("favorite", 0);						
						String[] strArg = {String.valueOf(mId)};
						int sucess = db.update("news", value, "_id=?", strArg);
						if(sucess>0){
							Toast.makeText(AContent.this, "從我的收藏移除", Toast.LENGTH_SHORT).show();
							rImgSave.setVisibility(View.GONE);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					db.close();
				}
				
				break;
			// img_share only has this listener when onCreate found the row.
			case R.id.img_share:
				onShare(AContent.this,mTitle);
				break;			
			}
		}
		
	}

}
