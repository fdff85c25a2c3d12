package com.zalrarel.main;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs MainMenu in its host as the launcher would (mvn -B test -Dtest=Launch), prints
 * what the first-use dialog says and writes the window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHost {

	@Test
	public void launch() throws Exception {
		start();
		// After start() the latest dialog is the first-use one. Its title and message go to
		// standard output.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
		System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
		View root = menu.getWindow().getDecorView();
		// Sized from the laid-out window. Real pixels need the NATIVE graphics mode set on the
		// class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/launch.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window drawn to target/launch.png");
	}
}
