/*
 * Shows the four category names kept in the default shared preferences, lets the user tap one to
 * rename it in a dialog, and writes all four back when the save button is pressed. onCreate picks
 * locale-specific save and title images, wires the four text views and fills them through
 * foldername, then a 200 ms timer starts two looping frame animations. Saving and the Back key
 * both start ThumbnailActivity and finish this activity 600 ms later through a second timer. Each
 * preference key also serves as its default name, so a key that was never saved shows its own
 * text.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorel.mostit.dialog.EditCategoryNameDialog;

import java.util.Locale;

public class EditFolderActivity extends Activity implements View.OnClickListener{

	private TextView[] category;
	private Button savename;
	private ImageView ef_title;
	
	private String TODOLIST = "ToDo List";
	private String IDEA = "Idea!";
	private String SCHEDULE = "Schedule";
	private String SHOPPING = "Shopping";
	
 	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcategories);
		
		savename = (Button) findViewById(R.id.savename);
		ef_title = (ImageView) findViewById(R.id.mm_ef_title_img);
		
		// The whole locale string must match, so a plain "ko" locale (no country) falls through to
		// the English images.
		if (Locale.getDefault().toString().equals("ko_KR")) {
			savename.setBackgroundResource(R.drawable.save_button_ko);
			ef_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_e_k_01);
		} else if (Locale.getDefault().toString().equals("ja_JP")) {
			savename.setBackgroundResource(R.drawable.save_button_ja);
			ef_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_e_j_01);
		} else {
			savename.setBackgroundResource(R.drawable.save_button_en);
			ef_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_e_e_01);
		}
		
		savename.setOnClickListener(this);
		
		category = new TextView[4];
		
		// the four category views have consecutive ids
		for(int i=0; i<4; i++)
		{
			category[i] = (TextView) findViewById(R.id.category1+i);
			category[i].setOnClickListener(this);
			category[i].setSelected(true);
		}
		
		foldername();
		
		// Both arguments are 200 ms, so the timer fires onFinish once after 200 ms and onTick does
		// nothing; the animations start only after onCreate has returned.
		CountDownTimer time = new CountDownTimer(200, 200) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				startCoffeeAni();
				startSmokeAni();
			}
		};
		time.start();
		
	}
 	
 	/**
 	 * Reads the four names from the same keys that the save branch of onClick writes.
 	 */
 	public void foldername()
	{
 		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
 		
 		category[0].setText(sp.getString(TODOLIST, TODOLIST));
 		category[1].setText(sp.getString(IDEA, IDEA));
 		category[2].setText(sp.getString(SCHEDULE, SCHEDULE));
 		category[3].setText(sp.getString(SHOPPING, SHOPPING));
	}
 	
	private void startCoffeeAni() {
		ImageView imageView = (ImageView) findViewById(R.id.coffee_ani);
		
		// The cast requires the view's background to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		AnimationDrawable aniDrawable = (AnimationDrawable) imageView.getBackground();
		// False makes the frames loop instead of stopping on the last one.
		aniDrawable.setOneShot(false);
		
		aniDrawable.start();
	}
	
	private void startSmokeAni() {
		ImageView imageView = (ImageView) findViewById(R.id.smoke_ani);
		
		AnimationDrawable aniDrawable = (AnimationDrawable) imageView.getBackground();
		aniDrawable.setOneShot(false);
		
		aniDrawable.start();
	}

	@Override
	public void onClick(View v) {
			int viewID = v.getId();
			
			if(viewID == R.id.savename)
			{
				String name[] = new String[4];
				
				for(int i=0; i<4; i++)
				{
					// Reads whatever the views show now, including names changed through the
					// dialog, and clears the blue tap highlight.
					name[i] = category[i].getText().toString();
					category[i].setTextColor(Color.BLACK);
				}
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = sp.edit();
				
				e.putString(TODOLIST, name[0]);
				e.putString(IDEA, name[1]);
				e.putString(SCHEDULE, name[2]);
				e.putString(SHOPPING, name[3]);
				
				// commit writes synchronously, so the new names are stored before the next
				// activity is started.
				e.commit();
				
				Intent i = new Intent(EditFolderActivity.this, ThumbnailActivity.class);
				startActivity(i);	
				
				// Finishing is delayed by 600 ms rather than done at once; the 200 ms tick
				// interval has no effect because onTick is empty.
				CountDownTimer time = new CountDownTimer(600, 200) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
					@Override
					public void onFinish() {
						EditFolderActivity.this.finish();
					}
				};
			    
			    time.start();
				
			}else if(viewID >= R.id.category1 && viewID<= R.id.category4){
				
				
				// 0xFF00AEFF is an opaque ARGB blue that marks the category being edited until
				// save resets it to black.
				if(viewID == R.id.category1)
					category[0].setTextColor(0xFF00AEFF);
				else if(viewID == R.id.category2)
					category[1].setTextColor(0xFF00AEFF);
				else if(viewID == R.id.category3)
					category[2].setTextColor(0xFF00AEFF);
				else if(viewID == R.id.category4)
					category[3].setTextColor(0xFF00AEFF);
				
				// The dialog receives the tapped TextView itself rather than its index or text.
				EditCategoryNameDialog ecnd = new EditCategoryNameDialog(this, (TextView)v);
				ecnd.show();
				
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without writing to preferences, so names changed in the views but not saved
		// are not stored.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			Intent i = new Intent(EditFolderActivity.this, ThumbnailActivity.class);
			startActivity(i);

			CountDownTimer time = new CountDownTimer(600, 200) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					EditFolderActivity.this.finish();
				}
			};
			time.start();
		
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Back is reported as handled; other keys return what the superclass returns.
		return true;
	}

}
