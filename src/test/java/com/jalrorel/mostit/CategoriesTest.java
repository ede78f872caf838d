/*
 * Robolectric tests of the category names. They cover renaming in EditFolderActivity's dialog,
 * storing the new name in default shared preferences, showing it on the home and list screens, and
 * picking a category from the text and multi memo screens. Each test clicks real views and builds
 * the next activity from the intent the previous one started, so the screens run in the order a
 * user goes through them.
 */
package com.jalrorel.mostit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Takes the next intent started by from, checks that it targets cls, and runs that activity
	 * through setup with it. Each call consumes one started intent, so calls must follow the order
	 * in which the activities were started.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Advancing the main looper by 300 ms lets anything the editor posts with a delay of up to
	 * that long run before the test clicks.
	 */
	private static EditFolderActivity openEditor() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.EditFolder).performClick();
		EditFolderActivity edit = follow(home, EditFolderActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return edit;
	}

	/** Category 1 renamed and saved is stored, and shown by the home and the category's list. */
	@Test
	public void renamedCategoryIsStoredAndShown() {
		EditFolderActivity edit = openEditor();
		edit.findViewById(R.id.category1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("ToDo List", ((EditText) dialog.findViewById(R.id.filename)).getText().toString());
		((EditText) dialog.findViewById(R.id.filename)).setText("Work");
		dialog.findViewById(R.id.save).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Work", text(edit, R.id.category1));

		edit.findViewById(R.id.savename).performClick();
		assertEquals("Work", PreferenceManager.getDefaultSharedPreferences(edit).getString("ToDo List", null));
		ThumbnailActivity home = follow(edit, ThumbnailActivity.class);
		assertEquals("Work", text(home, R.id.category1));
		assertEquals("Idea!", text(home, R.id.category2));
		home.findViewById(R.id.category1).performClick();
		assertEquals("Work", text(follow(home, MemoSelectActivity.class), R.id.categoryTitle));
	}

	/** Category 3 picked from the category label of the text and the multi memo screen is shown there. */
	@Test
	public void categoryPickedOnMemoScreensIsShown() {
		ThumbnailActivity home = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
		home.findViewById(R.id.ModeText).performClick();
		Activity text = follow(home, TextMemoActivity.class);
		home.findViewById(R.id.ModeMMemo).performClick();
		Activity multi = follow(home, MultiMemoActivity.class);

		for (Activity memo : new Activity[] { text, multi }) {
			// The two memo screens use different ids for their category label.
			int label = memo == text ? R.id.category_show_view : R.id.multi_category_show_view;
			memo.findViewById(label).performClick();
			// Peeked before follow consumes it, so the same request can be answered with
			// receiveResult below.
			Intent request = shadowOf(memo).peekNextStartedActivityForResult().intent;
			SelectFolderActivity select = follow(memo, SelectFolderActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			select.findViewById(R.id.category3_select).performClick();
			select.findViewById(R.id.save_ca).performClick();
			assertTrue(select.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
			Intent result = shadowOf(select).getResultIntent();
			// The third category is reported as 2, the zero-based numbering the home also uses in
			// its SC extra.
			assertEquals(2, result.getIntExtra("SC", -1));
			assertEquals("Schedule", result.getStringExtra("SELECTFOLDER"));
			shadowOf(memo).receiveResult(request, Activity.RESULT_OK, result);
			assertEquals("Schedule", text(memo, label));
		}
	}

	/** An empty name is refused and the dialog stays; cancel leaves the name and the stored names as they were. */
	@Test
	public void emptyNameRefusedAndCancelChangesNothing() {
		EditFolderActivity edit = openEditor();
		edit.findViewById(R.id.category2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.filename);
		name.setText("");
		dialog.findViewById(R.id.save).performClick();
		// The refusal is a toast with the request_input string, and the dialog stays open with its
		// field.
		assertEquals(edit.getString(R.string.request_input), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("Idea!", text(edit, R.id.category2));

		name.setText("Plans");
		// Cancel discards "Plans" typed into the open dialog, so both the label and, after saving,
		// the home keep "Idea!".
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Idea!", text(edit, R.id.category2));
		edit.findViewById(R.id.savename).performClick();
		assertEquals("Idea!", text(follow(edit, ThumbnailActivity.class), R.id.category2));
	}
}
