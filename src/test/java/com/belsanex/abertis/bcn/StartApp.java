package com.belsanex.abertis.bcn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would (the launcher intent to AbertisActivity),
 * lets the splash and the first-run load finish, prints the texts on the screen and writes a
 * screenshot to target/screenshot.png. Run it alone: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AbertisActivity main = App.start();
		View window = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName());
		for (String text : App.texts(window)) {
			System.out.println(text);
		}
		for (String row : App.rows(main, R.id.listado_categorias)) {
			System.out.println("  - " + row);
		}
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
