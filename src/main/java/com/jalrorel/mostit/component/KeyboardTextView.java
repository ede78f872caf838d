/*
 * Turns a string into a bitmap: it splits the text into lines, measures the widest one at the text
 * size, draws all lines in the pen colour inside a padding, and hands the bitmap to ImagesView
 * with its width, height and square side. The colour is taken once, at creation, so later pen
 * changes don't recolour the text.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jalrorel.mostit.menu.SettingStorage;

/**
 * One typed text on the paper. Its lines are drawn at its text size into the picture that
 * ImagesView shows, so it turns about the middle of its square and shows the same handles.
 */
public class KeyboardTextView extends ImagesView {

	private static final int PADDING = 4;
	private String[] m_Lines;
	private int m_TextSize;
	private int m_Color;

	public KeyboardTextView(Context context, String text, int textSize) {
		super(context, (AttributeSet) null);
		// The -1 limit keeps trailing empty strings, so a text ending in a newline keeps its blank
		// last line.
		m_Lines = text.split("\n", -1);
		m_Color = SettingStorage.getPenColor();
		setKeyboardTextSize(textSize);
	}

	public int getKeyboardTextSize() {
		return m_TextSize;
	}

	/**
	 * Draws the lines at the new size, and sizes the view to them.
	 */
	public void setKeyboardTextSize(int textSize) {
		m_TextSize = textSize;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(m_Color);
		paint.setTextSize(textSize);
		float width = 0;
		for (String line : m_Lines)
			width = Math.max(width, paint.measureText(line));
		int lineHeight = (int) Math.ceil(paint.getFontSpacing());
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * PADDING, lineHeight * m_Lines.length + 2 * PADDING, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < m_Lines.length; i++)
			canvas.drawText(m_Lines[i], PADDING, PADDING - paint.ascent() + i * lineHeight, paint);

		setImage(bitmap);
		setViewWidth(bitmap.getWidth());
		setViewHeight(bitmap.getHeight());
		// The side is the diagonal, so the content fits the square at any angle; 30 x 40 gives 50.
		setViewLength((int) Math.sqrt(Math.pow(bitmap.getWidth(), 2) + Math.pow(bitmap.getHeight(), 2)));
		// setImage must keep its own copy, since this bitmap is recycled right after it.
		bitmap.recycle();
	}
}
