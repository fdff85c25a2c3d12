package com.zalrarel.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Each test starts as a fresh install: no app folder under /data/data, an empty sdcard, and
 * MainMenu launched as the launcher would, its first-launch unpacking run to the end.
 */
public abstract class AppHost {
	/**
	 * The app's data folder is removed before each test, so the database is unpacked anew.
	 */
	static final File DATA = new File("/data/data/com.zalrarel.main");
	static final File DB = new File(DATA, "zalrarel.db");
	static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();

	ActivityController<MainMenu> controller;
	MainMenu menu;

	@Before
	public void freshInstall() throws IOException {
		delete(DATA.toPath());
		delete(SDCARD);
		// The emptied folder is recreated, because it stands as external storage for the app.
		Files.createDirectories(SDCARD);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD);
	}

	static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> walk = Files.walk(path)) {
				// Reverse order lists each folder after its contents, so every folder is empty
				// when it is deleted.
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Launches MainMenu and lets AIndex unpack the bundled database and picture folders. */
	MainMenu start() {
		controller = Robolectric.buildActivity(MainMenu.class).setup();
		menu = controller.get();
		AIndex index = (AIndex) menu.getLocalActivityManager().getActivity("AIndex");
		// Runs main-thread work posted so far, including anything delayed up to 2 seconds.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// The unpacking runs on another thread, and its dialog closes on the main thread when it
		// ends.
		waitUntil(() -> !index.mProgress.isShowing());
		return menu;
	}

	/** Runs the main looper until the condition holds, for work that other threads hand back. */
	static void waitUntil(Callable<Boolean> condition) {
		// The condition gets 20 seconds of real time before the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// The sleep gives worker threads real time. Idling then runs what they posted,
				// since the main looper's clock only moves when told.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		} catch (Exception e) {
			// The timeout's AssertionError is not an Exception, so it passes through unwrapped.
			// Only failures from the condition or the sleep are wrapped here.
			throw new AssertionError(e);
		}
	}

	/** Puts a row into the unpacked database's news table and gives back its _id. */
	static int addNews(int uid, int category, String title, String desc, String cover, String url, int favorite) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("category", category);
		values.put("title", title);
		values.put("desc", desc);
		values.put("cover", cover);
		values.put("url", url);
		values.put("state", 1);
		values.put("favorite", favorite);
		return insert("news", values);
	}

	static int insert(String table, ContentValues values) {
		// Each call opens the file afresh and closes it after the single insert.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try {
			// A rejected row gives -1.
			return (int) db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	/** The first column of the first row of a query on the app's database. */
	static String query(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			// Null when the query returns no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** Taps, then waits for the toast that the worker behind the tap hands back and its dialog to close. */
	static String toastAfter(Runnable tap) {
		int toasts = ShadowToast.shownToastCount();
		tap.run();
		// The tap must show a dialog, because the wait reads the latest dialog. The count taken
		// before the tap means an older toast never satisfies it.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T child() {
		return (T) menu.getCurrentActivity();
	}

	/** Taps a view of MainMenu's own bars. */
	void tap(int id) {
		menu.findViewById(id).performClick();
		// Runs the main-thread work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the screen shown in MainMenu's container. */
	void tapInChild(int id) {
		child().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
