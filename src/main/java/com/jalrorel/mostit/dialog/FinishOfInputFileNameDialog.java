/*
 * Extends the name dialog only through its hook: after a successful save, it tells the multi memo
 * activity to leave. The context must be that activity, because it is cast to it.
 */
package com.jalrorel.mostit.dialog;

import android.content.Context;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.component.Component;

/**
 * The name dialog of back's save question: saves as InputFileNameDialog does, then leaves the
 * multi memo for its category's list.
 */
public class FinishOfInputFileNameDialog extends InputFileNameDialog {

	private MultiMemoActivity m_Activity;

	public FinishOfInputFileNameDialog(Context context, Component component, String title) {
		super(context, component, title);
		m_Activity = (MultiMemoActivity) context;
	}

	@Override
	protected void onSaved() {
		m_Activity.saveOkExit();
	}
}
