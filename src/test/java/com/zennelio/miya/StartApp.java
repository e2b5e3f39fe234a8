/*
 * Runs the app once from its launcher through AppDriver. It prints each opened activity, marked
 * when finishing, with its visible texts, and draws the current activity's window into a PNG under
 * target. stop runs in finally, so the server and the app are torn down even when a step throws.
 */
package com.zennelio.miya;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see the README): the back-end stand-in, then the app from its launcher under
 * Robolectric. Prints each activity that opened with its visible texts and saves the last screen
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		try {
			driver.launch();
			for (Activity activity : driver.opened)
				System.out.println(activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "")
						+ "\n    " + AppDriver.texts(activity));
			View screen = driver.current().getWindow().getDecorView();
			// native graphics mode makes draw produce real pixels, and the bitmap takes the decor
			// view's laid-out size.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("last screen: " + png.getAbsolutePath());
		} finally {
			driver.stop();
		}
	}
}
