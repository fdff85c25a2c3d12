/*
 * Robolectric tests of navigation in MainMenu: the back key, the top bar buttons and the web pages
 * opened from the index. back sends the key straight to MainMenu, while backInPage offers it to
 * the current child first and passes it on only when the child leaves it unconsumed. Tests check
 * which activity fills the child slot after each step, the exit dialog on the index, and the
 * intents and page addresses each screen uses.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppHost {

	void back() {
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back with the focus in the page: the page's screen has the key first, MainMenu what it leaves. */
	void backInPage() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// dispatchKeyEvent returns false when nothing in the child consumed the key; only then
		// does MainMenu receive it.
		if (!child().dispatchKeyEvent(down)) {
			menu.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void blogPageStepsBackThroughItsPagesThenHome() {
		start();
		// the key goes to MainMenu while the focus is in its bars, to the page's screen first once
		// the page has it
		for (Runnable press : new Runnable[] {this::back, this::backInPage}) {
			tap(R.id.btn_bottom_5);
			WebView web = child().findViewById(R.id.webview);
			assertEquals("http://tailor-blog.example/", web.getUrl());
			// the host's web view loads nothing: the pages opened are put in its history
			shadowOf(web).pushEntryToHistory("http://tailor-blog.example/");
			shadowOf(web).pushEntryToHistory("http://tailor-blog.example/post/1");

			press.run();
			assertTrue(child() instanceof ALink);
			assertEquals("http://tailor-blog.example/", web.getUrl());
			press.run();
			assertTrue(child() instanceof AIndex);
		}
	}

	@Test
	public void topBarGoesHomeBackAndToTheShopPage() {
		start();
		tap(R.id.btn_bottom_1);
		// The back arrow shows on other screens and is gone again on the index.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.rImgBack).getVisibility());
		tap(R.id.rImgBack);
		assertTrue(child() instanceof AIndex);
		assertEquals(View.GONE, menu.findViewById(R.id.rImgBack).getVisibility());

		tap(R.id.btn_bottom_2);
		tap(R.id.rImgHome);
		assertTrue(child() instanceof AIndex);

		tap(R.id.rImgWeb);
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.tailor-shop.example/index.html", browser.getDataString());
	}

	@Test
	public void backOnTheIndexAsksAndLeaves() {
		start();
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("訊息提示", shadowOf(dialog).getTitle().toString());
		assertEquals("訊息!是否真的離開範例型男大衣櫥",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Confirming the dialog finishes MainMenu itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backOnAnyOtherScreenReturnsToTheIndex() {
		start();
		for (int button : new int[] {R.id.btn_bottom_1, R.id.btn_bottom_2, R.id.btn_bottom_3}) {
			tap(button);
			back();
			assertTrue(child() instanceof AIndex);
		}
		// LayoutImg5 on the index opens one more screen, which back also leaves for the index.
		tapInChild(R.id.LayoutImg5);
		back();
		assertTrue(child() instanceof AIndex);
	}

	@Test
	public void fixedPageOfEachModeClosesOnHomeAndBack() {
		start();
		String[] pages = {"suits", "fashion", "shoes", "fabric", "service"};
		for (int mode = 0; mode < pages.length; mode++) {
			((AIndex) child()).launchActivity(mode);
			Intent next = shadowOf(menu).getNextStartedActivity();
			AIndexContent content = Robolectric.buildActivity(AIndexContent.class, next).setup().get();
			WebView web = content.findViewById(R.id.webview);
			assertEquals("http://www.tailor-shop.example/" + pages[mode] + ".html", web.getUrl());
			// Even modes close through the home button and odd ones through back, so both buttons
			// are covered across the five pages.
			content.findViewById(mode % 2 == 0 ? R.id.rImgHome : R.id.rImgBack).performClick();
			assertTrue(content.isFinishing());
		}
	}
}
