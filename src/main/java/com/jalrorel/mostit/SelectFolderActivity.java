/*
 * Lets the user pick one of four categories and returns the choice to the calling activity as a
 * result. onCreate loads the names from preferences, reads the "SC" extra (an index 0–3, or 4 for
 * none), checks the matching image and pre-fills a result intent. Each tap on a category name or
 * its check image rewrites "SELECTFOLDER" and "SC" in that same intent and moves the check mark.
 * Save returns RESULT_OK with the intent and Back returns RESULT_CANCELED; both first reset the
 * title text colour and arrow image held in static views of MultiMemoActivity and TextMemoActivity
 * when those are non-null.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class SelectFolderActivity extends Activity implements View.OnClickListener{

	private TextView[] category;
	private ImageView sc_title;
	private ImageView check1;
	private ImageView check2;
	private ImageView check3;
	private ImageView check4;
	private ImageView[] check_arr;
	private Button savename;
	
	private String TODOLIST = "ToDo List";
	private String IDEA = "Idea!";
	private String SCHEDULE = "Schedule";
	private String SHOPPING = "Shopping";
	
	/**
	 * Holds the index passed in by the caller, with 4 meaning no category; taps write "SC"
	 * straight into result and never change this field, so the save log still prints the starting
	 * value.
	 */
	private int m_nscPath;
	
	/**
	 * One intent is built in onCreate and changed by every tap, so the extras returned on save are
	 * those of the last tap.
	 */
	Intent result;
	
 	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcategories);
		
		check_arr = new ImageView[4];
		sc_title  = (ImageView) findViewById(R.id.mm_sc_title_img);
		
		// The chained assignments put the same views into both the named fields and check_arr;
		// onClick uses the fields and onCreate uses the array.
		check_arr[0] = check1	= (ImageView) findViewById(R.id.check_01);
		check_arr[1] = check2	= (ImageView) findViewById(R.id.check_02);
		check_arr[2] = check3	= (ImageView) findViewById(R.id.check_03);
		check_arr[3] = check4	= (ImageView) findViewById(R.id.check_04);
		
		savename = (Button) findViewById(R.id.save_ca);
		
		if (Locale.getDefault().toString().equals("ko_KR")) {
			savename.setBackgroundResource(R.drawable.save_button_ko);
			sc_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_m_k_01);
		} else if (Locale.getDefault().toString().equals("ja_JP")) {
			savename.setBackgroundResource(R.drawable.save_button_ja);
			sc_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_m_j_01);
		} else {
			savename.setBackgroundResource(R.drawable.save_button_en);
			sc_title.setBackgroundResource(R.drawable.mm_folderedit_bg_04_folderim_m_e_01);
		}
		
		savename.setOnClickListener(this);
		
		category = new TextView[4];
		
		// category and check views have consecutive ids
		for(int i=0; i<4; i++)
		{
			// As in the comment above, index i pairs category1_select+i with check_01+i, so name
			// and check image share an index.
			category[i] = (TextView) findViewById(R.id.category1_select+i);
			check_arr[i] = (ImageView) findViewById(R.id.check_01+i);
			category[i].setOnClickListener(this);
			check_arr[i].setOnClickListener(this);
			category[i].setSelected(true);
		}
		
		result = new Intent(SelectFolderActivity.this, TextMemoActivity.class);
		
		foldername();
		// With no "SC" extra this is 0, so the first category starts checked.
		m_nscPath = getIntent().getIntExtra("SC", 0);
		
		Log.d("first exmcPath", "Path Result == " + m_nscPath );
		
		// Callers must pass 0–4; any value other than 4 is used directly as an index into
		// check_arr.
		if ( m_nscPath != 4 )
		{
			check_arr[m_nscPath].setBackgroundResource(R.drawable.mm_folderedit_check_check);
			// Pre-filling "SC" means saving without a tap returns the incoming index;
			// "SELECTFOLDER" is only added once a category is tapped.
			result.putExtra("SC", m_nscPath);
		}
		else
		{
			m_nscPath = 4;
			result.putExtra("SC", m_nscPath);
		}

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


	private void startCoffeeAni() {
		ImageView imageView = (ImageView) findViewById(R.id.coffee_ani);
		
		AnimationDrawable aniDrawable = (AnimationDrawable) imageView.getBackground();
		aniDrawable.setOneShot(false);
		
		aniDrawable.start();
	}
	
	private void startSmokeAni() {
		ImageView imageView = (ImageView) findViewById(R.id.smoke_ani);
		
		AnimationDrawable aniDrawable = (AnimationDrawable) imageView.getBackground();
		aniDrawable.setOneShot(false);
		
		aniDrawable.start();
	}
 	
 	public void foldername()
	{
 		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
 		
 		category[0].setText(sp.getString(TODOLIST, TODOLIST));
 		category[1].setText(sp.getString(IDEA, IDEA));
 		category[2].setText(sp.getString(SCHEDULE, SCHEDULE));
 		category[3].setText(sp.getString(SHOPPING, SHOPPING));
	}
 	
	@Override
	public void onClick(View v) {
			
			// Names are read from preferences on each click, so the returned name is the stored
			// one and not the view's text.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			
			int viewID = v.getId();
			
			
				// Each branch accepts either the name or its check image; for example, tapping
				// check_03 stores the Schedule name with "SC" 2 and leaves only check3 marked.
				if(viewID == R.id.category1_select || viewID == R.id.check_01)
				{
					result.putExtra("SELECTFOLDER", sp.getString(TODOLIST, TODOLIST));
					result.putExtra("SC", 0);
					check1.setBackgroundResource(R.drawable.mm_folderedit_check_check);
					check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);
				}				
				else if(viewID == R.id.category2_select || viewID == R.id.check_02)
				{
					result.putExtra("SELECTFOLDER", sp.getString(IDEA, IDEA));
					result.putExtra("SC", 1);
					check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check2.setBackgroundResource(R.drawable.mm_folderedit_check_check);
					check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);

				}
				else if(viewID == R.id.category3_select || viewID == R.id.check_03)
				{
					result.putExtra("SELECTFOLDER", sp.getString(SCHEDULE, SCHEDULE));
					result.putExtra("SC", 2);
					check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check3.setBackgroundResource(R.drawable.mm_folderedit_check_check);
					check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);

				}
				else if(viewID == R.id.category4_select || viewID == R.id.check_04)
				{
					result.putExtra("SELECTFOLDER", sp.getString(SHOPPING, SHOPPING));
					result.putExtra("SC", 3);
					check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
					check4.setBackgroundResource(R.drawable.mm_folderedit_check_check);

				}
				else if (viewID == R.id.save_ca)
				{
					Log.d("Last exmcPath", "Path Result == " + m_nscPath);
					
					// These static views belong to the other memo activities; the null checks skip
					// an activity whose view has not been set.
					if(MultiMemoActivity.m_CategoryTextView != null)
					{
						MultiMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
						MultiMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
					}
								
					if(TextMemoActivity.m_CategoryTextView != null)
					{
						TextMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
						TextMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
					}
					
					// The caller receives "SC" always and "SELECTFOLDER" only if a category was
					// tapped.
					setResult(RESULT_OK, result);
					finish();
				}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{ 
			if(MultiMemoActivity.m_CategoryTextView != null)
			{
				MultiMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
				MultiMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
			}
			
			if(TextMemoActivity.m_CategoryTextView != null)
			{
				TextMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
				TextMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
			}
			// Cancelling passes null data, so the caller gets neither extra.
			setResult(RESULT_CANCELED, null);
			finish();
		}
		else
			return super.onKeyDown(keyCode, event);
		// Back is reported as handled; other keys return what the superclass returns.
		return true;
	}
}
