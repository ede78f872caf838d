/*
 * Exercises the text memo editor end to end under Robolectric: saving from the home screen,
 * reopening through the list and viewer, the back question, the ten memo limit of the free
 * edition, moving between categories, the background drawer, saves that cannot write and read-only
 * opening. Memo files are seeded under ThumbnailActivity.MEMO_PATH with fixed modification times,
 * and results are checked on those files, on the preview JPEGs under
 * ThumbnailActivity.TEXT_JPG_PATH and on the intents each screen starts. The navigation helpers
 * here do not run the main looper, so tests call idle themselves where a finish or a drawer must
 * complete first.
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
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextMemoTest {

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Removes the started intent from the queue; a missing intent throws on the next line.
		// Unlike the multi memo helper, no looper time is run afterwards.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(String path, String text, long time) throws Exception {
		File f = new File(ThumbnailActivity.MEMO_PATH + path);
		// Writes UTF-8 bytes, then sets a fixed modification time so list order is known; the
		// parent folder must already exist or Files.write throws.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(time);
	}

	private static File[] memos(String folder) {
		// Keeps files only, so with "" the category subfolders of MEMO_PATH are not counted;
		// listFiles returns null for a missing folder.
		return new File(ThumbnailActivity.MEMO_PATH + folder).listFiles(f -> f.isFile());
	}

	/** Taps the first memo of a list and, in the viewer, its edit button. */
	private static FullImageShowPage pressEdit(MemoSelectActivity list) {
		GridView grid = list.findViewById(R.id.myGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FullImageShowPage viewer = next(list, FullImageShowPage.class);
		// The edit intent stays queued on the viewer, which is returned so the caller can take it
		// with next.
		viewer.findViewById(R.id.editButton).performClick();
		return viewer;
	}

	/** Writes memo 1/old.txt and opens category 1's list. */
	private static MemoSelectActivity listWithOldMemo() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		// The fixed old time is what backFromAReadOnlyMemoLeavesItAsItWas compares against to tell
		// the file was not rewritten.
		write("1/old.txt", "Pay rent", 1_000_000L);
		home.findViewById(R.id.category1).performClick();
		return next(home, MemoSelectActivity.class);
	}

	private static TextMemoActivity editFirst(MemoSelectActivity list) {
		return next(pressEdit(list), TextMemoActivity.class);
	}

	private static void back(Activity a) {
		// Only ACTION_DOWN is sent and the looper is not run, so anything the activity posts on
		// back waits for the caller.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static boolean near(int a, int b) {
		// Each channel must differ by at most 9, alpha ignored; stricter per channel than the
		// summed check in the multi memo tests.
		return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 10;
	}

	/** The preview's paper colour, and whether its top left, where the text is, has pixels of the text colour. */
	private static void assertPreview(String name, int background, int textColor) {
		Bitmap p = BitmapFactory.decodeFile(ThumbnailActivity.TEXT_JPG_PATH + name + ".jpg");
		Bitmap bg = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), background);
		// The resource's pixel at 5,5 stands for the paper colour and is compared with the
		// preview's bottom middle, ten rows up, below the short texts used here.
		assertTrue(near(bg.getPixel(5, 5), p.getPixel(p.getWidth() / 2, p.getHeight() - 10)));
		int text = 0;
		// Counts text-coloured pixels in the left half of the top 100 rows; a preview 320 wide
		// would give 160 × 100 = 16000 candidates, of which more than 20 must match.
		for (int x = 0; x < p.getWidth() / 2; x++)
			for (int y = 0; y < 100; y++)
				if (near(p.getPixel(x, y), textColor))
					text++;
		assertTrue(text > 20);
	}

	@Test
	public void writeSaveListReopenEditAndSaveInPlace() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		TextMemoActivity editor = next(home, TextMemoActivity.class);
		((EditText) editor.findViewById(R.id.text_page_edit)).setText("Milk\nBread é");
		editor.findViewById(R.id.icon3_text).performClick();

		// A memo started from home is saved directly in MEMO_PATH; its name is chosen by the app
		// and read back from the file.
		File[] saved = memos("");
		assertEquals(1, saved.length);
		assertEquals("Milk\nBread é", read(saved[0]));
		String name = saved[0].getName().replace(".txt", "");
		assertPreview(name, R.drawable.memo_bg_01, Color.BLACK);

		MemoSelectActivity list = next(editor, MemoSelectActivity.class);
		idle();
		assertTrue(editor.isFinishing());
		assertEquals(getString(R.string.category5), ((TextView) list.findViewById(R.id.categoryTitle)).getText());
		assertEquals(1, ((GridView) list.findViewById(R.id.myGrid)).getCount());

		TextMemoActivity again = editFirst(list);
		EditText edit = again.findViewById(R.id.text_page_edit);
		assertEquals("Milk\nBread é", edit.getText().toString());
		edit.setText("Milk\nButter");
		again.findViewById(R.id.icon3_text).performClick();
		// The same single File is listed afterwards, so the edit overwrote the memo rather than
		// adding one.
		assertArrayEquals(saved, memos(""));
		assertEquals("Milk\nButter", read(saved[0]));
		next(again, MemoSelectActivity.class);
	}

	@Test
	public void backLeavesAnEmptyMemoUnsavedAndAsksToSaveAWrittenOne() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		TextMemoActivity editor = next(home, TextMemoActivity.class);
		back(editor);
		home = next(editor, ThumbnailActivity.class);
		idle();
		assertTrue(editor.isFinishing());
		assertEquals(0, memos("").length);
		assertEquals(0, new File(ThumbnailActivity.TEXT_JPG_PATH).list().length);

		home.findViewById(R.id.ModeText).performClick();
		editor = next(home, TextMemoActivity.class);
		((EditText) editor.findViewById(R.id.text_page_edit)).setText("Call Ann");
		back(editor);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getString(R.string.save_finish_confirm), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() without a duration runs only tasks already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Call Ann", read(memos("")[0]));
		next(editor, MemoSelectActivity.class);
	}

	@Test
	public void freeEditionRefusesANewMemoAtTenButSavesAnEditedOne() throws Exception {
		// The ten writes below rely on MEMO_PATH existing after this first setup; the home used
		// for the editor is built after them.
		Robolectric.buildActivity(ThumbnailActivity.class).setup();
		for (int i = 0; i < 10; i++)
			write("n" + i + ".txt", "memo " + i, 1_000_000L * (i + 1));
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		TextMemoActivity editor = next(home, TextMemoActivity.class);
		((EditText) editor.findViewById(R.id.text_page_edit)).setText("one too many");
		editor.findViewById(R.id.icon3_text).performClick();

		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getString(R.string.xxxxx), shadowOf(info).getMessage());
		// At ten memos the new one is refused: no file and no preview are written, only the info
		// alert is shown.
		assertEquals(10, memos("").length);
		assertEquals(0, new File(ThumbnailActivity.TEXT_JPG_PATH).list().length);
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		infoActivity infoScreen = next(editor, infoActivity.class);

		infoScreen.findViewById(R.id.close_btn).performClick();
		home = next(infoScreen, ThumbnailActivity.class);
		home.findViewById(R.id.category5).performClick();
		TextMemoActivity again = editFirst(next(home, MemoSelectActivity.class));
		((EditText) again.findViewById(R.id.text_page_edit)).setText("memo 9 changed");
		again.findViewById(R.id.icon3_text).performClick();
		assertEquals("memo 9 changed", read(new File(ThumbnailActivity.MEMO_PATH + "n9.txt")));
		assertEquals(10, memos("").length);
	}

	@Test
	public void changingTheCategoryMovesTheMemo() throws Exception {
		TextMemoActivity editor = editFirst(listWithOldMemo());

		editor.findViewById(R.id.category_show_view).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		// The real folder picker is built from the for-result intent, and its own result code and
		// intent are handed back through receiveResult.
		SelectFolderActivity select = Robolectric.buildActivity(SelectFolderActivity.class, pick.intent).setup().get();
		select.findViewById(R.id.category3_select).performClick();
		select.findViewById(R.id.save_ca).performClick();
		shadowOf(editor).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Schedule", ((TextView) editor.findViewById(R.id.category_show_view)).getText());

		editor.findViewById(R.id.icon3_text).performClick();
		// Saving after the category change moves the file: folder "1" is empty, folder "3" holds
		// the same text, and the list opened next gets SC 2.
		assertEquals(0, memos("1").length);
		assertEquals("Pay rent", read(new File(ThumbnailActivity.MEMO_PATH + "3/old.txt")));
		assertEquals(2, next(editor, MemoSelectActivity.class).getIntent().getIntExtra("SC", -1));
	}

	@Test
	public void backgroundDrawerSetsThePaperAndTheDarkOneTurnsTheTextWhite() throws Exception {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		TextMemoActivity editor = next(home, TextMemoActivity.class);
		EditText edit = editor.findViewById(R.id.text_page_edit);
		edit.setText("Night shift");
		SlidingDrawer drawer = editor.findViewById(R.id.sliding_background_text);
		editor.findViewById(R.id.icon2_text).performClick();
		idle();
		assertTrue(drawer.isOpened());
		editor.findViewById(R.id.background3_btn).performClick();
		idle();
		assertFalse(drawer.isOpened());
		assertEquals(Color.WHITE, edit.getCurrentTextColor());
		// The preference stores the drawable resource id itself; 0 is only the default when
		// nothing is stored.
		assertEquals(R.drawable.memo_bg_03, PreferenceManager.getDefaultSharedPreferences(editor).getInt("TM_Background", 0));
		editor.findViewById(R.id.icon3_text).performClick();
		assertPreview(memos("")[0].getName().replace(".txt", ""), R.drawable.memo_bg_03, Color.WHITE);

		// the next memo starts on the kept dark paper; a light one turns the text black again
		home.findViewById(R.id.ModeText).performClick();
		// The same home is reused, so its next started intent is this new editor.
		editor = next(home, TextMemoActivity.class);
		edit = editor.findViewById(R.id.text_page_edit);
		assertEquals(Color.WHITE, edit.getCurrentTextColor());
		editor.findViewById(R.id.icon2_text).performClick();
		idle();
		editor.findViewById(R.id.background8_btn).performClick();
		assertEquals(Color.BLACK, edit.getCurrentTextColor());
	}

	private static void toFolder3(TextMemoActivity editor) {
		editor.findViewById(R.id.category_show_view).performClick();
		// getNextStartedActivity also removes the for-result intent; the fed result carries only
		// SC 2, without a folder name.
		Intent pick = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SC", 2));
	}

	/** The editor neither leaves nor writes a preview. */
	private static void assertStays(TextMemoActivity editor) {
		// A null next intent means nothing was started; it also removes any queued one.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());
		assertEquals(0, new File(ThumbnailActivity.TEXT_JPG_PATH).list().length);
	}

	@Test
	public void aSaveThatCannotWriteKeepsTheMemoAndTheEditor() throws Exception {
		TextMemoActivity editor = editFirst(listWithOldMemo());
		toFolder3(editor);
		// File.delete succeeds only on an empty folder; removing folder "3" leaves the moved memo
		// no place to go.
		new File(ThumbnailActivity.MEMO_PATH + "3").delete();
		editor.findViewById(R.id.icon3_text).performClick();
		assertStays(editor);
		back(editor);
		// Back after a refused save also keeps the editor and the old file.
		assertStays(editor);
		assertEquals("Pay rent", read(new File(ThumbnailActivity.MEMO_PATH + "1/old.txt")));

		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		editor = next(home, TextMemoActivity.class);
		((EditText) editor.findViewById(R.id.text_page_edit)).setText("Call Ann");
		toFolder3(editor);
		new File(ThumbnailActivity.MEMO_PATH + "3").delete(); // the home made it again
		editor.findViewById(R.id.icon3_text).performClick();
		assertStays(editor);
		back(editor);
		// The positive button of the save question tries the same save into the missing folder,
		// which again writes nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertStays(editor);
		assertEquals(0, memos("").length);
	}

	@Test
	public void backFromAReadOnlyMemoLeavesItAsItWas() throws Exception {
		// The intent the viewer would start for editing is taken and given "Readonly" true before
		// the editor is built from it.
		Intent view = shadowOf(pressEdit(listWithOldMemo())).getNextStartedActivity().putExtra("Readonly", true);
		TextMemoActivity reader = Robolectric.buildActivity(TextMemoActivity.class, view).setup().get();
		back(reader);
		next(reader, MemoSelectActivity.class);
		// An unchanged modification time shows the file was not rewritten.
		assertEquals(1_000_000L, new File(ThumbnailActivity.MEMO_PATH + "1/old.txt").lastModified());
		assertEquals(0, new File(ThumbnailActivity.TEXT_JPG_PATH).list().length);
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
