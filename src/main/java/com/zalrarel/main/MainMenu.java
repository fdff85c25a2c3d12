/*
 * Hosts the app's screens as embedded activities inside one container, which a top bar and five
 * bottom buttons switch between. Clicks go through MainClick to launchActivity(int). That method
 * sets the title image, the top-bar visibility and mActivityMode, then swaps the container's
 * content, and setMenuBtnBG highlights the chosen bottom button. onKeyDown reads mActivityMode to
 * decide whether Back goes home, steps back in web history, or asks to quit. A data update runs
 * from the UI thread through a delayed post to a worker thread, whose progress comes back as
 * handler messages. The options menu can also delete downloaded news rows.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrarel.lib.DialogUtilis;
import com.zalrarel.lib.ServerLib;
import com.zalrarel.lib.Utils;

/**
 * Activities started through getLocalActivityManager() run inside this group. Every switch clears
 * container before adding a new decor view, so only one embedded screen is shown at a time.
 */
public class MainMenu extends ActivityGroup {

	/**
	 * Values stored in mActivityMode; onKeyDown treats FACEBOOK, INDEX and all other values
	 * differently.
	 */
	interface AMode {
		int INDEX = 0;
		int HOT = 1;
		int PERSONAL = 2;
		int MYCLOTH = 3;
		int SIZE = 4;
		int FACEBOOK = 5;
		int MYSIZE = 6;
	}

	/**
	 * Holds the decor view of the embedded activity being shown.
	 */
	private LinearLayout container = null;
	private int mActivityMode = AMode.INDEX; // 記錄目前LAUCH在哪一種活動環境
	RelativeLayout rImgUpdate = null;
	RelativeLayout rImgHome = null;
	RelativeLayout rImgBack = null;
	RelativeLayout rImgWeb = null;
	private ImageView mImageTitle = null;
	private ImageView mImageBack = null;
	private ImageView mImageWeb = null;
	private ImageView mImageHome = null;
	private ImageView mImageUpdate = null;
	/**
	 * One listener shared by the four top-bar layouts and the five bottom buttons, dispatching on
	 * view id.
	 */
	private MainClick mClickListener = new MainClick();

