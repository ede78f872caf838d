/*
 * Drives the multi memo editor through Robolectric the way a user would, starting each memo from a
 * freshly built home screen and following every started intent into a newly built activity. Input
 * goes in as clicks on view ids, back key events and synthetic touch strokes. Results are read
 * back from the static paper component, the static component counters and change flag, the JPEG
 * files under ThumbnailActivity.MEMO_PATH and the static MemoSelectActivity.memoPath. Every acting
 * helper ends by running the paused main looper, so posted work is done before the next step or
 * assertion.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiMemoTest {

	/**
	 * Expected paper colours of the first and second background choices; they are only compared
	 * through assertColor, so small rendering and JPEG differences are tolerated.
	 */
	private static final int BG_01 = 0xFFFFF6A8, BG_02 = 0xFFCDE8FF;

	/**
	 * Runs every main-looper task due within the next 700 ms of Robolectric's clock, so posted and
	 * short delayed work, such as a drawer closing or an activity finishing, is done before the
	 * caller asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// followed only once; with nothing started it returns null and the next line throws
		// instead of asserting.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The activity is built from the exact intent the app sent, so extras such as a category
		// index or a background path reach it unchanged.
		T started = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return started;
	}

	private static void click(Object screen, int id) {
		// Only an Activity or a Dialog may be passed; any other object fails the cast. Searching
		// from the window's decor view also finds ids inside dialogs and drawers.
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Dialog) screen).getWindow().getDecorView();
		root.findViewById(id).performClick();
		idle();
	}

	/** A new multi memo, started from the home screen's new memo button. */
	private static MultiMemoActivity newMemo() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		// A memo started from home belongs to no category folder; the last round of
		// backAsksToSaveChanges... shows such a save landing directly in MEMO_PATH.
		click(home, R.id.ModeMMemo);
		return follow(home, MultiMemoActivity.class);
	}

	private static void stamp(MultiMemoActivity memo) {
		// Opens the stamp tool and places the second stamp; later checks expect its colour near
		// 110,110 and its delete handle near 80,80, the handle only on screen and never in the
		// saved file.
		click(memo, R.id.icon9);
		click(memo, R.id.stamp2_btn);
	}

	private static void saveAs(String name) {
		// Takes whichever dialog was shown last, so the name dialog must be the latest one; after
		// an empty or refused name that same dialog stays open and can be filled again.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.filename)).setText(name);
		click(d, R.id.save);
	}

	/** The category picked on the memo's category label. */
	private static void category(MultiMemoActivity memo, String name, int sc) {
		memo.findViewById(R.id.multi_category_show_view).performClick();
		// The picker started for a result is never built. A RESULT_OK answer is fed straight back
		// with the folder name under "SELECTFOLDER" and the index under "SC"; in these tests the
		// index is one less than the folder number, so "Schedule" with 2 points at folder "3".
		Intent pick = shadowOf(memo).getNextStartedActivityForResult().intent;
		shadowOf(memo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECTFOLDER", name).putExtra("SC", sc));
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void stroke(MultiMemoActivity memo, int x0, int x1, int y) {
		View paper = memo.findViewById(R.id.paper);
		// A horizontal drag at height y: one down at x0, a move every 10 px while x stays within
		// x1, and an up at x1. For 20 to 300 that gives moves at 30, 40, ..., 300, 28 in all, the
		// last at the up's point.
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int x = x0 + 10; x <= x1; x += 10)
			paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** The paper as it is seen. */
	private static Bitmap paper() {
		// Paper.m_Component is static, so this always renders the most recently set up memo, not
		// necessarily the activity the test holds.
		Bitmap b = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		Paper.m_Component.draw(new Canvas(b));
		return b;
	}

	private static void assertColor(int expected, int actual) {
		// Sums the absolute red, green and blue differences and needs the sum below 24, ignoring
		// alpha. Differences of 5, 7 and 3 give 15 and pass; 8 in every channel gives 24 and
		// fails.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected %08X, seen %08X", expected, actual), d < 24);
	}

	/**
	 * The pixel at 160,200 is taken as plain paper away from anything drawn; since newMemo builds
	 * a fresh home after back, only a kept setting can explain the second colour there.
	 */
	@Test
	public void backgroundTwoIsChosenAndKept() {
		MultiMemoActivity memo = newMemo();
		assertColor(BG_01, paper().getPixel(160, 200));
		click(memo, R.id.icon10);
		SlidingDrawer drawer = (SlidingDrawer) memo.findViewById(R.id.sliding_background);
		assertTrue(drawer.isOpened());
		click(memo, R.id.background2_btn);
		assertFalse(drawer.isOpened());
		assertColor(BG_02, paper().getPixel(160, 200));
		// the next new memo starts on it
		back(memo);
		newMemo();
		assertColor(BG_02, paper().getPixel(160, 200));
	}

	@Test
	public void newMemoIsSavedUnderTypedNameAndListed() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		// Starting from the category 1 list makes the memo belong to folder "1", which is why the
		// saved file is expected at MEMO_PATH + "1/plan.jpg".
		click(home, R.id.category1);
		MemoSelectActivity list = follow(home, MemoSelectActivity.class);
		click(list, R.id.ModeMMemo);
		MultiMemoActivity memo = follow(list, MultiMemoActivity.class);
		stamp(memo);
		assertNotEquals(BG_01, paper().getPixel(80, 80)); // the stamp's delete handle
		click(memo, R.id.icon13);
		saveAs("plan");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(memo.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// A cleared change flag is what lets the later back leave without the save question.
		assertFalse(Component.getComponentChanged());
		// decodeFile returns null for a missing or undecodable file, so a write that did not
		// happen throws on the next line.
		Bitmap saved = BitmapFactory.decodeFile(ThumbnailActivity.MEMO_PATH + "1/plan.jpg");
		assertColor(0xFFD81B60, saved.getPixel(110, 110)); // the stamp
		assertColor(BG_01, saved.getPixel(80, 80)); // without handles
		assertColor(BG_01, saved.getPixel(300, 400));
		// unchanged: back leaves without asking, for the list that shows it
		back(memo);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		follow(memo, MemoSelectActivity.class);
		assertArrayEquals(new String[] { ThumbnailActivity.MEMO_PATH + "1/plan.jpg" }, MemoSelectActivity.memoPath);
	}

	@Test
	public void memoReopenedFromTheViewerIsSavedInPlace() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		// A display-size single-colour JPEG is written into folder "2" before the list is opened,
		// so it is that list's only item, at position 0.
		Bitmap old = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		old.eraseColor(0xFF3366CC);
		String path = ThumbnailActivity.MEMO_PATH + "2/old.jpg";
		try (FileOutputStream out = new FileOutputStream(path)) {
			old.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		click(home, R.id.category2);
		MemoSelectActivity list = follow(home, MemoSelectActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.myGrid);
		// A null view is passed; only position 0 is needed to open the first item.
		grid.performItemClick(null, 0, 0);
		FullImageShowPage viewer = follow(list, FullImageShowPage.class);
		click(viewer, R.id.editButton);
		MultiMemoActivity memo = follow(viewer, MultiMemoActivity.class);
		assertColor(0xFF3366CC, paper().getPixel(200, 300));
		stamp(memo);
		// put in a category whose folder is gone: nothing is written, and the memo and the screen stay
		category(memo, "Schedule", 2);
		// File.delete removes only an empty folder; this takes away folder "3", the target of the
		// chosen category, so the save has nowhere to write.
		new File(ThumbnailActivity.MEMO_PATH + "3").delete();
		click(memo, R.id.icon13);
		assertTrue(new File(path).exists());
		assertFalse(memo.isFinishing());
		// getTextOfLatestToast is null because no toast has been shown in this test, so neither
		// the saved toast nor any other appeared.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Switching back to "Idea!" with 1, the file's own folder "2", makes the save overwrite
		// it: the folder then lists only "old.jpg", holding both the stamp and the old colour.
		category(memo, "Idea!", 1);
		click(memo, R.id.icon13);
		assertArrayEquals(new String[] { "old.jpg" }, new File(ThumbnailActivity.MEMO_PATH + "2").list());
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertColor(0xFFD81B60, saved.getPixel(110, 110));
		assertColor(0xFF3366CC, saved.getPixel(200, 300));
		assertTrue(memo.isFinishing());
		follow(memo, MemoSelectActivity.class);
		assertArrayEquals(new String[] { path }, MemoSelectActivity.memoPath);
	}

	@Test
	public void resetEmptiesThePaper() {
		MultiMemoActivity memo = newMemo();
		stroke(memo, 20, 300, 250); // pen
		stamp(memo);
		click(memo, R.id.icon4); // keyboard
		((EditText) memo.findViewById(R.id.keypad_input)).setText("milk");
		click(memo, R.id.keypad_ok);
		click(memo, R.id.icon3); // handwriting
		stroke(memo, 40, 120, 200);
		click(memo, R.id.input_btn);
		click(memo, R.id.enter_btn);
		stroke(memo, 150, 250, 200);
		// The counts come from static containers on Component, read after a pen stroke, a stamp, a
		// keyboard text, a handwriting stroke entered with input and enter, and one more pen
		// stroke.
		assertEquals(2, Component.m_Image.getChildCount());
		assertEquals(1, Component.m_KeyboardText.getChildCount());

		click(memo, R.id.icon14);
		Dialog check = ShadowDialog.getLatestDialog();
		assertEquals(memo.getString(R.string.reset_confirm), shadowOf(check).getTitle());
		click(check, R.id.yesbtn);
		assertFalse(check.isShowing());
		assertEquals(0, Component.m_Image.getChildCount());
		assertEquals(0, Component.m_KeyboardText.getChildCount());
		Bitmap seen = paper();
		// Samples every fifth pixel in both directions, one pixel in 25, and expects each to be
		// the first background, so no stroke, stamp or text may remain anywhere.
		for (int y = 0; y < seen.getHeight(); y += 5)
			for (int x = 0; x < seen.getWidth(); x += 5)
				assertColor(BG_01, seen.getPixel(x, y));
	}

	@Test
	public void nameDialogRefusesAnEmptyNameAndCancelWritesNothing() {
		MultiMemoActivity memo = newMemo();
		stamp(memo);
		click(memo, R.id.icon13);
		saveAs("");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(memo.getString(R.string.request_input), ShadowToast.getTextOfLatestToast());
		click(d, R.id.cancel);
		assertFalse(d.isShowing());
		// listFiles(File::isFile) counts only files directly in MEMO_PATH and leaves out the
		// category folders, so zero means nothing was written; the change flag stays set because
		// nothing was saved.
		assertEquals(0, new File(ThumbnailActivity.MEMO_PATH).listFiles(File::isFile).length);
		assertTrue(Component.getComponentChanged());
	}

	@Test
	public void backAsksToSaveChangesAndOkSavesUnderANameThenLeavesForTheList() {
		// unchanged: straight home
		MultiMemoActivity memo = newMemo();
		back(memo);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With no change, back goes home without any alert; getLatestAlertDialog is null because
		// none has been shown yet in this test.
		follow(memo, ThumbnailActivity.class);
		assertTrue(memo.isFinishing());
		// changed, cancel: home without saving
		memo = newMemo();
		stamp(memo);
		back(memo);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(memo.getString(R.string.save_finish_confirm), shadowOf(ask).getTitle());
		// The negative button leaves for home and writes nothing; the positive one in the next
		// round leads to the name dialog instead.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		follow(memo, ThumbnailActivity.class);
		// changed, OK: named, saved, then the list
		memo = newMemo();
		stamp(memo);
		back(memo);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		saveAs("");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// peekNextStartedActivity looks without removing, so null here means the memo has not left
		// after the refused empty name.
		assertNull(shadowOf(memo).peekNextStartedActivity());
		File folder = new File(ThumbnailActivity.MEMO_PATH + "trip.jpg");
		// A folder at exactly the file's path, so writing "trip.jpg" cannot succeed until it is
		// removed.
		folder.mkdir(); // the name is taken by a folder: nothing is written, the dialog and the screen stay
		saveAs("trip");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(memo.isFinishing());
		folder.delete();
		saveAs("trip");
		assertTrue(memo.isFinishing());
		follow(memo, MemoSelectActivity.class);
		// Only the last round's file lies directly in MEMO_PATH: the cancelled round and the
		// refused names wrote nothing.
		assertEquals(Arrays.asList(new File(ThumbnailActivity.MEMO_PATH + "trip.jpg")),
				Arrays.asList(new File(ThumbnailActivity.MEMO_PATH).listFiles(File::isFile)));
	}

	@Test
	public void resetNoKeepsThePaper() {
		MultiMemoActivity memo = newMemo();
		stamp(memo);
		click(memo, R.id.icon14);
		Dialog check = ShadowDialog.getLatestDialog();
		click(check, R.id.nobtn);
		assertFalse(check.isShowing());
		// Choosing no closes the check dialog but keeps the one image child the stamp added and
		// its colour on the paper.
		assertEquals(1, Component.m_Image.getChildCount());
		assertColor(0xFFD81B60, paper().getPixel(110, 110));
	}
}
