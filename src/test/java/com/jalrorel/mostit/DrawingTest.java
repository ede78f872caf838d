/*
 * Robolectric tests of the pen and the eraser on the multi memo, judged by rendering
 * Paper.m_Component into a bitmap and sampling pixels near the strokes just drawn. The static
 * helpers are shared with the other multi memo tests. openNewMultiMemo starts the memo as the home
 * does, click and touch act on views and then idle the main looper, and near and count compare
 * colours within a tolerance. Moving a stroke means moving the pixels its assertions sample.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.menu.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Pen and eraser on the multi memo; its helpers serve the other multi memo tests. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	/**
	 * Builds the memo from the intent that the home's ModeMMemo button started, so it gets the
	 * extras a real start gives it.
	 */
	static MultiMemoActivity openNewMultiMemo() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeMMemo).performClick();
		MultiMemoActivity memo = Robolectric.buildActivity(MultiMemoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		return memo;
	}

	/**
	 * Advancing the main looper by 700 ms lets work posted with a delay of up to that long run
	 * before the test's next step.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	/** Clicks a view; with two ids, the second inside the first (the drawers share thickness ids). */
	static void click(Activity a, int... ids) {
		View v = a.findViewById(ids[0]);
		if (ids.length > 1)
			v = v.findViewById(ids[1]);
		v.performClick();
		idle();
	}

	/** A finger going down at the first point, through the others and up at the last. */
	static void touch(View v, int... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is ACTION_DOWN, the last ACTION_UP and any pairs between ACTION_MOVE;
			// a single pair sends only a down. Event times step by i, so four points get t, t+2,
			// t+4 and t+6.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** A finger on the paper, handed to its layers as the paper's parent does. */
	static void stroke(int... xy) {
		touch(Paper.m_Component, xy);
	}

	static Bitmap paper() {
		Bitmap b = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		Paper.m_Component.draw(new Canvas(b));
		return b;
	}

	static boolean near(int c1, int c2, int tolerance) {
		return Math.abs(Color.red(c1) - Color.red(c2)) <= tolerance && Math.abs(Color.green(c1) - Color.green(c2)) <= tolerance
				&& Math.abs(Color.blue(c1) - Color.blue(c2)) <= tolerance;
	}

	/** How many of the n pixels from (x, y) on, in steps of (dx, dy), differ from the colour c. */
	static int count(Bitmap b, int x, int y, int dx, int dy, int n, int c) {
		// Example: count(b, 100, 80, 0, 1, 40, paper) samples x 100 at y 80 to 119 and gives how
		// many of those pixels differ from the paper by more than 8 in some channel.
		int found = 0;
		for (int i = 0; i < n; i++)
			if (!near(b.getPixel(x + i * dx, y + i * dy), c, 8))
				found++;
		return found;
	}

	@Test
	public void penStrokesShowWhereTheFingerWentTheEraserClearsAndTheSavedMemoHoldsIt() {
		MultiMemoActivity memo = openNewMultiMemo();
		// Read where this test never draws, the paper colour is the background for all later
		// checks.
		int paper = paper().getPixel(150, 300);
		assertFalse(Component.getComponentChanged());

		// the pen as it starts: a thin black ball pen, along y 100
		click(memo, R.id.icon1);
		stroke(20, 100, 80, 100, 140, 100, 200, 100);
		// a broad red highlighter from the pen type drawer, down across it at x 180
		click(memo, R.id.icon2);
		click(memo, R.id.sliding_handdrawing, R.id.pentype_highlighter_btn);
		click(memo, R.id.sliding_handdrawing, R.id.color_btn1);
		click(memo, R.id.sliding_handdrawing, R.id.thickness9_btn);
		assertTrue(((SlidingDrawer) memo.findViewById(R.id.sliding_handdrawing)).isOpened());
		stroke(180, 60, 180, 120, 180, 180, 180, 240);
		assertFalse(((SlidingDrawer) memo.findViewById(R.id.sliding_handdrawing)).isOpened());
		assertTrue(Component.getComponentChanged());

		Bitmap b = paper();
		assertTrue(near(b.getPixel(100, 100), Color.BLACK, 10));
		assertTrue(near(b.getPixel(100, 130), paper, 8));
		assertTrue(near(b.getPixel(250, 200), paper, 8));
		int black = count(b, 100, 80, 0, 1, 40, paper), red = count(b, 140, 200, 1, 0, 80, paper);
		// The black line must be at least 4 pixels thick at x 100, and the thickness 9
		// highlighter's band at y 200 must be more than three times that.
		assertTrue(black + " " + red, black >= 4 && red > 3 * black);
		// see-through: the paper shows through the red, and the black line through it
		int overPaper = b.getPixel(180, 200), overBlack = b.getPixel(180, 100);
		assertTrue(Color.red(overPaper) > Color.green(overPaper) + 40 && !near(overPaper, SettingStorage.PEN_COLOR[0], 40));
		// Where the red crosses the black line the pixel stays dark, so the black shows through
		// the highlighter rather than being painted over.
		assertTrue(Color.red(overBlack) < 0x70 && Color.green(overBlack) < 0x30);
		// evenly so, also where the finger's moves meet (y 180)
		assertEquals(b.getPixel(180, 150), b.getPixel(180, 180));

		// the thickest eraser across the black line at x 60 clears it there only
		click(memo, R.id.icon5);
		click(memo, R.id.sliding_eraser, R.id.thickness9_btn);
		stroke(60, 70, 60, 100, 60, 130);
		b = paper();
		assertTrue(near(b.getPixel(60, 100), paper, 8));
		// x 45, 15 pixels from the eraser's path at 60, must be cleared, while x 25, 35 pixels
		// away, keeps its black.
		assertTrue(near(b.getPixel(45, 100), paper, 8));
		assertTrue(near(b.getPixel(25, 100), Color.BLACK, 10));
		assertTrue(near(b.getPixel(100, 100), Color.BLACK, 10));

		click(memo, R.id.icon13);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename)).setText("drawn");
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		// The saved drawn.jpg must match the screen at the sampled points within 16 per channel, a
		// looser tolerance than on screen.
		Bitmap saved = BitmapFactory.decodeFile(ThumbnailActivity.MEMO_PATH + "drawn.jpg");
		for (int[] p : new int[][] { { 60, 100 }, { 25, 100 }, { 100, 100 }, { 180, 200 }, { 180, 100 }, { 250, 200 } })
			assertTrue(near(saved.getPixel(p[0], p[1]), b.getPixel(p[0], p[1]), 16));
	}

	@Test
	public void penDrawerButtonsSetTypeColourAndThicknessFromTheMarkedDefaults() {
		MultiMemoActivity memo = openNewMultiMemo();
		int paper = paper().getPixel(300, 300);
		// as the pen starts, and again after clicking the buttons that are marked at the start
		stroke(20, 60, 100, 60);
		click(memo, R.id.icon2);
		for (int id : new int[] { R.id.pentype_ballpen_btn, R.id.color_btn16, R.id.thickness3_btn })
			click(memo, R.id.sliding_handdrawing, id);
		stroke(20, 100, 100, 100);
		Bitmap b = paper();
		assertTrue(near(b.getPixel(60, 60), Color.BLACK, 10));
		// Rows 45 to 75 of the first line must equal rows 85 to 115 of the second pixel for pixel.
		// So the buttons marked at the start, ball pen, colour 16 and thickness 3, give exactly
		// the starting pen that SettingStorage's constructor sets.
		for (int d = -15; d <= 15; d++)
			assertEquals(b.getPixel(60, 60 + d), b.getPixel(60, 100 + d));

		// the five thickness buttons draw ever thicker lines
		int[] thickness = { R.id.thickness1_btn, R.id.thickness3_btn, R.id.thickness5_btn, R.id.thickness7_btn, R.id.thickness9_btn };
		for (int i = 0; i < 5; i++) {
			click(memo, R.id.icon2);
			click(memo, R.id.sliding_handdrawing, thickness[i]);
			stroke(40 + 50 * i, 150, 40 + 50 * i, 250);
		}
		b = paper();
		// The lines stand at x 40, 90, 140, 190 and 240; each count starts 25 pixels left of its
		// line and covers 50 pixels.
		for (int i = 1; i < 5; i++)
			assertTrue(count(b, 15 + 50 * i, 200, 1, 0, 50, paper) > count(b, 15 + 50 * (i - 1), 200, 1, 0, 50, paper));

		// pencil, ball pen and highlighter at one thickness look different; the highlighter is broad and light
		int[] type = { R.id.pentype_pencil_btn, R.id.pentype_ballpen_btn, R.id.pentype_highlighter_btn };
		for (int i = 0; i < 3; i++) {
			click(memo, R.id.icon2);
			click(memo, R.id.sliding_handdrawing, type[i]);
			stroke(20, 280 + 45 * i, 60, 280 + 45 * i, 100, 280 + 45 * i);
		}
		b = paper();
		int pencil = b.getPixel(60, 280), ballPen = b.getPixel(60, 325), highlighter = b.getPixel(60, 370);
		assertTrue(near(ballPen, Color.BLACK, 0) && !near(pencil, ballPen, 20) && !near(highlighter, pencil, 60));
		// This samples y 345 to 394 around the highlighter at 370 and y 305 to 344 around the ball
		// pen at 325; the highlighter must cover more than twice as many rows.
		assertTrue(count(b, 60, 345, 0, 1, 50, paper) > 2 * count(b, 60, 305, 0, 1, 40, paper));

		// the dark third background turns the pen white (colour 13); the first gives back the chosen blue
		click(memo, R.id.icon2);
		click(memo, R.id.sliding_handdrawing, R.id.pentype_ballpen_btn);
		click(memo, R.id.sliding_handdrawing, R.id.color_btn7);
		click(memo, R.id.icon10);
		click(memo, R.id.sliding_background, R.id.background3_btn);
		click(memo, R.id.icon1);
		stroke(200, 300, 300, 300);
		click(memo, R.id.icon10);
		click(memo, R.id.sliding_background, R.id.background1_btn);
		click(memo, R.id.icon1);
		stroke(200, 350, 300, 350);
		b = paper();
		assertTrue(near(b.getPixel(250, 300), Color.WHITE, 0));
		assertTrue(near(b.getPixel(250, 350), SettingStorage.PEN_COLOR[6], 0));
	}
}
