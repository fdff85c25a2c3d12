/*
 * Covers the first launch: the index shows in MainMenu's container with the help dialog, and the
 * bundled database and picture folder are unpacked. It also checks that leaving mid-unpack closes
 * the progress dialog and that a failed unpack is retried on the next launch.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.zalrarel.format.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

	@Test
	public void firstLaunchShowsIndexAndUnpacksDatabase() {
		start();
		assertEquals("功能說明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(menu.getCurrentActivity() instanceof AIndex);
		LinearLayout container = menu.findViewById(R.id.containerBody);
		// The child's window is hosted as the container's first view, not as its own screen.
		assertEquals(child().getWindow().getDecorView(), container.getChildAt(0));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in ('news','item')", null);
		assertEquals(2, c.getCount());
		c.close();
		db.close();
		assertTrue(new File(Keys.SAVE_FOLDER).isDirectory());
	}

	@Test
	public void leavingDuringTheFirstUnpackingClosesItsDialog() {
		// Nothing waits after setup, so the unpacking is still under way.
		controller = Robolectric.buildActivity(MainMenu.class).setup();
		AIndex index = (AIndex) controller.get().getLocalActivityManager().getActivity("AIndex");
		assertTrue(index.mProgress.isShowing());
		controller.destroy();
		assertFalse(index.mProgress.isShowing());
	}

	@Test
	public void aFirstLaunchThatCannotWriteTheDatabaseUnpacksItOnTheNext() {
		File zip = new File(DATA, "zalrarel.zip");
		// a folder where the bundled archive is to be written: the copy fails, as on a full storage
		zip.mkdirs();
		start();
		// The launch still ends with its progress closed, but no database is written.
		assertFalse(DB.exists());

		zip.delete();
		// start() replaces controller and menu, so the first host is destroyed while it is still
		// reachable.
		controller.destroy();
		start();
		assertEquals("2", query("select count(*) from sqlite_master where name in ('news','item')"));
	}
}
