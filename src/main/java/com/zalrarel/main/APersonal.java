/*
 * Lists the news rows marked as favorites, reloading them from the news table on every resume. A
 * tap opens AContent with mode 0 and the row's id. A long press offers viewing with mode 1, or
 * removing the favorite mark, which updates the row and drops it from mLink. getData fills mLink,
 * the removal shrinks it, and PersonalAdapter reads it by position, so a list position always
 * indexes mLink.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.Toast;

import com.zalrarel.format.IDialog;
import com.zalrarel.format.Keys;
import com.zalrarel.format.NewsData;
import com.zalrarel.lib.DBUtil;
import com.zalrarel.lib.Utils;

import java.util.LinkedList;

public class APersonal extends Activity {

	PersonalAdapter mAdapter = null;
	private int mMode = 0;
	private int mCategory = 0;
	/**
	 * Favorite rows in query order; list row n shows mLink.get(n).
	 */
	private LinkedList<NewsData> mLink = new LinkedList<NewsData>();

	private int screenWidth;
	private int screenHeight;
	private String mMsg = "手工西服傳統的量身訂作與假縫試身調整等繁復手續，可依訂作者的身材做出穿者專屬的服裝版型，製作出絕對合身並且還能修飾穿著身型的西服，巧妙的隱藏穿者身材的缺點而突顯其優點，此為一般成衣制式尺寸難以望其項背之處，尤其對於一般身型特殊者，更提供了絕對的便利與舒適";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_layout);

		mAdapter = new PersonalAdapter(APersonal.this);
		ListView listview = (ListView) this.findViewById(R.id.listview);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.runVibrate(APersonal.this);
				NewsData data = mLink.get(position);
				Intent intent = new Intent();
				intent.setClass(APersonal.this, AContent.class);
				intent.putExtra("mode", 0);
				intent.putExtra("id", data.nId);
				startActivity(intent);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Choice 0 views the row with mode 1, unlike the tap's mode 0; any other choice
				// clears the favorite flag.
				Utils.showDialog(APersonal.this, "請選擇以下功能", -1,
						new String[] { "閱覽", "從我的收藏中移除" }, new IDialog() {
							@Override
							public void onDialogFinish(int pos, String strMsg) {
								if (pos == 0) {

									Utils.runVibrate(APersonal.this);
									NewsData data = mLink.get(position);
									Intent intent = new Intent();
									intent.setClass(APersonal.this, AContent.class);
									intent.putExtra("mode", 1);
									intent.putExtra("id", data.nId);
									startActivity(intent);

								} else {
									SQLiteDatabase database = Utils.getDB(APersonal.this);
									NewsData data = mLink.get(position);

									try {
										ContentValues values = new ContentValues();
										// Only the flag is set to 0, so the row stays in the news
										// table. The list entry is removed only when the update
										// changed at least one row, so a failed update leaves the
										// list as it was.
										values.put("favorite", 0);
										String[] args = new String[] { String.valueOf(data.nId) };
										int nCount = database.update("news", values,
												"_id=?", args);
										if (nCount > 0) {
											Toast.makeText(APersonal.this, "從我的收藏移除", Toast.LENGTH_SHORT).show();
											mLink.remove(position);
											mAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									database.close();

								}
							}
						});

				// Returns true, so the long press is consumed and does not also open the row.
				return true;
			}
		});

		Utils.firstUseMsg(this, "personal_first_use",
				"個人收藏功能說明：\n" + "========================\n" + "* 可以在熱門排行的資訊中加入到個人收藏區\n");

	}

	/**
	 * Reloading on every resume picks up favorites added or removed while another screen was
	 * showing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getData();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears mLink and refills it with every row whose favorite is 1, each turned into NewsData by
	 * DBUtil.News.parseData. With no database the list stays empty, and the adapter still redraws.
	 */
	public void getData() {
		if (mLink != null) {
			mLink.clear();
		}
		SQLiteDatabase database = Utils.getDB(this);
		if (database != null) {

			Cursor cursor = database.rawQuery("Select * from news where favorite=1", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// parseData reads the cursor's current row, so it must run before
						// moveToNext.
						NewsData data = DBUtil.News.parseData(cursor);
						cursor.moveToNext();

						mLink.add(data);
					}
				}
				cursor.close();
			}
			database.close();
		}

		mAdapter.notifyDataSetChanged();
	}

	private void deleteData(int position) {
	}

	class PersonalAdapter extends BaseAdapter {

		LayoutInflater mInflater = null;

		public PersonalAdapter(Context context) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates list_hot only for a new row and keeps its two views in a holder on the tag,
			// so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_hot, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.textMsg = (TextView) convertView.findViewById(R.id.text_msg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NewsData data = mLink.get(position);
			holder.textMsg.setText(data.Title);
			// A missing bitmap leaves the placeholder icon, not the previous row's cover. The
			// decode runs on the UI thread, limited to 120 by 120.
			holder.icon.setImageResource(R.drawable.icon);
			if (data.Cover != null) {
				// The stored cover is a name that is appended to Keys.SAVE_FOLDER to make the file
				// path.
				Bitmap bmp = Utils.getLimitBitmap(Keys.SAVE_FOLDER + data.Cover, 120, 120);
				if (bmp != null) {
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
