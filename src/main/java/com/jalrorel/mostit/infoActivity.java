/*
 * Shows the information layout. The close button starts the home thumbnail screen and finishes
 * this activity, so it does not stay on the back stack.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The free edition's information screen: says what the free edition allows. Its close button
 * returns home.
 */
public class infoActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_information);
		findViewById(R.id.close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ThumbnailActivity.class));
		finish();
	}
}
