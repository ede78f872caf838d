/*
 * Confirms a reset of the paper it was given: yes resets that paper's layers and marks it changed,
 * and either button dismisses the dialog.
 */
package com.jalrorel.mostit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalrorel.mostit.R;
import com.jalrorel.mostit.component.Component;

/**
 * Asks to reset the paper, with the message as its title. Yes clears the drawing, the images,
 * stamps and handwriting, and the texts; no closes.
 */
public class CheckDialog extends Dialog implements View.OnClickListener {

	private Component m_Component;

	public CheckDialog(Context context, Component component, String message) {
		super(context);
		m_Component = component;
		setContentView(R.layout.check_dialog);
		setTitle(message);
		findViewById(R.id.yesbtn).setOnClickListener(this);
		findViewById(R.id.nobtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yesbtn) {
			m_Component.onResetView();
			// onResetView does not set the flag itself, so the reset is marked as an unsaved
			// change here.
			Component.SetComponentChanged(true);
		}
		dismiss();
	}
}
