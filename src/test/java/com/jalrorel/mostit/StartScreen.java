/*
 * Starts the launcher under Robolectric, prints the texts it shows and saves a PNG of its window.
 * main runs the single test through JUnitCore and exits with 0 on success and 1 on any failure, so
 * the outcome reaches the shell.
 */
package com.jalrorel.mostit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command runs this to start the launcher under Robolectric, print
 * the texts its screen shows and write the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartScreen.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		printTexts(screen);
		// createBitmap needs a width and height above zero, so this relies on setup having laid
		// out the decor view.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The screen is in target/start.png");
	}

	private static void printTexts(View view) {
		// Walks depth first, parent before children, printing only shown, non-empty TextViews;
		// buttons count too, since Button extends TextView.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
