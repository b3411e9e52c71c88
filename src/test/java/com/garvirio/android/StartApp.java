package com.garvirio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.garvirio.android.shakeactivity.RootActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the stand-in server comes up, the app
 * starts from SplashActivity with the launcher intent, or with -Dstart.uri as a VIEW intent's
 * data, and is followed to the screen it lands on; that screen's visible text is printed and a
 * picture of it written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String uri = System.getProperty("start.uri");
		Activity screen = startApp(uri == null || uri.isEmpty() ? null : Uri.parse(uri));
		// let the screen load from the server, then follow a deep link to the activity it opens
		for (int turn = 0; turn < 30; turn++) {
			waitFor(() -> true);
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null && next.getComponent() != null && !(screen instanceof RootActivity && next.getComponent().getClassName().equals(RootActivity.class.getName()))) {
			screen = open(next);
			for (int turn = 0; turn < 30; turn++) {
				waitFor(() -> true);
			}
		}
		View decor = screen.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(visibleText(decor));
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
