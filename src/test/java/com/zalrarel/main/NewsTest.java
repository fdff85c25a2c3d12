/*
 * Tests the news lists and articles by adding rows straight to the unpacked database after start,
 * then tapping through the index tiles, bottom buttons and options menu. List titles are read by
 * asking the adapter for each row's view, and an article is built from the intent its row starts.
 * Favourites and the clear are checked both on screen and in the news table.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarel.format.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppHost {

	/** A 240x160 picture put in the news picture folder under the given name. */
	static void putPicture(String name) throws Exception {
		// Files.copy throws if the name is already taken, so each name is put once per test.
		Files.copy(Paths.get("stubs/news/suit1.png"), Paths.get(Keys.SAVE_FOLDER + name));
	}

	ListView list() {
		return child().findViewById(R.id.listview);
	}

	List<String> titles() {
		ListView list = list();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A new view per row with no recycled one, so nothing depends on the list's layout.
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.text_msg);
			titles.add(text.getText().toString());
		}
		return titles;
	}

	/** Taps a row of the list shown and opens the article the app asks for. */
	AContent openArticle(int position) {
		// No row view is passed; the position picks the row.
		list().performItemClick(null, position, 0);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(AContent.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AContent.class, next).setup().get();
	}

	@Test
	public void categoryTileListsItsRowsNewestFirstAndBottomButtonListsAll() throws Exception {
		start();
		putPicture("cover1.png");
		// Rows 1 and 3 are category 1; row 3's cover file does not exist and row 2 has none.
		addNews(1, 1, "西服一", "<p>一</p>", "cover1.png", "", 0);
		addNews(2, 2, "禮服", "<p>二</p>", null, "", 0);
		addNews(3, 1, "西服二", "<p>三</p>", "missing.png", "", 0);

		tapInChild(R.id.LayoutImg1);
		assertTrue(child() instanceof AHot);
		// The later-added row of category 1 comes first, and the category 2 row is left out.
		assertEquals(List.of("西服二", "西服一"), titles());
		View row = list().getAdapter().getView(1, null, list());
		ImageView cover = row.findViewById(R.id.img_cover);
		// Row 1 is the article with cover1.png, decoded at its 240 px width.
		assertEquals(240, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		// the row comes back for an article whose cover is missing: it shows the placeholder
		list().getAdapter().getView(0, row, list());
		// cover is still the ImageView of the reused row, so this shows the old bitmap was
		// replaced.
		assertEquals(R.drawable.icon, shadowOf(cover.getDrawable()).getCreatedFromResId());

		tap(R.id.btn_bottom_1);
		// Bottom button 1 lists every category, in the same order.
		assertEquals(List.of("西服二", "禮服", "西服一"), titles());
	}

	@Test
	public void articleShowsItsTextAndTogglesFavourite() throws Exception {
		start();
		putPicture("shoe.png");
		int id = addNews(16, 3, "鞋子保養", "<p>保養</p><img src='shoe.png'/>", "shoe.png", "", 0);
		tapInChild(R.id.LayoutImg3);
		AContent content = openArticle(0);

		assertEquals("鞋子保養", ((TextView) content.findViewById(R.id.text_title)).getText().toString());
		ImageView cate = content.findViewById(R.id.img_cate);
		// Category 3 picks the emo_3o icon.
		assertEquals(R.drawable.emo_3o, shadowOf(cate.getDrawable()).getCreatedFromResId());
		TextView text = content.findViewById(R.id.text_content);
		assertTrue(text.getText().toString().startsWith("保養"));
		ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		// The img tag's file is found in the news picture folder and shown at 240 px.
		assertEquals(240, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());

		content.findViewById(R.id.rImgSave).performClick();
		assertEquals("加入我的收藏", ShadowToast.getTextOfLatestToast());
		// query returns the column as a string, hence "1".
		assertEquals("1", query("select favorite from news where _id=?", "" + id));

		AContent again = openArticle(0);
		ImageView save = again.findViewById(R.id.img_save);
		// Reopened, a favourite shows the delete image on its save button, and a second tap sets
		// the column back to 0.
		assertEquals(R.drawable.btn_delete, shadowOf(save.getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.rImgSave).performClick();
		assertEquals("從我的收藏移除", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select favorite from news where _id=?", "" + id));
	}

	@Test
	public void shareOffersTitleWithItsUrlOrTheDefaultPage() {
		start();
		addNews(1, 2, "有網址", "<p>a</p>", null, "http://www.tailor-shop.example/a.html", 0);
		addNews(2, 2, "無網址", "<p>b</p>", null, "", 0);
		tapInChild(R.id.LayoutImg2);

		// Row 0 is the later-added article with no url, which gets the default page; in both cases
		// the text is the title, a newline, then the url.
		String[] expected = {"無網址\nhttp://www.blog-site.example/index.html",
				"有網址\nhttp://www.tailor-shop.example/a.html"};
		for (int row = 0; row < 2; row++) {
			AContent content = openArticle(row);
			content.findViewById(R.id.img_share).performClick();
			// The share button starts a chooser whose EXTRA_INTENT holds the ACTION_SEND.
			Intent chooser = shadowOf(content).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(expected[row], send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void favouritesListOpensAndRemovesOnLongPress() {
		start();
		int first = addNews(1, 1, "收藏一", "<p>a</p>", null, "", 1);
		addNews(2, 2, "未收藏", "<p>b</p>", null, "", 0);
		int second = addNews(3, 4, "收藏二", "<p>c</p>", null, "", 1);

		tap(R.id.btn_bottom_2);
		assertTrue(child() instanceof APersonal);
		// Only rows with favorite 1 are listed, here in the order they were added.
		assertEquals(List.of("收藏一", "收藏二"), titles());
		assertEquals(second, openArticle(1).getIntent().getIntExtra("id", 0));

		// the long press is used up, so the list does not also take it as a tap on the row
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the long-press dialog removes the favourite; after it the list drops the row
		// and the column is 0.
		assertEquals("從我的收藏中移除", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("從我的收藏移除", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("收藏二"), titles());
		assertEquals("0", query("select favorite from news where _id=?", "" + first));
	}

	@Test
	public void menuShowsVersionAndClearKeepsUidsUpTo15() {
		start();
		addNews(10, 1, "內建一", "<p>a</p>", null, "", 0);
		addNews(15, 1, "內建二", "<p>b</p>", null, "", 0);
		addNews(16, 2, "下載一", "<p>c</p>", null, "", 0);
		addNews(30, 3, "下載二", "<p>d</p>", null, "", 0);
		tap(R.id.btn_bottom_1);
		assertEquals(4, titles().size());

		Menu options = new RoboMenu(menu);
		// A RoboMenu lets the test fill and select the options menu without a window.
		menu.onCreateOptionsMenu(options);
		// Item 1 shows the version, and item 2 asks before clearing.
		assertEquals("版本 1.0", options.findItem(1).getTitle().toString());
		menu.onOptionsItemSelected(options.findItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm posted before the toast and the list are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("資料已清除成功", ShadowToast.getTextOfLatestToast());
		// uid 15 is kept and uid 16 removed: the clear keeps uids up to 15.
		assertEquals(List.of("內建二", "內建一"), titles());
		assertEquals("2", query("select count(*) from news"));
	}
}
