/*
 * Shows the memos of one category as a thumbnail grid or a text list, and lets the user open,
 * create, delete or move them. For category index 4 it shows every image from
 * ImageFileUtil.getAllSortedImage instead. The static path list memoPath is rebuilt by onCreate,
 * touchMotionEvent and updateView, and both adapters index their arrays and the shared
 * bDeleteChecked flags by its positions. Delete and move take two presses: the first turns on
 * selection mode, item clicks toggle flags, and the second asks for confirmation and runs
 * deletefile or movefile on a background thread. Meanwhile EventHandler polls copyDone every 300
 * ms on the main thread and refreshes the views once the thread sets it.
 */
package com.jalrorel.mostit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class MemoSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener
{
	private TextView mTitle;
	/**
	 * Absolute paths of the listed files, in display order. It is static so the static updateView
	 * can rebuild it, and every position-indexed array in both adapters must keep its length.
	 */
	public static String[] memoPath;
	private Button mModeGrid, mModeList, mModeText, mModeMMemo, mModeDelete, mSDMove;
	private ImageView mTitelImg;
	/**
	 * Category index from 0 to 4. Values 0 to 3 pick a subfolder through mSubFolder and a title
	 * from FOLDER_NAME, and 4 lists all images. The title background is chosen as
	 * multimemo_layout_bg_01 plus this index, so those drawables need consecutive ids.
	 */
	public static int mcPath;
	private String mMemoTitle;
	/**
	 * startX is taken on ACTION_DOWN and endX on ACTION_UP. moveX is their difference, negative
	 * for a leftward swipe.
	 */
	private float startX, endX;
	private float moveX = 0;
	/**
	 * Static so updateView can reach it; it stays null until onCreate runs, and updateView checks
	 * for that.
	 */
	private static GridView gridView;
	private ProgressDialog checkdialog;
	private static ListView listView;
	/**
	 * Non-null while a delete or move is running. deletefile and movefile start nothing while it
	 * is set, and EventHandler clears it when the work ends.
	 */
	private Runnable doCopyThreadProcess = null;
	/**
	 * Written by the worker thread when its loop ends and read by EventHandler on the main thread.
	 */
	private boolean copyDone = false;
	/**
	 * The worker sets total_delete_count to the number of checked items before it starts and adds
	 * one to current_delete_count per file removed. Both appear in the dialog title and are reset
	 * by EventHandler.
	 */
	private int total_delete_count = 0, current_delete_count = 0;
	private boolean moveDone = false;
	/**
	 * Chooses the "moving" or "deleting" text in dialogSet and EventHandler.
	 */
	private boolean bMove = false;
	
	/**
	 * Selection mode. While it is true, item clicks toggle bDeleteChecked and both adapters draw
	 * checkboxes.
	 */
	private boolean bDeleteSelected = false;
	private Bitmap mDeleteChecked = null;
	private Bitmap mDeleteUnchecked = null;
	
	/**
	 * True only while touchMotionEvent refreshes the views. It makes ImageAdapter.getCount drop
	 * its cached thumbnails even when the new category has the same number of files.
	 */
	private boolean btouchEventEnable = false;
	
	private Context context;

	/**
	 * Subfolder names under MEMO_PATH, indexed by mcPath for categories 0 to 3.
	 */
	private static String[] mSubFolder = { "1", "2", "3", "4", "" };
	/**
	 * 0 for grid and 1 for list. It is static, so the last choice is restored when the screen is
	 * created again.
	 */
	private static int mMode = 0;
	public static int pos1 = -1, pos2 = -1, MODE = 1;
	/**
	 * Position and category title handed to FullImageShowPage through these statics when an item
	 * is opened.
	 */
	public static int mIndex;
	public static String mTitleIndex;
	/**
	 * One flag per memoPath entry. Each adapter constructor creates a new array, and either
	 * adapter's getCount recreates it when its length no longer matches memoPath.
	 */
	public boolean[] bDeleteChecked;

	/**
	 * Index the worker thread has reached in its backward walk over memoPath.
	 */
	public static int moveCnt;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memoselect);
		context = getBaseContext();

		mTitle = (TextView) findViewById(R.id.categoryTitle);
		mTitelImg = (ImageView) findViewById(R.id.categoryTitleImg);

		// The "SC" extra picks the category, defaulting to 0.
		mcPath = getIntent().getIntExtra("SC", 0);
		if (mcPath != 4)
			mMemoTitle = ThumbnailActivity.FOLDER_NAME[mcPath];
		else
			mMemoTitle = getString(R.string.category5);

		mTitle.setText(mMemoTitle);
		mTitle.setSelected(true);
		mTitelImg.setBackgroundResource(R.drawable.multimemo_layout_bg_01 + mcPath);

		// For category 4 the File list is kept in allImageFiles alongside the flattened paths, so
		// the workers can remove entries by the same index. memoPath must be filled before the
		// adapters below are built, because their constructors size their arrays from it.
		if (mcPath == 4)
		{			
			allImageFiles = ImageFileUtil.getAllSortedImage();			
			memoPath = new String[allImageFiles.size()];
			for (int i = 0; i < allImageFiles.size(); i++)
			{
				memoPath[i] = allImageFiles.get(i).getAbsolutePath();
			}
		}
		else			
			memoPath = ImageFileUtil.getSortedPicturePathList(ThumbnailActivity.MEMO_PATH + mSubFolder[mcPath], 1);		
		
		gridView = (GridView) findViewById(R.id.myGrid);
		// The list adapter is constructed after this one and replaces the bDeleteChecked array
		// this constructor created, so the two views end up sharing the list adapter's array.
		gridView.setAdapter(new ImageAdapter(this));
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		this.registerForContextMenu(gridView);

		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ImgListAdapter(this));
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		this.registerForContextMenu(listView);

		mModeGrid = (Button) findViewById(R.id.ModeGrid);
		mModeGrid.setOnClickListener(this);
		mModeList = (Button) findViewById(R.id.ModeList);
		mModeList.setOnClickListener(this);
		mModeText = (Button) findViewById(R.id.ModeText);
		mModeText.setOnClickListener(this);
		mModeMMemo = (Button) findViewById(R.id.ModeMMemo);
		mModeMMemo.setOnClickListener(this);
		mModeDelete = (Button) findViewById(R.id.ModeDelete);
		mModeDelete.setOnClickListener(this);
		mSDMove = (Button) findViewById(R.id.SDMove);
		mSDMove.setOnClickListener(this);

		// Restores the view mode saved in the static mMode; only the button for the other mode is
		// shown.
		if (mMode == 0)
		{
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mModeGrid.setVisibility(View.GONE);
			mModeList.setVisibility(View.VISIBLE);
		}
		else
		{
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mModeGrid.setVisibility(View.VISIBLE);
			mModeList.setVisibility(View.GONE);
		}

		// The title image is also a swipe target for switching category.
		mTitelImg.setOnTouchListener(this);
		mTitelImg.setOnClickListener(this);

		// Decoded once here, drawn over thumbnails and list rows in selection mode, and recycled
		// in finish.
		mDeleteChecked = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.mm_thumbnail_checkbox_press));
		mDeleteUnchecked = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.mm_thumbnail_checkbox_nor));
		
		ThumbnailActivity.sizeCH();
		moveCnt =0;		
	}

	/**
	 * Sets every flag to bSet. bDeleteChecked must already exist, which the adapter constructors
	 * ensure.
	 */
	public void setDeleteCheckedArray(boolean bSet)
	{
		for (int i = 0; i < bDeleteChecked.length; i++)
			bDeleteChecked[i] = bSet;
	}

	/**
	 * Counts the set flags; for example {true, false, true} gives 2.
	 */
	public int getDeleteCheckedNumber()
	{
		int delete_checked_counter = 0;

		for (int i = 0; i < bDeleteChecked.length; i++)
			if (bDeleteChecked[i])
				delete_checked_counter++;

		return delete_checked_counter;
	}

	/**
	 * Rebuilds memoPath for the current category and has both adapters redraw, which runs their
	 * getCount resizing. It does nothing before onCreate has set gridView. Category 4 is rebuilt
	 * from the in-memory allImageFiles without rescanning storage, so entries the workers removed
	 * drop out. Other categories re-read their folder.
	 */
	public static void updateView()
	{

		if (gridView != null)
		{
			if (mcPath == 4)
			{
				memoPath = null;
				memoPath = new String[allImageFiles.size()];
				for (int i = 0; i < allImageFiles.size(); i++)
				{
					memoPath[i] = allImageFiles.get(i).getAbsolutePath();
				}
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				return;
			}
			else
			{

				memoPath = ImageFileUtil.getSortedPicturePathList(ThumbnailActivity.MEMO_PATH + mSubFolder[mcPath], 1);
				Log.d("Mouse Event", "mcPath == " + mcPath);
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Intent i;

		// Back opens the thumbnail screen first and closes this one 600 ms later. Back and menu
		// are reported as handled, other keys as the superclass handles them.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{		
			i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);
			CountDownTimer cdt = new CountDownTimer(600, 200)
			{
				public void onTick(long millisUntilFinished)
				{
				}

				public void onFinish()
				{
					finish();
				}
			};
			cdt.start();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			this.openOptionsMenu();
		}
		else
			return super.onKeyDown(keyCode, event);

		return true;
	}

	/**
	 * Returns false, leaving the touch to the view, when moveX is under 100 px either way.
	 * Otherwise it steps mcPath with wraparound, reloads the paths and title, refreshes with a
	 * shake animation and returns true. For example, a swipe of -150 from category 4 gives 0, and
	 * +120 from category 0 gives 4.
	 */
	public boolean touchMotionEvent()
	{
		final int TOUCH_MOTION_RESOLUTION = 100;
		// A horizontal swipe switches to the next or previous category
		if (moveX <= -(TOUCH_MOTION_RESOLUTION))
		{
			mcPath += 1;

			if (mcPath >= 5)
				mcPath = 0;
		}
		else if (moveX >= TOUCH_MOTION_RESOLUTION)
		{
			mcPath -= 1;
			if (mcPath <= -1)
				mcPath = 4;
		}
		else
			return false;

		// Forces ImageAdapter.getCount to drop the previous category's thumbnails during the
		// updateView call below, then is cleared again.
		btouchEventEnable = true;

		if (mcPath == 4)
		{
			allImageFiles = ImageFileUtil.getAllSortedImage();
			memoPath = new String[allImageFiles.size()];
			for (int i = 0; i < allImageFiles.size(); i++)
			{
				memoPath[i] = allImageFiles.get(i).getAbsolutePath();
				
			}
			mMemoTitle = getString(R.string.category5);
		}
		else
		{		
			memoPath = ImageFileUtil.getSortedPicturePathList(ThumbnailActivity.MEMO_PATH + mSubFolder[0], 1);			
			mMemoTitle = ThumbnailActivity.FOLDER_NAME[mcPath];
		}
		mTitelImg.setBackgroundResource(R.drawable.multimemo_layout_bg_01 + mcPath);
		mTitle.setText(mMemoTitle);
		mTitle.setSelected(true);
		mTitle.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		this.updateView();
		if (gridView.getVisibility() == View.VISIBLE)
			gridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		else
			listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

		btouchEventEnable = false;
		return true;
	}

	/**
	 * Builds a spinner dialog that cannot be cancelled, so it stays up until EventHandler
	 * dismisses it. bMove must be set before the call, as the confirm handlers do, because it
	 * picks the title.
	 */
	public void dialogSet()
	{
		checkdialog = new ProgressDialog(this);

		if (bMove)
			checkdialog.setTitle(getString(R.string.moving));
		else
			checkdialog.setTitle(getString(R.string.deleting));
		String str = getString(R.string.please_wait);
		checkdialog.setMessage(str);
		checkdialog.setIndeterminate(true);
		checkdialog.setCancelable(false);
		checkdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkdialog.show();
	}

	/**
	 * Starts a worker thread unless one is already running. The worker counts the checked items,
	 * then deletes each checked file that still exists, together with a text memo's preview image.
	 * Polling by EventHandler starts 300 ms later.
	 */
	public void deletefile()
	{
		// Cleared before the worker exists, so the first poll cannot see a stale true from an
		// earlier run.
		copyDone = false;

		if (doCopyThreadProcess == null)
		{
			doCopyThreadProcess = new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < bDeleteChecked.length; i++)
					{
						if (bDeleteChecked[i])
							total_delete_count++;
					}
										
					// Walks from the last index down, so removing entry i from allImageFiles does
					// not shift the entries with lower indexes that are still to be visited.
					for (int i = memoPath.length-1; i >= 0; i--)
					{
						moveCnt = i;						
						Log.d("asdasdasdas", "delete Ok! -"+moveCnt);
						if (bDeleteChecked[i])
						{
							File outFile = new File(memoPath[i]);
							if (outFile.exists())
							{																
								if (memoPath[i].contains(".txt"))
								{								
									// The preview name is the memo's base name with .jpg. For
									// example, ".../abc.txt" becomes "abc.jpg" under
									// TEXT_JPG_PATH.
									String textjpgpath = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1,memoPath[i].lastIndexOf(".txt"))+".jpg";
									File jpgFile = new File(ThumbnailActivity.TEXT_JPG_PATH+textjpgpath);
									if (jpgFile.exists())
										jpgFile.delete();										
								}								
								
								outFile.delete();
								Log.d("DELETE", "Deleted! -" + i);
								// Only category 4 keeps allImageFiles in step with memoPath by
								// position; other categories reload from the folder in updateView.
								if (mcPath == 4)
									allImageFiles.remove(i);
								current_delete_count++;
							}
							ThumbnailActivity.sizeCH();
						}
					}
					copyDone = true;
				}
			};

			Thread thread = new Thread(null, doCopyThreadProcess, "Background");
			thread.start();

			EventHandler eventHandler = new EventHandler();
			eventHandler.sendMessageDelayed(eventHandler.obtainMessage(), 300);

		}
	}
	/**
	 * Same flow as deletefile, but each checked item is first written under SD_PATH/mostit and
	 * then deleted from its current place, which it keeps if writing it failed.
	 */
	public void movefile()
	{
		copyDone = false;

		if (doCopyThreadProcess == null)
		{
			doCopyThreadProcess = new Runnable()
			{
				public void run()
				{
					// Same counting and backward walk as in deletefile, for the same reason.
					for (int i = 0; i < bDeleteChecked.length; i++)
					{
						if (bDeleteChecked[i])
							total_delete_count++;
					}
										
					for (int i = memoPath.length-1; i >= 0; i--)
					{
						moveCnt = i;						
						Log.d("asdasdasdas", "move Ok! -"+moveCnt);
						if (bDeleteChecked[i])
						{					    
							// Bare file name after the last '/', reused as the name at the
							// destination.
							String mMoveFilename = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1);
							boolean copied = false;

							if (mMoveFilename.contains(".txt"))
						    {
							    try 
							    {
							  			// Reads the whole memo as UTF-8 in one read, into a buffer
							  			// sized by the byte count available. It then rewrites the
							  			// memo with the same name under Text_Mostit/Text.
							  			FileInputStream fis = new FileInputStream(memoPath[i]);
							  			Reader in = new InputStreamReader(fis, "UTF-8");
							  			char[] charbuf = new char[fis.available()];
							  			int stringlen = in.read(charbuf);
							  			String string = new String(charbuf, 0, stringlen);
							  			in.close();
							  			fis.close();

							  			FileOutputStream fos = new FileOutputStream(new File(ThumbnailActivity.SD_PATH+"/mostit/Text_Mostit/Text/"+mMoveFilename));
							  			Writer out = new OutputStreamWriter(fos,"UTF-8");
							  			out.write(string);
							  			out.close();
							  			fos.close();
							  			
							  			// The preview is looked up by the memo's base name, for
							  			// example "abc.txt" becomes "abc.jpg". It is written next
							  			// to the Text folder, not inside it. A memo whose preview
							  			// is missing moves without one.
							  			mMoveFilename = mMoveFilename.substring(0,mMoveFilename.lastIndexOf("."))+".jpg";

							  			Bitmap b1 = BitmapFactory.decodeFile(ThumbnailActivity.TEXT_JPG_PATH+mMoveFilename);						
							  			if (b1 != null)
							  			{
							  				FileOutputStream fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH+"/mostit/Text_Mostit/"+mMoveFilename));
							  				b1.compress(Bitmap.CompressFormat.JPEG, 100 , fos1);
							  				fos1.close();
							  			}
							  			copied = true;
							    } 
							    catch (java.io.IOException e)
							    {
							  			Log.d("TEXTMEMO", "InputFile Exception = " + e.toString());
							    }										    																	
							}
							else
							{
								try 
								{
								  			// Images are decoded and re-encoded as JPEG at quality
								  			// 100 under Multi_Mostit, keeping the file name.
								  			// copied becomes true only if both the decode and the
								  			// compress succeed.
								  			Bitmap b1 = BitmapFactory.decodeFile(memoPath[i]);						
								  			FileOutputStream fos1 = new FileOutputStream(new File(ThumbnailActivity.SD_PATH+"/mostit/Multi_Mostit/"+mMoveFilename));
								  			copied = b1 != null && b1.compress(Bitmap.CompressFormat.JPEG, 100 , fos1);
								  			fos1.close();
								} catch (Resources.NotFoundException e)
								{									
									e.printStackTrace();
								} 
								catch (IOException e) 
								{					
									e.printStackTrace();
								}
							}
						    							
							File outFile = new File(memoPath[i]);
							// The source and its preview are removed only after a successful copy,
							// so a failed item stays where it was and is not counted.
							if (copied && outFile.exists())
							{																
								if (memoPath[i].contains(".txt"))
								{								
									String textjpgpath = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1,memoPath[i].lastIndexOf(".txt"))+".jpg";
									File jpgFile = new File(ThumbnailActivity.TEXT_JPG_PATH+textjpgpath);
									if (jpgFile.exists())
										jpgFile.delete();										
								}								
								
								outFile.delete();
								Log.d("DELETE", "Deleted! -" + i);
								if (mcPath == 4)
									allImageFiles.remove(i);
								current_delete_count++;
							}
							ThumbnailActivity.sizeCH();
						}
					}
					copyDone = true;
				}				
			};
			Thread thread = new Thread(null, doCopyThreadProcess, "Background");
			thread.start();

			EventHandler eventHandler = new EventHandler();
			eventHandler.sendMessageDelayed(eventHandler.obtainMessage(), 300);

		}
	}

	/**
	 * Runs on the main thread. It keeps rescheduling itself until copyDone, then dismisses the
	 * dialog, reloads the lists, has the media scanner rescan the storage, and resets the counters
	 * and the runnable so another delete or move can start.
	 */
	class EventHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// copyDone is set once, at the end of the worker's loop, so this branch runs once per
			// delete or move.
			if (copyDone)
			{
				checkdialog.dismiss();
				MemoSelectActivity.updateView();
				// Asks the media scanner to rescan the external storage root, so the removed and
				// written files show up in media listings.
				MediaScannerConnection.scanFile(MemoSelectActivity.this, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
				total_delete_count = 0;
				current_delete_count = 0;
				doCopyThreadProcess = null;									
			}
			else
			{
				// The count appears in the title only after the worker has counted the checked
				// items, for example "(2/5)".
				if (total_delete_count > 0)
				{
					if (bMove)
						checkdialog.setTitle(getString(R.string.moving) + "(" + current_delete_count + "/" + total_delete_count + ")");
					else
						checkdialog.setTitle(getString(R.string.deleting) + "(" + current_delete_count + "/" + total_delete_count + ")");					
				}
				sendMessageDelayed(obtainMessage(), 300);
				
			}
		}
	}

	/**
	 * Returning true consumes the event. A short release makes touchMotionEvent return false, so
	 * the view's own item click still fires; a swipe returns true and the release is not taken as
	 * a click. ACTION_MOVE also returns false, so scrolling keeps working.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean ret = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				startX = event.getX();

			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
			}
			break;
			case MotionEvent.ACTION_UP:
			{
				endX = event.getX();
				moveX = endX - startX;
				ret = touchMotionEvent();
			}
			break;
			default:
				ret = true;
				break;
		}

		return ret;
	}

	/**
	 * Handles six buttons: grid or list mode, new text or multi memo, delete, and move. Delete and
	 * move share the two-press selection flow.
	 */
	public void onClick(View v)
	{
		int viewID = v.getId();
		Intent in;

		if (viewID == R.id.ModeGrid)
		{
			mMode = 0;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mModeGrid.setVisibility(View.GONE);
			mModeList.setVisibility(View.VISIBLE);
		}
		else if (viewID == R.id.ModeList)
		{
			mMode = 1;
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mModeGrid.setVisibility(View.VISIBLE);
			mModeList.setVisibility(View.GONE);
		}
		else if (viewID == R.id.ModeText)
		{
			// New memos are refused once ThumbnailActivity.checkSize reaches 30. Otherwise the
			// editor opens with the current category, and this screen closes 600 ms later.
			if (ThumbnailActivity.checkSize >= 30)
			{
				Toast.makeText(this, getString(R.string.memory_limitation), 300).show();
			}
			else
			{
				in = new Intent(this, com.jalrorel.mostit.TextMemoActivity.class);
				in.putExtra("Readonly", false);
				in.putExtra("SC", mcPath);
				in.putExtra("NSCN", mcPath);
				in.putExtra("CSM", 1);
				startActivity(in);
				CountDownTimer cdt = new CountDownTimer(600, 200)
				{
					public void onTick(long millisUntilFinished)
					{
					}

					public void onFinish()
					{
						finish();
					}
				};
				cdt.start();
			}
		}
		else if (viewID == R.id.ModeMMemo)
		{
			if (ThumbnailActivity.checkSize >= 30)
			{
				Toast.makeText(this, getString(R.string.memory_limitation), 300).show();
			}
			else
			{
				in = new Intent(this, com.jalrorel.mostit.MultiMemoActivity.class);
				in.putExtra("BG", "");
				in.putExtra("SC", mcPath);
				in.putExtra("NSCN", mcPath);
				in.putExtra("CSM", 1);
				startActivity(in);
				CountDownTimer cdt = new CountDownTimer(600, 200)
				{
					public void onTick(long millisUntilFinished)
					{
					}

					public void onFinish()
					{
						finish();
					}
				};
				cdt.start();
			}
		}
		else if (viewID == R.id.ModeDelete)
		{				
			// With nothing listed there is nothing to select, and selection mode is not entered.
			if (memoPath == null || memoPath.length <= 0)
				return;
			// The first press only enters selection mode; the redraw shows the checkboxes.
			if (!bDeleteSelected)
			{
				bDeleteSelected = true;
				
				updateView();
			}
			else
			{
				// The second press leaves selection mode and asks for confirmation if anything is
				// checked.
				int delete_items = getDeleteCheckedNumber();

				bDeleteSelected = false;

				if (delete_items > 0)
				{
					AlertDialog dlg = new AlertDialog.Builder(MemoSelectActivity.this).create();
					dlg.setTitle(R.string.delete_confirm);
					
					dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

							bMove = false;
							// The dialog is shown first, and the work is started 50 ms later
							// through a Handler on this thread.
							dialogSet();
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable()
							{
								public void run()
								{
									deletefile();
								}
							}, 50);
						}
					});
					dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Cancel returns to selection mode with the same items still checked.
							bDeleteSelected = true;

						}
					});
					dlg.show();
				}
				else
				{
					((ImageAdapter) gridView.getAdapter()).setClearImageView();

					setDeleteCheckedArray(false);
					updateView();
				}
			}
		}
		else if (viewID == R.id.SDMove)
		{			
			if (memoPath == null || memoPath.length <= 0)
				return;
			
			Log.d("~~~~~~~~~~~~dsadasd", "dfafggkfsdaghsdag"+memoPath);
			
			// Same two-press flow as delete, with move_confirm and movefile in place of
			// delete_confirm and deletefile.
			if (!bDeleteSelected)
			{
				bDeleteSelected = true;
				updateView();
			}
			else
			{
				int delete_items = getDeleteCheckedNumber();

				bDeleteSelected = false;

				if (delete_items > 0)
				{
					AlertDialog dlg = new AlertDialog.Builder(MemoSelectActivity.this).create();

					dlg.setTitle(R.string.move_confirm);
					dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

							bMove = true;
							dialogSet();
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable()
							{
								public void run()
								{

									movefile();
								}
							}, 50);
						}
					});
					dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

							bDeleteSelected = true;

						}
					});
					dlg.show();
				}
				else
				{
					
					((ImageAdapter) gridView.getAdapter()).setClearImageView();

					setDeleteCheckedArray(false);
					updateView();					
					
				}
			}
		}
	}

	/**
	 * In selection mode a click toggles that item's flag and redraws. Otherwise the position and
	 * title are stored for FullImageShowPage, and this screen closes at once rather than after a
	 * delay.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (bDeleteSelected)
		{
			if (bDeleteChecked[position] == false)
			{

				bDeleteChecked[position] = true;
			}
			else
			{

				bDeleteChecked[position] = false;
			}
			updateView();
		}
		else
		{
			mIndex = position;
			mTitleIndex = mMemoTitle;
			
			startActivity(new Intent(this,FullImageShowPage.class));
			
			finish();
		}
	}

	/**
	 * Files of category 4 in the same order as memoPath, so index i names the same file in both.
	 * The workers remove entries from it by index.
	 */
	private static ArrayList<File> allImageFiles;

	/**
	 * Grid adapter that builds one ImageView and one 90x110 thumbnail per position on first
	 * display. It reuses them afterwards until setClearImageView discards them.
	 */
	public class ImageAdapter extends BaseAdapter
	{

		private final int FRAME_WIDTH = 90;
		private final int FRAME_HEIGHT = 110;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(FRAME_WIDTH, FRAME_HEIGHT);
		private Context mContext;
		ImageView[] ImageViewArr;
		Bitmap[] BitmapArr;
		public int mSelectedPosition = -1;

		/**
		 * Sizes the caches from memoPath and replaces the shared bDeleteChecked with all-false
		 * flags.
		 */
		public ImageAdapter(Context context)
		{
			mContext = context;

			if (memoPath != null)
			{
				ImageViewArr = new ImageView[memoPath.length];
				BitmapArr = new Bitmap[memoPath.length];

				bDeleteChecked = new boolean[memoPath.length];

				for (int i = 0; i < memoPath.length; i++)
				{
					ImageViewArr[i] = null;
					bDeleteChecked[i] = false;
				}
			}
			
		}
		/**
		 * Detaches each cached bitmap from its view before recycling it, so no view is left
		 * showing a recycled bitmap. The cached views are dropped too.
		 */
		public void setClearImageView()
		{
			for (int i = 0; i < ImageViewArr.length; i++)
			{								
				if (ImageViewArr[i] != null)
				{
					ImageViewArr[i].setImageBitmap(null);					
					ImageViewArr[i] = null;
				}
				if (BitmapArr[i] != null)
				{
					BitmapArr[i].recycle();
					BitmapArr[i] = null;
				}
			}
			
		}
		/**
		 * When memoPath's length has changed, or a swipe refresh is running, it recycles the old
		 * caches, allocates new ones and clears every flag. For example, deleting 2 of 10 memos
		 * leaves length 8, so all thumbnails are rebuilt.
		 */
		public int getCount()
		{

			if ((ImageViewArr.length != memoPath.length) || (btouchEventEnable == true))
			{												
				setClearImageView();				
				ImageViewArr = new ImageView[memoPath.length];
				BitmapArr = new Bitmap[memoPath.length];
				bDeleteChecked = new boolean[memoPath.length];
				setClearImageView();
				setDeleteCheckedArray(false);

			}
			return memoPath != null ? memoPath.length : 0;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;

			Bitmap bmp = null;

			// First display of this position: a new view and thumbnail are built.
			if (ImageViewArr[position] == null)
			{
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(lp);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(4, 4, 4, 4);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, for example 800x1200 to 200x300,
				// before scaling to the frame.
				options.inSampleSize = 4;
				String path = memoPath[position];

				int index = path.length() - 1;
				boolean findseperator = false;

				while (!findseperator)
				{
					if (path.charAt(index) == '/')
					{
						String filename = path.substring(index + 1);

						findseperator = true;
					}
					index--;
				}
				// Text memos get a thumbnail drawn from the chosen memo background with the first
				// lines of the text on it.
				if (memoPath[position].contains(".txt"))
				{
					Bitmap originalbmp = null;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					int bgid = sp.getInt(TextMemoActivity.BackgroundKey, R.drawable.memo_bg_01);
					// Ids outside memo_bg_01 to memo_bg_09 fall back to the first background; the
					// check assumes those drawables have consecutive ids.
					if (bgid < R.drawable.memo_bg_01 || bgid > R.drawable.memo_bg_09)
						bgid = R.drawable.memo_bg_01;
					originalbmp = BitmapFactory.decodeStream(context.getResources().openRawResource(bgid));					
					bmp = Bitmap.createScaledBitmap(originalbmp, FRAME_WIDTH, FRAME_HEIGHT,	true);					
					Canvas canvas = new Canvas(bmp);

					Paint paint = new Paint();
					paint.setTextSize(15);
					paint.setColor(Color.BLACK);
					try
					{
						FileInputStream fis = new FileInputStream(memoPath[position]);
						Reader in = new InputStreamReader(fis, "UTF-8");
						char[] charbuf = new char[fis.available()];
						in.read(charbuf);
						String string = new String(charbuf);
						in.close();
						fis.close();

						// Wraps text by summing glyph widths. When the sum reaches 87 px
						// (max_width - 3) or a newline is found, the chars from start up to end
						// are drawn, without the char at end. Baselines fall at 20 + line * 15 +
						// 1, that is 21, 36, 51, and so on. Drawing stops after 6 lines or once
						// the next line would pass the 110 px height.
						int start = 0;
						int end = 0;
						int line = 0;
						int max_width = bmp.getWidth();
						int max_height = bmp.getHeight();
						int width = 0;
						boolean filled = false;
						float[] widths = new float[string.length()];
						paint.getTextWidths(string, widths);
						for (int i = 0; i < string.length() && filled == false; i++)
						{
							width += widths[i];
							end = i;
							if (width >= (max_width - 3) || string.charAt(i) == 0x0A)
							{
								canvas.drawText(string.substring(start, end),3, 20 + line * 15 + 1, paint);
								if (string.charAt(i) == 0x0A)
								{
									// A newline is skipped, while a char that overflowed is
									// carried to the start of the next line.
									start = end + 1;
								}
								else
								{
									start = end;
								}
								// The next line's width starts with the char at end, since it
								// begins that line.
								width = (int) widths[i];
								line++;
								if (20 + line * 15 > max_height || line >= 6)
								{
									filled = true;
								}
							}
						}

						// Draws the unfinished last line, including the char at end, unless the
						// thumbnail is full.
						if (!filled && start < string.length())
						{
							canvas.drawText(string.substring(start, end + 1), 3, 20 + line * 15 + 1, paint);
						}

					}
					catch (java.io.IOException e)
					{
						Log.d("TEXTMEMO", "OutputFile Exception = " + e.toString());
					}

				}
				else
				{
					Bitmap originalbmp = BitmapFactory.decodeFile(memoPath[position], options);
					// An image that cannot be decoded gets an empty thumbnail.
					if (originalbmp == null)
						originalbmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
					bmp = Bitmap.createScaledBitmap(originalbmp, FRAME_WIDTH, FRAME_HEIGHT,	true);
				
					// The sampled original is no longer needed once the scaled copy exists.
					originalbmp.recycle();
				}
				
				imageView.setImageBitmap(bmp);
				
				ImageViewArr[position] = imageView;
				BitmapArr[position] = bmp;

			}
			else
			{
				// Cached thumbnail: a recycled view that is not this position's cached view is set
				// up like a new one and given the cached bitmap.
				if (convertView != null)
				{
					if (ImageViewArr[position] != convertView)
					{
						((ImageView) convertView).setLayoutParams(lp);
						((ImageView) convertView).setAdjustViewBounds(false);
						((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
						((ImageView) convertView).setPadding(4, 4, 4, 4);
						((ImageView) convertView).setImageBitmap(BitmapArr[position]);
						imageView = (ImageView) convertView;
					}
					else
						imageView = (ImageView) convertView;
				}
				else
					imageView = ImageViewArr[position];

			}


			// The checkbox is painted straight into the cached thumbnail at its top-left corner,
			// so the mark stays until the caches are cleared.
			if (bDeleteSelected)
			{
				Paint paint = new Paint();
				Bitmap bm = BitmapArr[position];
				Canvas canvas = new Canvas(bm);

				if (bDeleteChecked[position] == true)
					canvas.drawBitmap(mDeleteChecked, 0, 0, paint);
				else
					canvas.drawBitmap(mDeleteUnchecked, 0, 0, paint);
				
				imageView.setImageBitmap(bm);
				imageView.setBackgroundDrawable(null);

			}
			return imageView;
		}

		/**
		 * Recycles the cached thumbnails, if any paths were loaded; finish calls it before the
		 * screen closes.
		 */
		public void freeViews() 
		{
			if (memoPath != null)
			{				
				setClearImageView();				
			}
		}
	}

	/**
	 * List adapter showing each file name without its extension, a text or image icon, and a
	 * checkbox in selection mode. Row views are recycled through ViewHolder tags.
	 */
	class ImgListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public int mSelectedPosition = -1;

		public ImgListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			if (memoPath != null)
			{
				// Replaces the shared bDeleteChecked with all-false flags sized to memoPath.
				bDeleteChecked = new boolean[memoPath.length];

				for (int i = 0; i < memoPath.length; i++)
					bDeleteChecked[i] = false;

			}
		}

		public int getCount()
		{

			// Recreates and clears the flags when memoPath's length no longer matches, as after a
			// delete.
			if ((bDeleteChecked.length != memoPath.length))
			{
				bDeleteChecked = new boolean[memoPath.length];
				setDeleteCheckedArray(false);
			}
			return memoPath != null ? memoPath.length : 0;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{

				convertView = mInflater.inflate(R.layout.list_item_text, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.llv = (LinearLayout) convertView.findViewById(R.id.listview_back);
				holder.mode_img = (ImageView) convertView.findViewById(R.id.memoMode_image);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				if (!bDeleteSelected)
				{
					holder.image.setImageBitmap(null);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			File img = new File(memoPath[position]);
			String fileName = img.getName();
		    // Keeps the part before the last dot, for example "abc.txt" becomes "abc".
		    fileName = fileName.substring(0, fileName.lastIndexOf("."));
		    holder.text.setText(fileName);
						
			if (bDeleteSelected)
			{
				if (bDeleteChecked[position] == true)
				{
					holder.image.setImageBitmap(mDeleteChecked);
				}
				else
					holder.image.setImageBitmap(mDeleteUnchecked);
			}
			else
			{				
				// Outside selection mode a recycled row must lose its old checkbox image.
				holder.image.setImageBitmap(null);
			}
			
			// The icon is chosen by whether the path contains ".txt".
			if (memoPath[position].contains(".txt"))
				holder.mode_img.setBackgroundResource(R.drawable.textmost_it_icon);
			else 
				holder.mode_img.setBackgroundResource(R.drawable.multimost_it_icon);

			
			return convertView;
		}

		class ViewHolder
		{
			TextView text;
			ImageView image;
			ImageView mode_img;
			LinearLayout llv;
		}
	}
	
	/**
	 * Releases the cached thumbnails, backgrounds and checkbox bitmaps before the screen closes.
	 * The bitmaps are recycled after the views stop showing them. A second call, as from two
	 * back presses, finds them released and does nothing.
	 */
	public void finish()
	{
		// Guards against a second call once the activity is already finishing.
		if (isFinishing())
			return;

		ImageAdapter ia=(ImageAdapter)gridView.getAdapter();
		if(ia != null)
			ia.freeViews();		
		
		findViewById(R.id.thback).setBackgroundDrawable(null);
		findViewById(R.id.mm_back_aa).setBackgroundDrawable(null);
		
		mModeGrid.setBackgroundDrawable(null);		
		mModeList.setBackgroundDrawable(null);		
		mModeText.setBackgroundDrawable(null);		
		mModeMMemo.setBackgroundDrawable(null);		
		mModeDelete.setBackgroundDrawable(null);
		mSDMove.setBackgroundDrawable(null);		
		
		mTitle.setText(null);
		
		mTitelImg.setBackgroundDrawable(null);
		mDeleteChecked.recycle();
		mDeleteUnchecked.recycle();
		
		// Adapters are detached after their bitmaps are released, so neither view draws from the
		// freed caches.
		gridView.setAdapter(null);
		listView.setAdapter(null);
				
		mDeleteChecked=null;
		mDeleteUnchecked=null;
		
		System.gc();
		
		super.finish();
	}		

}
