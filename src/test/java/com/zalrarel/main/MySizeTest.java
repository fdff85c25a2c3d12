/*
 * Checks the measurement screen opened from index tile 5 and the guide pages behind its six ruler
 * icons. Started intents are only recorded by the shadow, so each guide is built and set up from
 * the recorded intent. The last test feeds hand-built touch events to the shoe chart to check its
 * drag and zoom.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySizeTest extends AppHost {
	/**
	 * SIZES and ICONS share indexes: entry i is the field and the icon of the same measurement,
	 * and icon i starts the guide with category i.
	 */
	static final int[] SIZES = {R.id.edit_size1, R.id.edit_size2, R.id.edit_size3, R.id.edit_size4,
			R.id.edit_size5, R.id.edit_size6};
	static final int[] ICONS = {R.id.img_size1, R.id.img_size2, R.id.img_size3, R.id.img_size4,
			R.id.img_size5, R.id.img_size6};

	String size(int i) {
		return ((EditText) child().findViewById(SIZES[i])).getText().toString();
	}

	/** Index tile 5, then a ruler icon of MySize: the guide the app asks for. */
	ATailored openGuide(int icon) {
		start();
		tapInChild(R.id.LayoutImg5);
		tapInChild(ICONS[icon]);
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(ATailored.class, next).setup().get();
	}

	/**
	 * The resource id the image's drawable was made from, used to tell a selected icon from a
	 * plain one.
	 */
	static int resourceOf(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sizesAreSavedReturnHomeAndComeBack() {
		start();
		tapInChild(R.id.LayoutImg5);
		assertTrue(child() instanceof MySize);
		// Enters 40 to 45, so each field holds a different value.
		for (int i = 0; i < 6; i++) {
			((EditText) child().findViewById(SIZES[i])).setText("4" + i);
		}
		// Adding saves the values and returns to the index.
		tapInChild(R.id.img_btn_add);
		assertTrue(child() instanceof AIndex);

		tapInChild(R.id.LayoutImg5);
		for (int i = 0; i < 6; i++) {
			assertEquals("4" + i, size(i));
		}
		tapInChild(R.id.img_btn_reset);
		for (int i = 0; i < 6; i++) {
			assertEquals("", size(i));
		}
	}

	@Test
	public void eachRulerIconOpensItsPage() {
		start();
		tapInChild(R.id.LayoutImg5);
		for (int i = 0; i < 6; i++) {
			tapInChild(ICONS[i]);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(ATailored.class.getName(), next.getComponent().getClassName());
			assertEquals(i, next.getIntExtra("category", -1));
		}
	}

	@Test
	public void guidePageShowsItsPictureAndTabsSwitchPages() {
		// Icon 1 opens the second page: its tab shows the 'o' variant and the picture in the text
		// is 200 px wide.
		ATailored guide = openGuide(1);
		TextView title = guide.findViewById(R.id.text_title);
		assertEquals("袖長測量", title.getText().toString());
		TextView text = guide.findViewById(R.id.text_content);
		ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(200, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.btn_size2o, resourceOf(guide.getWindow().getDecorView(), R.id.img_size2));

		guide.findViewById(R.id.img_size4).performClick();
		assertEquals("腰圍測量", title.getText().toString());
		assertEquals(R.drawable.btn_size4o, resourceOf(guide.getWindow().getDecorView(), R.id.img_size4));
		// Switching tabs puts the old tab back to its plain image.
		assertEquals(R.drawable.img_size2, resourceOf(guide.getWindow().getDecorView(), R.id.img_size2));

		guide.findViewById(R.id.rImgBack).performClick();
		assertTrue(guide.isFinishing());
	}

	static MotionEvent touch(int action, float... xy) {
		// Each x,y pair is one pointer, with ids counted from 0; an odd last value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void shoeChartDragsWithOneFingerAndPinchZooms() {
		ATailored guide = openGuide(5);
		// Category 5 hides the tab bar and the text and shows the chart instead.
		assertEquals(View.GONE, guide.findViewById(R.id.layout_select).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.scrollview).getVisibility());
		ImageView chart = guide.findViewById(R.id.img_content);
		assertEquals(View.VISIBLE, chart.getVisibility());

		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
		// The up ends the drag, and the next down reloads the matrix from the view, so the zoom
		// builds on the (20,30) shift.
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The pointer index sits in the action's upper bits; the second finger at (200,100) is 100
		// px from the first, with the midpoint at (150,100).
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		// Moving it to (300,100) makes the spacing 200, a scale of 2 around that midpoint.
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));

		Matrix expected = new Matrix();
		expected.postTranslate(20, 30);
		expected.postScale(2, 2, 150, 100);
		assertEquals(expected, chart.getImageMatrix());
	}
}
