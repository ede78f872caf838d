/*
 * Shows one memo at a time, full screen, from a list of file paths that MemoSelectActivity leaves
 * in static fields, along with the index to open. A .txt memo is read into a text view over a
 * background chosen in preferences; any other path is shown as an image. The buttons step through
 * the list with wrap-around, open an editor, delete or move the memo, or send it as a JPEG.
 * ShowMemo, timePath and checkImage are called in that order whenever the current memo changes.
 * timePath also resets the static folder, which the delete and move handlers use to reload the
 * list.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.mostit.util.ImageFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

public class FullImageShowPage extends Activity implements View.OnClickListener {
	/**
	 * Maps a folder number to a subfolder name under ThumbnailActivity.MEMO_PATH: numbers 0..3
	 * give "1".."4", and 4 gives the empty string, meaning the memo root itself.
	 */
	private static String[] mSubFolder = { "1", "2", "3", "4", "" };
	/**
	 * Starts as MemoSelectActivity.mcPath but is rewritten by timePath for every memo shown, so it
	 * always follows the current memo's parent folder.
	 */
	public static int folder;
	/**
	 * Paths of every memo that can be browsed, shared by reference with MemoSelectActivity at
	 * start and replaced by a fresh list after a delete or move.
	 */
	private static String[] memoPath;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Position in memoPath of the memo on screen; every handler reads memoPath at this index.
	 */
	private int mImageIndex;
	private String fileName;
	private String mMemoTitle;
	private TextView ShowNameView;
	private TextView ShowDataNameView;
	private TextView ShowTextView;
	private int width;
	private int height;
	private RelativeLayout mylayout;
	private ImageView fullimage_view;
	private ScrollView mTextScroll;
	/**
	 * True while the text area is visible, so ShowMemo switches visibility only when the memo type
	 * changes between text and image.
	 */
	private boolean m_bTextViewAdded = false;
	private ImageButton mEditButton;
	private ImageButton mDeleteButton;
	private ImageButton mArrowLeft;
	private ImageButton mArrowRight;
	private ImageButton mSendButton;
	private ImageButton mMoveButton;
	/**
	 * Drawable resource ID used behind text memos and as the canvas when a text memo is rendered
	 * to JPEG for sending or moving.
	 */
	private static int selectedBackgroundResourceID; // As the result of
														// preference setting

	private static ArrayList<File> allImageFiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideshow);
		folder = MemoSelectActivity.mcPath;
		initView();
	}
	
	private void initView() {
		mylayout = (RelativeLayout) findViewById(R.id.fullimage_layout);
		ShowNameView = (TextView) findViewById(R.id.ShowNameView);
		fullimage_view = (ImageView) findViewById(R.id.fullimage_view);
		ShowTextView = (TextView) findViewById(R.id.ShowTextView);
		ShowDataNameView = (TextView) findViewById(R.id.ShowDataNameView);

		mEditButton = (ImageButton) findViewById(R.id.editButton);
		mEditButton.setOnClickListener(this);

		mDeleteButton = (ImageButton) findViewById(R.id.deleteButton);
		mDeleteButton.setOnClickListener(this);

		mArrowLeft = (ImageButton) findViewById(R.id.arrowLeftButton);
		mArrowLeft.setOnClickListener(this);

		mArrowRight = (ImageButton) findViewById(R.id.arrowRightButton);
		mArrowRight.setOnClickListener(this);

		mTextScroll = (ScrollView) findViewById(R.id.scroll);

		// The text area starts hidden with the flag cleared, so the first text memo shown by
		// ShowMemo makes it visible.
		mTextScroll.setVisibility(View.GONE);
		m_bTextViewAdded = false;
		mylayout.removeViewInLayout(ShowTextView);

		// Both values come from the selection screen, so memoPath must be non-empty and mIndex a
		// valid index before this activity starts.
		memoPath = MemoSelectActivity.memoPath;
		mImageIndex = MemoSelectActivity.mIndex;

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		// A missing preference gives memo_bg_01.
		selectedBackgroundResourceID = PreferenceManager.getDefaultSharedPreferences(this).getInt(
				BackgroundKey, R.drawable.memo_bg_01);

		if (memoPath[mImageIndex].contains(".txt")) {
			// Fall back to the default background when the stored one is outside the nine text memo
			// backgrounds, memo_bg_01..09
			if (selectedBackgroundResourceID >= R.drawable.memo_bg_01 && selectedBackgroundResourceID <= R.drawable.memo_bg_09){
			}
			else
				selectedBackgroundResourceID = R.drawable.memo_bg_01;
			
			// Only memo_bg_03 switches to white text and the inverse edit and delete button art,
			// the same choice checkImage makes after navigation.
			if (selectedBackgroundResourceID == R.drawable.memo_bg_03) {
				ShowTextView.setTextColor(Color.WHITE);
				mEditButton.setBackgroundResource(R.drawable.edit_inverse_button);
				mDeleteButton.setBackgroundResource(R.drawable.delete_inverse_button);
			} else {
				ShowTextView.setTextColor(Color.BLACK);	
				mEditButton.setBackgroundResource(R.drawable.edit_button);
				mDeleteButton.setBackgroundResource(R.drawable.view_delete_button);
			}
		}

		mSendButton = (ImageButton) findViewById(R.id.sendButton);
		mSendButton.setOnClickListener(this);

		mMoveButton = (ImageButton) findViewById(R.id.moveButton);
		mMoveButton.setOnClickListener(this);

		// ShowMemo must run before timePath; timePath sets the title, the date and the current
		// folder.
		ShowMemo();

		timePath();
	}

	/**
	 * handles the edit, delete, arrow, send and move buttons
	 */
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// The editor is chosen by the path: image memos go to MultiMemoActivity, text memos to
		// TextMemoActivity, each with the current folder under both SC and NSCN.
		if (viewID == R.id.editButton) { // edit view at edit text memo(TextMemoActivity)
			if (!memoPath[mImageIndex].contains(".txt")) {
				Intent i = new Intent(FullImageShowPage.this, MultiMemoActivity.class);
				i.putExtra("BG", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);
				
				// This page is closed about 600 ms after the editor starts, through the overridden
				// finish; the 200 ms ticks do nothing.
				new CountDownTimer(600, 200) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						finish();
					}
				}.start();	
			} else {
				Intent i = new Intent(FullImageShowPage.this, TextMemoActivity.class);
				i.putExtra("Readonly", false);
				i.putExtra("TextPath", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);
				
				new CountDownTimer(600, 200) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						finish();
					}
				}.start();
			}
		} else if (viewID == R.id.deleteButton) { // dialog of the delete check after
			// The path is taken when the dialog is built only for its message; the OK handler
			// reads memoPath again at click time.
			if(memoPath != null && memoPath.length > 0)
			{
				fileName = new File(memoPath[mImageIndex]).getName();

				
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(fileName + "\n" + getString(R.string.delete_confirm));
				dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File outFile = new File(memoPath[mImageIndex]);
						if (outFile.exists()) {
							if (memoPath[mImageIndex].contains(".txt")) {
								// A text memo also has a rendered image under TEXT_JPG_PATH named
								// after it, for example ".../2/note.txt" gives "note.jpg", and
								// that file is removed with the memo.
								String textjpgpath = memoPath[mImageIndex].substring(
										memoPath[mImageIndex].lastIndexOf("/") + 1, memoPath[mImageIndex].lastIndexOf(".txt"));
								textjpgpath = textjpgpath + ".jpg";
								File jpgFile = new File(ThumbnailActivity.TEXT_JPG_PATH + textjpgpath);
								if (jpgFile.exists())
									jpgFile.delete();
							}
							outFile.delete();
							// The list is reloaded, where the memo that followed the deleted one
							// now has its index, then getExistingMemoIndex clamps it. Example:
							// deleting the last of 5 memos (index 4) keeps 4, and the reloaded
							// 4-entry list clamps it to 3.
							// mmNum drops by one for each memo removed from this folder.
							ThumbnailActivity.mmNum--;
							
							// Folder 4 means the current memo sat directly in the memo root, so
							// the list is rebuilt from every sorted image file instead of one
							// subfolder.
							if(folder == 4) {
								allImageFiles = ImageFileUtil.getAllSortedImage();
								memoPath = new String[allImageFiles.size()];
								
								for(int i = 0; i < allImageFiles.size(); i++) {
									memoPath[i] = allImageFiles.get(i).getAbsolutePath();
								}
							} else {
								// For folders 0..3 the list is read from MEMO_PATH plus the
								// matching subfolder name, e.g. folder 1 reads subfolder "2".
								memoPath = ImageFileUtil.getSortedPicturePathList(ThumbnailActivity.MEMO_PATH+mSubFolder[folder], 1);
							}
							mImageIndex = getExistingMemoIndex(mImageIndex);
							if (memoPath != null && memoPath.length > 0) {
								mImageIndex = getExistingMemoIndex(mImageIndex);
								
								// The display, title, date and button style are all refreshed for
								// the memo now at the clamped index.
								ShowMemo();
								timePath();
								checkImage();
							} else {
								// With nothing left to show, every view is blanked and the user is
								// sent back to the selection screen for this folder.
								mylayout.setBackgroundDrawable(null);
								ShowNameView.setText(null);
								ShowDataNameView.setText(null);
								fullimage_view.setBackgroundDrawable(null);
								ShowTextView.setBackgroundDrawable(null);
								mEditButton.setBackgroundDrawable(null);
								mDeleteButton.setBackgroundDrawable(null);
								mMemoTitle = null;
								ShowTextView.setText(null);
								mArrowRight.setBackgroundDrawable(null);
								mArrowLeft.setBackgroundDrawable(null);

								Toast.makeText(FullImageShowPage.this, getString(R.string.emptytext), Toast.LENGTH_SHORT)
										.show();
								CountDownTimer cdt = null;
								Intent i = new Intent(FullImageShowPage.this, MemoSelectActivity.class);
								i.putExtra("SC", folder);
								startActivity(i);
								
								cdt = new CountDownTimer(600, 200) {
									public void onTick(long millisUntilFinished) {
									}

									public void onFinish() {
										finish();
									}
								};
								cdt.start();
							}
						}
					}
				});
				dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});
				dlg.show();
			}
		} else if (viewID == R.id.arrowLeftButton) { // move to the previous memo at the left arrow icon
			// Left from the first memo wraps to the last: with 5 memos, index 0 becomes 4.
			if (mImageIndex == 0) {
				mImageIndex = memoPath.length - 1;
			} else {
				mImageIndex--;
			}
			ShowMemo();
			timePath();
			// With one memo or none there is nowhere to go, so the arrow is hidden and its
			// listener removed.
			if (memoPath.length <= 1) {
				mArrowLeft.setOnClickListener(null);
				mArrowLeft.setVisibility(View.GONE);
			}
			checkImage();
		} else if (viewID == R.id.arrowRightButton) { // move to the next memo at the right arrow icon
			// Right from the last memo wraps to the first: with 5 memos, index 4 becomes 0.
			if (mImageIndex == memoPath.length - 1) {
				mImageIndex = 0;
			} else {
				mImageIndex++;
			}
			ShowMemo();
			timePath();
			checkImage();
			if (memoPath.length <= 1) {
				mArrowRight.setOnClickListener(null);
				mArrowRight.setVisibility(View.GONE);
			}
		} else if (viewID == R.id.sendButton) { // send the open memo by email
			String mMailFilename = null;
			Intent i = null;

			Log.d("~~~~~~~~~~~~~~~~~~~~~~~~!!","path=============="+memoPath[mImageIndex]);
			/* SD card presence check */
			Toast.makeText(this, getString(R.string.send_warning), 5000).show();
			// External storage counts as present only when its root lists more than two entries;
			// otherwise a toast is shown and nothing is sent.
			File[] lists = Environment.getExternalStorageDirectory().listFiles();
			if (lists != null && lists.length > 2) {
				// The attachment keeps the memo's file name, taken after the last slash.
				mMailFilename = memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1);

				Log.d("~~~~~~~~~~~~~~~~~~~~~~~~!!","path=============="+mMailFilename);
				
				// A text memo is sent as an image: "note.txt" becomes "note.jpg", and the text
				// view is drawn onto the background bitmap scaled to the display size.
				if (mMailFilename.contains(".txt")) {
					mMailFilename = mMailFilename.substring(0, mMailFilename.lastIndexOf("."));
					mMailFilename = mMailFilename + ".jpg";

					Log.d("~~~~~~~~~~~~~~~~~~~~~~~~!!","text->image=============="+mMailFilename);
					
					FileOutputStream fos1 = null;
					Bitmap bm_tmp = BitmapFactory.decodeStream(getResources().openRawResource(selectedBackgroundResourceID));
					Bitmap bm = Bitmap.createScaledBitmap(bm_tmp, getWindowManager().getDefaultDisplay().getWidth(),
							getWindowManager().getDefaultDisplay().getHeight(), true);

					Canvas saveBitmapCanvas = new Canvas(bm);
					ShowTextView.draw(saveBitmapCanvas);

					try {
						fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH
								+ "/mostit/tempmemo/" + mMailFilename));
						// JPEG quality 100 is the highest; the file lands in tempmemo, which
						// clearTemp empties when Back is pressed.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
						fos1.close();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Both bitmaps are recycled once the file is written to free their pixel
					// memory.
					bm_tmp.recycle();
					bm.recycle();
				} else {
						Bitmap b1;
						FileOutputStream fos1 = null;
						try {
							// An image memo is decoded and written again as a JPEG under the same
							// name in tempmemo.
							b1 = BitmapFactory.decodeFile(memoPath[mImageIndex]);
							fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH
									+ "/mostit/tempmemo/" + mMailFilename));
							b1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
							fos1.close();

						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				
				// The storage root is scanned so the media store picks up the new temporary file.
				MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
				i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("image/*");
				// The attachment is given as a file URI to the copy in tempmemo, not to the memo
				// itself.
				i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + ThumbnailActivity.SD_PATH
						+ "/mostit/tempmemo/" + mMailFilename));
				try {
					// The chooser lets the user pick any app that accepts an image; if none
					// exists, a toast says so.
					startActivityForResult(Intent.createChooser(i, "Send mail..."), 5);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("!!!SD", "~~~~~~~~~~~~~~~~~~~~~~~No    SDCARD");
				Toast.makeText(this, "SD 카드가 없거나 인식되지 않습니다.", 100).show();
			}
		} else if (viewID == R.id.moveButton) {
			if(memoPath != null && memoPath.length > 0)
			{
				
				/* SD card presence check */
				File[] lists = Environment.getExternalStorageDirectory().listFiles();
				// The same storage check as for sending; the dialog appears only when it passes.
				if (lists != null && lists.length > 2) {
					fileName = new File(memoPath[mImageIndex]).getName();
					
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setMessage(fileName + "\n" + getString(R.string.move_confirm));
					dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {					
							/*
							 * Copies the memo into the Mostit folders on the SD card and then deletes the original.
							 * A text memo is copied to Text_Mostit/Text and also saved as a .jpg image in Text_Mostit.
							 */
							String mMoveFilename = null;
							// Stays false unless a JPEG was written successfully; only then is the
							// source deleted.
							boolean copied = false;

							mMoveFilename = memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1);

							// The memo is written to its target folder, and only once that worked
							// is the source deleted below. The list then reloads as in delete.
							if (mMoveFilename.contains(".txt")) {
								try {
									FileInputStream fis = null;
									Reader in = null;

									fis = new FileInputStream(memoPath[mImageIndex]);
									in = new InputStreamReader(fis, "UTF-8");

									// The char buffer is sized from the file's available byte
									// count, and only the number of chars that read returns is
									// written out.
									char[] charbuf = new char[fis.available()];

									int stringlen = in.read(charbuf);

									in.close();
									fis.close();
									
									FileOutputStream fos1 = null;
									FileOutputStream fos = null;
									Writer out;
									
									// The text itself goes to Text_Mostit/Text under its original
									// name.
									fos = new FileOutputStream(new File(ThumbnailActivity.SD_PATH
											+ "/mostit/Text_Mostit/Text/" + mMoveFilename));

									out = new OutputStreamWriter(fos, "UTF-8");
									out.write(charbuf, 0, stringlen);

									out.close();
									fos.close();

									mMoveFilename = mMoveFilename.substring(0, mMoveFilename.lastIndexOf("."));
									mMoveFilename = mMoveFilename + ".jpg";

									Bitmap bm_tmp = BitmapFactory.decodeStream(getResources().openRawResource(selectedBackgroundResourceID));
									Bitmap bm = Bitmap.createScaledBitmap(bm_tmp, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), true);
									
									Canvas saveBitmapCanvas = new Canvas(bm);
									ShowTextView.draw(saveBitmapCanvas);
									
									// A rendered JPEG of the text goes to Text_Mostit with the
									// .txt suffix replaced by .jpg; its compress result decides
									// copied.
									fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH
											+ "/mostit/Text_Mostit/" + mMoveFilename));
									copied = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
									fos1.close();

									bm_tmp.recycle();
									bm.recycle();
								} catch (IOException e) {
									Log.d("TEXTMEMO", "InputFile Exception = " + e.toString());
								}
							} else {
								FileOutputStream fos1 = null;
								Bitmap b1;
								try {
									b1 = BitmapFactory.decodeFile(memoPath[mImageIndex]);
									// An image memo goes to Multi_Mostit; copied needs both a
									// decoded bitmap and a successful compress.
									fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH
											+ "/mostit/Multi_Mostit/" + mMoveFilename));
									copied = b1 != null && b1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
									fos1.close();
		
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							File outFile = new File(memoPath[mImageIndex]);
							
							// The source is deleted only after a successful copy, then the list is
							// reloaded and clamped exactly as in delete.
							if (copied && outFile.exists()) {
								outFile.delete();
								ThumbnailActivity.mmNum--;
								
								if(folder == 4) {
									allImageFiles = ImageFileUtil.getAllSortedImage();
									memoPath = new String[allImageFiles.size()];
									
									for(int i = 0; i < allImageFiles.size(); i++) {
										memoPath[i] = allImageFiles.get(i).getAbsolutePath();
									}
								} else {
									memoPath = ImageFileUtil.getSortedPicturePathList(ThumbnailActivity.MEMO_PATH+mSubFolder[folder], 1);
								}

								mImageIndex = getExistingMemoIndex(mImageIndex);
								if (memoPath != null && memoPath.length > 0) {
									mImageIndex = getExistingMemoIndex(mImageIndex);
									ShowMemo();
									timePath();
									checkImage();
								} else {
									mylayout.setBackgroundDrawable(null);
									ShowNameView.setText(null);
									ShowDataNameView.setText(null);
									fullimage_view.setBackgroundDrawable(null);
									ShowTextView.setBackgroundDrawable(null);
									mEditButton.setBackgroundDrawable(null);
									mDeleteButton.setBackgroundDrawable(null);
									mMemoTitle = null;
									ShowTextView.setText(null);
									mArrowRight.setBackgroundDrawable(null);
									mArrowLeft.setBackgroundDrawable(null);

									Toast.makeText(FullImageShowPage.this, getString(R.string.emptytext), Toast.LENGTH_SHORT)
											.show();
									Intent i = new Intent(FullImageShowPage.this, MemoSelectActivity.class);
									i.putExtra("SC", folder);
									startActivity(i);
									
									new CountDownTimer(600, 200) {
										public void onTick(long millisUntilFinished) {
										}
										public void onFinish() {
											finish();
										}
									}.start();

								}
							}
						}
					});
					dlg.setButton2(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									return;
								}
							});
					dlg.show();
				} else {
					Log.d("!!!SD", "~~~~~~~~~~~~~~~~~~~~~~~No    SDCARD");
					Toast.makeText(this, "SD 카드가 없거나 인식되지 않습니다.", 100).show();
				}
			}
		} // else if(viewID == R.id.moveButton)
		// Runs after every click, whichever button was pressed.
		MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);

	}

	/**
	 * Restyles the text and the edit and delete buttons for the current memo; image memos always
	 * get black text and the default buttons.
	 */
	private void checkImage(){
		if(memoPath[mImageIndex].contains(".txt")) {
			if(selectedBackgroundResourceID == R.drawable.memo_bg_03) {
				ShowTextView.setTextColor(Color.WHITE);
				mEditButton.setBackgroundResource(R.drawable.edit_inverse_button);
				mDeleteButton.setBackgroundResource(R.drawable.delete_inverse_button);
			} else {
				ShowTextView.setTextColor(Color.BLACK);	
				mEditButton.setBackgroundResource(R.drawable.edit_button);
				mDeleteButton.setBackgroundResource(R.drawable.view_delete_button);
			}
		} else {
			ShowTextView.setTextColor(Color.BLACK);	
			mEditButton.setBackgroundResource(R.drawable.edit_button);
			mDeleteButton.setBackgroundResource(R.drawable.view_delete_button);
		}
	}
	/**
	 * @param i
	 *            i==>mImageIndex
	 * @return index of the nearest existing memo at or below i, or -1
	 */
	private int getExistingMemoIndex(int i) {
		// Recursive: clamps i to the last index, then steps down until it finds a path whose file
		// exists. With 4 paths, i = 4 becomes 3; if path 3 is gone, it tries 2. It returns -1 only
		// when memoPath is null or empty.
		int res = -1;
		if (memoPath != null && memoPath.length > 0) {
			if (i >= memoPath.length) {
				i = memoPath.length - 1;
			}
			File f = new File(memoPath[i]);
			if (f.exists()) {
				res = i;
			} else {
				res = getExistingMemoIndex(i - 1);
			}

		}
		return res;
	}

	/**
	 * shows the folder title and modified date of the current memo
	 */
	private void timePath() {
		// The date shown is the file's last-modified time, not a value stored in the memo.
		File img = new File(memoPath[mImageIndex]);
		Time time = new Time();
		time.set(img.lastModified());
		mYear = time.year;
		// Time counts months from 0, so 1 is added for display.
		mMonth = time.month + 1;
		mDay = time.monthDay;
		mHour = time.hour;
		mMinute = time.minute;

		// A memo whose parent folder is named "memo" belongs to folder 4; otherwise the parent
		// name is parsed as a number minus one, so parent "2" gives folder 1 and FOLDER_NAME[1] as
		// the title.
		folder = 4;
		if (!img.getParentFile().getName().equals("memo")) {
			folder = Integer.parseInt(img.getParentFile().getName()) - 1;
			mMemoTitle = ThumbnailActivity.FOLDER_NAME[folder];

		} else {
			mMemoTitle = getString(R.string.category5);
		}
		ShowNameView.setText(mMemoTitle);
		// The title view is marked selected after its text is set.
		ShowNameView.setSelected(true);
		// Hours and minutes are padded to two digits but month and day are not, so 9 and 5 show as
		// "09:05".
		ShowDataNameView.setText(" " + mYear + "." + mMonth + "." + mDay + " " + addZero(mHour) + ":"
				+ addZero(mMinute) + "" + "");

	}

	/**
	 * time data int is text return
	 * 
	 * @param i
	 *            &lt;10 :00 &gt;10
	 * @return two-digit text of i
	 */
	private String addZero(int i) {
		// 7 becomes "07"; 10 or more is returned unchanged.
		if (i >= 10) {
			return String.valueOf(i);
		} else {
			return "0" + String.valueOf(i);
		}
	}

	/**
	 * shows the current memo as text or image
	 */
	private void ShowMemo() {
		// Any path containing ".txt" is treated as a text memo, anywhere in the path.
		if (memoPath[mImageIndex].contains(".txt")) {
			if (!m_bTextViewAdded) {
				m_bTextViewAdded = true;
				ShowTextView.setVisibility(View.VISIBLE);
				mTextScroll.setVisibility(View.VISIBLE);
			}
			// Set background image as the result of preference setting
			fullimage_view.setBackgroundResource(selectedBackgroundResourceID);

			try {
				FileInputStream fis = null;
				Reader in;
				fis = new FileInputStream(memoPath[mImageIndex]);
				in = new InputStreamReader(fis, "UTF-8");

				char[] charbuf = new char[fis.available()];

				int stringlen = in.read(charbuf);

				ShowTextView.setText(charbuf, 0, stringlen);

				in.close();
				fis.close();

			} catch (IOException e) {
				Log.d("TEXTMEMO", "OutputFile Exception = " + e.toString());
			}

		} else {
			if (m_bTextViewAdded) {
				m_bTextViewAdded = false;
				ShowTextView.setVisibility(View.INVISIBLE);
				mTextScroll.setVisibility(View.GONE);
			}
			// Image memos are shown as the image view's background, decoded straight from the file
			// path.
			fullimage_view.setBackgroundDrawable(Drawable.createFromPath(memoPath[mImageIndex]));
		}
		
		// Checked on every display, so both arrows disappear once the list holds one memo or none.
		if (memoPath.length <= 1) {
			mArrowLeft.setOnClickListener(null);
			mArrowLeft.setVisibility(View.GONE);
			mArrowRight.setOnClickListener(null);
			mArrowRight.setVisibility(View.GONE);
		}
	}

	/**
	 * key pad back move to before page at move to list page
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The superclass sees every key first. Back and menu count as handled here, other keys as
		// the superclass handled them.
		boolean handled = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Temporary send files are removed before going back to the selection screen for the
			// current folder, and this page closes 600 ms later.
			clearTemp();
			CountDownTimer cdt = null;
			Intent i = new Intent(FullImageShowPage.this, MemoSelectActivity.class);
			i.putExtra("SC", folder);
			startActivity(i);
			
			cdt = new CountDownTimer(600, 200) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					finish();
				}
			};
			cdt.start();

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu opens the options menu; both keys count as handled in the return value.
			openOptionsMenu();

		}
		return handled || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
	}

	// Delete unnesessary image file (tempmemo)
	public static void clearTemp() {
		// listFiles gives null when the folder is missing; only direct entries are deleted,
		// without recursing.
		File temp_dir = new File(ThumbnailActivity.SD_PATH + "/mostit/tempmemo/");
		File[] imgList = temp_dir.listFiles();
		if (imgList == null || imgList.length == 0)
			return;

		for (int i = 0; i < imgList.length; i++) {
			imgList[i].delete();
		}
	}

	@Override
	public void finish() {
		// Every view's background and text are cleared before super.finish, so the bitmaps behind
		// them can be released, and then a collection is requested. The edit, delete and back
		// timers all close the page through here.
		findViewById(R.id.Name).setBackgroundDrawable(null);
		mylayout.setBackgroundDrawable(null);
		ShowNameView.setText(null);
		ShowDataNameView.setText(null);
		fullimage_view.setBackgroundDrawable(null);
		ShowTextView.setBackgroundDrawable(null);
		mEditButton.setBackgroundDrawable(null);
		mDeleteButton.setBackgroundDrawable(null);
		mSendButton.setBackgroundDrawable(null);
		mMoveButton.setBackgroundDrawable(null);
		findViewById(R.id.preview_menu).setBackgroundDrawable(null);
		mMemoTitle = null;
		ShowTextView.setText(null);
		mTextScroll.setBackgroundDrawable(null);
		mTextScroll.setVisibility(View.GONE);
		mArrowRight.setBackgroundDrawable(null);
		mArrowLeft.setBackgroundDrawable(null);
		System.gc();
		super.finish();

	}

	/**
	 * The default shared preferences key holding the text memo background ID; as an instance field
	 * it is set before onCreate runs.
	 */
	private final String BackgroundKey = "TM_Background";
}
