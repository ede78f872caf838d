/*
 * Shows one text memo full screen for reading or editing, with sliding drawers to pick a
 * background and a text size. It saves the memo as a UTF-8 text file plus a JPEG thumbnail of the
 * editor drawn over the chosen background. onCreate reads the launch extras and builds the views
 * in SetTextMemoView, then wires the background drawer, shows the folder name and time, and starts
 * a handler that checks every 50 ms that the text stays within 15 lines. The folder index m_CSM
 * sets the shown title and, through mMemoTitle, the folder SaveToFile writes to; picking another
 * folder updates it in onActivityResult. The save icon and the back key save (or ask to), then
 * open the memo list or the thumbnail screen, and this screen finishes about 600 ms later through
 * a CountDownTimer.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.menu.SettingStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class TextMemoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so other classes can reach the paper container; SetTextMemoView sets it to the
     * text_paper layout, which holds the Paper view at index 0.
     */
    public static ViewGroup m_Base;

    /**
     * Arrow image beside the folder name; switched to its pressed look when the folder name is
     * tapped, and cleared in finish.
     */
    public static ImageView click_e;
    private Paper m_Paper;
    private Component m_Component;
    private SlidingDrawer m_SlidingDrawer;
    private SlidingDrawer m_backgroudnSliding;
    private SlidingDrawer m_textsizeSliding;
    /**
     * Taken from the "Readonly" extra, true when absent; read-only removes the menu drawer and
     * keeps the editor from taking focus.
     */
    private boolean m_bReadOnly = false;
    /**
     * Path of the memo being opened; a non-empty value marks an existing memo (see
     * isAlreadySavedMemo), and the segment after its last '/' is the file name reused on save.
     */
    private String m_TextPath = null;

    public static int TOTAL_ICON_IMAGES = 0;

    /**
     * Cleared at the start of each back-key press and set true only after the dialog's save
     * succeeds.
     */
    public static boolean bSavedTextMemo = false;

    public static TextView m_CategoryTextView = null;
    /**
     * Folder index from the "SC" extra, 4 when absent; 0 to 3 picks ThumbnailActivity.FOLDER_NAME,
     * any other value the category5 string. It is passed on as "SC" to the next screen and
     * replaced by a folder picked in SelectFolderActivity.
     */
    private int m_CSM;			
    /**
     * From the "CSM" extra, 0 when absent; on the leave-without-saving paths 0 returns to
     * ThumbnailActivity, any other value opens MemoSelectActivity.
     */
    private int m_category_select;

    public int TOTAL_BACKGROUND_IMAGES = 0;
    public EditText m_EditText = null;
    public TextView m_TimeTextView = null;
    private ImageButton m_MinusButton = null;
    private ImageButton m_PlusButton = null;
    private ImageButton m_Mark = null;
    /**
     * Bounds for the text-size mark's left margin; with size = margin / 10 + 10 they give sizes 17
     * to 35.
     */
    private static int LEFT_MARK_POS = 70;
    private static int RIGHT_MARK_POS = 250;
    private int currentMarkX = 0;
    /**
     * Touch x inside the mark at ACTION_DOWN; later moves shift the margin by the distance from
     * this point.
     */
    private int mark_clicked_pos = 0;
    /**
     * Layout params of the size mark, set in onCreate with a left margin of 150. That margin is
     * the single source of the editor's text size, so it must be set before SetTextMemoView runs.
     */
    public RelativeLayout.LayoutParams lp;

    /**
     * Drawable id of the current background. SetTextMemoView reads it from preferences and the
     * background drawer changes it; SaveToFile opens it as a raw resource to draw the thumbnail.
     */
    public static int selectedBackgroundResourceID = R.drawable.memo_bg_01;

    ArrayList<View> aIconList = new ArrayList<View>();
    /**
     * Position in this array is the index passed to onMenuIconClicked, so the first icon is
     * MENU_ID_BACKGROUND and the second MENU_ID_SAVE.
     */
    int[] nIconResourceId = { R.id.icon2_text, R.id.icon3_text};


    ArrayList<View> aBackgroundList = new ArrayList<View>();
    /**
     * Eighteen entries: the first nine are the drawer's button view ids, the last nine the
     * background drawables, so button n uses entry n + 9. Entry 11, memo_bg_03, is the background
     * drawn with white text.
     */
    int[] nBackgroundResourceId = {
            R.id.background1_btn, R.id.background2_btn,
            R.id.background3_btn, R.id.background4_btn,
            R.id.background5_btn, R.id.background6_btn,
            R.id.background7_btn, R.id.background8_btn,
            R.id.background9_btn, R.drawable.memo_bg_01, R.drawable.memo_bg_02,
            R.drawable.memo_bg_03, R.drawable.memo_bg_04, R.drawable.memo_bg_05,
            R.drawable.memo_bg_06, R.drawable.memo_bg_07, R.drawable.memo_bg_08,
            R.drawable.memo_bg_09
    };

    /**
     * Set to this at the start of SetTextMemoView; the keyboard timer, the dialogs and the
     * preference access use it.
     */
    Context context;

    /**
     * Copied from MemoSelectActivity for an existing memo; ShowTime reads the file at mImageIndex
     * for its time stamp.
     */
    private static String memoPath[] = null;
    /**
     * Folder title. ShowCategory sets it from m_CSM, and SaveToFile matches it against the folder
     * names to choose the target folder.
     */
    private String mMemoTitle = null;
    private int mImageIndex = -1;

    /**
     * Parts of the time shown under the title, filled by ShowTime.
     */
    private int mHour, mMinute, mYear, mMonth, mDay;
    public static final String BackgroundKey = "TM_Background";

    /**
     * Sent as the "NSCN" extra by saveToOkExit.
     */
    public static int m_scPath;
    /**
     * From the "NSCN" extra, 0 when absent; sent as "SC" to the memo list when leaving without a
     * save.
     */
    public static int nosave_exmcPath;
    
    public static final int MENU_ID_BACKGROUND = 0;
    public static final int MENU_ID_SAVE = 1;
    public static final int MENU_ID_NOT_OPENED = 255;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.textmemomenu);


        click_e = (ImageView) findViewById(R.id.click_event);
        click_e.setBackgroundResource(R.drawable.title_bg_arrow);

        m_CategoryTextView = (TextView) findViewById(R.id.category_show_view);
        m_CategoryTextView.setSelected(true);
        m_CategoryTextView.setOnClickListener(this);

        m_Mark = (ImageButton) findViewById(R.id.textsize_mark_button);
        m_Mark.setOnTouchListener(this);

        lp = (RelativeLayout.LayoutParams) m_Mark.getLayoutParams();
        // A margin of 150 gives a starting text size of 150 / 10 + 10 = 25.
        lp.setMargins(150, 0, 0 , 0);
        m_Mark.setLayoutParams(lp);
        currentMarkX = lp.leftMargin;

        m_bReadOnly = getIntent().getBooleanExtra("Readonly", true);
        m_TextPath = getIntent().getStringExtra("TextPath");
        m_CSM = getIntent().getIntExtra("SC", 4);
        m_category_select = getIntent().getIntExtra("CSM", 0);
        Log.d("@@@@@@@@@@@@@@@@@" ,"CSM" + m_category_select);
        nosave_exmcPath = getIntent().getIntExtra("NSCN", 0);
                
        if (m_CSM < 4 && m_CSM >= 0) {
            mMemoTitle = ThumbnailActivity.FOLDER_NAME[m_CSM];
        } else {
            mMemoTitle = getString(R.string.category5);
        }
        Log.d("MULTIMEMO","TextMemo =>received CSM =>" + m_CSM);
        if (isAlreadySavedMemo()) {
            memoPath = MemoSelectActivity.memoPath;
            mImageIndex = MemoSelectActivity.mIndex;
            // ShowCategory, called below, sets mMemoTitle again from m_CSM, so the title shown and
            // the folder used for saving follow m_CSM.
            mMemoTitle = MemoSelectActivity.mTitleIndex;
        }

        SetTextMemoView();
        setBackgroundMenu();
        ShowCategory();
        ShowTime();

        // Starts the 50 ms checks, which repeat until finish or a successful save removes the
        // pending message.
        mTextCheckHandler.sendEmptyMessage(CHECK_TEXT_LINES);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean bReturn = false;

        if (view == m_Mark) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mark_clicked_pos = (int) (event.getX());
            } else {
                if (lp.leftMargin + event.getX() >= LEFT_MARK_POS
                        && lp.leftMargin + event.getX() <= RIGHT_MARK_POS) {
                    currentMarkX = (int) (event.getX());
                    lp.leftMargin = lp.leftMargin + currentMarkX
                    - mark_clicked_pos;
                    m_EditText.setTextSize(lp.leftMargin / 10 + 10);
                    m_Mark.setLayoutParams(lp);
                    m_Mark.invalidate();
                    m_EditText.invalidate();
                }

            }
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * Shows a time stamp: the last-modified time of memoPath[mImageIndex] for an existing memo,
     * otherwise the current time. Both branches shift the month to 1 to 12. Month and day are not
     * padded but hour and minute are, so 9:07 shows as "09:07".
     */
    private void ShowTime() {
        if (isAlreadySavedMemo()) {
            // Relies on memoPath and mImageIndex copied from MemoSelectActivity in onCreate.
            File img = new File(memoPath[mImageIndex]);
            Time time = new Time();
            time.set(img.lastModified());
            mYear = time.year;
            mMonth = time.month + 1;
            mDay = time.monthDay;
            mHour = time.hour;
            mMinute = time.minute;
        } else {
            GregorianCalendar gc = new GregorianCalendar();
            mYear = gc.get(Calendar.YEAR);
            mMonth = gc.get(Calendar.MONTH) + 1;
            mDay = gc.get(Calendar.DAY_OF_MONTH);
            // Calendar.HOUR_OF_DAY is the 24-hour field, as saved memos show, so 14:05 is "14:05".
            mHour = gc.get(Calendar.HOUR_OF_DAY);
            mMinute = gc.get(Calendar.MINUTE);

        }

        m_TimeTextView.setText(mYear + "." + mMonth + "." + mDay + " "
                + addZero(mHour) + ":" + addZero(mMinute) + "");
    }

    /**
     * Sets both the title field and the label from m_CSM. It runs at start and after a folder
     * pick, so the next save goes to the newly picked folder.
     */
    private void ShowCategory() {
        if (m_CSM < 4 && m_CSM >= 0) {
            mMemoTitle = ThumbnailActivity.FOLDER_NAME[m_CSM];
            m_CategoryTextView.setText(mMemoTitle);

        } else {

            mMemoTitle = getString(R.string.category5);
            m_CategoryTextView.setText(mMemoTitle);
        }

    }

    /**
     * True whenever a path to an existing memo was passed in, whatever the read-only flag.
     */
    private boolean isAlreadySavedMemo() {
        if (m_TextPath != null && m_TextPath.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private String addZero(int i) {
        return i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    /**
     * Builds the paper, the icon menu, the drawers and the editor, loads an existing memo's text
     * and applies the read-only state. It relies on lp already holding the mark's margin. It finds
     * the views that setBackgroundMenu, ShowTime, onClick and finish use later.
     */
    public void SetTextMemoView() {
        context = this;
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The Paper is sized to the whole display; its Component supplies the static background
        // view set below.
        m_Paper = new Paper(this, width, height);
        m_Base = (RelativeLayout) findViewById(R.id.text_paper); 
        m_Component= m_Paper.getComponent();

        // Two icons; each click is turned into the icon's position in aIconList, which is the menu
        // id.
        TOTAL_ICON_IMAGES = nIconResourceId.length;

        for (int i = 0; i < TOTAL_ICON_IMAGES; i++) {
            ImageView tImageView = (ImageView) findViewById(nIconResourceId[i]);
            aIconList.add(tImageView);
            tImageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int nIndex = aIconList.indexOf(v);
                    onMenuIconClicked(nIndex);
                }
            });
        }

        // Last background chosen in any memo, stored under BackgroundKey; memo_bg_01 when none is
        // stored.
        selectedBackgroundResourceID = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(BackgroundKey, R.drawable.memo_bg_01);
        
        // A stored value outside the memo background resource id range falls back to the default background
        if (selectedBackgroundResourceID < R.drawable.memo_bg_01 || selectedBackgroundResourceID > R.drawable.memo_bg_09) {
        	selectedBackgroundResourceID = R.drawable.memo_bg_01;
        }
        // Comes after the range check, so the background view and the later thumbnail both get a
        // value inside the checked range.
        Component.m_BackgroundImageView.setBackgroundImage(selectedBackgroundResourceID);

        m_SlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer_text);
        // In read-only mode the menu drawer is taken out of the layout, which is why the menu key
        // checks m_bReadOnly before toggling it.
        if (m_bReadOnly) {
            m_Base.removeViewInLayout(m_SlidingDrawer);
        } else {
            m_SlidingDrawer.animateOpen();
        }

        m_backgroudnSliding = (SlidingDrawer) findViewById(R.id.sliding_background_text);
        m_textsizeSliding = (SlidingDrawer) findViewById(R.id.sliding_textsize);
        m_MinusButton = (ImageButton) findViewById(R.id.textsize_minus_button);
        m_PlusButton = (ImageButton) findViewById(R.id.textsize_plus_button);
        m_MinusButton.setOnClickListener(this);
        m_PlusButton.setOnClickListener(this);

        m_EditText = (EditText) findViewById(R.id.text_page_edit);
        m_TimeTextView = (TextView) findViewById(R.id.time_show_view);



        // Uses the margin set in onCreate, so the editor starts at size 25.
        m_EditText.setTextSize(lp.leftMargin / 10 + 10);

        Log.d("TEXTMEMO", "readonly- " + m_bReadOnly);
        if (isAlreadySavedMemo()) {
            try {
                FileInputStream fis = new FileInputStream(m_TextPath);
                Reader in = new InputStreamReader(fis, "UTF-8");

                // The buffer is sized by available() in bytes; UTF-8 decoding yields at most one
                // char per byte, and only the stringlen chars read are put in the editor.
                char[] charbuf = new char[fis.available()];
                int stringlen;

                stringlen = in.read(charbuf);
                in.close();

                m_EditText.setText(charbuf, 0, stringlen);

            } catch (java.io.IOException ex) {
                // A read failure is only logged; the editor stays empty and the screen stays open.
                Log.d("TEXTMEMO", "OutputFile Exception = " + ex.toString());
            }

            Log.d("TEXTMEMO", "EditTextLength = " + m_EditText.length());
        }




        // Read-only keeps the editor enabled, so the text still shows normally, but without focus
        // or a cursor it cannot be typed into.
        if (m_bReadOnly) {
            m_EditText.setEnabled(true);

            m_EditText.setFocusable(false);
            m_EditText.setFocusableInTouchMode(false);
            m_EditText.setCursorVisible(false);

        } else {
            m_EditText.setEnabled(true);
            m_EditText.setFocusable(true);
            m_EditText.setFocusableInTouchMode(true);
            m_EditText.setCursorVisible(true);
            m_EditText.requestFocus();

            if (!isAlreadySavedMemo()) {
                // For a new, editable memo the keyboard is forced open 300 ms later; the task runs
                // on a Timer thread, not the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager m = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.showSoftInput(m_EditText,
                                InputMethodManager.SHOW_FORCED);
                    }
                }, 300);
            }
        }

        // Same colour rule as the background drawer applies on a change.
        if (selectedBackgroundResourceID == nBackgroundResourceId[11]) {
            m_EditText.setTextColor(Color.WHITE);
        } else {
            m_EditText.setTextColor(Color.BLACK);
        }

        // Index 0 puts the paper behind the editor and the other children already in the layout.
        m_Base.addView(m_Paper, 0);
        TOTAL_ICON_IMAGES = nIconResourceId.length;
    }


    /**
     * Handles the size buttons and the folder label. Each button step moves the mark margin by 10,
     * which changes the text size by exactly 1. A step is refused if it would leave 70 to 250:
     * minus at margin 150 gives 140 and size 24, while at 75 it does nothing.
     */
    public void onClick(View v) {
        int id = v.getId();


        switch (id) {
            case R.id.textsize_minus_button:
                if (lp.leftMargin - 10 >= LEFT_MARK_POS) {
                    lp.leftMargin = lp.leftMargin - 10;
                    m_Mark.setLayoutParams(lp);
                    m_EditText.setTextSize(lp.leftMargin / 10 + 10);
                    m_EditText.invalidate();
                }
                break;
            case R.id.textsize_plus_button:
                if (lp.leftMargin + 10 <= RIGHT_MARK_POS) {

                    lp.leftMargin = lp.leftMargin + 10;
                    m_Mark.setLayoutParams(lp);
                    m_EditText.setTextSize(lp.leftMargin / 10 + 10);
                    m_EditText.invalidate();
                }
                break;
            case R.id.category_show_view:
                // Shows the label as pressed, then asks SelectFolderActivity for a folder; the
                // result arrives in onActivityResult under PICK_CHANGED_FOLDER_NAME.
                click_e.setBackgroundResource(R.drawable.title_bg_arrow_press);
                m_CategoryTextView.setTextColor(0xff00aeff);
                Intent i = new Intent(context, SelectFolderActivity.class);
                i.putExtra("SC", m_CSM);
                startActivityForResult(i, PICK_CHANGED_FOLDER_NAME);
                break;
        }

    }

    /**
     * Runs a menu icon by index. Index 0 toggles the background drawer, closing the text-size
     * drawer first so only one is open. Index 1 saves: an existing memo is overwritten and the
     * list opened through saveToOkExit. In free mode with ThumbnailActivity.mmNum at 10 or more, a
     * new memo is not saved and a dialog is shown. Otherwise a new memo is saved and the list
     * opened.
     */
    void onMenuIconClicked(int nIndex) {
        // Records the index in SettingStorage before acting on it.
        SettingStorage.setSelectedMenuID(nIndex);
        Log.d("MERCURY", "<------ onClick : Icon Clicked =>" + nIndex);

        switch (nIndex) {
            case MENU_ID_BACKGROUND: {
                if (m_textsizeSliding.isOpened()) {
                    m_textsizeSliding.animateClose();
                }
                m_backgroudnSliding.animateToggle();
                break;
            }

            case MENU_ID_SAVE: {
                boolean saved = false;
                if(m_TextPath != null && m_TextPath.length() > 0) {
                    SettingStorage.setSelectedMenuID(MENU_ID_SAVE);
                    saved = SaveToFile();
                    if (saved) {
                        saveToOkExit();
                    }
                }
            	else if(ThumbnailActivity.freeMode==true && (ThumbnailActivity.freeMode==true && ThumbnailActivity.mmNum>=10) ){
                    // Nothing is saved on this path; the dialog's button opens infoActivity and
                    // closes this screen about 600 ms later.
                    AlertDialog dlg = new AlertDialog.Builder(this).create();
                    dlg.setTitle(R.string.info);
                    dlg.setMessage(getString(R.string.xxxxx));
                    dlg.setButton(getString(R.string.info),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            Intent i = new Intent(TextMemoActivity.this,infoActivity.class);
                            startActivity(i);

                            CountDownTimer cdt = new CountDownTimer(600, 200) {
                                @Override
                                public void onTick(long millisUntilFinished) { }
                                @Override
                                public void onFinish()   { finish();}
                            };
                            cdt.start();
                        }
                    });
                    dlg.show();
                    
                }
            	
            	
            	else if (SaveToFile()) {
                        // Once saved as a new memo, opens the list for the current folder. finish
                        // runs about 600 ms after startActivity; the ticks do nothing.
                        saved = true;
                        Intent i = new Intent(TextMemoActivity.this, MemoSelectActivity.class);
                        i.putExtra("SC", m_CSM);
                        startActivity(i);

                        CountDownTimer cdt = new CountDownTimer(600, 200) {
                            @Override
                            public void onTick(long millisUntilFinished) { }
                            @Override
                            public void onFinish()   { finish();}
                        };
                        cdt.start();
                    }
                    // Stops line polling once the memo is saved, as the screen then leaves. The
                    // free-mode dialog and a failed save keep the screen, so polling goes on.
                    if (saved) {
                        mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
                    }

                    break;
                }
            default:
                break;
        }
    }

    /**
     * Opens the memo list after an overwrite or from a read-only memo, passing "CSM" = 1 and
     * m_scPath as "NSCN". This screen finishes about 600 ms later.
     */
    public void saveToOkExit() {

        Intent i=  new Intent(TextMemoActivity.this, MemoSelectActivity.class);
        i.putExtra("SC", m_CSM);
        i.putExtra("NSCN", m_scPath);
        i.putExtra("CSM", 1);
        startActivity(i);
        
        CountDownTimer cdt = new CountDownTimer(600, 200) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish()   { finish();}
        };
        cdt.start();
    }


    /**
     * Wires the nine buttons found inside the background drawer, so m_backgroudnSliding must
     * already be set by SetTextMemoView. A click maps the button's position n to entry n + 9,
     * shows that background, closes the drawer and sets the text colour. It stores the id under
     * BackgroundKey with a blocking commit, and later memos open with it. Example: the third
     * button, n = 2, selects entry 11, memo_bg_03, with white text.
     */
    private void setBackgroundMenu() {
        TOTAL_BACKGROUND_IMAGES = nBackgroundResourceId.length;

        // 18 - 9 = 9, the count of button ids at the front of the array.
        for (int i = 0; i < TOTAL_BACKGROUND_IMAGES - 9; i++) {

            ImageButton img_btn_background = (ImageButton) m_backgroudnSliding
            .findViewById(nBackgroundResourceId[i]);
            aBackgroundList.add(img_btn_background);
            img_btn_background.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int nIndex = aBackgroundList.indexOf(v);
                    Component.m_BackgroundImageView
                    .setBackgroundImage(nBackgroundResourceId[nIndex + 9]);
                    selectedBackgroundResourceID = nBackgroundResourceId[nIndex + 9];
                    m_backgroudnSliding.animateClose();
                    
                    if (selectedBackgroundResourceID == nBackgroundResourceId[11]) {
                        m_EditText.setTextColor(Color.WHITE);
                    } else {
                        m_EditText.setTextColor(Color.BLACK);
                    }
                    
                    SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt(BackgroundKey, selectedBackgroundResourceID);
                    e.commit();
                }
            });
        }

    }

    /**
     * Both are 1, but one is an activity request code and the other a Handler message code, so
     * they never meet.
     */
    private final int PICK_CHANGED_FOLDER_NAME = 1;
    private final int CHECK_TEXT_LINES = 1;
    
    /**
     * On an OK folder pick, reads the new index from "SC" (4 if absent, meaning the category5
     * title). It flags the component as changed and refreshes the label and mMemoTitle. A cancel
     * leaves the folder as it was.
     */
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (PICK_CHANGED_FOLDER_NAME): {
                if (resultCode == Activity.RESULT_OK) {

                    m_CSM = data.getIntExtra("SC", 4);
                    Component.SetComponentChanged(true);
                    ShowCategory();
                }
                break;
            }
        }
    }
    
    /**
     * Back with text: an existing memo is saved and closed, a read-only one closed unsaved. In
     * free mode at the limit, the screen leaves without saving. Otherwise the user is asked
     * whether to save. Back with empty text leaves without saving. A save that fails keeps the
     * screen. Back and menu are reported handled; other keys as the superclass handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cleared on each back press, so the paths below that do not save always send
            // nosave_exmcPath as "SC".
            bSavedTextMemo = false;
            if (m_EditText.length() > 0) {
                if (m_TextPath != null && m_TextPath.length() > 0) {
                    SettingStorage
                    .setSelectedMenuID(MENU_ID_SAVE);
                    // A read-only memo is left as it was.
                    if (m_bReadOnly || SaveToFile()) {
                        saveToOkExit();
                    }
                } 
                else if(ThumbnailActivity.freeMode==true && (ThumbnailActivity.freeMode==true && ThumbnailActivity.mmNum>=10) ){
                    // 0 returns to ThumbnailActivity; otherwise the memo list opens with
                    // nosave_exmcPath as "SC", because bSavedTextMemo was just cleared.
                    if(m_category_select==0){
                        Intent i = new Intent(TextMemoActivity.this, ThumbnailActivity.class);
                        startActivity(i);
                        
                        CountDownTimer cdt = new CountDownTimer(600, 200) {
                            @Override
                            public void onTick(long millisUntilFinished) { }
                            @Override
                            public void onFinish()   { finish();}
                        };
                        cdt.start();
                    }
                    
                    else{
                        Intent i = new Intent(TextMemoActivity.this, MemoSelectActivity.class);
                        if(bSavedTextMemo==true){ i.putExtra("SC", m_CSM);}
                        else{i.putExtra("SC", nosave_exmcPath);}
                        startActivity(i);
                           
                        CountDownTimer cdt = new CountDownTimer(600, 200) {
                             @Override
                             public void onTick(long millisUntilFinished) { }
                             @Override
                             public void onFinish() { finish();}
                        };
                        cdt.start();
                    }
                    
                 }
                else{
                    AlertDialog dlg = new AlertDialog.Builder(this)
                    .create();
                    dlg.setTitle(R.string.save_finish_confirm);
                    dlg.setButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // A failed save returns without leaving, so the user can press back
                            // again or cancel.
                            if (!SaveToFile()) {
                                return;
                            }
                            bSavedTextMemo = true;
                            Intent i = new Intent(context,
                                    MemoSelectActivity.class);
                            i.putExtra("SC", m_CSM);
                            startActivity(i);

                            CountDownTimer cdt = new CountDownTimer(600, 200) {
                                @Override
                                public void onTick(long millisUntilFinished) { }
                                @Override
                                public void onFinish()   { finish();}
                            };
                            cdt.start();
                            
                        }
                    });

                    dlg.setButton2(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Cancel leaves without saving, by the same m_category_select rule as
                            // the other exits that do not save.
                            bSavedTextMemo = false;
                            if(m_category_select==0){
                                Intent i = new Intent(context,  ThumbnailActivity.class);
                                startActivity(i);
                                
                                CountDownTimer cdt = new CountDownTimer(600, 200) {
                                    @Override
                                    public void onTick(long millisUntilFinished) { }
                                    @Override
                                    public void onFinish()   { finish();}
                                };
                                cdt.start();
                            }
                            
                            else{
                                Intent i = new Intent(context,  MemoSelectActivity.class);
                                if(bSavedTextMemo==true){i.putExtra("SC", m_CSM);}
                                else{i.putExtra("SC", nosave_exmcPath);}
                                startActivity(i);
                                                               
                                CountDownTimer cdt = new CountDownTimer(600, 200) {
                                     @Override
                                     public void onTick(long millisUntilFinished) { }
                                     @Override
                                     public void onFinish()   { finish();}
                                };
                                cdt.start();
                            }
                        }
                    });
                    dlg.show();
                }
            }
            else{  
                if(m_category_select==0){
                    Intent i = new Intent(TextMemoActivity.this, ThumbnailActivity.class);
                    startActivity(i);
                    
                    CountDownTimer cdt = new CountDownTimer(600, 200) {
                         @Override
                         public void onTick(long millisUntilFinished) { }
                         @Override
                         public void onFinish()   { finish();}
                    };
                    cdt.start();
                }
                else{
                    Intent i = new Intent(TextMemoActivity.this, MemoSelectActivity.class);
                     
                    if(bSavedTextMemo==true){i.putExtra("SC", m_CSM);}
                    else{i.putExtra("SC", nosave_exmcPath);}
                    startActivity(i);
                    
                    CountDownTimer cdt = new CountDownTimer(600, 200) {
                        @Override
                        public void onTick(long millisUntilFinished) { }
                        @Override
                        public void onFinish()   { finish();}
                    };
                    cdt.start();
                }
            }
        } 
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The read-only check matters because SetTextMemoView removed this drawer from the
            // layout in read-only mode.
            if (m_SlidingDrawer != null && !m_bReadOnly) {
                m_SlidingDrawer.animateToggle();
            }
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void finish() {
        mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
        
        /**
         * 메모리 방어 코드
         */
        m_textsizeSliding.setBackgroundDrawable(null);
        m_SlidingDrawer.setBackgroundDrawable(null);
        m_backgroudnSliding.setBackgroundDrawable(null);
        m_MinusButton.setBackgroundDrawable(null);
        m_PlusButton.setBackgroundDrawable(null);
        m_Mark.setBackgroundDrawable(null);
        findViewById(R.id.paper_title).setBackgroundDrawable(null);
        
        m_TimeTextView.setText(null);
        m_CategoryTextView.setText(null);
        click_e.setBackgroundDrawable(null);
        m_EditText.setText(null);
        m_EditText.setHint(null);
        
        for(int i=0; i<aIconList.size(); i++) {
        	((ImageView)aIconList.get(i)).setImageDrawable(null);
        }
        
        m_SlidingDrawer.getContent().setBackgroundDrawable(null);
        
        m_Component.onDestroyView();
        
        System.gc();
        super.finish();
    }

    /**
     * Writes the memo text as UTF-8 and a JPEG thumbnail with the same base name. An existing
     * memo is rewritten under the current folder, and its old file deleted once that is written,
     * unless both are the same file, so a category change moves it and keeps its name. Returns
     * false, with the old file and thumbnail kept, when the text cannot be written.
     */
    private boolean SaveToFile() {
        Editable s = m_EditText.getText();
        String mTempNameString = "";

        String mFolderName = "";
        // A title equal to FOLDER_NAME[i] selects subfolder i + 1, so FOLDER_NAME[2] writes under
        // "3/". The category5 title matches none and writes to the MEMO_PATH root.
        for (int i = 0; i < 4; i++) {
            if (mMemoTitle.compareTo(ThumbnailActivity.FOLDER_NAME[i]) == 0) {
                mFolderName = String.valueOf(i + 1);
 
            }
        }

        if (isAlreadySavedMemo()) {

            // Scans back from the end to the last '/' and keeps the name after it, so
            // "/a/b/memo.txt" gives "memo.txt"; the path is expected to contain a '/'.
            boolean findseperator = false;
            int index = m_TextPath.length() - 1;

            while (!findseperator) {
                if (m_TextPath.charAt(index) == '/') {
                    mTempNameString = m_TextPath.substring(index + 1);
                    findseperator = true;
                }
                index--;
            }
        } else {
            // A new memo is named from the current time; see getDefaultFileName.
            mTempNameString = getDefaultFileName() + ".txt";
        }

        String mFullFileNameString;

        if (mFolderName.length() > 0) {
            mFullFileNameString = ThumbnailActivity.MEMO_PATH + mFolderName
            + "/" + mTempNameString;
        } else {
            mFullFileNameString = ThumbnailActivity.MEMO_PATH
            + mTempNameString;
        }

        try {
            FileOutputStream fos = new FileOutputStream(mFullFileNameString);
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            // The finally closes both streams even when the write fails. A failure at any point
            // returns false before the old file is touched.
            try {
                out.write(s.toString());
            } catch (java.io.IOException ex) {
                Log.d("TEXTMEMO", "InputFile Exception = " + ex.toString());
                return false;
            } finally {
                out.close();
                fos.close();
            }
        } catch (java.io.IOException ex) {
            Log.d("TEXTMEMO", "InputFile Exception = " + ex.toString());
            return false;
        }

        // The old file goes only now that the new one is written, and not when both are one file.
        if (isAlreadySavedMemo() && !new File(m_TextPath).equals(new File(mFullFileNameString))) {
            new File(m_TextPath).delete();
        }

        // Render the memo text onto the background and store it as a JPEG thumbnail
        try {
            InputStream bgStream = context.getResources()
                    .openRawResource(selectedBackgroundResourceID);
            Bitmap originalbmp = BitmapFactory.decodeStream(bgStream);
            bgStream.close();
            Bitmap bg_buffer = Bitmap.createScaledBitmap(originalbmp, getWindowManager()
                    .getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(),
                    true);
            Canvas bg_bufferCanvas;
            bg_bufferCanvas = new Canvas(bg_buffer);

            // The cursor is hidden only while the editor draws itself into the bitmap, so it does
            // not appear in the thumbnail.
            m_EditText.setCursorVisible(false);

            m_EditText.draw(bg_bufferCanvas);

            m_EditText.setCursorVisible(true);
            // Swaps the part after the last dot, so "memo.txt" gives "memo.jpg".
            String mJpgFilename = mTempNameString.substring(0,
                    mTempNameString.lastIndexOf(".")) + ".jpg";

            FileOutputStream fos1 = new FileOutputStream(new File(
                    ThumbnailActivity.TEXT_JPG_PATH + mJpgFilename));
            // Quality 100. A failure in this block is only logged and the method still returns
            // true, since the text is already written.
            bg_buffer.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
            fos1.close();

            originalbmp.recycle();
            bg_buffer.recycle();
        } catch (java.io.IOException ex) {

            Log.d("TEXTMEMO", "InputFile Exception = " + ex.toString());
        }
        return true;
    }

    /**
     * Forces the soft keyboard open for the editor.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(m_EditText, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);

    }

    /**
     * Builds yyyyMMdd_hhmmss from the current time. Calendar.HOUR is the 12-hour field (0 to 11),
     * so 15:04:05 gives the time part "030405".
     */
    private String getDefaultFileName() {

        GregorianCalendar gc = new GregorianCalendar();
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        int day = gc.get(Calendar.DAY_OF_MONTH);
        String mTempName = "" + year;

        // Appending the int 0 to a String adds the character "0", which pads a one-digit month to
        // two, e.g. 7 to "07"; day, hour, minute and second are padded the same way.
        if (month < 10) {
            mTempName += 0;
        }
        mTempName = mTempName + month;
        if (day < 10) {
            mTempName += 0;
        }
        mTempName = mTempName + day + "_";
        int hour = gc.get(Calendar.HOUR);
        int minute = gc.get(Calendar.MINUTE);
        int second = gc.get(Calendar.SECOND);
        if (hour < 10) {
            mTempName += 0;
        }
        mTempName = mTempName + hour;
        if (minute < 10) {
            mTempName += 0;
        }
        mTempName = mTempName + minute;
        if (second < 10) {
            mTempName += 0;
        }
        mTempName = mTempName + second;
        return mTempName;

    }

    // Polls the editor and trims text that exceeds 15 lines
    private Handler mTextCheckHandler = new Handler() {

        // Runs on the thread that created the handler, here the UI thread during construction.
        // Each check reschedules itself 50 ms later, so one message keeps the loop alive until
        // removeMessages stops it. Past 15 lines, a toast shows and the last character is dropped
        // again and again until the text fits. The cursor then moves to the end, so a paste that
        // adds lines is cut from the end of the text, not at the cursor.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_TEXT_LINES: {
                    if (m_EditText.getLineCount() > 15) {
                        Toast t = Toast.makeText(TextMemoActivity.this,getString(R.string.textmostit_max_line), 100);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();

                        String text;
                        text = m_EditText.getText().toString();
                        do {
                            text = text.substring(0, text.length() - 1);
                            m_EditText.setText(text);
                        } while (m_EditText.getLineCount() > 15);

                        m_EditText.requestFocus();
                        m_EditText.setSelection(text.length());

                    }
                    sendMessageDelayed(obtainMessage(CHECK_TEXT_LINES), 50);
                }
                    break;
            }
        }
    };

}
