/*
 * Drives a new multi memo through Robolectric: each test starts at the home screen, taps the multi
 * memo mode and builds the activity from the intent that screen started. Photos reach the paper
 * through a faked picker result, stamps through the stamp drawer, and touches go to the paper view
 * as raw motion events. What is seen is checked by drawing the static paper component into a
 * bitmap and comparing pixels within a tolerance, and what is stored is read from the static image
 * container. Every action ends with the main looper run for 700 ms, so posted work has run before
 * anything is checked.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.component.ImagesView;
import com.jalrorel.mostit.component.KeyboardTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Photos, stamps, and selecting, moving, turning, resizing and deleting them on a new multi memo. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	/**
	 * Colours sampled by the tests: the paper's background and the stamps added by stamp2_btn and
	 * stamp4_btn; they are only ever compared through assertColor, so small deviations pass.
	 */
	private static final int BG = 0xFFFFF6A8, STAMP_02 = 0xFFD81B60, STAMP_04 = 0xFF5E35B1;
	private MultiMemoActivity memo;

	@Before
	public void openNewMemo() {
		// setup() runs create, start and resume, so the mode button exists before it is clicked.
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeMMemo).performClick();
		// The intent the home screen started is taken from its shadow and handed to a new
		// MultiMemoActivity, since Robolectric does not start the next activity by itself.
		memo = Robolectric.buildActivity(MultiMemoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
	}

	/**
	 * Advances the paused main looper's clock by 700 ms and runs everything due by then; click,
	 * pick and drag all end with it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	private void click(int id) {
		memo.findViewById(id).performClick();
		idle();
	}

	private static ImagesView image(int i) {
		// Child order is what the tests treat as stacking: the last child is drawn on top, and a
		// touched image moves to the last index.
		return (ImagesView) Component.m_Image.getChildAt(i);
	}

	/**
	 * Writes a solid JPEG of the given size at full quality into the app's files directory, so the
	 * picker answer can point at it by file URI.
	 */
	private File jpeg(String name, int width, int height, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(memo.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	/** The photo menu, and the other app answering with the file. */
	private void pick(File photo) {
		click(R.id.icon8);
		Intent asked = shadowOf(memo).getNextStartedActivity();
		// The photo button must ask another app for a picture: the started intent is checked to be
		// a pick of any image type before the answer is faked.
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals("image/*", asked.getType());
		// Delivers an OK result carrying the file's URI, as if the picker returned it; a file that
		// was never written is passed the same way.
		shadowOf(memo).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
	}

	private void touch(int action, int x, int y) {
		// A single pointer event with zero times at paper coordinates.
		memo.findViewById(R.id.paper).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A finger's drag in steps of `step` px along the longer way. */
	private void drag(int x0, int y0, int x1, int y1, int step) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// The move count is the longer side of the drag over step, rounded down: 110,110 to
		// 210,260 with step 150 gives 150/150 = 1, a single jump; a zero-length drag gives 0, a
		// plain tap of down and up.
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / step;
		for (int i = 1; i <= n; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
		// The up repeats the end point, so the release lands where the moves ended, even when
		// there were none.
		touch(MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	/** The paper as it is seen. */
	private static int seen(int x, int y) {
		// Draws the whole paper component into a fresh display-sized bitmap on each call, so the
		// pixel reflects the current images, strokes and any handles.
		Bitmap b = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		Paper.m_Component.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private static void assertColor(int expected, int actual) {
		// Sums the absolute red, green and blue differences and ignores alpha; channels off by 10,
		// 8 and 5 give 23 and pass, 24 fails.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected %08X, seen %08X", expected, actual), d < 24);
	}

	/** A stamp of stamp2 (a square of 50 px at 85..135) selected for editing. */
	private void selectedStamp() {
		// icon9 opens the stamp drawer, stamp2_btn adds the stamp, and icon6 switches to the mode
		// where touches select and edit images; the new stamp is already the selected one.
		click(R.id.icon9);
		click(R.id.stamp2_btn);
		click(R.id.icon6);
	}

	@Test
	public void pickedPhotosAppearOnThePaper() throws Exception {
		// At 2:1, 640 x 320 fitted to 192 wide stands 96 tall from y 50, so y 150 lies just below
		// it.
		pick(jpeg("wide.jpg", 640, 320, Color.RED));
		assertColor(Color.RED, seen(100, 100)); // fitted to 0.6 of the paper: 0..192 x 50..146
		assertColor(BG, seen(100, 150));
		// At half as wide as tall, its 267 px height gives 134 px width.
		pick(jpeg("tall.jpg", 320, 640, Color.GREEN));
		assertColor(Color.GREEN, seen(60, 250)); // 0..134 x 50..317, over the first
		assertColor(Color.RED, seen(170, 100));
		// Each pick adds a child; the first was not replaced.
		assertEquals(2, Component.m_Image.getChildCount());
		// Adding a photo marks the memo as changed.
		assertTrue(Component.getComponentChanged());
		pick(jpeg("square.jpg", 300, 310, Color.BLUE)); // a little taller than wide: 192 x 198 too
		// The taller side does not push the width below the 192 px limit.
		assertEquals(192, image(2).getViewWidth());
		assertColor(Color.BLUE, seen(100, 240));
		assertColor(BG, seen(200, 100));
	}

	@Test
	public void aSmallPhotoKeepsItsSizeAndOneThatCannotBeReadAddsNothing() throws Exception {
		// A URI to a file that was never written: the answer arrives but no image is added.
		pick(new File(memo.getFilesDir(), "gone.jpg"));
		assertEquals(0, Component.m_Image.getChildCount());
		// 60 x 40 stays unscaled at 0..60 x 50..90, so (30,70) lies on it and (100,70) to its
		// right.
		pick(jpeg("small.jpg", 60, 40, Color.RED));
		assertColor(Color.RED, seen(30, 70));
		assertColor(BG, seen(100, 70));
	}

	@Test
	public void aFourthPhotoIsRefusedUntilOneIsDeletedOrThePaperReset() throws Exception {
		File photo = jpeg("p.jpg", 640, 320, Color.RED);
		// The fourth pick of the same file is refused with a toast, and only three images stay.
		for (int i = 0; i < 4; i++)
			pick(photo);
		assertEquals(memo.getString(R.string.photo_popup), ShadowToast.getTextOfLatestToast());
		assertEquals(3, Component.m_Image.getChildCount());
		click(R.id.icon6);
		// After the delete only two are left, so the next pick is accepted and the count is three
		// again.
		drag(0, 50, 0, 50, 10); // the top one's delete handle
		pick(photo);
		assertEquals(3, Component.m_Image.getChildCount());
		// icon14 asks to reset the paper; the yes button clears all images, after which three
		// picks are accepted again.
		click(R.id.icon14);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn).performClick();
		for (int i = 0; i < 3; i++)
			pick(photo);
		assertEquals(3, Component.m_Image.getChildCount());
	}

	@Test
	public void stampsAreAddedAtAQuarterOfTheirSize() {
		// The order ends with stamp4, so the sampled colour is the last one added, drawn on top.
		int[] buttons = { R.id.stamp1_btn, R.id.stamp16_btn, R.id.stamp4_btn };
		SlidingDrawer drawer = (SlidingDrawer) memo.findViewById(R.id.sliding_stamp);
		// Made with the tool a new memo starts with, before any tool button is clicked.
		drag(20, 110, 300, 110, 10); // a pen stroke, which the stamps then cover
		for (int button : buttons) {
			click(R.id.icon9);
			// The drawer opens for the stamp button and closes once a stamp is chosen.
			assertTrue(drawer.isOpened());
			click(button);
			assertFalse(drawer.isOpened());
		}
		assertEquals(3, Component.m_Image.getChildCount());
		// 200 px stamps, seen 50 px wide at 85..135, the last on top, over the stroke
		assertColor(STAMP_04, seen(87, 110));
		assertColor(STAMP_04, seen(133, 110));
		assertColor(Color.BLACK, seen(82, 110));
		assertColor(Color.BLACK, seen(140, 110));
		// (82,125) is left of the square and off the stroke, (110,140) is below the square.
		assertColor(BG, seen(82, 125));
		assertColor(BG, seen(110, 140));
	}

	@Test
	public void aTouchSelectsOneImageAndADragMovesIt() {
		selectedStamp();
		drag(110, 110, 210, 260, 150); // a fast finger: one step
		// The stamp's centre followed the finger from (110,110) to (210,260); its old place shows
		// the background.
		assertColor(STAMP_02, seen(210, 260));
		assertColor(BG, seen(110, 110));
		click(R.id.icon9);
		click(R.id.stamp4_btn);
		// The newly added stamp is selected and the first no longer is: one selection at a time.
		assertTrue(image(1).m_bSelectedPhoto);
		assertFalse(image(0).m_bSelectedPhoto);
		click(R.id.icon6);
		drag(210, 260, 210, 260, 10); // the first, now brought to the top
		assertColor(STAMP_02, seen(210, 260));
		// Touching the first moved it to the last index, and the selection went with it.
		assertTrue(image(1).m_bSelectedPhoto);
		assertFalse(image(0).m_bSelectedPhoto);
	}

	@Test
	public void theTopRightHandleTurnsIt() {
		selectedStamp();
		drag(135, 85, 145, 110, 5); // from -45 to 0 degrees round the centre (110,110)
		// The angle is in degrees, within 2 of the 45 the finger swept round the centre.
		assertEquals(45, image(0).getViewAngle(), 2);
		click(R.id.icon1); // the pen: no handles drawn
		assertColor(STAMP_02, seen(110, 78)); // a corner now points up
		assertColor(BG, seen(88, 88)); // and the old corner is gone
	}

	@Test
	public void theBottomRightHandleResizesItWithinThePhotoAndStampLimits() throws Exception {
		pick(jpeg("p.jpg", 640, 320, Color.RED)); // 192 x 96 at 0..192 x 50..146
		click(R.id.icon6);
		// Drags the bottom right corner (192,146) 30 px out in two 15 px steps; (205,155), beyond
		// the old corner, then shows red.
		drag(192, 146, 222, 176, 15);
		click(R.id.icon1);
		assertColor(Color.RED, seen(205, 155));
		click(R.id.icon6);
		// it grows to 0.9 of the paper's width (288 px), one step past it at most
		ImagesView view = image(0);
		// The unturned box's left edge is positionX + (viewLength - viewWidth)/2, so adding the
		// width gives positionX + (viewLength + viewWidth)/2, its right edge; the bottom is found
		// the same way.
		int x = view.getPositionX() + (view.getViewLength() + view.getViewWidth()) / 2;
		int y = view.getPositionY() + (view.getViewLength() + view.getViewHeight()) / 2;
		// 150 px out in ten 15 px steps, more than enough to reach the upper limit.
		drag(x, y, x + 150, y + 150, 15);
		assertTrue(view.getViewWidth() > 288 && view.getViewWidth() <= 288 + 15);
		// and shrinks to 0.2 of it (64 px)
		x = view.getPositionX() + (view.getViewLength() + view.getViewWidth()) / 2;
		y = view.getPositionY() + (view.getViewLength() + view.getViewHeight()) / 2;
		// 270 px back in eighteen 15 px steps, far enough to reach the lower limit.
		drag(x, y, x - 270, y - 270, 15);
		assertTrue(view.getViewWidth() < 64 && view.getViewWidth() >= 64 - 15);
		// a stamp grows to 120 px, one step past it at most
		selectedStamp();
		// From the stamp's bottom right corner (135,135), 165 px out in eleven steps.
		drag(135, 135, 300, 300, 15);
		assertTrue(image(1).getViewWidth() > 120 && image(1).getViewWidth() <= 120 + 15);
		// and a finger that passes its top left corner in one step leaves it 1 px wide
		view = image(1);
		x = view.getPositionX() + (view.getViewLength() - view.getViewWidth()) / 2;
		y = view.getPositionY() + (view.getViewLength() - view.getViewHeight()) / 2;
		// With the stamp over 100 px wide, n is (width + 10)/100 = 1, so a single move carries the
		// corner 10 px past the top left one.
		drag(x + view.getViewWidth(), y + view.getViewHeight(), x - 10, y - 10, 100);
		assertEquals(1, view.getViewWidth());
	}

	@Test
	public void theTopLeftHandleDeletesIt() {
		selectedStamp();
		// A tap on the stamp's top left corner in edit mode.
		drag(85, 85, 85, 85, 10);
		assertEquals(0, Component.m_Image.getChildCount());
		assertColor(BG, seen(110, 110));
	}

	@Test
	public void aTouchBesideTheImagesReachesTheTexts() {
		// icon4 opens the keypad; the text is confirmed before the stamp exists.
		click(R.id.icon4);
		((EditText) memo.findViewById(R.id.keypad_input)).setText("milk");
		click(R.id.keypad_ok);
		KeyboardTextView text = (KeyboardTextView) Component.m_KeyboardText.getChildAt(0);
		// The middle of the text's square, where no image lies.
		int x = text.getPositionX() + text.getViewLength() / 2, y = text.getPositionY() + text.getViewLength() / 2;
		selectedStamp();
		drag(x, y, x, y, 10); // the stamp lies at 85..135, below the text
		// The touch reached the text, and the stamp lost its selection.
		assertTrue(text.m_bSelectedPhoto);
		assertFalse(image(0).m_bSelectedPhoto);
	}
}
