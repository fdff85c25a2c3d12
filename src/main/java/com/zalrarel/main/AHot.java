/*
 * Shows news rows from the local SQLite database as a list, either all of them or one category's,
 * and opens a detail screen for a tapped row. The category comes from the launching intent. Each
 * onResume calls getData, which refills mLink and tells the adapter to redraw. mLink is the one
 * list that the inner adapter reads for its count and rows and that the click listener reads by
 * position. Back is returned as unhandled, so this screen does not close itself.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarel.format.Keys;
import com.zalrarel.format.NewsData;
import com.zalrarel.lib.DBUtil;
import com.zalrarel.lib.Utils;

import java.util.LinkedList;

public class AHot extends Activity {
    private int 	
    	screenHeight,
    	screenWidth;
	private String mMsg = "手工西服傳統的量身訂作與假縫試身調整等繁復手續，可依訂作者的身材做出穿者專屬的服裝版型，製作出絕對合身並且還能修飾穿著身型的西服，巧妙的隱藏穿者身材的缺點而突顯其優點，此為一般成衣制式尺寸難以望其項背之處，尤其對於一般身型特殊者，更提供了絕對的便利與舒適";	
	
	private int mMode = 0;
	/**
	 * Category filter taken from the intent; any value of 0 or below lists every row, while 3, for
	 * example, lists only rows whose category is 3.
	 */
	private int mCategory = 0;
	/**
	 * Holds rows newest first; getData fills it, and the adapter and click listener both index it,
	 * so list positions and mLink positions always match.
	 */
	private LinkedList<NewsData> mLink = new LinkedList<NewsData>();
	private HotAdapter mAdapter = null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hot_layout);
        mMode = getIntent().getIntExtra("mode", 0);
        mCategory = getIntent().getIntExtra("category", 0);
        mAdapter = new HotAdapter(this);
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Utils.runVibrate(AHot.this);
				// pos indexes mLink directly because the adapter draws mLink in the same order.
				final NewsData data = mLink.get(pos);
				Intent intent = new Intent();
				intent.setClass(AHot.this, AContent.class);
				intent.putExtra("mode", 0);
				intent.putExtra("id", data.nId);
				startActivity(intent);
			}
		});
        
        Utils.firstUseMsg(AHot.this, "hot_first_use", "熱門排行功能說明：\n========================\n1. 四大分類：手工西服、紳士禮服、手工訂製鞋、品牌布料\n\n" +
        		"2. 透過上方的\"更新\"按鈕可已得到最新的型男資訊\n" );
	}
	
	/**
	 * Runs getData but prints any exception instead of passing it to the caller.
	 */
	public void refreshData() {
    	try {
    		getData();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    }

    @Override
    public void onResume() { 
       super.onResume();
       getData();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rtn = true;
		// Back is reported as not handled and the base class is skipped, so this activity does not
		// finish on back.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			rtn = false;
		} else
			rtn = super.onKeyDown(keyCode, event);
		
		return rtn;
	}
    
    
    /**
     * Clears mLink, then reads the rows and closes the cursor and database. notifyDataSetChanged
     * runs even when no database is returned, so the list then shows empty.
     */
    public void getData() {
		
    	if(mLink != null)
    		mLink.clear();
		final SQLiteDatabase db =  Utils.getDB(AHot.this);
		if(db != null ) {
			Cursor mCursor = null;
			// With mCategory 3 the query reads "where category=3 order by _id desc", so the
			// highest _id comes first.
			if(mCategory > 0)
				mCursor = db.rawQuery("Select * from news where category=" + mCategory + " order by _id desc", null);
			else
				mCursor = db.rawQuery("Select * from news order by _id desc", null);
			if( mCursor != null ) {
				int size = mCursor.getCount();
				if(size > 0) {
					mCursor.moveToFirst();
					// Each pass parses the current row before moving on, so the row at moveToFirst
					// is read first and the loop stops after getCount rows.
					for(int j=0; j<mCursor.getCount(); j++) {
						NewsData tmp = DBUtil.News.parseData(mCursor);
						mCursor.moveToNext();
						mLink.add(tmp);
					}
				}
				
				mCursor.close();
			}
			
			db.close();
		}
		
		
		mAdapter.notifyDataSetChanged();
	}
    
    /**
     * Adapter over mLink; getItem and getItemId return fixed placeholders, so row data is always
     * taken from mLink by position.
     */
    class HotAdapter extends BaseAdapter {
		LayoutInflater mInflater = null;
		public HotAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mLink.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled; the holder keeps its child views
			// so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_hot, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.textMsg = (TextView) convertView.findViewById(R.id.text_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final NewsData data = mLink.get(position);
			holder.textMsg.setText(data.Title);
			// With no cover, or an image that fails to load, the row shows the placeholder icon,
			// not a recycled row's earlier cover.
			holder.icon.setImageResource(R.drawable.icon);
			if(data.Cover != null) {
				// The cover name is appended to the shared save folder, and the file is loaded
				// with 120 by 120 passed as limits.
				final String savePath = Keys.SAVE_FOLDER + data.Cover;
				Bitmap bmp = Utils.getLimitBitmap(savePath, 120, 120);
				if(bmp != null) {
					holder.icon.setImageBitmap(bmp);
					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
			
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView textMsg;
		}
	}

}
