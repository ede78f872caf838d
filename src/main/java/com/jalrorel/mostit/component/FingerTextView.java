/*
 * Collects handwriting word by word. Strokes go into a full-size bitmap; input crops the written
 * area, scales it to the line height and appends it to a growing line bitmap; mode appends a blank
 * half a line wide; and enter hands the line to the image layer as a new image. The line is
 * previewed in the drawer's buffer view, which onRegisterSlidingDrawer sets and which must be set
 * before any button is used. The view stays hidden until its drawer opens and clears the writing
 * when it closes.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.R;
import com.jalrorel.mostit.menu.SettingStorage;

/**
 * The handwriting layer, over the paper while the handwriting menu is selected. What the finger
 * writes is added to a line of NOTE_LINE_HEIGHT, which enter puts on the paper as an image.
 */
public class FingerTextView extends View implements View.OnClickListener {

	/**
	 * These drawers are closed whenever a stroke begins, and any of them may be null.
	 */
	public SlidingDrawer m_HandDrawingSettingSlidingDrawer;
	public SlidingDrawer m_HandDrawingEraserSlidingDrawer;
	public SlidingDrawer m_BackgroundSlidingDrawer;
	public SlidingDrawer m_TextSizeSlidingDrawer;
	public SlidingDrawer m_SlidingStamp;

	/**
	 * It is created at the view's size on the first touch, so strokes keep view coordinates.
	 */
	private Bitmap m_Writing;
	private Canvas m_WritingCanvas;
	/** The part of m_Writing that holds strokes; empty while nothing is written. */
	private Rect m_Written = new Rect();
	/** The stroke being written, put into m_Writing as one path when the finger lifts. */
	private Path m_Path = new Path();
	/** The line being written, null while it is empty. */
	private Bitmap m_Line;
	private ImageView m_LineBuffer;

	public FingerTextView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void onRegisterSlidingDrawer(SlidingDrawer drawer) {
		drawer.findViewById(R.id.input_btn).setOnClickListener(this);
		drawer.findViewById(R.id.mode_btn).setOnClickListener(this);
		drawer.findViewById(R.id.clear_btn).setOnClickListener(this);
		drawer.findViewById(R.id.enter_btn).setOnClickListener(this);
		m_LineBuffer = (ImageView) drawer.findViewById(R.id.content_handwriting_buffer);
	}

	/**
	 * Opens the drawer and selects the handwriting menu, or closes it and leaves that menu.
	 */
	public void onSlidingMenuSelected(SlidingDrawer drawer) {
		if (drawer.isOpened()) {
			drawer.animateClose();
			setVisibility(View.GONE);
			clearWriting();
			if (SettingStorage.getSelectedMenuID() == MultiMemoActivity.MENU_ID_HANDDRAWING)
				SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_NOT_OPENED);
		} else {
			SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_HANDDRAWING);
			setVisibility(View.VISIBLE);
			drawer.animateOpen();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.input_btn) {
			if (m_Written.isEmpty())
				return;
			Rect r = new Rect(m_Written);
			// The box is widened by the full pen width on each side so the stroke's thickness is
			// not cut off, then clipped to the bitmap so the crop stays inside it.
			r.inset(-(int) HandDrawingView.m_PenPaint.getStrokeWidth(), -(int) HandDrawingView.m_PenPaint.getStrokeWidth());
			r.intersect(0, 0, m_Writing.getWidth(), m_Writing.getHeight());
			// This keeps the aspect ratio at the line height, with at least 1 px of width; for
			// example, with a line height of 40, a 200 x 80 box becomes 100 x 40.
			int width = Math.max(1, r.width() * Paper.NOTE_LINE_HEIGHT / r.height());
			Bitmap word = Bitmap.createBitmap(m_Writing, r.left, r.top, r.width(), r.height());
			addToLine(Bitmap.createScaledBitmap(word, width, Paper.NOTE_LINE_HEIGHT, true));
			clearWriting();
		} else if (id == R.id.mode_btn) {
			// A new ARGB_8888 bitmap is fully transparent, so this appends an empty gap that works
			// as a space between words.
			addToLine(Bitmap.createBitmap(Paper.NOTE_LINE_HEIGHT / 2, Paper.NOTE_LINE_HEIGHT, Bitmap.Config.ARGB_8888));
		} else if (id == R.id.clear_btn) {
			clearWriting();
			m_Line = null;
			m_LineBuffer.setImageBitmap(null);
		} else if (id == R.id.enter_btn) {
			if (m_Line == null)
				return;
			// The line is placed at x 10, y 0 on the paper.
			Component.m_Image.addPhotoView(10, 0, m_Line);
			m_Line = null;
			m_LineBuffer.setImageBitmap(null);
		}
	}

	private void addToLine(Bitmap piece) {
		// A new bitmap as wide as the old line plus the piece receives the old line and then the
		// piece at its right end; a 120 px line plus an 80 px piece gives 200 px, with the piece
		// at x 120.
		int width = (m_Line == null ? 0 : m_Line.getWidth()) + piece.getWidth();
		Bitmap line = Bitmap.createBitmap(width, Paper.NOTE_LINE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(line);
		if (m_Line != null)
			canvas.drawBitmap(m_Line, 0, 0, null);
		canvas.drawBitmap(piece, width - piece.getWidth(), 0, null);
		m_Line = line;
		m_LineBuffer.setImageBitmap(m_Line);
	}

	private void clearWriting() {
		if (m_Writing != null)
			m_Writing.eraseColor(0);
		m_Written.setEmpty();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (m_Writing == null) {
			// The bitmap is created on the first touch because the view has no size until it is
			// laid out; it is at least 1 x 1 because createBitmap rejects a zero size.
			m_Writing = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			m_WritingCanvas = new Canvas(m_Writing);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HandDrawingView.closeDrawer(m_HandDrawingSettingSlidingDrawer);
			HandDrawingView.closeDrawer(m_HandDrawingEraserSlidingDrawer);
			HandDrawingView.closeDrawer(m_BackgroundSlidingDrawer);
			HandDrawingView.closeDrawer(m_TextSizeSlidingDrawer);
			HandDrawingView.closeDrawer(m_SlidingStamp);
			// Any stroke marks the paper as changed, even before enter places anything.
			Component.SetComponentChanged(true);
			m_Path.reset();
			m_Path.moveTo(x, y);
		} else {
			m_Path.lineTo(x, y);
			// Moves and every other action extend the path; only UP draws it into the bitmap and
			// empties it.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				m_WritingCanvas.drawPath(m_Path, HandDrawingView.m_PenPaint);
				m_Path.reset();
			}
		}
		// A first point gets a 1 x 1 box so that the Rect stops being empty, and every later point
		// extends it.
		if (m_Written.isEmpty())
			m_Written.set((int) x, (int) y, (int) x + 1, (int) y + 1);
		else
			m_Written.union((int) x, (int) y);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_Writing != null)
			canvas.drawBitmap(m_Writing, 0, 0, null);
		// The unfinished stroke is drawn live over the writing already committed.
		canvas.drawPath(m_Path, HandDrawingView.m_PenPaint);
	}

	/**
	 * Drops the writing and the line being written.
	 */
	public void onDestroyView() {
		if (m_Writing != null)
			m_Writing.recycle();
		m_Writing = null;
		m_Written.setEmpty();
		m_Line = null;
		if (m_LineBuffer != null)
			m_LineBuffer.setImageBitmap(null);
		invalidate();
	}
}
