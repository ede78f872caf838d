/*
 * On save, it checks the name, renders the paper into a display-sized bitmap, writes it as a JPEG
 * at quality 100 and clears the changed flag. It closes and runs onSaved only when the file was
 * written, and subclasses use onSaved for what follows a save.
 */
package com.jalrorel.mostit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.R;
import com.jalrorel.mostit.ThumbnailActivity;
import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.menu.SettingStorage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks a new multi memo's name and saves the paper as a JPEG of that name in the folder of the
 * category whose name is title.
 */
public class InputFileNameDialog extends Dialog implements View.OnClickListener {

	private Component m_Component;
	private String m_Title;
	private EditText m_FileName;

	public InputFileNameDialog(Context context, Component component, String title) {
		super(context);
		m_Component = component;
		m_Title = title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_file_name_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.input_file_name_dialog_title);
		m_FileName = (EditText) findViewById(R.id.filename);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			String name = m_FileName.getText().toString();
			if (name.length() == 0) {
				Toast.makeText(getContext(), R.string.request_input, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!save(name))
				return; // not written: the dialog stays for another try or cancel
			dismiss();
			// onSaved runs after dismiss, so a subclass can leave the activity from it.
			onSaved();
		} else {
			dismiss();
		}
	}

	/**
	 * Called once the memo is saved.
	 */
	protected void onSaved() {
	}

	private boolean save(String name) {
		// the paper is drawn without the selection handles
		SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_SAVE);
		// The bitmap has the display size, which is the size Paper lays the Component out at.
		Bitmap bitmap = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		m_Component.draw(new Canvas(bitmap));

		// categories 1 to 4 have folders "1" to "4"; any other title saves in the memo root
		String folder = "";
		// The loop matches by name and does not stop, so if two categories share a name, the last
		// one wins.
		for (int i = 0; i < 4; i++) {
			if (m_Title.equals(ThumbnailActivity.FOLDER_NAME[i]))
				folder = (i + 1) + "/";
		}
		boolean saved = false;
		try {
			// An existing file of the same name in that folder is overwritten.
			FileOutputStream out = new FileOutputStream(ThumbnailActivity.MEMO_PATH + folder + name + ".jpg");
			// compress returns false when encoding fails; then no toast shows, the flag stays set
			// and the dialog stays open.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			if (saved) {
				Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
				Component.SetComponentChanged(false);
			}
		} catch (IOException e) {
			// If the file cannot be opened, saved stays false, so the dialog stays open.
			Log.d("MULTIMEMO", e.toString());
		}
		// The bitmap is recycled on every path, since the file has its own copy of the pixels.
		bitmap.recycle();
		return saved;
	}
}
