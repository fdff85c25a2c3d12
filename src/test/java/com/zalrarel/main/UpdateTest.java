/*
 * Robolectric tests of the hot list's update button, driven through AppHost's helpers. Each test
 * opens the first bottom tab, taps the button and checks the toast the update ends with, some with
 * a NewsServer process listening on port 80. They cover a first update that stores articles and
 * pictures and a second that finds nothing new, no server listening, no active network, and an
 * article whose picture name points outside the server's folder.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.zalrarel.lib.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppHost {

	/** Taps 更新 on the hot list: the toast it ends with. */
	String update() {
		return toastAfter(() -> tap(R.id.rImgUpdate));
	}

	@Test
	public void updateStoresNewArticlesWithPicturesThenSaysLatest() throws Exception {
		start();
		tap(R.id.btn_bottom_1);
		// Without a folder argument the server reads its default folder; the test expects five
		// articles from it, with article 17's cover stored as a bare file name.
		try (StubServer server = new StubServer(80, "stubs/NewsServer.java")) {
			assertEquals("更新資料完成", update());
			ListView list = child().findViewById(R.id.listview);
			assertEquals(5, list.getAdapter().getCount());
			assertEquals("tuxedo1.png", query("select cover from news where uid=17"));
			assertTrue(new File(FileUtil.FILE_NEWS_PATH + "tuxedo2.png").isFile());

			// A second update right after the first must find nothing new, and the row count
			// staying at five shows no article was stored twice.
			assertEquals("目前已是最新資料", update());
			assertEquals("5", query("select count(*) from news"));
		}
	}

	@Test
	public void serverDownFailsTheUpdate() {
		start();
		tap(R.id.btn_bottom_1);
		// The test starts no server here, so nothing it runs listens on port 80 and the download
		// ends in the failure toast.
		assertEquals("下載失敗，請重新下載資料", update());
	}

	@Test
	public void withoutNetworkTheUpdateAsksForOne() {
		start();
		tap(R.id.btn_bottom_1);
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network leads to a different toast, read straight from ShadowToast
		// after a plain tap instead of through update().
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(R.id.rImgUpdate);
		assertEquals("需開啟wifi or 3G無線網路", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureNameOutsideTheFolderFailsAndWritesNothing() throws Exception {
		Path folder = Paths.get("target", "news-outside");
		Files.createDirectories(folder);
		// The one article names its picture ../x.png; target/x.png exists, but NewsServer answers
		// 404 for any name whose normalized path leaves its folder.
		Files.write(folder.resolve("articles.txt"),
				"16\t1\t壞圖\t\t../x.png\t<p>x</p>\n".getBytes(StandardCharsets.UTF_8));
		Files.copy(Paths.get("stubs/news/suit1.png"), Paths.get("target/x.png"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		start();
		tap(R.id.btn_bottom_1);
		try (StubServer server = new StubServer(80, "stubs/NewsServer.java", folder.toString())) {
			assertEquals("下載失敗，請重新下載資料", update());
		}
		// The failed download leaves the news table empty and writes no file beside the picture
		// folder.
		assertEquals("0", query("select count(*) from news"));
		assertFalse(new File(FileUtil.FILE_NEWS_PATH + "../x.png").exists());
	}
}
