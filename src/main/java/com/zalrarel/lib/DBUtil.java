/*
 * Reads rows of the news table into NewsData objects. getMaxUid, getNewsData and
 * getFavoriteNewsData each open a database through Utils.getDB, run one query, close the cursor
 * and then the database, and return 0 or null when the database is null or no row matches.
 * isDataExist works on a database the caller already holds and leaves it open. parseData maps the
 * cursor's current row, so the caller must position the cursor first.
 */
package com.zalrarel.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrarel.format.NewsData;

public class DBUtil
{
	public static class News
	{
		/**
		 * Returns the highest uid plus one, so uids 3 and 7 give 8; an empty table, a null
		 * database or a failed query gives 0.
		 */
		public static int getMaxUid(Context cnt)
		{
			int result = 0;
			SQLiteDatabase db = Utils.getDB(cnt);
			if(db != null)
			{
				try
				{
					Cursor cursor = db.rawQuery(
							"Select uid from news order by uid DESC limit 1"
							, null);
					if(cursor != null)
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							result = cursor.getInt(0) + 1;
						}
						cursor.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The close sits outside the try, so the database is closed even when the query
				// throws.
				db.close();
			}
			return result;
		}
		
		/**
		 * Uses the caller's open database and does not close it; count(*) always yields one row,
		 * so moveToFirst succeeds even when no uid matches. Because uid is an int, the
		 * concatenated SQL holds only a number.
		 */
		public static boolean isDataExist(SQLiteDatabase db, int uid)
		{
			boolean bExist = false;
			try
			{
				Cursor cursor = db.rawQuery(
						"Select count(*) from news where uid=" + uid
						, null);
				if(cursor != null)
				{
					cursor.moveToFirst();
					int nValue = cursor.getInt(0);
					if(nValue > 0)
					{
						bExist = true;
					}
					cursor.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return bExist;
		}
		
		public static NewsData getNewsData(Context cnt, int kind)
		{
			NewsData data = null;
			SQLiteDatabase db = Utils.getDB(cnt);
			StringBuffer buf = new StringBuffer();
			if(db != null)
			{
				// A kind above 0 filters by category, and 0 or a negative kind reads every row.
				// Only the first row is parsed, and without ORDER BY, SQL does not fix which row
				// that is.
				if(kind > 0)
					buf.append("Select * from news where category=" + kind);
				else
					buf.append("Select * from news");
				Cursor cursor = db.rawQuery(buf.toString(), null);
				if(cursor != null)
				{
					try
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							data = parseData(cursor);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						cursor.close();
					}
					
				}
				db.close();
			}
			return data;
		}
		
		/**
		 * Like getNewsData, but it matches rows whose favorite column is 1, again returning only
		 * the first such row, or null.
		 */
		public static NewsData getFavoriteNewsData(Context cnt)
		{
			NewsData data = null;
			SQLiteDatabase db = Utils.getDB(cnt);
			StringBuffer buf = new StringBuffer();
			if(db != null)
			{
				buf.append("Select * from news where favorite=1");
				Cursor cursor = db.rawQuery(buf.toString(), null);
				if(cursor != null)
				{
					try
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							data = parseData(cursor);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						cursor.close();
					}
					
				}
				db.close();
			}
			return data;
		}

		/**
		 * Never returns null: if a read throws, the exception is printed, and that field and the
		 * later ones keep their constructor defaults.
		 */
		public static NewsData parseData(Cursor cursor)
		{
			NewsData data = new NewsData();
			try
			{
				data.nId = cursor.getInt(cursor.getColumnIndex("_id"));
				data.nUid = cursor.getInt(cursor.getColumnIndex("uid"));
				data.nCategory = cursor.getInt(cursor.getColumnIndex("category"));
				data.Cover = cursor.getString(cursor.getColumnIndex("cover"));
				data.Description = cursor.getString(cursor.getColumnIndex("desc"));
				data.Title = cursor.getString(cursor.getColumnIndex("title"));
				data.URL = cursor.getString(cursor.getColumnIndex("url"));
				data.nFavorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}
	}
}
