/*
 * Keeps the multi memo's menu and pen state in static fields, so every reader sees one shared set
 * of values whatever instance it reads through. Constructing an instance only resets those statics
 * to the defaults. The setters store the value itself, not a table index, and check nothing.
 */
package com.jalrorel.mostit.menu;

import android.graphics.Color;

/**
 * The multi memo's current menu and pen settings, shared by the menu and the layers. Creating one
 * resets them to the defaults that MultiMemoActivity.popupPenSetting marks.
 */
public class SettingStorage {

	/** Pencil, ball pen and highlighter, in the order of the pen type buttons. */
	public static final int[] PEN_TYPE = { 0, 1, 2 };
	/** In the order of color_btn1..16: index 13 is white, 15 black. */
	public static final int[] PEN_COLOR = {
		0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF2E7D32, 0xFF00ACC1, 0xFF1E88E5, 0xFF283593,
		0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41, 0xFF9E9E9E, 0xFFFF80AB, Color.WHITE, 0xFF424242, Color.BLACK };
	/** Stroke widths of thickness1, 3, 5, 7 and 9. */
	public static final int[] PEN_THICKNESS = { 2, 6, 10, 14, 18 };
	/**
	 * Eraser widths, five steps like the pen's; the default is index 2, which is 30.
	 */
	public static final int[] ERASER_THICKNESS = { 10, 20, 30, 40, 50 };

	/**
	 * An index into PEN_COLOR, kept apart from m_nPenColor, which holds the colour value itself;
	 * the constructor sets them together to 15 and black.
	 */
	public static int nPenColorIndex;

	private static int m_nSelectedMenuID;
	private static int m_nPenTypeIndex;
	private static int m_nPenType;
	private static int m_nPenColor;
	private static int m_nPenThickness;
	private static int m_nEraseEffect;
	private static String m_BackgroundImgFile;

	/**
	 * Resets every static, so creating a second instance discards settings made through the first.
	 * PEN_TYPE[1] is the ball pen, PEN_THICKNESS[1] gives 6 and ERASER_THICKNESS[2] gives 30.
	 */
	public SettingStorage() {
		m_nSelectedMenuID = 0;
		m_nPenTypeIndex = 1;
		m_nPenType = PEN_TYPE[1];
		m_nPenThickness = PEN_THICKNESS[1];
		m_nEraseEffect = ERASER_THICKNESS[2];
		nPenColorIndex = 15;
		m_nPenColor = PEN_COLOR[15];
		m_BackgroundImgFile = null;
	}

	public static void setSelectedMenuID(int id) { m_nSelectedMenuID = id; }
	public static int getSelectedMenuID() { return m_nSelectedMenuID; }

	public static void setPenTypeIndex(int index) { m_nPenTypeIndex = index; }
	public static void setPenType(int type) { m_nPenType = type; }
	public static int getPenType() { return m_nPenType; }

	public static void setPenColor(int color) { m_nPenColor = color; }
	public static int getPenColor() { return m_nPenColor; }

	public static void setPenThickness(int thickness) { m_nPenThickness = thickness; }
	public static int getPenThickness() { return m_nPenThickness; }

	public static void setEraseEffect(int thickness) { m_nEraseEffect = thickness; }
	public static int getEraseEffect() { return m_nEraseEffect; }

	public static void setBackgroundImgFile(String path) { m_BackgroundImgFile = path; }
	public static String getBackgroundImmgFile() { return m_BackgroundImgFile; }
}