	/**
	 * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected; MENU_VERSION has no case
	 * in the selection handler, so picking it only shows its label.
	 */
	private static final int MENU_VERSION = 1;
	private static final int MENU_CLEAR = 2;

	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Vibrates on every click, before the id is checked.
			Utils.runVibrate(MainMenu.this);
			switch (id) {
			case R.id.rImgHome:
			case R.id.btn_bottom_2:
			case R.id.btn_bottom_3:
			case R.id.btn_bottom_5:
				launchActivity(id);
				setMenuBtnBG(id);
				break;

			// A toast is shown instead of updating when there is no network. launchActivity has no
			// case for rImgUpdate, so the content stays as it is, and setMenuBtnBG with this id
			// leaves all five bottom buttons unhighlighted.
			case R.id.rImgUpdate:
				if (Utils.haveInternet(MainMenu.this)) {
					onLinkServer();
				} else
					Toast.makeText(MainMenu.this, "需開啟wifi or 3G無線網路",
							Toast.LENGTH_SHORT).show();
				launchActivity(id);
				setMenuBtnBG(id);
				break;
			case R.id.rImgWeb: // 開啟網頁
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.tailor-shop.example/index.html"));
				startActivity(intent);
				break;

			case R.id.rImgBack:
				// 按下BACK就回到INDEX
				launchActivity(R.id.rImgHome);
				setMenuBtnBG(R.id.rImgHome);
				break;
			// No highlight here because launchActivity only opens a chooser dialog for this id;
			// the highlight is applied when its first option is picked.
			case R.id.btn_bottom_4:
				launchActivity(id);
				break;
			case R.id.btn_bottom_1:
				launchActivity(id);
				setMenuBtnBG(id);
				break;
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		container = (LinearLayout) findViewById(R.id.containerBody);

		// The first screen is AIndex, which matches the INDEX starting value of mActivityMode.
		container.addView(getLocalActivityManager().startActivity(
				"AIndex",
				new Intent(this, AIndex.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());

		// 取得主選單各圖片id
		mImageTitle = (ImageView) findViewById(R.id.logo);
		mImageHome = (ImageView) findViewById(R.id.img_home);
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mImageUpdate = (ImageView) findViewById(R.id.img_update);
		// 取得上方副選單各圖片id
		rImgHome = (RelativeLayout) findViewById(R.id.rImgHome);
		rImgUpdate = (RelativeLayout) findViewById(R.id.rImgUpdate);
		rImgBack = (RelativeLayout) findViewById(R.id.rImgBack);
		rImgWeb = (RelativeLayout) findViewById(R.id.rImgWeb);
		rImgHome.setOnClickListener(mClickListener);
		rImgUpdate.setOnClickListener(mClickListener);
		rImgBack.setOnClickListener(mClickListener);
		rImgWeb.setOnClickListener(mClickListener);
		// 取得主選單各圖片id
		((ImageView) findViewById(R.id.btn_bottom_1))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.btn_bottom_2))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.btn_bottom_3))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.btn_bottom_4))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.btn_bottom_5))
				.setOnClickListener(mClickListener);

		// Passes a key and the help text listing the six sections to Utils.firstUseMsg.
		Utils.firstUseMsg(
				MainMenu.this,
				"mainmenu_first_use",
				"型男大衣櫥功能說明：\n" + "========================\n"
						+ "1. MySize：可以在記錄您的各種Size記錄，也有各種量身資訊\n\n"
						+ "2. 熱門排行：所有成為型男資訊盡在裡面\n\n"
						+ "3. 個人收藏：可以將\"熱門排行\"中的精選文章加入收藏\n\n"
						+ "4. 我的衣櫥：將您的型男衣物整理在這邊，方便您查詢瀏覽\n\n"
						+ "5. 量身訂作：如果您需要預約量身的話可以透過網路預約或電話連絡的方式留言，"
						+ "我們會儘快跟您聯絡\n\n"
						+ "6. Facebook：所有新鮮的型男資訊都可以在此一手掌握\n");

		// Returning false leaves the long press unconsumed, so releasing the finger still delivers
		// the normal click that opens the web page.
		rImgWeb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/** 連接到server更新資料 */
	public void onLinkServer() {
		// Not cancelable, so it stays up until message 1 dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("下載最新資料");
		pd.setMessage("更新資料中，請稍候...");
		pd.setCancelable(false);
		// Created on the calling thread, which is the UI thread when reached from a click, so the
		// worker thread's messages update the dialog and toasts here. Codes: 0 shows the dialog, 1
		// dismisses it and refreshes AHot if it is shown, 2 replaces the dialog text with the
		// "msg" string from the message's data, 3, 4 and 5 show the failure, already-latest and
		// done toasts.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pd.show();
					break;
				case 1:
					pd.dismiss();
					Activity activity = getCurrentActivity();
					if (activity instanceof AHot) {
						((AHot) activity).refreshData();
					}
					break;
				case 2:
					pd.setMessage(msg.getData().getString("msg"));
					break;
				case 3:
					Toast.makeText(MainMenu.this, "下載失敗，請重新下載資料",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(MainMenu.this, "目前已是最新資料",
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(MainMenu.this, "更新資料完成",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Posting to the same handler runs getServerData on the UI thread after 500 ms. The try
		// there only covers starting the worker thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					getServerData(handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	// ====================================

	private void getServerData(final Handler handler) {
		// The network call runs off the UI thread; only messages cross back.
		new Thread() {
			public void run() {
				try {
					// Code 0 shows the progress dialog before the download starts.
					handler.sendEmptyMessage(0);
					// FAIL and LATEST map to failure and "already latest"; every other value
					// counts as a successful update.
					int nNetState = ServerLib.getNewsData(MainMenu.this);
					if (nNetState == ServerLib.NetState.FAIL) { // 下載失敗
						handler.sendEmptyMessage(3);
					} else if (nNetState == ServerLib.NetState.LATEST) { // 已是最新資料
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, after the result message, so the dialog closes even when
					// getNewsData throws. The handler takes messages in order, so the result toast
					// is queued before the dismissal.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	// ====================================

	// 功能：啟動各主選單的活動
	// 參數：1.Intent:傳入啟動活動的Intent
	// 2.sTag:傳入此選單的TAG ID
	// 3.nMode:為此次活動的模式
	public void launchActivity(Intent intent, String sTag, int nMode) {
		// The web link is hidden for every mode passed here, including ones the switch does not
		// handle.
		rImgWeb.setVisibility(View.GONE);
		// ================================================
		switch (nMode) {
		case ActMode.MySize:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_mysize);
			// MySize is recorded as MYSIZE, not INDEX. Because of this, back in onKeyDown then
			// returns to the index screen instead of asking to leave.
			mActivityMode = AMode.MYSIZE;
			break;
		case ActMode.HotLevel1:
		// All four hot categories are recorded as HOT and highlight bottom button 1, whichever one
		// is passed.
		case ActMode.HotLevel2:
		case ActMode.HotLevel3:
		case ActMode.HotLevel4:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_topnews);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.VISIBLE);
			rImgUpdate.setVisibility(View.VISIBLE);
			mActivityMode = AMode.HOT;
			setMenuBtnBG(R.id.btn_bottom_1);
			break;
		// Any other mode changes neither the logo nor mActivityMode; the content is still swapped
		// below, so Back acts on whichever mode was recorded before.
		default:
			break;

		}
		// ================================================
		container.removeAllViews();
		// sTag names the embedded activity to the LocalActivityManager, and the intent is used
		// with whatever flags the caller set.
		container.addView(getLocalActivityManager().startActivity(sTag, intent)
				.getDecorView());
	}

	/** 啟動各主選單的活動 */
	/** id：為各主選單傳入的ID */
	public void launchActivity(final int id) {
		// Each branch sets the logo, the top-bar buttons and the mode, then swaps the content; ids
		// with no case, such as rImgUpdate, change nothing. For example, btn_bottom_2 shows
		// title_favorites, shows Home and Back, hides Update and Web, records PERSONAL and embeds
		// APersonal.
		switch (id) {
		case R.id.rImgHome:
			changeTitle(id);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.GONE);
			rImgUpdate.setVisibility(View.GONE);
			rImgWeb.setVisibility(View.VISIBLE);
			mActivityMode = AMode.INDEX;
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(
					"AIndex",
					new Intent(this, AIndex.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		// HOT is the only mode here that shows the update button; the hot cases in
		// launchActivity(Intent, String, int) show it too.
		case R.id.btn_bottom_1:
			changeTitle(id);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.VISIBLE);
			rImgUpdate.setVisibility(View.VISIBLE);
			rImgWeb.setVisibility(View.GONE);
			mActivityMode = AMode.HOT;
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(
					"AHot",
					new Intent(this, AHot.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		case R.id.btn_bottom_2:
			changeTitle(id);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.VISIBLE);
			rImgUpdate.setVisibility(View.GONE);
			rImgWeb.setVisibility(View.GONE);
			mActivityMode = AMode.PERSONAL;
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(
					"APersonal",
					new Intent(this, APersonal.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		case R.id.btn_bottom_3:
			changeTitle(id);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.VISIBLE);
			rImgUpdate.setVisibility(View.GONE);
			rImgWeb.setVisibility(View.GONE);
			mActivityMode = AMode.MYCLOTH;
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(
					"AMyWardrobe",
					new Intent(this, AMyWardrobe.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		case R.id.btn_bottom_4:
			// Choosing a row acts at once, because the single-choice listener fires on tap. Row 0
			// starts checked but still needs a tap. The negative button only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("請選擇以下功能")
					.setSingleChoiceItems(R.array.select_fit_action, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									switch (item) {
									case 0: // 量身訂作
										// id is the captured btn_bottom_4, so the logo becomes
										// title_reservation.
										changeTitle(id);
										rImgHome.setVisibility(View.VISIBLE);
										rImgBack.setVisibility(View.VISIBLE);
										rImgUpdate.setVisibility(View.GONE);
										rImgWeb.setVisibility(View.GONE);
										mActivityMode = AMode.SIZE;
										container.removeAllViews();
										container.addView(getLocalActivityManager()
												.startActivity(
														"ASend",
														new Intent(
																MainMenu.this,
																ASend.class)
																.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
												.getDecorView());

										dialog.cancel();
										setMenuBtnBG(R.id.btn_bottom_4);
										break;
									case 1: // 聯絡資訊
										try {
											String msg = "範例西服有限公司\n"
													+ "免付費專線：0800-000-000\n"
													+ "TEL：02-00000000\n"
													+ "新北市範例區示範路一段1號\n"
													+ "";
											// Closes the chooser before the contact message dialog
											// opens, so the two do not stack.
											dialog.cancel();

											DialogUtilis.showDialogMsg(
													MainMenu.this, "Message", msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;

									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			break;
		case R.id.btn_bottom_5:
			changeTitle(id);
			rImgHome.setVisibility(View.VISIBLE);
			rImgBack.setVisibility(View.VISIBLE);
			rImgUpdate.setVisibility(View.GONE);
			rImgWeb.setVisibility(View.GONE);
			mActivityMode = AMode.FACEBOOK;
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(
					"ALink",
					new Intent(this, ALink.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		}

	}

	/** 更換主副選單上面TITLE圖片 */
	private void changeTitle(int mode) {
		// ================================================
		switch (mode) {
		// Maps a menu id to the logo image. btn_bottom_5 reuses title_index, the same image as
		// home, and ids not listed leave the logo unchanged.
		case R.id.rImgHome:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_index);
			break;
		case R.id.btn_bottom_1:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_topnews);
			break;
		case R.id.btn_bottom_2:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_favorites);
			break;
		case R.id.btn_bottom_3:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_wardrobe);
			break;
		case R.id.btn_bottom_4:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_reservation);
			break;
		case R.id.btn_bottom_5:
			Utils.setImageBmpResource(MainMenu.this, R.id.logo,
					R.drawable.title_index);
			break;
		}
	}

	// ============================================================
	private void setMenuBtnBG(int id) {
		((ImageView) findViewById(R.id.btn_bottom_1))
				.setImageResource(R.drawable.img_index_1);
		((ImageView) findViewById(R.id.btn_bottom_2))
				.setImageResource(R.drawable.img_index_2);
		((ImageView) findViewById(R.id.btn_bottom_3))
				.setImageResource(R.drawable.img_index_3);
		((ImageView) findViewById(R.id.btn_bottom_4))
				.setImageResource(R.drawable.img_index_4);
		((ImageView) findViewById(R.id.btn_bottom_5))
				.setImageResource(R.drawable.img_index_5);

		// All five buttons were reset to their plain images above, so only the matching one gets
		// its highlighted "o" image. Ids outside the bottom bar, such as rImgHome, leave all five
		// plain.
		switch (id) {
		case R.id.btn_bottom_1:
			((ImageView) findViewById(R.id.btn_bottom_1))
					.setImageResource(R.drawable.index1o);
			break;
		case R.id.btn_bottom_2:
			((ImageView) findViewById(R.id.btn_bottom_2))
					.setImageResource(R.drawable.index2o);
			break;
		case R.id.btn_bottom_3:
			((ImageView) findViewById(R.id.btn_bottom_3))
					.setImageResource(R.drawable.index3o);
			break;
		case R.id.btn_bottom_4:
			((ImageView) findViewById(R.id.btn_bottom_4))
					.setImageResource(R.drawable.index4o);
			break;
		case R.id.btn_bottom_5:
			((ImageView) findViewById(R.id.btn_bottom_5))
					.setImageResource(R.drawable.index5o);
			break;
		}
	}

	// ============================================================

	/** 改寫keyDown功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and never reaches super. Other keys go to super, but its result is
		// ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Utils.runVibrate(MainMenu.this);
			// In FACEBOOK mode Back first steps back in the embedded web history. Only when ALink
			// reports nothing to go back to, or throws, does it return home.
			if (mActivityMode == AMode.FACEBOOK) { // FACEBOOK
				Activity activity = getCurrentActivity();

				try {
					// If the current activity is not an ALink, Back does nothing in this mode.
					if (activity instanceof ALink) {
						if (((ALink) activity).goBackInWeb() == false) {
							launchActivity(R.id.rImgHome);
							setMenuBtnBG(R.id.rImgHome);
						}
					}
				} catch (Exception e) {
					launchActivity(R.id.rImgHome);
					setMenuBtnBG(R.id.rImgHome);
				}
			} else if (mActivityMode != AMode.INDEX) { // 如果不在INDEX就按下BACK就回到INDEX
				launchActivity(R.id.rImgHome);
				setMenuBtnBG(R.id.rImgHome);
			} else menuBack();
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		// Returns false for every key, including Back after it was handled above.
		return false;
	}

	// 功能：離開詢問
	public void menuBack() {
		// Only the positive button closes the app through finish(); the neutral button just
		// dismisses the dialog.
		AlertDialog exitDialog = new AlertDialog.Builder(MainMenu.this)
				.setTitle("訊息提示")
				.setMessage("訊息!是否真的離開範例型男大衣櫥")
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		exitDialog.show();
	}

	/**
	 * 初始化 Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The label carries the version name from Utils.getVersionName.
		menu.add(0, MENU_VERSION, 0, "版本 " + Utils.getVersionName(this));
		menu.add(0, MENU_CLEAR, 0, "清除下載資料");

		return true;
	}

	/**
	 * Options Item Select
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_CLEAR:
			AlertDialog clearDialog = new AlertDialog.Builder(MainMenu.this)
					.setTitle("Message")
					.setMessage("訊息!是否真的要清除下載資料!")
					.setPositiveButton("確認",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SQLiteDatabase db = Utils
											.getDB(MainMenu.this);
									try {
										// Keeps news rows with uid up to 15: uid 15 stays, while
										// 16 and above are removed.
										db.execSQL("delete from news where uid > 15");
										Toast.makeText(MainMenu.this, "資料已清除成功",
												Toast.LENGTH_SHORT).show();

										// Reloads the list only if AHot is the embedded screen;
										// other screens keep what they already show.
										Activity activity = getCurrentActivity();
										if (activity instanceof AHot) {
											((AHot) activity).refreshData();
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// The database is closed whether or not the delete
										// succeeded.
										if (db != null) {
											db.close();
										}
									}
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			clearDialog.show();
			break;
		}

		// Reports every item as handled, including MENU_VERSION, which has no action.
		return true;
	}

}
