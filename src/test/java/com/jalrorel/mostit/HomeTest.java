/*
 * Robolectric tests of the home screen: its five category labels and the intents it starts, the
 * limits on how many memos may be kept, and ImageFileUtil's listing. Memo files are faked as empty
 * files or small JPEGs under ThumbnailActivity.MEMO_PATH with set modification times. A home is
 * set up before they are written.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.mostit.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Each call consumes the next started intent and gives null when none is left.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Creates an empty file, or keeps an existing one, and sets the modification time that orders
	 * the memo lists.
	 */
	private static File memo(String path, long time) throws Exception {
		File f = new File(path);
		f.createNewFile();
		f.setLastModified(time);
		return f;
	}

	/** The home shows the categories, opens their lists, the editors and the information. */
	@Test
	public void homeOpensListsEditorsAndInformation() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		String[] shown = new String[5];
		int[] ids = { R.id.category1, R.id.category2, R.id.category3, R.id.category4, R.id.category5 };
		for (int i = 0; i < 5; i++)
			shown[i] = ((TextView) home.findViewById(ids[i])).getText().toString();
		assertArrayEquals(new String[] { "ToDo List", "Idea!", "Schedule", "Shopping", "All" }, shown);

		home.findViewById(R.id.category3).performClick();
		Intent list = next(home);
		// Categories are numbered from 0 in the SC extra, so the third is 2 and All is 4.
		assertEquals(2, list.getIntExtra("SC", -1));
		MemoSelectActivity select = Robolectric.buildActivity(MemoSelectActivity.class, list).setup().get();
		assertEquals("Schedule", ((TextView) select.findViewById(R.id.categoryTitle)).getText().toString());
		home.findViewById(R.id.category5).performClick();
		assertEquals(4, next(home).getIntExtra("SC", -1));

		home.findViewById(R.id.ModeText).performClick();
		Intent text = next(home);
		assertEquals(TextMemoActivity.class.getName(), text.getComponent().getClassName());
		assertFalse(text.getBooleanExtra("Readonly", true));
		// A new text memo opens editable, with CSM 0, and shows the category All.
		assertEquals(0, text.getIntExtra("CSM", -1));
		TextMemoActivity editor = Robolectric.buildActivity(TextMemoActivity.class, text).setup().get();
		assertEquals("All", ((TextView) editor.findViewById(R.id.category_show_view)).getText().toString());

		home.findViewById(R.id.ModeMMemo).performClick();
		Intent multi = next(home);
		// A new multi memo gets an empty BG extra and category 4, All.
		assertEquals("", multi.getStringExtra("BG"));
		assertEquals(4, multi.getIntExtra("SC", -1));
		MultiMemoActivity paper = Robolectric.buildActivity(MultiMemoActivity.class, multi).setup().get();
		assertEquals("All", ((TextView) paper.findViewById(R.id.multi_category_show_view)).getText().toString());

		home.findViewById(R.id.EditFolder).performClick();
		assertEquals(EditFolderActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.information).performClick();
		infoActivity info = Robolectric.buildActivity(infoActivity.class, next(home)).setup().get();
		info.findViewById(R.id.close_btn).performClick();
		assertEquals(ThumbnailActivity.class.getName(), next(info).getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	/** 29 memos (previews and other files not counted) still allow a new memo; the 30th refuses both kinds. */
	@Test
	public void thirtyStoredMemosRefuseNewMemos() throws Exception {
		Robolectric.buildActivity(ThumbnailActivity.class).setup();
		// This spreads 29 files over the root and folders 1 to 4, alternately .jpg and .txt, with
		// times 0 to 28000 ms; for example, i 7 goes to folder 2 as m7.txt.
		for (int i = 0; i < 29; i++)
			memo(ThumbnailActivity.MEMO_PATH + (i % 5 == 0 ? "" : i % 5 + "/") + "m" + i + (i % 2 == 0 ? ".jpg" : ".txt"), 1000L * i);
		memo(ThumbnailActivity.TEXT_JPG_PATH + "m1.jpg", 0);
		// A file under TEXT_JPG_PATH and a .png must not count toward the limit.
		memo(ThumbnailActivity.MEMO_PATH + "1/notes.png", 0);

		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		assertEquals(29, ThumbnailActivity.mmNum);
		home.findViewById(R.id.ModeText).performClick();
		assertEquals(TextMemoActivity.class.getName(), next(home).getComponent().getClassName());

		memo(ThumbnailActivity.MEMO_PATH + "4/last.jpg", 50000);
		home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		// The 30th file raises the count to 30, at which point both new memo buttons show the
		// memory_limitation toast and start nothing.
		assertEquals(30, ThumbnailActivity.checkSize);
		for (int id : new int[] { R.id.ModeText, R.id.ModeMMemo }) {
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals(home.getString(R.string.memory_limitation), ShadowToast.getTextOfLatestToast());
			assertNull(next(home));
		}
	}

	/** Memo lists hold .jpg and .txt files only, newest first, and are empty, not null, when there are none. */
	@Test
	public void memoListsAreMemoFilesNewestFirst() throws Exception {
		Robolectric.buildActivity(ThumbnailActivity.class).setup();
		String root = ThumbnailActivity.MEMO_PATH;
		// A folder with no memos and one that does not exist both give empty arrays.
		assertEquals(0, ImageFileUtil.getSortedPicturePathList(root + "2", 1).length);
		assertEquals(0, ImageFileUtil.getSortedPicturePathList(root + "none", 1).length);
		assertTrue(ImageFileUtil.getAllSortedImage().isEmpty());

		File old = memo(root + "2/old.txt", 1000);
		File mid = memo(root + "2/mid.jpg", 2000);
		File top = memo(root + "2/new.txt", 3000);
		memo(root + "2/photo.png", 4000);
		// A directory named like a memo and a .png are both left out of the list.
		new File(root + "2/folder.jpg").mkdir();
		File inRoot = memo(root + "all.jpg", 2500);
		File inFour = memo(root + "4/four.txt", 500);
		memo(ThumbnailActivity.TEXT_JPG_PATH + "new.jpg", 9000);

		assertArrayEquals(new String[] { top.getAbsolutePath(), mid.getAbsolutePath(), old.getAbsolutePath() },
				ImageFileUtil.getSortedPicturePathList(root + "2", 1));
		ArrayList<File> all = ImageFileUtil.getAllSortedImage();
		// Across folders the order is by time alone: 3000, 2500, 2000, 1000, 500; the
		// TEXT_JPG_PATH file at 9000 is not listed.
		assertArrayEquals(new File[] { top, inRoot, mid, old, inFour }, all.toArray());
	}

	/** The free edition's ten memos hold when the 10th is saved and the next one is started from the list. */
	@Test
	public void freeLimitHoldsAfterSavingFromTheList() throws Exception {
		Robolectric.buildActivity(ThumbnailActivity.class).setup();
		// Nine real JPEGs go into folder 1, so the next memo saved is the tenth.
		for (int i = 0; i < 9; i++) {
			FileOutputStream out = new FileOutputStream(ThumbnailActivity.MEMO_PATH + "1/m" + i + ".jpg");
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		Activity from = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		for (int memo = 10; memo <= 11; memo++) {
			from.findViewById(R.id.ModeText).performClick();
			TextMemoActivity text = Robolectric.buildActivity(TextMemoActivity.class, next(from)).setup().get();
			((EditText) text.findViewById(R.id.text_page_edit)).setText("memo " + memo);
			// icon3_text saves the memo; after the tenth save the text screen starts the memo
			// list, and the eleventh memo is started from there.
			text.findViewById(R.id.icon3_text).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			if (memo == 10)
				from = Robolectric.buildActivity(MemoSelectActivity.class, next(text)).setup().get();
			else
				from = text;
		}
		// The eleventh save starts nothing and writes no file; the alert it shows leads, through
		// its positive button, to the information screen.
		assertNull(next(from));
		assertEquals(10, ImageFileUtil.getAllSortedImage().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(infoActivity.class.getName(), next(from).getComponent().getClassName());
	}
}
