/*
 * Robolectric tests, with native graphics, of the wardrobe tab and its AddItem form: items are
 * added by camera or gallery, edited, deleted and listed per category tab. Helpers write
 * solid-colour JPEG files, insert item rows directly, open the AddItem screen the wardrobe started
 * for a result, and hand that result back into MainMenu's child the way an ActivityGroup receives
 * it. The field asked links two helpers: openAsked fills it and returnTo reads its request code,
 * so openAsked must run first.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ComponentCaller;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalrarel.lib.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WardrobeTest extends AppHost {
	/**
	 * The wardrobe's latest request for AddItem, kept so its request code can be echoed when the
	 * result is delivered.
	 */
	IntentForResult asked;

	/** A 400x300 JPEG such as a camera or the gallery gives. */
	static void photo(String path) throws Exception {
		// The tests expect this 400x300 size back wherever the original is shown, and 300 wide,
		// the shorter side, for crops.
		photo(path, 400, 300);
	}

	static void photo(String path, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// One solid colour is enough, since the tests compare only widths and heights, never
		// pixels.
		bitmap.eraseColor(0xFF3366CC);
		// Creates missing parent folders, such as the folder of the camera's output path.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Writes both the picture and a file at its crop path, each 400x300, then inserts the row; the
	 * returned id is what an edit form later receives as its id extra.
	 */
	static int addItem(int category, String brand) throws Exception {
		String pic = SDCARD + "/ZalraRel/item_" + brand + ".jpg";
		photo(pic);
		photo(FileUtil.getCropPath(pic));
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("price", 3000);
		values.put("brand", brand);
		// Fixed values that the editing test reads back from the form fields.
		values.put("date", "2024/01/02");
		values.put("size", "L");
		values.put("pic", pic);
		return insert("item", values);
	}

	void wardrobe() {
		start();
		tap(R.id.btn_bottom_3);
		// Tapping the third bottom button must put AMyWardrobe in MainMenu's child slot; grid()
		// and the tests after it rely on that.
		assertTrue(child() instanceof AMyWardrobe);
	}

	GridView grid() {
		return child().findViewById(R.id.gridview);
	}

	/** Opens the AddItem screen that the wardrobe asked the system for. */
	AddItem openAsked() {
		// The request is read from MainMenu's shadow because a child of an ActivityGroup starts
		// activities through its parent.
		asked = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(AMyWardrobe.REQUEST_CALL, asked.requestCode);
		// Builds AddItem from that same intent and takes it through create, start and resume, as
		// the system would.
		return Robolectric.buildActivity(AddItem.class, asked.intent).setup().get();
	}

	/** A 300x300 JPEG whose EXIF says to turn it a quarter. */
	static void turnedPhoto(String path) throws Exception {
		// Square, so a quarter turn still gives 300x300 and the tests can keep checking a width of
		// 300.
		photo(path, 300, 300);
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
	}

	/** The wardrobe's + and the form it opens. */
	AddItem newForm() {
		wardrobe();
		tapInChild(R.id.btn_new);
		return openAsked();
	}

	/** The file that the form asks the camera to write. */
	static String output(IntentForResult camera) {
		// The camera request carries a file Uri in EXTRA_OUTPUT; its path is where the test writes
		// the photo the camera would take.
		return ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	/** Hands AddItem's result back as the system does: to the child of MainMenu that asked. */
	void returnTo(AddItem item) {
		// Pausing and resuming around the delivery matches what MainMenu goes through when another
		// activity returns to it.
		controller.pause();
		// dispatchActivityResult is not public, so it is called by reflection with this platform
		// level's full parameter list; the who string must equal the id under which MainMenu holds
		// the wardrobe child, or the result reaches no one.
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, menu, "dispatchActivityResult",
				from(String.class, "AMyWardrobe"), from(int.class, asked.requestCode),
				from(int.class, shadowOf(item).getResultCode()), from(Intent.class, shadowOf(item).getResultIntent()),
				from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
		controller.resume();
		// Runs whatever the result handling posted before the test asserts on the grid.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 選擇圖片, then an item of the dialog: the request it makes of the camera or gallery. */
	static IntentForResult pickWith(AddItem item, int choice) {
		// Item 0 of the chooser dialog starts the camera and item 1 the gallery, as the tests
		// confirm from the intents' actions.
		item.findViewById(R.id.img_btn_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// The test then answers this request itself through receiveResult.
		return shadowOf(item).getNextStartedActivityForResult();
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static int shownWidth(ImageView view) {
		// Expects a BitmapDrawable in the view; any other drawable type throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void addThroughTheCameraWithADateShowsItInItsTab() throws Exception {
		AddItem item = newForm();

		IntentForResult camera = pickWith(item, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String pic = output(camera);
		// The test plays the camera: it writes a 400x300 photo at the output path, then answers
		// with no data intent.
		photo(pic);
		shadowOf(item).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap crop = BitmapFactory.decodeFile(FileUtil.getCropPath(pic));
		// A 400x300 photo gives a 300x300 crop, the shorter side squared.
		assertEquals(300, crop.getWidth());
		assertEquals(300, crop.getHeight());
		assertEquals(300, shownWidth(item.findViewById(R.id.imageview)));

		item.findViewById(R.id.edit_date).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dates.findViewById(R.id.dp1)).updateDate(2020, 4, 6);
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020/05/06", text(item, R.id.edit_date));

		((EditText) item.findViewById(R.id.edit_brand)).setText("範例");
		((Spinner) item.findViewById(R.id.spinner_cate)).setSelection(2);
		// Idling lets the spinner selection settle before saving, so the row gets category 2.
		shadowOf(Looper.getMainLooper()).idle();
		item.findViewById(R.id.img_btn_add).performClick();
		assertEquals("存取明細資料成功", ShadowToast.getTextOfLatestToast());
		assertTrue(item.isFinishing());
		// The row is found by the camera's own output path, the file stored as its picture.
		assertEquals("2", query("select category from item where pic=?", pic));
		AddItem next = Robolectric.buildActivity(AddItem.class).setup().get();
		// Drawing a fresh form's whole view tree on a 480x800 bitmap fails the test on any
		// exception thrown while drawing.
		next.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		returnTo(item);
		// After the result returns, the wardrobe shows the tab of the saved category: category 2
		// lights the third tab button.
		assertEquals(R.drawable.btn_wardrobe3o,
				shadowOf(((ImageView) child().findViewById(R.id.img_btn3)).getDrawable()).getCreatedFromResId());
		assertEquals(1, grid().getAdapter().getCount());
		// The adapter count is checked at once, but the cover can appear later, so the test waits
		// until the first cell shows it 300 wide.
		waitUntil(() -> grid().getChildCount() > 0
				&& shownWidth(grid().getChildAt(0).findViewById(R.id.img_cover)) == 300);
	}

	@Test
	public void squareCameraPhotoThatItsExifTurnsGetsItsCrop() throws Exception {
		AddItem item = newForm();
		IntentForResult camera = pickWith(item, 0);
		String pic = output(camera);
		turnedPhoto(pic);

		shadowOf(item).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Turning the photo shows a dialog, and the crop is checked only once that dialog has
		// closed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(300, BitmapFactory.decodeFile(FileUtil.getCropPath(pic)).getWidth());
		assertEquals(300, shownWidth(item.findViewById(R.id.imageview)));
	}

	@Test
	public void leavingWhileAPhotoIsTurnedClosesItsDialog() throws Exception {
		// A form built on its own, outside MainMenu, is enough for this life cycle check.
		ActivityController<AddItem> form = Robolectric.buildActivity(AddItem.class).setup();
		IntentForResult camera = pickWith(form.get(), 0);
		turnedPhoto(output(camera));
		shadowOf(form.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Dialog turning = ShadowDialog.getLatestDialog();
		assertTrue(turning.isShowing());

		// Destroying the form while the dialog shows must dismiss it, and mProgress must later be
		// cleared to null.
		form.destroy();
		assertFalse(turning.isShowing());
		waitUntil(() -> ReflectionHelpers.getField(form.get(), "mProgress") == null);
	}

	@Test
	public void cameraPhotoReachesTheFormBuiltAgainWhileTheCameraRan() throws Exception {
		AddItem item = newForm();
		IntentForResult camera = pickWith(item, 0);
		photo(output(camera));

		// camera apps answer with an empty intent or with extras such as a small picture
		Intent[] answers = {new Intent(), new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))};
		for (Intent answer : answers) {
			// Each answer goes to a new AddItem built from the same intent, as when the form is
			// rebuilt while the camera runs; neither answer carries the output path, yet the photo
			// must still show 300 wide.
			AddItem rebuilt = Robolectric.buildActivity(AddItem.class, item.getIntent()).setup().get();
			shadowOf(rebuilt).receiveResult(camera.intent, Activity.RESULT_OK, answer);
			assertEquals(300, shownWidth(rebuilt.findViewById(R.id.imageview)));
		}
	}

	@Test
	public void addThroughTheGalleryShowsTheOriginalThenOpensANextForm() throws Exception {
		AddItem item = newForm();
		String picked = SDCARD + "/DCIM/picked.jpg";
		photo(picked);

		IntentForResult gallery = pickWith(item, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery answers with a file Uri in the intent's data.
		shadowOf(item).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
		assertEquals(300, shownWidth(item.findViewById(R.id.imageview)));

		pickWith(item, 0);
		// Choosing the camera again on a form that already has a picture first shows a dialog
		// holding the original 400-wide picture, not the 300-wide one the form shows.
		assertEquals(400, shownWidth((ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));

		// This button saves, starts another AddItem and finishes the current one.
		item.findViewById(R.id.img_btn_next).performClick();
		assertEquals("存取明細資料成功", ShadowToast.getTextOfLatestToast());
		String saved = query("select pic from item");
		// The stored path lies under SAVE_FOLDER and names an existing file, not the picked
		// gallery file.
		assertTrue(saved.startsWith(AddItem.SAVE_FOLDER) && new File(saved).isFile());
		assertEquals(AddItem.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
		assertTrue(item.isFinishing());
	}

	@Test
	public void tappingAnItemEditsItsRowAndTheSizeFieldOpensTheSizeScreen() throws Exception {
		start();
		int id = addItem(1, "舊牌");
		tap(R.id.btn_bottom_3);
		// The item was added with category 1, which this second tab button lists.
		tapInChild(R.id.img_btn2);
		grid().performItemClick(null, 0, 0);
		AddItem item = openAsked();
		assertEquals(id, item.getIntent().getIntExtra("id", 0));
		assertEquals("舊牌", text(item, R.id.edit_brand));
		assertEquals("3000", text(item, R.id.edit_price));
		assertEquals("2024/01/02", text(item, R.id.edit_date));
		assertEquals(300, shownWidth(item.findViewById(R.id.imageview)));
		// An edit form shows the save drawable on the add button.
		assertEquals(R.drawable.btn_save,
				shadowOf(((ImageView) item.findViewById(R.id.img_btn_add)).getDrawable()).getCreatedFromResId());

		item.findViewById(R.id.edit_size).performClick();
		// Tapping the size field starts ASetSize instead of letting the size be typed.
		assertEquals(ASetSize.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

		((EditText) item.findViewById(R.id.edit_brand)).setText("新牌");
		item.findViewById(R.id.img_btn_add).performClick();
		assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新牌", query("select brand from item where id=?", "" + id));
		// Editing updates the row in place, so the table still holds a single row.
		assertEquals("1", query("select count(*) from item"));
	}

	@Test
	public void longPressDeletesAnItemFromGridAndTable() throws Exception {
		start();
		addItem(0, "甲");
		int kept = addItem(0, "乙");
		tap(R.id.btn_bottom_3);
		assertEquals(2, grid().getAdapter().getCount());

		// the long press is used up, so the grid does not also take it as a tap that edits
		assertTrue(grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 1, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 of the long-press menu is the entry the test uses to delete.
		assertEquals("刪除", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("刪除資料成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid().getAdapter().getCount());
		// Tabs list newest first, so position 1 held 甲, the older item, and only 乙's id stays.
		assertEquals("" + kept, query("select group_concat(id) from item"));
	}

	@Test
	public void tabsShowTheirCategoryNewestFirst() throws Exception {
		start();
		int older = addItem(0, "襯衫一");
		int newer = addItem(0, "襯衫二");
		addItem(3, "皮鞋一");
		tap(R.id.btn_bottom_3);
		// Only the two category 0 items show; the category 3 item belongs to the fourth tab.
		assertEquals(2, grid().getAdapter().getCount());
		grid().performItemClick(null, 0, 0);
		// Newest first: position 0 opens the item added later, position 1 the earlier one.
		assertEquals(newer, shadowOf(menu).getNextStartedActivityForResult().intent.getIntExtra("id", 0));
		grid().performItemClick(null, 1, 0);
		assertEquals(older, shadowOf(menu).getNextStartedActivityForResult().intent.getIntExtra("id", 0));

		tapInChild(R.id.img_btn4);
		assertEquals(1, grid().getAdapter().getCount());
		// The chosen fourth tab button takes btn_wardrobe4o while the first falls back to
		// img_wardrobe1.
		assertEquals(R.drawable.btn_wardrobe4o,
				shadowOf(((ImageView) child().findViewById(R.id.img_btn4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.img_wardrobe1,
				shadowOf(((ImageView) child().findViewById(R.id.img_btn1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void savingWithoutAPictureSavesNothingAndResetClears() {
		AddItem item = newForm();
		((EditText) item.findViewById(R.id.edit_brand)).setText("無圖");
		((EditText) item.findViewById(R.id.edit_price)).setText("100");
		item.findViewById(R.id.img_btn_add).performClick();
		// Without a picture the form stays open and inserts nothing.
		assertEquals("請選擇一張圖片", ShadowToast.getTextOfLatestToast());
		assertFalse(item.isFinishing());
		assertEquals("0", query("select count(*) from item"));

		item.findViewById(R.id.img_btn_reset).performClick();
		// Reset empties all four text fields, the date and size included.
		for (int id : new int[] {R.id.edit_brand, R.id.edit_price, R.id.edit_date, R.id.edit_size}) {
			assertEquals("", text(item, id));
		}
	}
}
