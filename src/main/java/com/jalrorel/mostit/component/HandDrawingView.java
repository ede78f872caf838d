/*
 * Keeps the drawing in an offscreen bitmap, created at the view's size on first use. It answers
 * touches only while the pen, pen type or eraser menu is selected, and otherwise returns false so
 * the touch reaches the layers below. A stroke starts on down, grows on each move and ends on up:
 * the eraser draws with CLEAR straight into the bitmap, while a pen stroke is previewed on screen
 * and committed at the end. setDrawingBrush rebuilds the shared static pen from SettingStorage, so
 * FingerTextView writes with the same pen.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.menu.SettingStorage;

/**
 * The drawing layer: the pen draws the finger's path on it, and the eraser clears it along the
 * path, so that the layers below show again.
 */
public class HandDrawingView extends View {

	/** The pen, as SettingStorage sets it. FingerTextView writes with it too. */
	static Paint m_PenPaint = new Paint();
	/**
	 * CLEAR makes every pixel it covers transparent, whatever the paint's colour; its width comes
	 * from onSettingEraserBrush.
	 */
	private Paint m_EraserPaint = new Paint();
	private Bitmap m_Bitmap;
	private Canvas m_Canvas;
	/** The stroke being drawn; a pen stroke is shown over the bitmap until the finger lifts. */
	private Path m_Path = new Path();
	/**
	 * This is the paint for the on-screen preview of a pen stroke, and it is null whenever no
	 * preview should be drawn.
	 */
	private Paint m_StrokePaint;

	/**
	 * These drawers are closed when a stroke begins, and null ones are skipped.
	 */
	public SlidingDrawer m_HandDrawingSettingSlidingDrawer;
	public SlidingDrawer m_HandDrawingEraserSlidingDrawer;
	public SlidingDrawer m_BackgroundSlidingDrawer;
	public SlidingDrawer m_TextSizeSlidingDrawer;
	public SlidingDrawer m_SlidingStamp;
	/**
	 * This is opened and closed without a null check while drawing, so it must be set before the
	 * first stroke.
	 */
	public SlidingDrawer m_SlidingDrawer;

	public HandDrawingView(Context context) {
		super(context);
		m_EraserPaint.setAntiAlias(true);
		m_EraserPaint.setStyle(Paint.Style.STROKE);
		m_EraserPaint.setStrokeJoin(Paint.Join.ROUND);
		m_EraserPaint.setStrokeCap(Paint.Cap.ROUND);
		m_EraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * Pencil: thin-edged and slightly see-through. Ball pen: round and solid. Highlighter: three
	 * times as broad, square-ended and see-through.
	 */
	public static void setDrawingBrush() {
		int type = SettingStorage.getPenType();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(SettingStorage.getPenColor());
		paint.setStrokeWidth(SettingStorage.getPenThickness());
		if (type == SettingStorage.PEN_TYPE[0]) {
			paint.setStrokeCap(Paint.Cap.BUTT);
			// setAlpha after setColor replaces the colour's own alpha.
			paint.setAlpha(200);
		} else if (type == SettingStorage.PEN_TYPE[1]) {
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
		} else {
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			// For example, a thickness of 5 gives a 15 px stroke.
			paint.setStrokeWidth(SettingStorage.getPenThickness() * 3);
			paint.setAlpha(0x60);
		}
		// This replaces the shared pen; onTouchEvent reads it on every event, so it takes effect
		// from the next one.
		m_PenPaint = paint;
	}

	public void onSettingEraserBrush() {
		m_EraserPaint.setStrokeWidth(SettingStorage.getEraseEffect());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int menu = SettingStorage.getSelectedMenuID();
		Paint paint;
		if (menu == MultiMemoActivity.MENU_ID_PEN || menu == MultiMemoActivity.MENU_ID_PENTYPE)
			paint = m_PenPaint;
		else if (menu == MultiMemoActivity.MENU_ID_ERASER)
			paint = m_EraserPaint;
		else
			return false;

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			closeDrawer(m_HandDrawingSettingSlidingDrawer);
			closeDrawer(m_HandDrawingEraserSlidingDrawer);
			closeDrawer(m_BackgroundSlidingDrawer);
			closeDrawer(m_TextSizeSlidingDrawer);
			closeDrawer(m_SlidingStamp);
			m_Path.reset();
			m_Path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// as Image does: a stroke into the bottom 100 px closes the menu, lifting above opens it
			if (y > Paper.DISPLAY_HEIGHT - 100 && m_SlidingDrawer.isOpened())
				m_SlidingDrawer.close();
			drawLine(x, y, paint, false);
			break;
		case MotionEvent.ACTION_UP:
			if (y < Paper.DISPLAY_HEIGHT - 100 && !m_SlidingDrawer.isOpened())
				m_SlidingDrawer.open();
			drawLine(x, y, paint, true);
			break;
		}
		return true;
	}

	/**
	 * Extends the stroke to (x, y). The eraser clears along it at once; a pen stroke goes into the
	 * bitmap as one path when the finger lifts, so that see-through pens don't darken where its
	 * pieces would overlap.
	 */
	private void drawLine(float x, float y, Paint paint, boolean last) {
		m_Path.lineTo(x, y);
		// The eraser's whole path is drawn again on every move; clearing is idempotent, so parts
		// already cleared stay as they are.
		if (paint == m_EraserPaint || last)
			getCanvas().drawPath(m_Path, paint);
		// Nothing is previewed on the last point or for the eraser, since both are already in the
		// bitmap.
		m_StrokePaint = last || paint == m_EraserPaint ? null : paint;
		if (last)
			m_Path.reset();
		Component.SetComponentChanged(true);
		invalidate();
	}

	static void closeDrawer(SlidingDrawer drawer) {
		if (drawer != null && drawer.isOpened())
			drawer.animateClose();
	}

	private Canvas getCanvas() {
		if (m_Bitmap == null) {
			// The bitmap is at least 1 x 1 because createBitmap rejects a zero size, as it may be
			// before layout.
			m_Bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			m_Canvas = new Canvas(m_Bitmap);
		}
		return m_Canvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_Bitmap != null)
			canvas.drawBitmap(m_Bitmap, 0, 0, null);
		if (m_StrokePaint != null)
			canvas.drawPath(m_Path, m_StrokePaint);
	}

	/**
	 * Clears what was drawn.
	 */
	public void onDestroyView() {
		if (m_Bitmap != null)
			m_Bitmap.recycle();
		m_Bitmap = null;
		m_Path.reset();
		m_StrokePaint = null;
		invalidate();
	}
}
