/*
 * Tests the memo viewer reached from the home screen's category lists: how text and picture memos
 * are shown with their category and time, paging with wrapping arrows, sending, moving to the SD
 * folders, deleting and handing over to an editor. Before each test three memos are seeded one
 * minute apart, so their order and shown times are fixed; tests add older files to a category when
 * they need more. Checks read the viewer's shown views, the colour drawn in its picture view, the
 * files under ThumbnailActivity.MEMO_PATH and SD_PATH, and the intents it starts.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private static final int BLUE = 0xff3050c0, GREEN = 0xff40a040;
	/**
	 * GregorianCalendar's month argument is zero-based. The seeded memos step back 60,000 ms, one
	 * minute, each, which is the difference the viewer's time texts show.
	 */
	private static final long MARCH_7 = new GregorianCalendar(2024, 2, 7, 14, 5).getTimeInMillis();
	private ThumbnailActivity home;
	private String sd;

	/** "all" lists, newest first: a text memo in category 1, a picture in category 2, a text memo in "all". */
	@Before
	public void seed() throws Exception {
		// The home is built before seeding and kept, since each test opens its lists from it.
		home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		sd = ThumbnailActivity.SD_PATH;
		text("1/a.txt", "Alpha\nlíne two", MARCH_7);
		picture("2/b.jpg", BLUE, MARCH_7 - 60_000);
		text("c.txt", "Gamma", MARCH_7 - 120_000);
	}

	private static void text(String path, String text, long time) throws Exception {
		File f = new File(ThumbnailActivity.MEMO_PATH + path);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(time);
	}

	private static void picture(String path, int color, long time) throws Exception {
		// A 200 × 300 single-colour JPEG; quality 90 is lossy, so its colour is only compared with
		// near, usually at its centre 100,150.
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(ThumbnailActivity.MEMO_PATH + path);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		f.setLastModified(time);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Opens the list of a home category button and taps its memo at index. */
	private FullImageShowPage open(int category, int index) {
		home.findViewById(category).performClick();
		MemoSelectActivity list = next(home, MemoSelectActivity.class);
		GridView grid = list.findViewById(R.id.myGrid);
		// The index is used both as the position and as the item id.
		grid.performItemClick(grid.getChildAt(index), index, index);
		return next(list, FullImageShowPage.class);
	}

	private static String shown(Activity viewer, int id) {
		View v = viewer.findViewById(id);
		// isShown is false when the view or any ancestor is not visible, so null means the viewer
		// hid it; a shown view must be a TextView.
		return v.isShown() ? ((TextView) v).getText().toString() : null;
	}

	/** The colour seen in the middle of the picture view. */
	private static int picture(Activity viewer) {
		View v = viewer.findViewById(R.id.fullimage_view);
		// Draws the picture view at its laid-out size and takes the centre pixel; overloads the
		// seeding method of the same name.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	private static int colourOf(int drawable) {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		// The centre pixel of a background resource stands for that paper's colour.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 10;
	}

	private static void ok() {
		// Presses the positive button of the latest alert, then runs only tasks already due.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void showsATextMemoOnItsPaperAndAPictureWithCategoryAndDate() {
		// The category 5 list holds all memos, newest first, so position 0 is a.txt in folder "1".
		FullImageShowPage viewer = open(R.id.category5, 0);
		assertEquals("Alpha\nlíne two", shown(viewer, R.id.ShowTextView));
		assertTrue(near(colourOf(R.drawable.memo_bg_01), picture(viewer)));
		assertEquals("ToDo List", shown(viewer, R.id.ShowNameView));
		assertEquals(" 2024.3.7 14:05", shown(viewer, R.id.ShowDataNameView));

		viewer.findViewById(R.id.arrowRightButton).performClick();
		// A picture memo hides the text view and shows its picture, one minute older than the
		// first memo.
		assertNull(shown(viewer, R.id.ShowTextView));
		assertTrue(near(BLUE, picture(viewer)));
		assertEquals("Idea!", shown(viewer, R.id.ShowNameView));
		assertEquals(" 2024.3.7 14:04", shown(viewer, R.id.ShowDataNameView));
	}

	@Test
	public void arrowsGoToThePreviousAndNextMemoAndWrap() {
		FullImageShowPage viewer = open(R.id.category5, 0);
		// Left from the first memo wraps to the last, c.txt, which lies in no category folder and
		// is labelled "All".
		viewer.findViewById(R.id.arrowLeftButton).performClick();
		assertEquals("Gamma", shown(viewer, R.id.ShowTextView));
		assertEquals("All", shown(viewer, R.id.ShowNameView));
		viewer.findViewById(R.id.arrowRightButton).performClick();
		assertEquals("Alpha\nlíne two", shown(viewer, R.id.ShowTextView));
		viewer.findViewById(R.id.arrowLeftButton).performClick();
		// Two steps left from the first go to c.txt, then to b.jpg, whose folder "2" is labelled
		// "Idea!".
		viewer.findViewById(R.id.arrowLeftButton).performClick();
		assertEquals("Idea!", shown(viewer, R.id.ShowNameView));
	}

	@Test
	public void sendWritesAJpegAndOffersItAndBackClearsIt() {
		FullImageShowPage viewer = open(R.id.category5, 0);
		viewer.findViewById(R.id.sendButton).performClick();
		// Sending writes the memo as drawn into tempmemo under the memo's name with ".jpg", then
		// starts a chooser wrapping ACTION_SEND with that file's file URI.
		Bitmap sent = BitmapFactory.decodeFile(sd + "/mostit/tempmemo/a.jpg");
		// Five rows above the bottom of the rendered text memo is paper, so it must match the
		// first background.
		assertTrue(near(colourOf(R.drawable.memo_bg_01), sent.getPixel(sent.getWidth() / 2, sent.getHeight() - 5)));
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + sd + "/mostit/tempmemo/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.findViewById(R.id.arrowRightButton).performClick();
		viewer.findViewById(R.id.sendButton).performClick();
		sent = BitmapFactory.decodeFile(sd + "/mostit/tempmemo/b.jpg");
		assertTrue(near(BLUE, sent.getPixel(100, 150)));
		send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + sd + "/mostit/tempmemo/b.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back empties the temp folder and returns to the list.
		assertEquals(0, new File(sd + "/mostit/tempmemo").list().length);
		next(viewer, MemoSelectActivity.class);
	}

	@Test
	public void moveCopiesToTheSdFoldersAndRemovesTheMemo() throws Exception {
		picture("1/d.jpg", GREEN, MARCH_7 - 180_000);
		picture("1/f.jpg", BLUE, MARCH_7 - 240_000);
		// Both pictures are older than a.txt, so category 1 lists a.txt, d.jpg, f.jpg in that
		// order.
		FullImageShowPage viewer = open(R.id.category1, 0);
		viewer.findViewById(R.id.moveButton).performClick();
		ok();
		// A moved text memo goes as its text file under Text_Mostit/Text plus a rendered JPEG
		// under Text_Mostit; once removed, the viewer shows the next memo, d.jpg.
		assertEquals("Alpha\nlíne two", new String(Files.readAllBytes(new File(sd + "/mostit/Text_Mostit/Text/a.txt").toPath()), StandardCharsets.UTF_8));
		assertNotNull(BitmapFactory.decodeFile(sd + "/mostit/Text_Mostit/a.jpg"));
		assertFalse(new File(ThumbnailActivity.MEMO_PATH + "1/a.txt").exists());
		assertTrue(near(GREEN, picture(viewer)));

		viewer.findViewById(R.id.moveButton).performClick();
		ok();
		Bitmap moved = BitmapFactory.decodeFile(sd + "/mostit/Multi_Mostit/d.jpg");
		assertTrue(near(GREEN, moved.getPixel(100, 150)));
		// A moved picture goes to Multi_Mostit, leaving only f.jpg in folder "1", which the viewer
		// then shows.
		assertArrayEquals(new String[] { "f.jpg" }, new File(ThumbnailActivity.MEMO_PATH + "1").list());
		assertTrue(near(BLUE, picture(viewer)));
	}

	@Test
	public void aMoveThatCannotCopyKeepsTheMemo() throws Exception {
		picture("1/d.jpg", GREEN, MARCH_7 - 180_000);
		FullImageShowPage viewer = open(R.id.category1, 0);
		// Removing the text target folder, possible only while it is empty, makes the text memo's
		// move fail, so the memo stays and is still shown.
		new File(sd + "/mostit/Text_Mostit/Text").delete();
		viewer.findViewById(R.id.moveButton).performClick();
		ok();
		assertTrue(new File(ThumbnailActivity.MEMO_PATH + "1/a.txt").exists());
		assertEquals("Alpha\nlíne two", shown(viewer, R.id.ShowTextView));

		// A single byte cannot be decoded as a picture, so this picture memo's move fails too and
		// the file is kept.
		Files.write(new File(ThumbnailActivity.MEMO_PATH + "1/d.jpg").toPath(), new byte[] { 1 }); // not a picture
		viewer.findViewById(R.id.arrowRightButton).performClick();
		viewer.findViewById(R.id.moveButton).performClick();
		ok();
		assertTrue(new File(ThumbnailActivity.MEMO_PATH + "1/d.jpg").exists());
	}

	@Test
	public void deleteRemovesTheMemoAndItsPreviewThenReturnsToTheListWhenNoneIsLeft() throws Exception {
		// Category 2 then lists b.jpg, e.txt, f.txt, each a minute older than the one before.
		text("2/e.txt", "Eggs", MARCH_7 - 120_000);
		text("2/f.txt", "Figs", MARCH_7 - 180_000);
		File preview = new File(ThumbnailActivity.TEXT_JPG_PATH + "e.jpg");
		// A one-byte file at the preview path is enough, as only its removal together with e.txt
		// is checked.
		Files.write(preview.toPath(), new byte[] { 1 });
		FullImageShowPage viewer = open(R.id.category2, 0);
		viewer.findViewById(R.id.deleteButton).performClick();
		ok();
		assertFalse(new File(ThumbnailActivity.MEMO_PATH + "2/b.jpg").exists());
		assertEquals("Eggs", shown(viewer, R.id.ShowTextView));
		// After deleting b.jpg the viewer shows e.txt, two minutes older than the first seeded
		// memo, in black on its paper.
		assertEquals(" 2024.3.7 14:03", shown(viewer, R.id.ShowDataNameView));
		assertEquals(Color.BLACK, ((TextView) viewer.findViewById(R.id.ShowTextView)).getCurrentTextColor());

		// Deleting the last memo shows the one before it.
		viewer.findViewById(R.id.arrowRightButton).performClick();
		viewer.findViewById(R.id.deleteButton).performClick();
		ok();
		assertEquals("Eggs", shown(viewer, R.id.ShowTextView));

		viewer.findViewById(R.id.deleteButton).performClick();
		ok();
		assertFalse(new File(ThumbnailActivity.MEMO_PATH + "2/e.txt").exists());
		assertFalse(preview.exists());
		// Deleting the last memo of the category shows the emptytext toast and opens the list with
		// SC 1, one less than folder "2"; the viewer finishes once the looper runs.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.emptytext), ShadowToast.getTextOfLatestToast());
		assertEquals(1, next(viewer, MemoSelectActivity.class).getIntent().getIntExtra("SC", -1));
		idle();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void editOpensTheTextOrTheMultiMemoEditor() {
		FullImageShowPage viewer = open(R.id.category5, 0);
		viewer.findViewById(R.id.editButton).performClick();
		// A text memo opens the text editor with its text and its category label.
		TextMemoActivity text = next(viewer, TextMemoActivity.class);
		assertEquals("Alpha\nlíne two", ((EditText) text.findViewById(R.id.text_page_edit)).getText().toString());
		assertEquals("ToDo List", ((TextView) text.findViewById(R.id.category_show_view)).getText());
		idle();
		assertTrue(viewer.isFinishing());

		viewer = open(R.id.category5, 1);
		viewer.findViewById(R.id.editButton).performClick();
		// Position 1 is b.jpg; its editor intent is only inspected, carrying the picture path
		// under "BG" and 1 for folder "2" under "SC".
		Intent multi = shadowOf(viewer).getNextStartedActivity();
		assertEquals(MultiMemoActivity.class.getName(), multi.getComponent().getClassName());
		assertEquals(ThumbnailActivity.MEMO_PATH + "2/b.jpg", multi.getStringExtra("BG"));
		assertEquals(1, multi.getIntExtra("SC", -1));
	}

	@Test
	public void keepsTextMemoBackgroundNine() {
		home.findViewById(R.id.ModeText).performClick();
		TextMemoActivity editor = next(home, TextMemoActivity.class);
		((EditText) editor.findViewById(R.id.text_page_edit)).setText("Ninth paper");
		editor.findViewById(R.id.icon2_text).performClick();
		idle();
		editor.findViewById(R.id.background9_btn).performClick();
		editor.findViewById(R.id.icon3_text).performClick();
		MemoSelectActivity list = next(editor, MemoSelectActivity.class);
		GridView grid = list.findViewById(R.id.myGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FullImageShowPage viewer = next(list, FullImageShowPage.class);
		assertEquals("Ninth paper", shown(viewer, R.id.ShowTextView));
		// The saved memo is shown on the ninth paper, so the choice made in the drawer is kept
		// with the memo.
		assertTrue(near(colourOf(R.drawable.memo_bg_09), picture(viewer)));
	}
}
