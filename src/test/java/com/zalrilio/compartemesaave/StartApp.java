/*
 * Starts the server, launches MainActivity, draws its whole window into a bitmap saved as a PNG,
 * and prints every non-empty text on the screen. The fixed qualifiers give a 360 by 640 dp screen
 * at xhdpi, and NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.zalrilio.compartemesaave;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrilio.compartemesaave.vista.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Pstart, not part of the test run): starts the replacement server,
 * launches the app from SplashActivity, writes the main screen to target/start-screen.png and
 * prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		MainActivity main = AppTestSupport.launch();
		View decor = main.getWindow().getDecorView();
		// At xhdpi one dp is two pixels, so the 360x640 dp decor gives a 720x1280 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so the target directory must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/start-screen.png");
		for (String text : AppTestSupport.texts(decor)) {
			if (!text.isEmpty()) System.out.println("  " + text);
		}
		// The server is stopped only when every step above completes without throwing.
		AppTestSupport.stopServer();
	}
}
