package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.zalrarel.format.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		assertEquals(child().getWindow().getDecorView(), container.getChildAt(0));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in ('news','item')", null);
		assertEquals(2, c.getCount());
		c.close();
		db.close();
		assertTrue(new File(Keys.SAVE_FOLDER).isDirectory());
	}
}
