/*
 * Launches TimmyActivity under Robolectric with native graphics after calling Host.start(), then
 * draws its window and every dialog shown during startup onto one bitmap. It writes that bitmap as
 * a PNG and prints the text of each visible, non-empty TextView in window order.
 */
package sk.calbelix.timmy;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android would, saves what the screen shows to target/start.png and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimmyStart {

	@Test
	public void start() throws Exception {
		Host.start();
		TimmyActivity menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		View screen = menu.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup(), so the activity must already be
		// laid out; a zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		print(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View window = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres each dialog over the screen using integer division: a 480 by 800 screen and
			// a 320 by 200 dialog give an offset of 80, 300. The save() and restore() calls keep
			// this offset from carrying over to the next dialog.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
			window.draw(canvas);
			canvas.restore();
			print(window);
		}
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
