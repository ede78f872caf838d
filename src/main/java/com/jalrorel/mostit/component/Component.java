/*
 * Builds the five paper layers once and exposes them through static fields, so any class can reach
 * the current paper's layers; creating another Component replaces those statics. Children are
 * added bottom to top, and bringToFront reorders them so that the layer for the selected menu
 * comes last. A static flag records unsaved changes: the layers and a reset set it, and a save
 * clears it.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.menu.SettingStorage;

/**
 * The paper's layers, from the bottom: background, drawing, images, keyboard texts and
 * handwriting. The last child is drawn on top and gets the touches first, so onChangeLayer brings
 * the layer that the selected menu works on to the front.
 */
public class Component extends ViewGroup {

	public static BackgroundImageView m_BackgroundImageView;
	public static HandDrawingView m_HandDrawingView;
	public static Image m_Image;
	public static KeyboardText m_KeyboardText;
	public static FingerTextView m_FingerText;

	/**
	 * This is set true by the layers' edits and by a confirmed reset, and false after a successful
	 * save.
	 */
	private static boolean m_bChanged = false;

	public Component(Context context) {
		super(context);
		m_BackgroundImageView = new BackgroundImageView(context);
		m_HandDrawingView = new HandDrawingView(context);
		m_HandDrawingView.setId(200);
		m_Image = new Image(context);
		m_KeyboardText = new KeyboardText(context);
		m_FingerText = new FingerTextView(context);

		addView(m_BackgroundImageView);
		addView(m_HandDrawingView);
		addView(m_Image);
		addView(m_KeyboardText);
		addView(m_FingerText);
	}

	public static void SetComponentChanged(boolean bChanged) {
		m_bChanged = bChanged;
	}

	public static boolean getComponentChanged() {
		return m_bChanged;
	}

	public void onChangeLayer() {
		// Menus not listed here leave the current order unchanged.
		switch (SettingStorage.getSelectedMenuID()) {
		case MultiMemoActivity.MENU_ID_PEN:
		case MultiMemoActivity.MENU_ID_PENTYPE:
		case MultiMemoActivity.MENU_ID_ERASER:
			m_HandDrawingView.bringToFront();
			break;
		case MultiMemoActivity.MENU_ID_HANDDRAWING:
			m_FingerText.bringToFront();
			break;
		case MultiMemoActivity.MENU_ID_KEYBOARD:
			m_KeyboardText.bringToFront();
			break;
		case MultiMemoActivity.MENU_ID_SELECT:
		case MultiMemoActivity.MENU_ID_PHOTO:
		case MultiMemoActivity.MENU_ID_STAMP:
			// a touch that hits no image falls through to the texts below
			m_KeyboardText.bringToFront();
			m_Image.bringToFront();
			break;
		}
	}

	/**
	 * Lays every layer over the whole paper. Paper lays this out once, at its display size, and
	 * the layers place their own children after that.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets the full size in local coordinates, so all layers share one origin
			// and one touch coordinate system.
			child.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Clears the drawing, the images, stamps and handwriting, and the texts; the background stays.
	 */
	public void onResetView() {
		m_Image.onDestroyView();
		m_Image.m_nphotoCount = 0;
		m_KeyboardText.removeAllViews();
		m_HandDrawingView.onDestroyView();
		m_FingerText.onDestroyView();
		invalidate();
	}

	/**
	 * This is for when the paper goes away entirely: it clears everything onResetView clears, and
	 * the background as well.
	 */
	public void onDestroyView() {
		onResetView();
		m_BackgroundImageView.setBackgroundDrawable(null);
	}
}
