/*
 * Creates the memo folders on external storage, loads the four category names from the default
 * preferences onto the home screen and counts the stored memos, then sends each button to the
 * screen it opens. onCreate fills the static paths, FOLDER_NAME and the counts that the other
 * screens read, so those values hold only once this activity has been created. Every choice starts
 * one activity and finishes this one, so back does not return here.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.util.ImageFileUtil;

import java.io.File;

/**
 * The home screen: the four renamable categories and "all", the new memo buttons, category editing
 * and the free edition's information. Its statics are the paths and counts every screen reads.
 */
public class ThumbnailActivity extends Activity implements View.OnClickListener {

	/**
	 * The names of categories 1 to 4, read from the default preferences under the keys that
	 * EditFolderActivity stores them with.
	 */
	public static String[] FOLDER_NAME = new String[4];
	/**
	 * These are the preference keys, and they are also the default names while nothing is stored;
	 * index i matches FOLDER_NAME[i].
	 */
	private static final String[] FOLDER_KEY = { "ToDo List", "Idea!", "Schedule", "Shopping" };

	public static String SD_PATH;
	/** Memo root: category 5 memos lie here, categories 1 to 4 in its subfolders "1" to "4". */
	public static String MEMO_PATH;
	/** JPEG previews of the text memos, named after them. */
	public static String TEXT_JPG_PATH;

	public static int mmNum;
	/** Memos stored, as sizeCH last counted them. At 30 no new memo is started. */
	public static int checkSize;
	/** This build is the free edition, whose memo limit TextMemoActivity enforces. */
	public static final boolean freeMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);

		// mkdirs creates missing parents and leaves existing folders as they are, so repeating
		// this on every start changes nothing that already exists; the results are not checked.
		SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		MEMO_PATH = SD_PATH + "/memo/";
		TEXT_JPG_PATH = SD_PATH + "/memo_jpg/";
		for (int i = 1; i <= 4; i++)
			new File(MEMO_PATH + i).mkdirs();
		new File(TEXT_JPG_PATH).mkdirs();
		new File(SD_PATH + "/mostit/tempmemo").mkdirs();
		new File(SD_PATH + "/mostit/Text_Mostit/Text").mkdirs();
		new File(SD_PATH + "/mostit/Multi_Mostit").mkdirs();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < 4; i++) {
			FOLDER_NAME[i] = sp.getString(FOLDER_KEY[i], FOLDER_KEY[i]);
			// This relies on category1 to category4 being consecutive ids, as onClick does too.
			TextView category = (TextView) findViewById(R.id.category1 + i);
			category.setText(FOLDER_NAME[i]);
			category.setOnClickListener(this);
		}
		findViewById(R.id.category5).setOnClickListener(this);
		findViewById(R.id.ModeText).setOnClickListener(this);
		findViewById(R.id.ModeMMemo).setOnClickListener(this);
		findViewById(R.id.EditFolder).setOnClickListener(this);
		findViewById(R.id.information).setOnClickListener(this);

		sizeCH();
	}

	/** Recounts the memos stored, so that the lists keep mmNum (the free edition's count) current too. */
	public static void sizeCH() {
		mmNum = checkSize = ImageFileUtil.getAllSortedImage().size();
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		Intent i;

		// Categories 1 to 4 become SC 0 to 3, and category 5, the memo root, becomes SC 4.
		if (viewID >= R.id.category1 && viewID <= R.id.category4) {
			i = new Intent(this, MemoSelectActivity.class);
			i.putExtra("SC", viewID - R.id.category1);
		} else if (viewID == R.id.category5) {
			i = new Intent(this, MemoSelectActivity.class);
			i.putExtra("SC", 4);
		} else if (viewID == R.id.ModeText || viewID == R.id.ModeMMemo) {
			// checkSize is only as current as the last sizeCH call.
			if (checkSize >= 30) {
				Toast.makeText(this, getString(R.string.memory_limitation), 300).show();
				return;
			}
			if (viewID == R.id.ModeText) {
				i = new Intent(this, TextMemoActivity.class);
				i.putExtra("Readonly", false);
			} else {
				i = new Intent(this, MultiMemoActivity.class);
				i.putExtra("BG", "");
			}
			// A new memo, text or multi, always starts in category 5.
			i.putExtra("SC", 4);
			i.putExtra("CSM", 0);
		} else if (viewID == R.id.EditFolder) {
			i = new Intent(this, EditFolderActivity.class);
		} else {
			i = new Intent(this, infoActivity.class);
		}
		startActivity(i);
		finish();
	}
}
