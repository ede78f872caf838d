/*
 * Holds the paper's background as this view's own background drawable, taken either from a
 * resource id or from a copy of a bitmap, so it is stretched to the view's bounds like any
 * background.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * The paper's bottom layer: a background resource, or the picture of a saved memo, stretched over
 * the whole paper.
 */
public class BackgroundImageView extends View {

	public BackgroundImageView(Context context) {
		super(context);
	}

	public void setBackgroundImage(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * Keeps a copy, as the caller recycles the bitmap right after.
	 */
	public void setBackgroundImage(Bitmap bitmap) {
		// copy with isMutable false gives an immutable ARGB_8888 bitmap apart from the caller's,
		// so the caller can recycle its own without blanking the paper.
		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap.copy(Bitmap.Config.ARGB_8888, false)));
	}
}
