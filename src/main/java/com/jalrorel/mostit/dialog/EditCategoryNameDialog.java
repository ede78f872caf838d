/*
 * Reuses the file-name dialog layout with the category title, starts from the view's current text
 * and writes back only on save. An empty name is refused with a toast and keeps the dialog open.
 * Nothing is stored here, so the caller must read the view's text afterwards.
 */
package com.jalrorel.mostit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.R;

/**
 * Edits a category's name. Save puts the typed name on the category's view, which
 * EditFolderActivity stores; cancel changes nothing.
 */
public class EditCategoryNameDialog extends Dialog implements View.OnClickListener {

	private TextView m_Category;
	private EditText m_Name;

	public EditCategoryNameDialog(Context context, TextView category) {
		super(context);
		m_Category = category;
		// requestWindowFeature has to come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_file_name_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.edit_category);
		m_Name = (EditText) findViewById(R.id.filename);
		m_Name.setText(category.getText());
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			String name = m_Name.getText().toString();
			if (name.length() == 0) {
				Toast.makeText(getContext(), R.string.request_input, Toast.LENGTH_SHORT).show();
				return;
			}
			m_Category.setText(name);
		}
		dismiss();
	}
}
