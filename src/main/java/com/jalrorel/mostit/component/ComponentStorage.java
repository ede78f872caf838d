/*
 * A plain holder of one placed item's geometry, read and written by the views marked with
 * ComponentProperty. It has no logic, so keeping the corners consistent with position, size and
 * angle is the callers' job.
 */
package com.jalrorel.mostit.component;

import android.graphics.Point;

/**
 * The place, size, angle and rotated corners of one image or text on the paper. The view is a
 * square of side m_viewLength with the m_width x m_height content centred in it.
 */
public class ComponentStorage {
	public int m_type;
	public int m_posX;
	public int m_posY;
	public int m_width;
	public int m_height;
	public int m_viewLength;
	public double m_angle;
	public double m_tempAngle;
	public Point m_left_topPoint = new Point();
	public Point m_right_topPoint = new Point();
	public Point m_left_bottomPoint = new Point();
	public Point m_right_bottomPoint = new Point();
}
