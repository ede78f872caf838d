/*
 * An Android activity for editing one memo. It builds a Paper view inside the base layout and
 * wires a row of menu icons to onMenuIconClicked. It also connects sliding drawers for pen type,
 * colour, thickness, eraser, background, stamps and text size to the static Component views. The
 * intent extras "SC", "CSM", "NSCN" and "BG" choose the category, where the back key goes, and
 * whether an existing memo image is being edited. Saving draws the Component into a display-sized
 * bitmap, writes it as a JPEG under ThumbnailActivity.MEMO_PATH, then starts MemoSelectActivity
 * and finishes after a 600 ms timer. A keypad overlay adds typed text, and while the overlay is
 * open a self-reposting handler message limits it to six lines.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.component.FingerTextView;
import com.jalrorel.mostit.component.HandDrawingView;
import com.jalrorel.mostit.component.ImagesView;
import com.jalrorel.mostit.component.KeyboardTextView;
import com.jalrorel.mostit.dialog.CheckDialog;
import com.jalrorel.mostit.dialog.FinishOfInputFileNameDialog;
import com.jalrorel.mostit.dialog.InputFileNameDialog;
import com.jalrorel.mostit.menu.HandWriting;
import com.jalrorel.mostit.menu.SettingStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The activity is its own click listener for the text-size minus and plus buttons, and its own
 * touch listener for dragging the text-size mark.
 */
public class MultiMemoActivity extends Activity implements OnClickListener,OnTouchListener 
{
	/**
	 * Set in SetPaperView to the length of nIconResourceId, which has 11 entries, so it is 0 until
	 * that method runs.
	 */
	public static int TOTAL_ICON_IMAGES = 0;
	
	/**
	 * These bound the text-size mark's left margin in pixels. The text size is 10 + margin / 10,
	 * so the range 60..230 gives sizes 16..33.
	 */
	private static  int LEFT_MARK_POS = 60;
	private static  int RIGHT_MARK_POS = 230;
	
	public static final int MENU_ID_NOT_OPENED = 255;
	/**
	 * DIALOG_NONE is the starting value of m_DialogType. The save-and-finish path in onKeyDown
	 * sets DIALOG_SAVE_FINISH, and the reset menu sets DIALOG_RESET_CONFIRM.
	 */
	public static final int DIALOG_NONE = 255;
	public static final int DIALOG_SAVE_CONFIRM = 0;
	public static final int DIALOG_RESET_CONFIRM = 1;
	public static final int DIALOG_SAVE = 2;
	public static final int DIALOG_SAVE_FINISH = 3;
	
	/**
	 * MENU_ID_PEN through MENU_ID_RESET are 0..10, the same as their positions in menu_id. So
	 * setSelectedIcon can use a menu id directly as an index into aIconList and both icon drawable
	 * arrays. MENU_ID_CATEGORY (14) lies outside that range and must not reach setSelectedIcon.
	 */
	public static final int MENU_ID_PEN			 = 0; 
	public static final int MENU_ID_PENTYPE	 = 1;
	public static final int MENU_ID_HANDDRAWING = 2;
	public static final int MENU_ID_KEYBOARD	  = 3;
	public static final int MENU_ID_ERASER	 = 4;
	public static final int MENU_ID_SELECT		  = 5;
	public static final int MENU_ID_PHOTO		= 6;
	public static final int MENU_ID_STAMP	 = 7;
	public static final int MENU_ID_BACKGROUND	 = 8;
	public static final int MENU_ID_SAVE	 = 9;
	public static final int MENU_ID_RESET = 10;
	public static final int MENU_ID_CATEGORY = 14;
	/**
	 * Read from the "NSCN" extra and set to m_scPath after a successful save. Leaving without
	 * saving passes it as "SC" to MemoSelectActivity, so that screen opens on the last category
	 * written to.
	 */
	public static int nosave_exmcPath;
	public static int m_DialogType = DIALOG_NONE;
	/**
	 * Category index from the "SC" extra or from SelectFolderActivity's result. When it is not 4
	 * it indexes ThumbnailActivity.FOLDER_NAME; when it is 4, the category5 string is used
	 * instead.
	 */
	public static int m_scPath = 0;
	
	public RelativeLayout m_HandWritingLayout;
	Context context;
	
	private Paper m_Paper;
	public static HandWriting m_HandWriting;
	/**
	 * This is the "paper" RelativeLayout. Paper is inserted as its first child.
	 */
	public static ViewGroup m_Base;
	private SlidingDrawer m_SlidingDrawer;
	private SlidingDrawer m_TextSizeSliding;
	private SlidingDrawer m_handwritingSliding;
	private SlidingDrawer m_backgroudnSliding;
	public FingerTextView m_FingerTextView;
	public static SlidingDrawer m_eraserthickness;
	private SlidingDrawer m_handdrawing;
	private SlidingDrawer m_SlidingStamp;
	private Component m_Component;
	/**
	 * Holds a drawable id from the second half of nStampResourceId. It is also written to the
	 * preferences under StampKey.
	 */
	public static int selectedStampResourceID;
	private ImageButton m_MinusButton = null;
	private ImageButton m_PlusButton = null;
	private ImageButton m_Mark = null;
	/**
	 * mark_clicked_pos is the touch x inside the mark at ACTION_DOWN, and lp is the mark's own
	 * LayoutParams. The touch and click handlers change lp.leftMargin and reapply it, so lp must
	 * stay the object the mark uses.
	 */
	private int currentMarkX = 0;
	public RelativeLayout.LayoutParams  lp;
	private int mark_clicked_pos = 0;
	
