/*
 * Shows the stored items of one category in a grid and lets the user open an item in AddItem,
 * delete it, add a new one, or switch among four category buttons. mSelCategory is the shared
 * state: the button handler and onActivityResult set it, and onResume reads it to highlight a
 * button and reload. getData fills mList from the item table for that category, and
 * PersonalAdapter draws cell n from mList.get(n). deleteData removes from the list and the table
 * together, so positions stay in step. Pictures come through AsyncImageFileLoader and are matched
 * to cells by a path tag.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrarel.format.EditMode;
import com.zalrarel.format.IDialog;
import com.zalrarel.lib.AsyncImageFileLoader;
import com.zalrarel.lib.FileUtil;
import com.zalrarel.lib.Utils;

import java.util.LinkedList;

public class AMyWardrobe extends Activity {

	/**
	 * Request code for AddItem, passed by the click handlers and checked by onActivityResult.
	 */
	public static final int REQUEST_CALL = 1012;

	/**
	 * Items of the selected category, highest id first. It is cleared and refilled by getData and
	 * shrunk by deleteData, and the click handlers index it by grid position.
	 */
	LinkedList<ItemData> mList = new LinkedList<ItemData>();
	PersonalAdapter mAdapter = null;

	GridView mGridView = null;

	/**
	 * Category index 0 to 3, one per button in the order img_btn1 to img_btn4; it is kept across a
	 * trip to AddItem and read again by onResume.
	 */
	private int mSelCategory = 0;

	// new or modify item
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CALL:
			if (resultCode == RESULT_OK) {
				// The category comes back from AddItem only on RESULT_OK; onResume runs after this
				// callback, so it selects that button and reloads the grid. A cancelled result
				// keeps the previous category.
				mSelCategory = data.getIntExtra("category", 0);
			}
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wardrobe_layout);

		mAdapter = new PersonalAdapter(AMyWardrobe.this);
		mGridView = (GridView) this.findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);

		// A tap opens the item in edit mode by its database id, and the returned category arrives
		// through onActivityResult under REQUEST_CALL.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Utils.runVibrate(AMyWardrobe.this);
				 Intent intent = new Intent();
				 intent.setClass(AMyWardrobe.this, AddItem.class);
				 intent.putExtra("mode", EditMode.EDIT);
				 intent.putExtra("id", mList.get(pos).nID);
				 startActivityForResult(intent, REQUEST_CALL);

			}
		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Dialog choice 0 edits and choice 1 deletes; position comes from the long press,
				// so the callback acts on the cell that was pressed.
				Utils.showDialog(
					AMyWardrobe.this, 
					"請選擇功能", 
					-1, 
					new String[] { "編輯", "刪除" },
					new IDialog() {
						@Override
						public void onDialogFinish(int pos, String strMsg) {
							if (pos == 0) {
								Intent intent = new Intent();
								intent.setClass(AMyWardrobe.this, AddItem.class);
								intent.putExtra("mode", EditMode.EDIT);
								intent.putExtra("id", mList.get(position).nID);
								startActivity(intent);
							} else if (pos == 1) {
								deleteData(position);
							}
						}
					}
				);
				// Returning true consumes the long press, so the grid does not also treat the
				// touch as a normal click.
				return true;
			}
		});

		((ImageView) this.findViewById(R.id.img_btn1)).setImageResource(R.drawable.btn_wardrobe1o);
		((ImageView) this.findViewById(R.id.img_btn1)).setOnClickListener(mClickListener);
		((ImageView) this.findViewById(R.id.img_btn2)).setOnClickListener(mClickListener);
		((ImageView) this.findViewById(R.id.img_btn3)).setOnClickListener(mClickListener);
		((ImageView) this.findViewById(R.id.img_btn4)).setOnClickListener(mClickListener);

		((ImageView) this.findViewById(R.id.btn_new)).setOnClickListener(mClickListener);

		Utils.firstUseMsg(this, "mywardrobe_first_use", "我的衣櫥功能說明：\n" + "========================\n"
				+ "1. 此處會將您的物品分成四大種類：襯衫、外套、鞋子、皮鞋\n\n"
				+ "2. 可以透過\"+\"按鈕來新增您的型男套裝\n");
	}

	@Override
	public void onResume() {
		super.onResume();

		// setSelectImage already reloads the list for 0 to 3; the getData call after the switch
		// also covers any other value, which leaves every button unhighlighted.
		switch (mSelCategory) {
		case 0:
			setSelectImage(R.id.img_btn1);
			break;
		case 1:
			setSelectImage(R.id.img_btn2);
			break;
		case 2:
			setSelectImage(R.id.img_btn3);
			break;
		case 3:
			setSelectImage(R.id.img_btn4);
			break;
		default:
			break;
		}

		getData(mSelCategory);
	}

	/**
	 * Takes the id from the list entry before removing it, then deletes the table row with that
	 * id. The list entry is removed and the grid redrawn even when the database can't be opened.
	 */
	private void deleteData(int position) {
		// get ID
		int nID = mList.get(position).nID;
		mList.remove(position);

		SQLiteDatabase database = Utils.getDB(this);
		if (database != null) {
			try {
				database.execSQL("delete from item where id=" + nID);
				Toast.makeText(this, "刪除資料成功", Toast.LENGTH_SHORT).show();

				database.close();
			} catch (Exception e) {
				Toast.makeText(this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces mList with the rows whose category equals the argument, highest id first, then
	 * redraws. A null database leaves the list empty and shows a toast, while an error inside the
	 * query is only logged. The finally block closes the database either way.
	 */
	private void getData(int nFilterCategory) {
		if (mList != null) {
			mList.clear();
		}

		try {
			SQLiteDatabase database = Utils.getDB(this);
			if (database != null) {
				Cursor cursor = null;
				try {

					String strSql = "Select * from item where category=" + nFilterCategory + " order by id desc";

					cursor = database.rawQuery(strSql, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							ItemData data;
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++) {
								try {
									data = new ItemData();
									// Columns are looked up by name, so their order in the table
									// doesn't matter.
									data.nID = cursor.getInt(cursor.getColumnIndex("id"));
									data.nCategory = cursor.getInt(cursor.getColumnIndex("category"));
									data.nPrice = cursor.getInt(cursor.getColumnIndex("price"));

									data.strBrand = cursor.getString(cursor.getColumnIndex("brand"));
									data.strDate = cursor.getString(cursor.getColumnIndex("date"));
									data.strSize = cursor.getString(cursor.getColumnIndex("size"));
									data.strPic = cursor.getString(cursor.getColumnIndex("pic"));

									mList.add(data);
									cursor.moveToNext();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.close();
				}
			} else {
				Toast.makeText(this, "我的衣櫥 開啟DB 失敗", Toast.LENGTH_SHORT).show();
			}

			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "我的衣櫥 開啟DB 失敗 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the superclass handling and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets all four buttons to their plain image, then gives the chosen one its highlighted
	 * image and loads its category. For example, img_btn3 sets mSelCategory to 2 and loads
	 * category 2. An unknown id leaves all four plain and changes nothing else.
	 */
	private void setSelectImage(int id) {
		((ImageView) this.findViewById(R.id.img_btn1)).setImageResource(R.drawable.img_wardrobe1);
		((ImageView) this.findViewById(R.id.img_btn2)).setImageResource(R.drawable.img_wardrobe2);
		((ImageView) this.findViewById(R.id.img_btn3)).setImageResource(R.drawable.img_wardrobe3);
		((ImageView) this.findViewById(R.id.img_btn4)).setImageResource(R.drawable.img_wardrobe4);

		switch (id) {
		case R.id.img_btn1:
			((ImageView) this.findViewById(R.id.img_btn1)).setImageResource(R.drawable.btn_wardrobe1o);
			mSelCategory = 0;
			getData(0);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.img_btn2:
			((ImageView) this.findViewById(R.id.img_btn2)).setImageResource(R.drawable.btn_wardrobe2o);
			mSelCategory = 1;
			getData(1);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.img_btn3:
			((ImageView) this.findViewById(R.id.img_btn3)).setImageResource(R.drawable.btn_wardrobe3o);
			mSelCategory = 2;
			getData(2);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.img_btn4:
			((ImageView) this.findViewById(R.id.img_btn4)).setImageResource(R.drawable.btn_wardrobe4o);
			mSelCategory = 3;
			getData(3);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the four category buttons and the new-item button. Switching category scrolls the
	 * grid back to its first cell. A new item opens AddItem with no mode or id extras, and its
	 * category returns through onActivityResult.
	 */
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utils.runVibrate(AMyWardrobe.this);

			switch (id) {
			case R.id.img_btn1:
			case R.id.img_btn2:
			case R.id.img_btn3:
			case R.id.img_btn4:
				setSelectImage(id);
				mGridView.requestFocusFromTouch();
				mGridView.setFocusable(false);
				mGridView.setSelection(0);
				break;
			case R.id.btn_new:
				Intent intent = new Intent();
				intent.setClass(AMyWardrobe.this, AddItem.class);
				startActivityForResult(intent, REQUEST_CALL);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * A field initializer runs when the activity object is constructed, before onCreate, so the
	 * listener exists when the buttons are wired.
	 */
	private MainClick mClickListener = new MainClick();

	/**
	 * getItem and getItemId return placeholders, so the click handlers index mList by position
	 * instead.
	 */
	class PersonalAdapter extends BaseAdapter {

		/**
		 * The code treats a non-null return from loadBitmap as an image to show now, and a null as
		 * one that the callback will deliver later.
		 */
		private AsyncImageFileLoader asyncImageFileLoader;

		LayoutInflater mInflater = null;

		public PersonalAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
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

			// Inflates only when no recycled view is given; the holder kept in the tag saves the
			// findViewById lookup when a view is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_wardrobe, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.img_cover);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ItemData data = mList.get(position);
			// An empty or missing picture path gives the placeholder icon and no path tag, so a
			// recycled cell shows nothing of the item it showed before.
			if (data != null && data.strPic != null && data.strPic.length() > 0) {
				try {

					// 圖片路徑作為 tag，供回呼時找回對應的 ImageView
					String path = data.strPic;
					holder.icon.setTag(path);
					// 載入傳送過來的圖片

					Bitmap cacheBmp = asyncImageFileLoader.loadBitmap(FileUtil.getCropPath(data.strPic), 200, 200,
							path, new AsyncImageFileLoader.ImageCallback() {

								@Override
								public void imageCallback(final Bitmap imageBitmap, String imageFile, String imageType) {

									// The view is found by tag rather than taken from holder
									// because the cell may be recycled before the image arrives.
									// If no view carries the tag, the image is dropped instead of
									// landing in the wrong cell.
									ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageType);
									if (imageViewByTag != null) {

										if (imageBitmap != null) {
											imageViewByTag.setImageBitmap(imageBitmap);

										}
										imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);
									}

								}
							});

					// On a cache miss the placeholder shows until the callback sets the bitmap,
					// which is requested at 200 by 200.
					if (cacheBmp != null)
						holder.icon.setImageBitmap(cacheBmp);
					else
						holder.icon.setImageResource(R.drawable.icon);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.icon.setTag(null);
				holder.icon.setImageResource(R.drawable.icon);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
		}
	}
}
