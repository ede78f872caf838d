/*
 * Tests the memo list screen over memo files written straight to the paths ThumbnailActivity
 * names. Before each test five memos go into categories 1 and 2: text memos as .txt files with a
 * green preview JPEG in the text preview folder, image memos as a JPEG in the category folder,
 * each given its own modification time so the lists, newest first, have a fixed order. Each test
 * opens a category from the home screen, switches between grid and list, taps, swipes and answers
 * dialogs, then checks the files, the shown rows and thumbnails, or the intent started next.
 * Deleting and moving finish behind a progress dialog, so waitDone polls until it closes.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoListTest {

	/**
	 * Built once per test; category buttons and started intents are read from it.
	 */
	ThumbnailActivity home;

	@Before
	public void seed() throws Exception {
		home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		text("1/todo", "Call Ann", 1);
		text("1/note", "Buy milk\nEggs", 2);
		image("1/photo", Color.RED, 3);
		text("2/idea", "Paint it", 4);
		image("2/sketch", Color.BLUE, 5);
	}

	void text(String name, String body, int minute) throws Exception {
		File f = new File(ThumbnailActivity.MEMO_PATH + name + ".txt");
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
		// A fixed base time plus the given minutes, in milliseconds.
		f.setLastModified(1700000000000L + minute * 60000L);
		jpg(ThumbnailActivity.TEXT_JPG_PATH + new File(name).getName(), Color.GREEN);
	}

	void image(String name, int color, int minute) throws Exception {
		File f = jpg(ThumbnailActivity.MEMO_PATH + name, color);
		f.setLastModified(1700000000000L + minute * 60000L);
	}

	File jpg(String name, int color) throws Exception {
		// A 120 x 160 solid JPEG at quality 90; callers pass the path without its extension.
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Taps category 1..4 (or 5, "all") on the home screen and opens its list. */
	MemoSelectActivity open(int category) {
		// Category 5 has its own id; 1..4 rely on consecutive ids from category1, so 2 gives
		// category1 + 1.
		home.findViewById(category == 5 ? R.id.category5 : R.id.category1 + category - 1).performClick();
		return Robolectric.buildActivity(MemoSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down and up at y 50, 100 ms apart with no move between; only the x values differ.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	static void tap(MemoSelectActivity a, int position) {
		// Whichever of grid and list is shown takes the click.
		AbsListView v = (AbsListView) a.findViewById(a.findViewById(R.id.myGrid).isShown() ? R.id.myGrid : R.id.listview);
		// The position doubles as the item id.
		v.performItemClick(v.getChildAt(position), position, position);
		idle(50);
	}

	static String memo(String name) {
		return ThumbnailActivity.MEMO_PATH + name;
	}

	/** Waits for the delete or move thread: until the progress dialog is dismissed. */
	static void waitDone() throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Up to 50 rounds of a 20 ms real sleep and 300 ms of looper time, so work on another
		// thread can finish and the dismissal it posts can run.
		for (int i = 0; i < 50 && progress.isShowing(); i++) {
			Thread.sleep(20);
			idle(300);
		}
		assertFalse(progress.isShowing());
	}

	static void answer(int button) {
		// Clicks a button of the latest alert dialog, such as AlertDialog.BUTTON_POSITIVE, then
		// runs the looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(100);
	}

	static Bitmap thumbnail(AbsListView grid, int position) {
		// Grid children are ImageViews holding a BitmapDrawable thumbnail.
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
	}

	static boolean near(int expected, int actual) {
		// Each channel must be within 15 either way.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
	}

	/** The dark pixels of b from (left, top) up to (right, bottom), the latter not included. */
	static int darkPixels(Bitmap b, int left, int top, int right, int bottom) {
		int dark = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (Color.red(b.getPixel(x, y)) < 80)
					dark++;
		return dark;
	}

	static String shown(MemoSelectActivity a, int position) {
		// Reads from the list view, so list mode must be shown.
		return ((TextView) ((AbsListView) a.findViewById(R.id.listview)).getChildAt(position).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void gridAndListShowTheMemos() throws Exception {
		// Stored before the list opens, so text thumbnails draw on memo_bg_02.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("TM_Background", R.drawable.memo_bg_02).commit();
		text("1/note", "Buy milk\nEggs\n3\n4\n5\nWWWWWWWWWWWWWW", 2); // full at the sixth line
		text("1/todo", "Call mum at\n7", 1); // a last line of one char
		text("1/blank", "", 0);
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeGrid).performClick();
		idle(100);
		AbsListView grid = (AbsListView) list.findViewById(R.id.myGrid);
		assertEquals(4, grid.getChildCount());
		// Position 0 is the photo, newest at minute 3.
		assertTrue(near(Color.RED, thumbnail(grid, 0).getPixel(45, 55)));
		// The text memo is drawn in black on the chosen background.
		Bitmap note = thumbnail(grid, 1);
		int paper = BitmapFactory.decodeResource(list.getResources(), R.drawable.memo_bg_02).getPixel(0, 0);
		assertTrue(near(paper, note.getPixel(80, 100)));
		// Dark pixels in the first line's band show the text drawn; rows 100..110 stay clear.
		assertTrue(darkPixels(note, 3, 8, 87, 24) > 20);
		assertEquals(0, darkPixels(note, 0, 100, 90, 110));
		assertTrue(darkPixels(thumbnail(grid, 2), 0, 24, 90, 38) > 5);
		assertEquals(0, darkPixels(thumbnail(grid, 3), 0, 0, 90, 110));

		list.findViewById(R.id.ModeList).performClick();
		idle(100);
		assertFalse(grid.isShown());
		assertEquals("photo", shown(list, 0));
		assertEquals("note", shown(list, 1));
		ImageView kind = (ImageView) ((AbsListView) list.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.memoMode_image);
		// The row icon tells text memos from multi memos by drawable resource.
		assertEquals(R.drawable.textmost_it_icon, shadowOf(kind.getBackground()).getCreatedFromResId());
		kind = (ImageView) ((AbsListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.memoMode_image);
		assertEquals(R.drawable.multimost_it_icon, shadowOf(kind.getBackground()).getCreatedFromResId());

		list.findViewById(R.id.ModeGrid).performClick();
		idle(100);
		assertTrue(grid.isShown());
		assertFalse(list.findViewById(R.id.listview).isShown());
	}

	@Test
	public void swipeGoesToTheNextCategory() {
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeGrid).performClick();
		// A 120 px swipe to the left goes from category 1 to 2, titled Idea!, with the newer
		// sketch first.
		swipe(list.findViewById(R.id.myGrid), 300, 180);
		idle(100);
		assertEquals("Idea!", ((TextView) list.findViewById(R.id.categoryTitle)).getText().toString());
		assertEquals(2, ((AbsListView) list.findViewById(R.id.myGrid)).getChildCount());
		assertEquals(memo("2/sketch.jpg"), MemoSelectActivity.memoPath[0]);
	}

	@Test
	public void deleteRemovesTheTwoCheckedMemos() throws Exception {
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeGrid).performClick();
		// The first ModeDelete press enters mark mode; the second asks whether to delete the
		// marked memos.
		list.findViewById(R.id.ModeDelete).performClick();
		tap(list, 0);
		tap(list, 1);
		list.findViewById(R.id.ModeDelete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		assertFalse(new File(memo("1/photo.jpg")).exists());
		assertFalse(new File(memo("1/note.txt")).exists());
		// A text memo's preview goes with it.
		assertFalse(new File(ThumbnailActivity.TEXT_JPG_PATH + "note.jpg").exists());
		assertTrue(new File(memo("1/todo.txt")).exists());
		assertTrue(new File(ThumbnailActivity.TEXT_JPG_PATH + "todo.jpg").exists());
		idle(100);
		assertEquals(1, ((AbsListView) list.findViewById(R.id.myGrid)).getChildCount());
	}

	@Test
	public void moveCopiesToTheSdFoldersAndRemoves() throws Exception {
		text("1/note", "Café\nCrème", 2); // fewer chars than UTF-8 bytes
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.SDMove).performClick();
		tap(list, 0);
		tap(list, 1);
		list.findViewById(R.id.SDMove).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		// Text memos land in Text_Mostit/Text with their preview in Text_Mostit, images in
		// Multi_Mostit, all under SD_PATH/mostit.
		String sd = ThumbnailActivity.SD_PATH + "/mostit/";
		// Read back as UTF-8; the same string shows every byte was copied.
		assertEquals("Café\nCrème", new String(Files.readAllBytes(new File(sd + "Text_Mostit/Text/note.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(near(Color.GREEN, BitmapFactory.decodeFile(sd + "Text_Mostit/note.jpg").getPixel(5, 5)));
		assertTrue(near(Color.RED, BitmapFactory.decodeFile(sd + "Multi_Mostit/photo.jpg").getPixel(5, 5)));
		// The sources are removed after copying.
		assertFalse(new File(memo("1/note.txt")).exists());
		assertFalse(new File(ThumbnailActivity.TEXT_JPG_PATH + "note.jpg").exists());
		assertFalse(new File(memo("1/photo.jpg")).exists());
		assertTrue(new File(memo("1/todo.txt")).exists());
	}

	@Test
	public void moveKeepsWhatItCannotCopyAndMovesATextWithoutPreview() throws Exception {
		new File(ThumbnailActivity.TEXT_JPG_PATH + "todo.jpg").delete();
		Files.write(new File(memo("1/photo.jpg")).toPath(), new byte[] { 1 }); // not a picture
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeGrid).performClick();
		idle(100);
		View move = list.findViewById(R.id.SDMove);
		move.performClick();
		tap(list, 2);
		move.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		String text = ThumbnailActivity.SD_PATH + "/mostit/Text_Mostit/Text";
		assertEquals("Call Ann", new String(Files.readAllBytes(new File(text + "/todo.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(memo("1/todo.txt")).exists());

		// The copied text and its folder are removed again; both deletes must succeed, so the
		// folder held nothing else.
		assertTrue(new File(text + "/todo.txt").delete() && new File(text).delete());
		move.performClick();
		tap(list, 0);
		tap(list, 1);
		move.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		// The photo, the note and its preview all remain in place.
		assertTrue(new File(memo("1/photo.jpg")).exists());
		assertTrue(new File(memo("1/note.txt")).exists());
		assertTrue(new File(ThumbnailActivity.TEXT_JPG_PATH + "note.jpg").exists());
	}

	@Test
	public void twoBackPressesCloseTheList() {
		MemoSelectActivity list = open(1);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Two backs 300 ms apart finish the list and start the home screen.
		idle(300);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(700);
		assertTrue(list.isFinishing());
		assertEquals(ThumbnailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapOpensTheViewer() {
		MemoSelectActivity list = open(1);
		// Position 1 is the note; the viewer shows its text.
		tap(list, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FullImageShowPage.class.getName(), next.getComponent().getClassName());
		assertTrue(list.isFinishing());
		FullImageShowPage viewer = Robolectric.buildActivity(FullImageShowPage.class, next).setup().get();
		assertEquals("Buy milk\nEggs", ((TextView) viewer.findViewById(R.id.ShowTextView)).getText().toString());
	}

	@Test
	public void newMemoButtonsStartInThisCategory() {
		MemoSelectActivity list = open(2);
		list.findViewById(R.id.ModeText).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// SC is the category index counted from 0, so category 2 passes 1.
		assertEquals(1, next.getIntExtra("SC", -1));
		TextMemoActivity text = Robolectric.buildActivity(TextMemoActivity.class, next).setup().get();
		assertEquals("Idea!", ((TextView) text.findViewById(R.id.category_show_view)).getText().toString());
		idle(700);
		assertTrue(list.isFinishing());

		list = open(2);
		list.findViewById(R.id.ModeMMemo).performClick();
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("SC", -1));
		MultiMemoActivity multi = Robolectric.buildActivity(MultiMemoActivity.class, next).setup().get();
		assertEquals("Idea!", ((TextView) multi.findViewById(R.id.multi_category_show_view)).getText().toString());
		idle(700);
		assertTrue(list.isFinishing());
	}

	/** The colour of a list row's check box, or 0 when it shows none. */
	static int check(MemoSelectActivity a, int position) {
		ImageView box = (ImageView) ((AbsListView) a.findViewById(R.id.listview)).getChildAt(position).findViewById(R.id.image);
		// Samples the same pixel, (12,12), as markModeLeavesWithoutDialogAndCancelKeepsMarks takes
		// from the check box drawables.
		Bitmap b = box.getDrawable() == null ? null : ((BitmapDrawable) box.getDrawable()).getBitmap();
		return b == null ? 0 : b.getPixel(12, 12);
	}

	@Test
	public void shortSwipesDoNothingAndCategoriesWrap() {
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeGrid).performClick();
		View grid = list.findViewById(R.id.myGrid);
		TextView title = (TextView) list.findViewById(R.id.categoryTitle);
		swipe(grid, 300, 201); // 99 px: no change
		assertEquals("ToDo List", title.getText().toString());
		swipe(grid, 100, 200); // 100 px right of the first category: the last
		assertEquals("All", title.getText().toString());
		// All lists the five memos.
		assertEquals(5, MemoSelectActivity.memoPath.length);
		list.findViewById(R.id.ModeList).performClick();
		swipe(list.findViewById(R.id.listview), 300, 200); // left of the last: the first
		assertEquals("ToDo List", title.getText().toString());
		// Back at category 1 with its three memos.
		assertEquals(3, MemoSelectActivity.memoPath.length);
	}

	@Test
	public void markModeLeavesWithoutDialogAndCancelKeepsMarks() throws Exception {
		// Reference pixels from the marked and unmarked check box drawables.
		int checked = BitmapFactory.decodeResource(home.getResources(), R.drawable.mm_thumbnail_checkbox_press).getPixel(12, 12);
		int unchecked = BitmapFactory.decodeResource(home.getResources(), R.drawable.mm_thumbnail_checkbox_nor).getPixel(12, 12);
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeList).performClick();
		View delete = list.findViewById(R.id.ModeDelete);
		delete.performClick();
		idle(100);
		assertEquals(unchecked, check(list, 0));
		tap(list, 0);
		tap(list, 0); // unmarked again: a second press just leaves mark mode
		delete.performClick();
		idle(100);
		// No alert was shown, as nothing was marked.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Leaving mark mode removes the check boxes.
		assertEquals(0, check(list, 0));

		delete.performClick();
		tap(list, 2);
		delete.performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // still in mark mode, the mark kept
		assertEquals(checked, check(list, 2));
		tap(list, 1);
		delete.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		assertTrue(new File(memo("1/photo.jpg")).exists());
		assertFalse(new File(memo("1/note.txt")).exists());
		assertFalse(new File(memo("1/todo.txt")).exists());
	}

	@Test
	public void deleteInAllUpdatesItsList() throws Exception {
		MemoSelectActivity list = open(5);
		list.findViewById(R.id.ModeGrid).performClick();
		list.findViewById(R.id.ModeDelete).performClick();
		tap(list, 0);
		tap(list, 3);
		list.findViewById(R.id.ModeDelete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitDone();
		assertFalse(new File(memo("2/sketch.jpg")).exists());
		assertFalse(new File(memo("1/note.txt")).exists());
		idle(100);
		assertEquals(3, ((AbsListView) list.findViewById(R.id.myGrid)).getChildCount());
		assertEquals(memo("2/idea.txt"), MemoSelectActivity.memoPath[0]);
	}

	@Test
	public void newMemosAreRefusedAtThirty() throws Exception {
		// With the five seeded memos, 24 empty files in category 3 make 29, counted across
		// categories.
		for (int i = 0; i < 24; i++) // 29 memos: still allowed
			new File(memo("3/m" + i + ".jpg")).createNewFile();
		MemoSelectActivity list = open(1);
		list.findViewById(R.id.ModeText).performClick();
		// Below the limit the text memo starts.
		assertNotNull(shadowOf(list).getNextStartedActivity());

		// The thirtieth memo: both new memo buttons are refused, no activity starts, and a toast
		// says why.
		new File(memo("3/m24.jpg")).createNewFile();
		list = open(1);
		list.findViewById(R.id.ModeText).performClick();
		list.findViewById(R.id.ModeMMemo).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.memory_limitation), ShadowToast.getTextOfLatestToast());
	}
}