	public static TextView m_CategoryTextView =null;
	public static ImageView click_e;
	private int m_category_select;
	public TextView m_TimeTextView = null;	
	public Button m_save_btn = null;
	public Button m_send_email_btn = null;
	/**
	 * Category name shown in the title bar. saveFile compares it against the first four
	 * FOLDER_NAME entries to choose the sub-folder.
	 */
	private String mMemoTitle = null;
	/**
	 * Copied from MemoSelectActivity when an existing memo is opened. ShowTime reads
	 * memoPath[mImageIndex] for the file's modification time.
	 */
	private static String[] memoPath = null;
	private int mImageIndex = -1;
	/**
	 * The "BG" extra. When it is non-empty it is both the image file drawn as the background and
	 * the memo file that saveFile replaces, and isAlreadySavedMemo reports true.
	 */
	private String m_TextPath = null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	/**
	 * The keypad overlay (keypad_layout) holds an input area with OK and Cancel buttons, and it is
	 * shown by the keyboard menu.
	 */
	private EditText mKeyPadInputArea;
	private Button mKeyPadInputOK;
	private Button mKeyPadInputCancel;
	private InputMethodManager mIMM;
	/**
	 * Display height at creation. The keyboard menu refuses new text when the lowest existing text
	 * is below 90% of this height.
	 */
	private int mWindowHeight;
	/**
	 * Request code for the folder picker. The photo picker uses request code 0.
	 */
	private final int PICK_CHANGED_FOLDER_NAME = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basemenu);
		
		Log.d("All Memo Number of MemoAct", "mmNum == "+ThumbnailActivity.mmNum);
		
		// SetPaperView must run first because it creates Paper and the Component views that the
		// later lines use. It also reads the same extras itself, so the reads below give the same
		// values again.
		SetPaperView();
		m_scPath = getIntent().getIntExtra("SC", 0);
		m_category_select = getIntent().getIntExtra("CSM", 0);
		nosave_exmcPath = getIntent().getIntExtra("NSCN", 0);
		Log.d("main + multimemo 2nd","category mode??? == "+m_category_select);
		Log.d("main + multimemo 2nd","exmcPath == "+m_scPath);
		Log.d("main + multimemo 2nd","no save category --??? "+nosave_exmcPath);
		// The change flag starts false, so the back key leaves without asking to save unless
		// something marks the memo changed afterwards.
		Component.SetComponentChanged(false);
		
		mKeyPadInputArea = (EditText) findViewById(R.id.keypad_input);
		mKeyPadInputOK = (Button) findViewById(R.id.keypad_ok);
		// OK hides the soft keyboard and appends the typed text to Component.m_KeyboardText. It
		// then clears the field, hides the overlay and removes the pending line-check message so
		// the repeating check stops.
		mKeyPadInputOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIMM.hideSoftInputFromWindow(mKeyPadInputArea.getWindowToken(), 0);
				Component.m_KeyboardText.addText(mKeyPadInputArea.getText().toString());
				mKeyPadInputArea.setText("");
				findViewById(R.id.keypad_layout).setVisibility(View.GONE);
				mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
			}
		});
		mKeyPadInputCancel = (Button) findViewById(R.id.keypad_cancel);
		// Cancel does the same as OK but drops the typed text instead of adding it.
		mKeyPadInputCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIMM.hideSoftInputFromWindow(mKeyPadInputArea.getWindowToken(), 0);
				mKeyPadInputArea.setText("");
				findViewById(R.id.keypad_layout).setVisibility(View.GONE);
				mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
			}
		});
		
		// mIMM is assigned after the listeners above are set, but those listeners only use it when
		// clicked, by which time it is set.
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// This depends on aIconList having been filled by SetPaperView. It highlights the pen icon
		// as the starting tool.
		setSelectedIcon(MENU_ID_PEN);
	}


	/**
	 * Builds the Paper and icon row, finds every sliding drawer and hands them to the Component
	 * views. It sets the default pen settings, detaches the keyboard editor views, and decides the
	 * background and category from the intent. onCreate calls it before everything else.
	 */
	public void SetPaperView()
	{
		context = this;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		// Paper is sized to the full display width and height. saveFile later renders into a
		// bitmap of Paper.DISPLAY_WIDTH by Paper.DISPLAY_HEIGHT.
		m_Paper = new Paper(this, width, height);
		
		m_Base = (RelativeLayout)findViewById(R.id.paper);
		m_Component = m_Paper.getComponent();
		
		TOTAL_ICON_IMAGES = nIconResourceId.length;
		// Icon i is added to aIconList in the order of nIconResourceId. Its click finds its own
		// position with indexOf and maps it through menu_id. For example, the seventh icon (icon8)
		// has index 6, which is MENU_ID_PHOTO.
		for(int i = 0 ; i<TOTAL_ICON_IMAGES ; i++ ){
			
			ImageView tImageView = (ImageView)findViewById(nIconResourceId[i]);
			aIconList.add(tImageView);
			
			tImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = aIconList.indexOf(v);
					onMenuIconClicked( menu_id[index] );
				}
			});
			
		}
		
		// The stored background id is compared numerically with the ids of memo_bg_01 and
		// memo_bg_09. Any value outside that range falls back to memo_bg_01.
		selectedBackgroundResourceID = PreferenceManager.getDefaultSharedPreferences(context).getInt(BackgroundKey, R.drawable.memo_bg_01) ;
		if(selectedBackgroundResourceID < R.drawable.memo_bg_01
				|| selectedBackgroundResourceID > R.drawable.memo_bg_09)
		{
			selectedBackgroundResourceID = R.drawable.memo_bg_01 ;
		}
		
		m_SlidingDrawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);
		// The main icon drawer starts open.
		m_SlidingDrawer.animateOpen();
		
		m_eraserthickness = (SlidingDrawer)findViewById(R.id.sliding_eraser);
		m_handwritingSliding = (SlidingDrawer)findViewById(R.id.sliding_handwriting);
		m_handdrawing = (SlidingDrawer)findViewById(R.id.sliding_handdrawing);
		m_SlidingStamp = (SlidingDrawer)findViewById(R.id.sliding_stamp);
		m_backgroudnSliding = (SlidingDrawer)findViewById(R.id.sliding_background);

		m_TextSizeSliding = (SlidingDrawer)findViewById(R.id.sliding_textsize);
		
		m_MinusButton = (ImageButton)findViewById(R.id.textsize_minus_button);
		m_PlusButton = (ImageButton)findViewById(R.id.textsize_plus_button);
		
		m_MinusButton.setOnClickListener(this);
		m_PlusButton.setOnClickListener(this);

		m_Mark = (ImageButton)findViewById(R.id.textsize_mark_button);
		m_Mark.setOnClickListener(this);
		m_Mark.setOnTouchListener(this);
		
		lp =(RelativeLayout.LayoutParams)m_Mark.getLayoutParams();
		// The mark starts at margin 50, which is below LEFT_MARK_POS. From there minus does
		// nothing, because 50 - 10 is under 60, and the first plus moves it to 60 with size 16.
		lp.setMargins(50, 0, 0, 0);
		m_Mark.setLayoutParams(lp);
		
		currentMarkX = lp.leftMargin;
		
		// The eraser, pen-setting, background, text-size, stamp and main drawers are stored in the
		// static FingerText, HandDrawingView and Image components, so those views can reach them.
		Component.m_FingerText.m_HandDrawingSettingSlidingDrawer = m_handdrawing;
		Component.m_FingerText.m_HandDrawingEraserSlidingDrawer = m_eraserthickness;
		Component.m_HandDrawingView.m_HandDrawingSettingSlidingDrawer = m_handdrawing;
		Component.m_HandDrawingView.m_HandDrawingEraserSlidingDrawer = m_eraserthickness;
		
		Component.m_FingerText.m_BackgroundSlidingDrawer = m_backgroudnSliding;
		Component.m_HandDrawingView.m_BackgroundSlidingDrawer = m_backgroudnSliding;
		
		Component.m_FingerText.m_TextSizeSlidingDrawer = m_TextSizeSliding;
		Component.m_HandDrawingView.m_TextSizeSlidingDrawer = m_TextSizeSliding;
		
		Component.m_FingerText.m_SlidingStamp = m_SlidingStamp;
		Component.m_HandDrawingView.m_SlidingStamp = m_SlidingStamp;
		
		Component.m_HandDrawingView.m_SlidingDrawer = m_SlidingDrawer;
		Component.m_Image.m_SlidingDrawer = m_SlidingDrawer;
		
		keyboardTextLayout = (AbsoluteLayout)this.findViewById(R.id.keyboard_board);
		m_keyboardTextEditor = (EditText)this.findViewById(R.id.keyboard_text);
		
		// The parent is read before the board is removed from it, because a detached view reports
		// no parent. The editor and board are later passed to onKeyboardTextSelected with this
		// parent.
		keyboardTextParentLayout = (RelativeLayout)keyboardTextLayout.getParent();
		keyboardTextLayout.removeViewInLayout(m_keyboardTextEditor);
		keyboardTextParentLayout.removeViewInLayout(keyboardTextLayout);
		
		// This must come after m_handdrawing and m_eraserthickness are found, because it looks up
		// buttons inside them.
		popupPenSetting();
		
		// Index 0 puts the Paper beneath the other children already in the paper layout.
		m_Base.addView(m_Paper,0);
		
		Component.m_FingerText.onRegisterSlidingDrawer(m_handwritingSliding);
		
		m_TimeTextView = (TextView)findViewById(R.id.multi_time_show_view);
		m_CategoryTextView = (TextView)findViewById(R.id.multi_category_show_view);
		m_CategoryTextView.setSelected(true);
		click_e = (ImageView)findViewById(R.id.click_event);
		
		click_e.setBackgroundResource(R.drawable.title_bg_arrow);
		// Tapping the category label colours it and shows the pressed arrow. It then opens
		// SelectFolderActivity with the current category, and onActivityResult handles the chosen
		// folder.
		m_CategoryTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_CategoryTextView.setTextColor(0xFF00AEFF);
				click_e.setBackgroundResource(R.drawable.title_bg_arrow_press);
				Intent i = new Intent(MultiMemoActivity.this.context, SelectFolderActivity.class);
				i.putExtra("SC", MultiMemoActivity.m_scPath);
				startActivityForResult(i, PICK_CHANGED_FOLDER_NAME);
			}
		});
		// The view with id 200 inside Paper's first child is raised to the top. The pen menu does
		// the same.
		m_Paper.getChildAt(0).findViewById(200).bringToFront();
		
		String bgPath = getIntent().getStringExtra("BG");
	
		m_TextPath = bgPath;
		m_scPath = getIntent().getIntExtra("SC", 0);
		m_category_select = getIntent().getIntExtra("CSM", 0);
		nosave_exmcPath = getIntent().getIntExtra("NSCN", 0);
		Log.d("main + multimemo 1st","category mode??? == "+m_category_select);
		Log.d("main + multimemo 1st","exmcPath == "+m_scPath);
		Log.d("main + multimemo 1st","no save category --??? "+nosave_exmcPath);
		
		// This is a first title from the category. isAlreadySavedMemo and ShowCategory below may
		// replace it.
		if(m_scPath != 4)
		{
			mMemoTitle = ThumbnailActivity.FOLDER_NAME[m_scPath];
			m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
		}
		else
		{
			mMemoTitle = getString(R.string.category5);
			m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
		}
		
		// For an existing memo, the image file becomes the background bitmap. That bitmap is
		// recycled right after setBackgroundImage returns. Otherwise the preference-chosen
		// drawable is used.
		if(bgPath != null && bgPath.length() > 0)
		{
			SettingStorage.setBackgroundImgFile(bgPath);
			Bitmap bitmap = BitmapFactory.decodeFile(SettingStorage.getBackgroundImmgFile());
			Component.m_BackgroundImageView.setBackgroundImage(bitmap);
			bitmap.recycle();

			Component.m_HandDrawingView.m_SlidingDrawer = m_SlidingDrawer;
		}
		else
		{
			Component.m_BackgroundImageView.setBackgroundImage(selectedBackgroundResourceID);
		}
		
		if(isAlreadySavedMemo())
		{

			// The file list, index and title come from MemoSelectActivity's static fields.
			// ShowCategory below then sets mMemoTitle again from m_scPath.
			memoPath = MemoSelectActivity.memoPath;
			mImageIndex = MemoSelectActivity.mIndex;
			mMemoTitle = MemoSelectActivity.mTitleIndex;
		}
		
		Log.d("=================================","___________________________________________");
        
        ShowCategory();
        ShowTime();

	}
	
	
	/**
	 * Draws every component into a new ARGB bitmap and picks the folder from mMemoTitle and the
	 * name from m_TextPath. It then writes a quality-100 JPEG and deletes the previous file if it
	 * lies elsewhere. The return value is true only when compress succeeded.
	 */
	public boolean saveFile()
	{
		boolean saved = false;
		String mTempNameString ="";
		String mFullFileNameString;
		String mFolderName = "";
		
		SettingStorage.setSelectedMenuID(MENU_ID_SAVE);

		Bitmap saveBitmap = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas saveBitmapCanvas = new Canvas(saveBitmap);

		m_Component.draw(saveBitmapCanvas);

		// Only the first four folder names are checked. A title equal to FOLDER_NAME[2] gives
		// folder "3", so the file goes to MEMO_PATH + "3/" + name. A title matching none of the
		// four, such as the category5 name, leaves the folder empty and the file goes directly
		// into MEMO_PATH.
		for(int i=0;i<4;i++)
		{
			if(mMemoTitle.compareTo(ThumbnailActivity.FOLDER_NAME[i]) == 0)
			{
				mFolderName = String.valueOf(i+1);
			}
		}


		if(isAlreadySavedMemo())
		{
			boolean findseperator = false;
			// index starts at the string length and is decremented before each read. For
			// "a/b/c.jpg" the scan stops at the '/' before "c.jpg" and keeps that name.
			int index = m_TextPath.length();

			// keep only the file name after the last '/'
			while(!(findseperator))
			{
				index -= 1;
				char check = m_TextPath.charAt(index);

				if(check == '/')
				{
					mTempNameString = m_TextPath.substring(index+1);
					findseperator = true;
				}
			}
		}
	
        if(mFolderName.length() > 0 )
        	mFullFileNameString = ThumbnailActivity.MEMO_PATH + mFolderName + "/" + mTempNameString;
        else
        	mFullFileNameString = ThumbnailActivity.MEMO_PATH + mTempNameString;
        
        Log.d("SAVE FILE", "Saved file name=>" + mFullFileNameString);
        FileOutputStream pFileOut = null;
        try 
        {
        	pFileOut = new FileOutputStream(mFullFileNameString);
        	// The bitmap is written to the open stream. A false result returns at once, and the
        	// finally block still recycles the bitmap and closes the stream.
        	saved = saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, pFileOut);
        	if(!saved)
        		return false;
        	// The new JPEG has the opened memo's name, in the folder of the current category. The
        	// opened memo's file is deleted only now that the new one is written, unless it is the
        	// same file.
        	if(isAlreadySavedMemo() && !new File(m_TextPath).equals(new File(mFullFileNameString)))
        		new File(m_TextPath).delete();
        	Toast.makeText(this, getString(R.string.saved),  500 ).show();
			Log.d("MULTIMEMO", "MultiMemoActivity => Save OK! => " + mFullFileNameString );
			// Later no-save navigation uses this, so it returns to the category the memo was just
			// saved in.
			nosave_exmcPath = m_scPath;
        } 
        catch (Exception e) 
        {
        	Log.d("MULTIMEMO", e.toString());
        }
        finally
        {
        	if( saveBitmap != null )
        		saveBitmap.recycle();
        	if( pFileOut != null )
        	{
        		try {
					pFileOut.close();
				} catch (IOException e) {
					Log.d("MULTIMEMO", e.toString());
				}
        	}
        }
        return saved;
	}
	
	
	/**
	 * Opens MemoSelectActivity on the current category with CSM 1. It then finishes this activity
	 * when a 600 ms CountDownTimer ends; the 200 ms ticks do nothing.
	 */
	public void saveOkExit()
	{
		Intent i = new Intent(MultiMemoActivity.this, MemoSelectActivity.class);
		i.putExtra("SC", m_scPath);
		i.putExtra("NSCN", MultiMemoActivity.m_scPath);
		i.putExtra("CSM", 1);
		startActivity(i);
		
		CountDownTimer cdt = new CountDownTimer(600,200) {
			
			@Override
			public void onTick(long millisUntilFinished) {

			}
			
			@Override
			public void onFinish() {

				finish();
			}
		};
		cdt.start();
	}
	
	/**
	 * Request 0 is the photo picker and PICK_CHANGED_FOLDER_NAME is the folder picker. Cancelled
	 * results change nothing.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode )
		{
			case 0:
				if( resultCode == RESULT_OK )
				{
					// The photo is added at 0,0. The image layer and then the keyboard-text layer
					// are removed and re-added as the last children of Paper.m_Component, which
					// draws them above earlier children, with keyboard text on top.
					Component.m_Image.addPhotoView( 0,0,data.getData() );
					Paper.m_Component.removeView( Component.m_Image );
					Paper.m_Component.addView( Component.m_Image );
					Paper.m_Component.removeView( Component.m_KeyboardText );
					Paper.m_Component.addView( Component.m_KeyboardText );
				}
				break;
			case PICK_CHANGED_FOLDER_NAME:
				if( resultCode == RESULT_OK )
				{
					// The picked folder name and index replace the current ones. The memo is
					// marked changed, so the back key offers to save into the new category.
					mMemoTitle = data.getStringExtra("SELECTFOLDER");
					m_scPath = data.getIntExtra("SC", 0);
					
					Component.SetComponentChanged(true);
					ShowCategory();
				}
				break;
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bReturn = false;
		if(v == m_Mark)
		{
			if(event.getAction()== MotionEvent.ACTION_DOWN)
			{
				mark_clicked_pos = (int)event.getX();
				m_Mark.setBackgroundResource(R.drawable.mm_progress_s_but_press);
			}
			else
			{
				if( event.getAction()==MotionEvent.ACTION_UP)
				{
					m_Mark.setBackgroundResource(R.drawable.mm_progress_s_but_nor);
				}
				else
				{
					m_Mark.setBackgroundResource(R.drawable.mm_progress_s_but_press);
				}
			
				if( lp.leftMargin + event.getX() - mark_clicked_pos >= LEFT_MARK_POS && lp.leftMargin + event.getX() - mark_clicked_pos <= RIGHT_MARK_POS)
				{
					// currentMarkX holds the raw touch x here, not a margin.
					currentMarkX = (int) event.getX();
				
					// The mark moves only when setFocusedChildTextSize returns true, so a refused
					// size leaves both the mark and the margin unchanged.
					if(Component.m_KeyboardText.setFocusedChildTextSize( 10 + (lp.leftMargin + currentMarkX - mark_clicked_pos) / 10) )
					{
						lp.leftMargin = lp.leftMargin + currentMarkX - mark_clicked_pos;
						m_Mark.setLayoutParams(lp);
						m_Mark.invalidateDrawable(m_Mark.getDrawable());
					}
				
				}
			}
			// Returning true for the mark on ACTION_DOWN keeps the rest of the gesture coming to
			// this listener.
			bReturn = true;
		}

		return bReturn;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch( id )
		{
			case R.id.textsize_minus_button:
				if( lp.leftMargin - 10 >= LEFT_MARK_POS )
				{
					if(Component.m_KeyboardText.setFocusedChildTextSize( 10 + (lp.leftMargin - 10) / 10))
					{
						lp.leftMargin = lp.leftMargin - 10;
						m_Mark.setLayoutParams(lp);
					}
				}
				break;
			case R.id.textsize_plus_button:
				if( lp.leftMargin + 10 <= RIGHT_MARK_POS-10 )
				{
					if(Component.m_KeyboardText.setFocusedChildTextSize( 10 + (lp.leftMargin + 10) / 10) )
					{
						lp.leftMargin = lp.leftMargin + 10;
						m_Mark.setLayoutParams(lp);
					}
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(m_handwritingSliding.isOpened())
				Component.m_FingerText.onSlidingMenuSelected(m_handwritingSliding);
			else
			{

				if(m_handdrawing.isOpened())
					m_handdrawing.animateClose();
				
				if(m_handwritingSliding.isOpened())
					Component.m_FingerText.onSlidingMenuSelected(m_handwritingSliding);
				
				if(m_backgroudnSliding.isOpened())
					m_backgroudnSliding.animateClose();
				
				if(m_eraserthickness.isOpened())
					m_eraserthickness.animateClose();
				
				if(m_TextSizeSliding.isOpened())
					m_TextSizeSliding.animateClose();
				if(Component.getComponentChanged())
				{
					AlertDialog dlg = new AlertDialog.Builder( this ).create();
					dlg.setTitle( R.string.save_finish_confirm );
					// OK on an existing memo saves over its file and exits only when saveFile
					// succeeds. A new memo opens FinishOfInputFileNameDialog with the component
					// and category title instead.
					dlg.setButton( getString( R.string.ok ), new DialogInterface.OnClickListener() 
					{		
						public void onClick( DialogInterface dialog, int whichButton )
						{
							m_DialogType = DIALOG_SAVE_FINISH;		
							SettingStorage.setSelectedMenuID(MENU_ID_SAVE);


							if( m_TextPath!=null && m_TextPath.length() > 0 )
							{
								SettingStorage.setSelectedMenuID(MENU_ID_SAVE);
								if(saveFile())
									saveOkExit();
							}
							else
							{									
								FinishOfInputFileNameDialog finishdialog = new FinishOfInputFileNameDialog(MultiMemoActivity.this,m_Component, mMemoTitle );
								finishdialog.show();

							}
							
							
						}
					});
					
					// Cancel leaves without saving. CSM 0 returns to ThumbnailActivity, and any
					// other value returns to MemoSelectActivity on nosave_exmcPath. Each way,
					// finish runs after a 600 ms timer.
					dlg.setButton2( getString( R.string.cancel ), new DialogInterface.OnClickListener() 		
					{
						public void onClick( DialogInterface dialog, int whichButton )
						{	
							if(m_category_select == 0)
							{
								Intent i = new Intent(MultiMemoActivity.this, ThumbnailActivity.class);
								startActivity(i);
								
								CountDownTimer cdt = new CountDownTimer(600,200) {
									
									@Override
									public void onTick(long millisUntilFinished) {
				
									}
									
									@Override
									public void onFinish() {

										finish();
									}
								};
								cdt.start();
							}
							else
							{
								Intent i = new Intent(MultiMemoActivity.this, MemoSelectActivity.class);
								i.putExtra("SC", nosave_exmcPath);
								startActivity(i);
								
								CountDownTimer cdt = new CountDownTimer(600,200) {
									
									@Override
									public void onTick(long millisUntilFinished) {
				
									}
									
									@Override
									public void onFinish() {

										finish();
									}
								};
								cdt.start();
							}
						}
					});
					
					dlg.show();
				}
				else
				{
					// No changes: the same two destinations as the dialog's cancel button, chosen
					// by m_category_select.
					if(m_category_select == 0)
					{
						Intent i = new Intent(this, ThumbnailActivity.class);
						startActivity(i);
						
						CountDownTimer cdt = new CountDownTimer(600,200) {
							
							@Override
							public void onTick(long millisUntilFinished) {
		
							}
							
							@Override
							public void onFinish() {

								finish();
							}
						};
						cdt.start();
					}
					else
					{
						Intent i = new Intent(this, MemoSelectActivity.class);
						i.putExtra("SC", nosave_exmcPath);
						startActivity(i);
						
						CountDownTimer cdt = new CountDownTimer(600,200) {
							
							@Override
							public void onTick(long millisUntilFinished) {
		
							}
							
							@Override
							public void onFinish() {

								finish();
							}
						};
						cdt.start();
					}
				}
			}
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			if( m_SlidingDrawer != null )
			{
				// When the main drawer is open, the sub-drawers are closed before it is toggled
				// shut. When it is closed, the toggle opens it.
				if( m_SlidingDrawer.isOpened() )
				{
					if(m_handdrawing.isOpened())
						m_handdrawing.animateClose();
					
					if(m_handwritingSliding.isOpened())
						Component.m_FingerText.onSlidingMenuSelected(m_handwritingSliding);
					
					if(m_backgroudnSliding.isOpened())
						m_backgroudnSliding.animateClose();
					
					if(m_eraserthickness.isOpened())
						m_eraserthickness.animateClose();
					
					if(m_TextSizeSliding.isOpened())
						m_TextSizeSliding.animateClose();
				}
				m_SlidingDrawer.animateToggle();
			}
		}
		else
			return super.onKeyDown( keyCode, event );
		// Back and menu are reported as handled; other keys are handled as super does.
		return true;
	}
	
	/**
	 * For an existing memo the time is the file's last-modified time, from memoPath[mImageIndex].
	 * Otherwise it is the current local time. Time.month and Calendar.MONTH count from 0, hence
	 * the +1. Month and day are not padded, while hour and minute go through addZero.
	 */
	private void ShowTime()
	{
		if(isAlreadySavedMemo())
		{
			File img = new File(memoPath[mImageIndex]);
			Time time = new Time();
			time.set(img.lastModified());
		
			mYear = time.year;
			mMonth = time.month + 1;
			mDay = time.monthDay;
			mHour = time.hour;
			mMinute = time.minute;
		}
		else
		{
			GregorianCalendar gc = new GregorianCalendar();
			mYear = gc.get(Calendar.YEAR);
			mMonth = gc.get(Calendar.MONTH) + 1;
			mDay = gc.get(Calendar.DAY_OF_MONTH);
			// Calendar.HOUR_OF_DAY is the 24-hour value, as saved memos show it: 3:05 pm is "15:05".
			mHour = gc.get(Calendar.HOUR_OF_DAY);
			mMinute = gc.get(Calendar.MINUTE);
		}
		m_TimeTextView.setText(mYear + "." + mMonth + "." + mDay + " " + addZero(mHour) + ":" + addZero(mMinute)+"");
	}
	/**
	 * Whichever branch runs, mMemoTitle and the label are set from m_scPath: FOLDER_NAME[m_scPath]
	 * for any value but 4, and the category5 string for 4. The label's background is set to
	 * op15030 each time.
	 */
	private void ShowCategory()
	{
		if(m_TextPath!=null && !m_TextPath.equals(""))
		{
			if(m_scPath != 4)
			{
				mMemoTitle = ThumbnailActivity.FOLDER_NAME[m_scPath];
				m_CategoryTextView.setText(mMemoTitle);
				m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
			}
			else
			{
				mMemoTitle = getString(R.string.category5);
				m_CategoryTextView.setText(mMemoTitle);
				m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
			}
		}
		else {
			if(m_scPath != 4)
			{
				mMemoTitle = ThumbnailActivity.FOLDER_NAME[m_scPath];
				m_CategoryTextView.setText(mMemoTitle);
				m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
			}
			else
			{
				mMemoTitle = getString(R.string.category5);
				m_CategoryTextView.setText(mMemoTitle);
				m_CategoryTextView.setBackgroundResource(R.drawable.op15030);
			}
		}
	}
	/**
	 * True exactly when the "BG" path is non-null and non-empty, meaning an existing memo file is
	 * being edited.
	 */
	private boolean isAlreadySavedMemo()
	{
		if(m_TextPath != null && m_TextPath.length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Pads 0..9 with a leading zero, so 5 becomes "05" while 12 stays "12".
	 */
	private String addZero(int i)
	{
		return i >= 10? String.valueOf(i) : "0" + String.valueOf(i);
	}
	
	/**
	 * The four icon arrays run in parallel. Position i of aIconList, nIconResourceId, menu_id,
	 * selected_menu_icon and normal_menu_icon all describe the same icon, and each array has 11
	 * entries.
	 */
	ArrayList<View> aIconList = new ArrayList<View>();
	int [] nIconResourceId = 
	{	
		R.id.icon1,R.id.icon2,R.id.icon3,R.id.icon4,R.id.icon5,R.id.icon6,
		R.id.icon8,R.id.icon9,R.id.icon10,R.id.icon13,R.id.icon14
	};
	int [] menu_id = 
	{
		MENU_ID_PEN, MENU_ID_PENTYPE, MENU_ID_HANDDRAWING, MENU_ID_KEYBOARD, MENU_ID_ERASER,
		MENU_ID_SELECT, MENU_ID_PHOTO, MENU_ID_STAMP, MENU_ID_BACKGROUND, MENU_ID_SAVE, MENU_ID_RESET 
	};
	int [] selected_menu_icon ={
		R.drawable.mm_main_but_pencil2_select, R.drawable.mm_main_but_type2_select
		,R.drawable.mm_main_but_handwriting_select, R.drawable.mm_main_but_keyboard3_select
		,R.drawable.mm_main_but_eraser_select, R.drawable.mm_main_but_select_select, 
		R.drawable.mm_main_but_photo_select, R.drawable.mm_main_but_stamp_select,
		R.drawable.mm_main_but_bg2_select, R.drawable.mm_main_but_save_select,
		R.drawable.mm_main_but_reset_select
	};
	int [] normal_menu_icon ={
		R.drawable.image_push_pen, R.drawable.image_push_type,
		R.drawable.image_push_finger,R.drawable.image_push_keypad,R.drawable.image_push_eraser,
		R.drawable.image_push_select, 
		R.drawable.image_push_photo, R.drawable.image_push_stamp,
		R.drawable.image_push_background, R.drawable.image_push_save,
		R.drawable.image_push_reset
	};
	
	ArrayList<View> aTypeList = new ArrayList<View>();
	/**
	 * Positions 0..2 of the pen-type buttons index SettingStorage.PEN_TYPE. Position 1 is selected
	 * at start.
	 */
	int [] nTypeResourceId = {R.id.pentype_pencil_btn,R.id.pentype_ballpen_btn,R.id.pentype_highlighter_btn};
	
	ArrayList<View> aColorList = new ArrayList<View>();;
	/**
	 * The 16 colour buttons index SettingStorage.PEN_COLOR by position. Position 15 is marked
	 * selected at start.
	 */
	int [] nColorResourceId = {	R.id.color_btn1, R.id.color_btn2, R.id.color_btn3, R.id.color_btn4
								,R.id.color_btn5, R.id.color_btn6, R.id.color_btn7, R.id.color_btn8
								,R.id.color_btn9, R.id.color_btn10, R.id.color_btn11, R.id.color_btn12
								, R.id.color_btn13, R.id.color_btn14, R.id.color_btn15, R.id.color_btn16 };
	
	private final String BackgroundKey = "MM_Background";
	public static int selectedBackgroundResourceID = R.drawable.memo_bg_01;	
	ArrayList<View> aBackgroundList = new ArrayList<View>();;
	/**
	 * The array has 18 entries: 9 button ids followed by 9 background drawables. Button i uses
	 * entry i + 9, so the second button maps to memo_bg_02. The menu loop stops at length - 9 to
	 * cover only the buttons.
	 */
	int [] nBackgroundResourceId = {	R.id.background1_btn, R.id.background2_btn, R.id.background3_btn, R.id.background4_btn
								,R.id.background5_btn, R.id.background6_btn, R.id.background7_btn, R.id.background8_btn
								,R.id.background9_btn
								,R.drawable.memo_bg_01, R.drawable.memo_bg_02, R.drawable.memo_bg_03, R.drawable.memo_bg_04
								,R.drawable.memo_bg_05, R.drawable.memo_bg_06, R.drawable.memo_bg_07, R.drawable.memo_bg_08 
								,R.drawable.memo_bg_09};
	
	private final String StampKey = "MM_Stamp";
	
	ArrayList<View> aStampList = new ArrayList<View>();;
	/**
	 * The array has 32 entries: 16 stamp button ids followed by 16 stamp drawables. Button i adds
	 * drawable i + 16.
	 */
	int [] nStampResourceId = {	R.id.stamp1_btn, R.id.stamp2_btn, R.id.stamp3_btn, R.id.stamp4_btn
								,R.id.stamp5_btn, R.id.stamp6_btn, R.id.stamp7_btn, R.id.stamp8_btn
								,R.id.stamp9_btn, R.id.stamp10_btn, R.id.stamp11_btn, R.id.stamp12_btn
								,R.id.stamp13_btn, R.id.stamp14_btn, R.id.stamp15_btn, R.id.stamp16_btn
					
								,R.drawable.mm_stamp_01, R.drawable.mm_stamp_02, R.drawable.mm_stamp_03, R.drawable.mm_stamp_04,
								R.drawable.mm_stamp_05, R.drawable.mm_stamp_06, R.drawable.mm_stamp_07, R.drawable.mm_stamp_08,
								R.drawable.mm_stamp_09, R.drawable.mm_stamp_10, R.drawable.mm_stamp_11, R.drawable.mm_stamp_12
								,R.drawable.mm_stamp_13, R.drawable.mm_stamp_14, R.drawable.mm_stamp_15, R.drawable.mm_stamp_16
								};
	public int TOTAL_STAMP_IMAGES = 0;
	
	public int TOTAL_TYPE_IMAGES = 0;
	public int TOTAL_COLOR_IMAGES = 0;
	public int TOTAL_THICKNESS_IMAGES = 0;
	public int TOTAL_BACKGROUND_IMAGES = 0;
	
	ArrayList<View> aPenThicknessList = new ArrayList<View>();;
	ArrayList<View> aEraserThicknessList = new ArrayList<View>();;
	
	/**
	 * The same five thickness ids are searched inside both the pen drawer and the eraser drawer. A
	 * position indexes PEN_THICKNESS or ERASER_THICKNESS depending on which drawer was used.
	 */
	int [] nThicknessResourceId = {	
		R.id.thickness1_btn,R.id.thickness3_btn,R.id.thickness5_btn,R.id.thickness7_btn,R.id.thickness9_btn,
	};
	/**
	 * These views are detached in SetPaperView and passed to onKeyboardTextSelected when the
	 * keyboard menu opens.
	 */
	AbsoluteLayout keyboardTextLayout;
	RelativeLayout keyboardTextParentLayout;
	EditText m_keyboardTextEditor;
	private final int CHECK_TEXT_LINES = 1;
	/**
	 * Over six lines, the handler shows a centred toast and then removes the last character
	 * repeatedly, setting the text each time, until the field has six lines or fewer. The cursor
	 * is then placed at the end. For example, pasted text that wraps to eight lines is trimmed
	 * from the end until only six remain.
	 */
	private Handler mTextCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case CHECK_TEXT_LINES:
				if(mKeyPadInputArea.getLineCount() > 6) {
					Toast t = Toast.makeText(MultiMemoActivity.this, getString(R.string.max_line),100);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					String text = mKeyPadInputArea.getText().toString();
					do {
						text = text.substring(0, text.length() - 1) ;
						mKeyPadInputArea.setText(text);
					} while (mKeyPadInputArea.getLineCount() > 6);
					
					mKeyPadInputArea.requestFocus();
					mKeyPadInputArea.setSelection(text.length());
					
				}
				
				// This message re-posts itself every 50 ms, so the line check keeps running while
				// the keypad is open. removeMessages(CHECK_TEXT_LINES) in the OK and Cancel
				// handlers and in finish stops it.
				sendMessageDelayed(obtainMessage(CHECK_TEXT_LINES), 50);
				break;
			}
		}
	};
	/**
	 * Marks the starting selections in the drawers and stores pen type 1. It builds the drawing
	 * and eraser brushes, then gives each pen-type, colour and pen-thickness button a click
	 * handler. Each handler clears its group's selected state, applies the clicked button's
	 * setting by its list position, and selects it.
	 */
	private void popupPenSetting()
	{
		
		// The preselected buttons are pen type 1, pen thickness 1, eraser thickness 2 and colour
		// 15. Only the pen type index is written to SettingStorage here.
		ImageButton img_btn_selected_pentype = (ImageButton)m_handdrawing.findViewById(nTypeResourceId[1]);
		img_btn_selected_pentype.setSelected(true);

    	ImageButton img_btn_selected_eraserthickness = (ImageButton)m_eraserthickness.findViewById(nThicknessResourceId[2]);
    	img_btn_selected_eraserthickness.setSelected(true);

    	ImageButton img_btn_selected_penthickness = (ImageButton)m_handdrawing.findViewById(nThicknessResourceId[1]);    	
		img_btn_selected_penthickness.setSelected(true);
					    	
		ImageButton img_btn_selected_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[15]);    	
    	img_btn_selected_color.setSelected(true);
    	
		// This stored index matches the pen-type button marked selected above, so the brush and
		// the highlighted button agree.
		SettingStorage.setPenTypeIndex(1);
    	HandDrawingView.setDrawingBrush();
    	Component.m_HandDrawingView.onSettingEraserBrush();
    	

		TOTAL_TYPE_IMAGES = nTypeResourceId.length;
		for( int i = 0 ; i<TOTAL_TYPE_IMAGES ; i++ ){
			
			ImageButton img_btn_type = (ImageButton)m_handdrawing.findViewById(nTypeResourceId[i]);
			aTypeList.add(img_btn_type);
			
			img_btn_type.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for( int j = 0; j < TOTAL_TYPE_IMAGES; j++)
					{
						ImageButton img_btn_type = (ImageButton)m_handdrawing.findViewById(nTypeResourceId[j]);
						if(img_btn_type.isSelected())
						{
							img_btn_type.setSelected(false);
						}
					}
					if(v.isSelected())
					{
						v.setSelected(false);
					}
					else
					{
						int index = aTypeList.indexOf(v);
						
			        	SettingStorage.setPenTypeIndex( index );
			        	SettingStorage.setPenType( SettingStorage.PEN_TYPE[index] );
			        	HandDrawingView.setDrawingBrush();
						v.setSelected(true);
					}
				}
			});
		}
    	
		TOTAL_COLOR_IMAGES = nColorResourceId.length;
		for( int i = 0 ; i<TOTAL_COLOR_IMAGES ; i++ ){
			
			ImageButton img_btn_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[i]);
			aColorList.add(img_btn_color);
			
			img_btn_color.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for( int j = 0; j < TOTAL_COLOR_IMAGES; j++)
					{
						ImageButton img_btn_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[j]);
						if(img_btn_color.isSelected())
						{
							img_btn_color.setSelected(false);
						}
					}
					
					if(v.isSelected())
					{
						v.setSelected(false);
					}
					else
					{
						int index = aColorList.indexOf(v);
						
			        	SettingStorage.setPenColor( SettingStorage.PEN_COLOR[index] );
			        	HandDrawingView.setDrawingBrush();
						// The chosen colour index is kept so the background handler can restore it
						// after a background that forces colour 13.
						SettingStorage.nPenColorIndex = index;
						v.setSelected(true);
					}
				}
			});
		}
    	
		TOTAL_THICKNESS_IMAGES = nThicknessResourceId.length;
		for( int i = 0 ; i<TOTAL_THICKNESS_IMAGES ; i++ ){
			
			ImageButton img_btn_thickness = (ImageButton)m_handdrawing.findViewById(nThicknessResourceId[i]);
			aPenThicknessList.add(img_btn_thickness);
			
			img_btn_thickness.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for( int j = 0; j < TOTAL_THICKNESS_IMAGES; j++)
					{
						ImageButton img_btn_thickness = (ImageButton)m_handdrawing.findViewById(nThicknessResourceId[j]);
						if(img_btn_thickness.isSelected())
						{
							img_btn_thickness.setSelected(false);
						}
					}
					
					if(v.isSelected())
					{
						v.setSelected(false);
					}
					else
					{
						int index = aPenThicknessList.indexOf(v);
			        	SettingStorage.setPenThickness( SettingStorage.PEN_THICKNESS[index] );
			        	HandDrawingView.setDrawingBrush();
						v.setSelected(true);
					}
				}
			});
		}
			
		m_Paper.invalidate();
	}

	/**
	 * Every icon is reset to its normal drawable and the given one gets its selected drawable. The
	 * pen-type id changes nothing, so the previous tool stays highlighted while the pen drawer
	 * toggles. The id must be 0..10 because it indexes aIconList and selected_menu_icon.
	 */
	void setSelectedIcon(int currentSelectedIcon)
	{
		ImageView current_icon = (ImageView)aIconList.get( currentSelectedIcon );
		
		if( currentSelectedIcon != MENU_ID_PENTYPE )
		{
			for( int i = 0; i < aIconList.size(); i++ )
			{
				ImageView v = (ImageView)aIconList.get( i );
				v.setImageDrawable(null);
				v.setImageResource(normal_menu_icon[i]);
			}
			
			current_icon.setImageDrawable(null);
			current_icon.setImageResource(selected_menu_icon[currentSelectedIcon]);
		}
		
	}
	
	/**
	 * The numbered steps are: highlight the icon, store the menu id, change the layer, close open
	 * drawers, clear selection marks, then run the menu's action.
	 */
	void onMenuIconClicked( int index )
	{

		//1. 선택된거 그림 바꾸기
		setSelectedIcon(index);
		//2. 현재 선택된 메뉴 ID 저장
		SettingStorage.setSelectedMenuID(index);
		//3. 레이어 변경
		Paper.m_Component.onChangeLayer();
		//4. 열려있는 다른 슬라이딩 드로어 모두 닫는다.

	
		if(m_handdrawing.isOpened())
			m_handdrawing.animateClose();
		// Closing the handwriting drawer goes through FingerText. After that call, the pen menu id
		// is stored again.
		if(m_handwritingSliding.isOpened())
		{
			Component.m_FingerText.onSlidingMenuSelected(m_handwritingSliding);
			if(index == MENU_ID_PEN)
				SettingStorage.setSelectedMenuID(index);
		}
		if(m_backgroudnSliding.isOpened())
			m_backgroudnSliding.animateClose();
		if(m_eraserthickness.isOpened())
			m_eraserthickness.animateClose();
		if(m_TextSizeSliding.isOpened())
			m_TextSizeSliding.animateClose();
		if(m_SlidingStamp.isOpened())
			m_SlidingStamp.animateClose();
		// Except for select and save, the selection marks on photo or stamp views and on keyboard
		// texts are cleared. Both loops walk children from last to first and cast each one, so
		// every child of those layers must be of the cast type.
		if( MENU_ID_SELECT != index && MENU_ID_SAVE != index )
		{
			//5. select 표시 다 지워버기
			for( int j = Component.m_Image.getChildCount() - 1; j > -1; j-- )
			{
				ImagesView view = (ImagesView)Component.m_Image.getChildAt( j );
				if( view.m_bSelectedPhoto )
				{	
					view.m_bSelectedPhoto = false;
					view.invalidate();
				}
			}
			for( int j = Component.m_KeyboardText.getChildCount() - 1; j > -1; j-- )
			{
				KeyboardTextView keyboardview = (KeyboardTextView)Component.m_KeyboardText.getChildAt( j );
				if( keyboardview.m_bSelectedPhoto )
				{	
					keyboardview.m_bSelectedPhoto = false;
					keyboardview.invalidate();
				}
			}		
		}	
		//6. 각 메뉴의 동작에 따른 처리
		String str = String.format("<------ onClick : Icon Clicked => %d ", index );
		Log.d("MERCURY", str);
		
		switch( index )
		{
			case MENU_ID_PEN:
			{
				m_Paper.getChildAt(0).findViewById(200).bringToFront();
				break;
			}
			case MENU_ID_PENTYPE:
			{

				// A click while the pen drawer is open closes it, and the pen becomes the
				// highlighted and stored tool again.
				if( m_handdrawing.isOpened())
				 {
					 setSelectedIcon(MENU_ID_PEN);
					 SettingStorage.setSelectedMenuID(MENU_ID_PEN);
				 }
				m_handdrawing.animateToggle();
				break;
				        
			}
			case MENU_ID_HANDDRAWING:
			{
		        Component.m_FingerText.onSlidingMenuSelected( m_handwritingSliding );
				break;
			}
			case MENU_ID_KEYBOARD:	
			{
				// New keyboard text is refused when the lowest existing text is below 90% of the
				// window height. With a height of 800 the limit is 720, and the break happens
				// before the overlay opens.
				if(Component.m_KeyboardText.calculateMostBottomKeyboardText() > mWindowHeight * 0.90)
				{
					Toast.makeText(this, getString(R.string.area_bottom), 100).show();
					break;
				}
				SettingStorage.setSelectedMenuID( index );
		    	//레이어 변경
				Paper.m_Component.onChangeLayer();
				
				
				findViewById(R.id.keypad_layout).setVisibility(View.VISIBLE);
				// The overlay is shown and the soft keyboard is forced open on the input area.
				mIMM.showSoftInput(mKeyPadInputArea, InputMethodManager.SHOW_FORCED);
				
				Component.m_KeyboardText.onKeyboardTextSelected( keyboardTextParentLayout, keyboardTextLayout, m_keyboardTextEditor, m_TextSizeSliding, m_Mark );
				// This starts the self-repeating line check. It runs until OK, Cancel or finish
				// removes the pending message.
				mTextCheckHandler.sendEmptyMessage(CHECK_TEXT_LINES);
	            break;
			}	
			case MENU_ID_ERASER:
			{		
				TOTAL_THICKNESS_IMAGES = nThicknessResourceId.length;
				// Each click on the eraser icon appends the five buttons to aEraserThicknessList
				// again and replaces their listeners. indexOf returns the first occurrence, so the
				// index stays 0..4.
				for( int i = 0 ; i<TOTAL_THICKNESS_IMAGES ; i++ ){
					
					ImageButton img_btn_thickness = (ImageButton)m_eraserthickness.findViewById(nThicknessResourceId[i]);
					
					aEraserThicknessList.add(img_btn_thickness);
					
					img_btn_thickness.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							for( int j = 0; j < TOTAL_THICKNESS_IMAGES; j++)
							{
								ImageButton img_btn_thickness = (ImageButton)m_eraserthickness.findViewById(nThicknessResourceId[j]);
								if(img_btn_thickness.isSelected())
								{
									img_btn_thickness.setSelected(false);
								}
							}
							
							if(v.isSelected())
							{
								v.setSelected(false);
							}
							else
							{
								int index = aEraserThicknessList.indexOf(v);
					        	SettingStorage.setEraseEffect( SettingStorage.ERASER_THICKNESS[index] );
					        	Component.m_HandDrawingView.onSettingEraserBrush();
								v.setSelected(true);
								// Picking a thickness applies it to the eraser brush and toggles
								// the eraser drawer shut.
								m_eraserthickness.animateToggle();
							}
						}
					});
				}
				
				m_eraserthickness.animateToggle();
				break;
			}
			case MENU_ID_PHOTO:
			{		
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Request code 0 is handled in onActivityResult, where the picked image is added.
				startActivityForResult(intent, 0);
	            break;
			}
			case MENU_ID_STAMP:
			{
				TOTAL_STAMP_IMAGES = nStampResourceId.length;
				// As with the eraser, repeated clicks append the 16 buttons again, and indexOf
				// still gives 0..15. The third button (index 2) adds mm_stamp_03 at 50,50 and
				// stores its id under StampKey.
				for( int i = 0 ; i<TOTAL_STAMP_IMAGES - 16 ; i++ ){
					
					ImageButton img_btn_stamp = (ImageButton)m_SlidingStamp.findViewById(nStampResourceId[i]);
					aStampList.add(img_btn_stamp);
					
					img_btn_stamp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = aStampList.indexOf(v);
							selectedStampResourceID = nStampResourceId[index+16];
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				            SharedPreferences.Editor e = sp.edit();
				            e.putInt(StampKey, selectedStampResourceID);
				            e.commit();
							Component.m_Image.addStampView(50,50,selectedStampResourceID);
							m_SlidingStamp.animateClose();
						}
					});
				}
				
				m_SlidingStamp.animateToggle();
			
	            break;
			}
			case MENU_ID_BACKGROUND:
			{
				TOTAL_BACKGROUND_IMAGES = nBackgroundResourceId.length;
				for( int i = 0 ; i<TOTAL_BACKGROUND_IMAGES - 9  ; i++ ){
					
					ImageButton img_btn_background = (ImageButton)m_backgroudnSliding.findViewById(nBackgroundResourceId[i]);
					aBackgroundList.add(img_btn_background);
					
					img_btn_background.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = aBackgroundList.indexOf(v);
							// This uses TOTAL_COLOR_IMAGES, which popupPenSetting set to 16.
							// Background index 2 forces colour button 13 and PEN_COLOR[13]. Any
							// other background restores the last colour chosen by the user, from
							// nPenColorIndex.
							for( int j = 0; j < TOTAL_COLOR_IMAGES; j++)
							{
								ImageButton img_btn_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[j]);
								if(img_btn_color.isSelected())
								{
									img_btn_color.setSelected(false);
								}
							}
							
							if(index == 2)
							{
								ImageButton img_btn_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[13]);
								img_btn_color.setSelected(true);
								
					        	SettingStorage.setPenColor( SettingStorage.PEN_COLOR[13] );
					        	HandDrawingView.setDrawingBrush();
							}
							else 
							{
								ImageButton img_btn_color = (ImageButton)m_handdrawing.findViewById(nColorResourceId[SettingStorage.nPenColorIndex]);
								img_btn_color.setSelected(true);
					        	SettingStorage.setPenColor( SettingStorage.PEN_COLOR[SettingStorage.nPenColorIndex] );
					        	HandDrawingView.setDrawingBrush();
							}
						
							// The background drawable is the button's position plus 9, stored
							// under BackgroundKey so SetPaperView uses it next time. Index 0 gives
							// memo_bg_01.
							selectedBackgroundResourceID = nBackgroundResourceId[index+9];
							
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				            SharedPreferences.Editor e = sp.edit();
				            e.putInt(BackgroundKey, selectedBackgroundResourceID);
				            e.commit();
	
							Component.m_BackgroundImageView.setBackgroundImage(nBackgroundResourceId[index+9]);
							m_backgroudnSliding.animateClose();

						}
					});
				}
				
				m_backgroudnSliding.animateToggle();
	            break;
			}
			case MENU_ID_SAVE:
			{				
				// An existing memo is saved over its own file and the activity exits on success. A
				// new memo asks for a file name through InputFileNameDialog instead.
				if( m_TextPath!=null && m_TextPath.length() > 0 )
				{
					SettingStorage.setSelectedMenuID(index);
					if(saveFile())
						saveOkExit();
				}
				else
				{
					
					InputFileNameDialog dialog = new InputFileNameDialog(this,m_Component, mMemoTitle );
					dialog.show();
						
					
				}
	            break;
			}
			case MENU_ID_RESET:
			{
				m_DialogType = DIALOG_RESET_CONFIRM;
				// The reset confirmation goes through CheckDialog with the component and the
				// reset_confirm text.
				new CheckDialog( this, m_Component, context.getString( R.string.reset_confirm ) ).show();
	            break;
			}
			default:
	            break;
		}
	}

	@Override
	public void finish()
	{
		// finish is overridden to drop component views and drawables before the normal finish. The
		// delayed timers all end here, and so does the keypad's line check.
		mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
		// The component views are destroyed first. Then the drawer, button and title backgrounds,
		// text and icon drawables are set to null before garbage collection is requested and the
		// activity finishes.
		m_Component.onDestroyView();

		
		m_SlidingDrawer.setBackgroundDrawable( null );
		m_handdrawing.setBackgroundDrawable( null );
		m_handwritingSliding.setBackgroundDrawable( null );
		m_SlidingStamp.getContent().setBackgroundDrawable( null );
		m_SlidingDrawer.getContent().setBackgroundDrawable( null );
		m_TextSizeSliding.setBackgroundDrawable( null );
		m_MinusButton.setBackgroundDrawable( null );
		m_PlusButton.setBackgroundDrawable( null );
		m_Mark.setBackgroundDrawable( null );
		findViewById(R.id.paper_title).setBackgroundDrawable(null);
		
		m_TimeTextView.setText( null );
		m_CategoryTextView.setText( null );
		click_e.setBackgroundDrawable( null );
	    
		for(int i = 0; i<aIconList.size() ;i++){
			ImageView v = (ImageView)aIconList.get( i );
			v.setImageDrawable(null);
		}
		
		System.gc();
		super.finish();
	}
}
