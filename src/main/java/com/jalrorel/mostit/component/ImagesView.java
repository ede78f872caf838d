/*
 * Shows one picture as a rotatable view, built from a drawable resource, a content Uri or a
 * handwriting bitmap. Each constructor keeps a larger m_photoBitmapOriginal and the
 * m_photoBitmapResize that onDraw paints, and records the painted size in the shared
 * ComponentStorage. The view side m_viewLength is the bitmap diagonal plus a margin, so the
 * picture fits inside the square at any angle about its center. onDraw rotates the canvas by the
 * stored angle, centers the bitmap, and adds delete, rotate and resize icons from Image while
 * selected. The getters and setters read and write that storage.
 */
package com.jalrorel.mostit.component;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.menu.SettingStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagesView extends View implements ComponentProperty {
	public String m_photoPath;
	public Bitmap m_photoBitmapOriginal;
	public Bitmap m_photoBitmapResize;

	public ComponentStorage m_storage = new ComponentStorage();

	/**
	 * Each icon's top-left is pulled back by half this size, so an icon of this size sits centered
	 * on a corner of the picture.
	 */
	private final int m_nIconSize = 40;
	/**
	 * Added to every diagonal-based m_viewLength, including by setViewLength, which adds it to the
	 * length passed in.
	 */
	private final int m_margenLength = 50;

	public boolean m_bSelectedPhoto = false;
	public boolean m_bImageFromHandWriting = false;

	/**
	 * onDraw draws no resize icon for any value other than these three.
	 */
	private int m_nResize_Icon_Status = 1; // 1 nor, 2 max, 3 min
	
	/**
	 * The resource keeps its full size in m_photoBitmapOriginal, while the painted copy and stored
	 * size are a quarter of it: a 400x200 resource gives 100x50 and m_viewLength =
	 * (int)sqrt(12500) + 50 = 111 + 50 = 161.
	 */
	public ImagesView(Context context, int resource) {
		super(context);

		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), resource);
		
		float resizerate = 4;
		float width = tempBitmap.getWidth() / resizerate;
		float height = tempBitmap.getHeight() / resizerate;

		// A same-size scale may hand back tempBitmap itself, which is why the recycle below checks
		// identity first.
		m_photoBitmapOriginal = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight(), true);
		m_storage.m_width = (int) width;
		m_storage.m_height = (int) height;
		m_storage.m_viewLength = (int)Math.sqrt(Math.pow(m_storage.m_width, 2) + Math.pow(m_storage.m_height, 2)) + m_margenLength;
		
		m_photoBitmapResize = Bitmap.createScaledBitmap(tempBitmap, m_storage.m_width, m_storage.m_height, true);
		
		if (tempBitmap != m_photoBitmapOriginal && tempBitmap != m_photoBitmapResize)
			tempBitmap.recycle();
	}

	/**
	 * The Uri is read twice: once for bounds only, then for pixels. The kept bitmap is fitted to
	 * 0.9 of the display, while the stored and painted size is fitted to 0.6.
	 */
	public ImagesView(Context context, Uri uri) {
		super(context);

		float resizerate = 0.9f;
		float resizerateTemp = 0.6f;
		
		
		float width = Paper.DISPLAY_WIDTH * resizerate;
		float height = Paper.DISPLAY_HEIGHT * resizerate;

		float widthTemp = Paper.DISPLAY_WIDTH * resizerateTemp;
		float heightTemp = Paper.DISPLAY_HEIGHT * resizerateTemp;		
		
		Bitmap tempBitmap = null;

		ContentResolver cr = getContext().getContentResolver();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		InputStream is = null;

		try {
			is = cr.openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			

			Log.d("INFO", " width : " + opts.outWidth + ", height : " + opts.outHeight);

			// Picks the side whose pixel count lies furthest from its 0.9 target. With a 1080x1920
			// display the targets are 972x1728, and a 3000x4000 photo gives 2272 against 2028, so
			// it scales by height.
			boolean scaleByHeight = Math.abs(opts.outHeight - height) >= Math.abs(opts.outWidth - width);

			// Only large images are decoded with a power-of-two sample size.
			if (opts.outHeight * opts.outWidth * 2 >= 16384) {
				double sampleSize = scaleByHeight ? opts.outHeight / height : opts.outWidth / width;
				// Rounds the ratio down to a power of two, so the chosen side still decodes at or
				// above its target: 4000 / 1728 = 2.31 gives 2, decoding 1500x2000. A ratio below
				// 1 yields 0, which BitmapFactory treats as no sampling.
				opts.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
				Log.d("SAMPLE", " sample : " + opts.inSampleSize);

				opts.inJustDecodeBounds = false;

				// 가져온 Option을 초기화시킨다음 inSample 재정의해서 Bitmap을 가져온다.
				opts.outHeight = 0;
				opts.outWidth = 0;

				is = cr.openInputStream(uri);
				tempBitmap = BitmapFactory.decodeStream(is, null, opts);
			} else {
				is = cr.openInputStream(uri);
				// Small images are decoded at full size with default options.
				tempBitmap = BitmapFactory.decodeStream(is);
			}
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A photo that can't be opened or decoded leaves the view without bitmaps, and
		// Image.addPhotoView adds no such view.
		if (tempBitmap == null)
			return;

		// Resize image
		
		float resizeWidth, resizeHeight;
		// This only shrinks the image, never enlarges it. The side that overflows 0.9 of the
		// display the most is fitted to it, and the other side keeps the aspect ratio.
		if (tempBitmap.getWidth() > width || tempBitmap.getHeight() > height) {
		    // Compares aspect ratios by cross-multiplying: for 1500x2000, 1500*1728 exceeds
		    // 2000*972, so the width becomes 972 and the height round(972*2000/1500) = 1296.
		    if (tempBitmap.getWidth() * height > tempBitmap.getHeight() * width) {
		        resizeWidth = width;
		        resizeHeight = Math.round(resizeWidth * tempBitmap.getHeight() / tempBitmap.getWidth());
		    } else {
		        resizeHeight = height;
		        resizeWidth = Math.round(resizeHeight * tempBitmap.getWidth() / tempBitmap.getHeight());
		    } 
		} else {
		    resizeWidth = tempBitmap.getWidth();
		    resizeHeight = tempBitmap.getHeight();
		}
		
		float resizeWidthTemp, resizeHeightTemp;
		// The same fitting against 0.6 of the display: 1500x2000 against 648x1152 gives 648x864.
		if (tempBitmap.getWidth() > widthTemp || tempBitmap.getHeight() > heightTemp) {
		    if (tempBitmap.getWidth() * heightTemp > tempBitmap.getHeight() * widthTemp) {
		    	resizeWidthTemp = widthTemp;
		        resizeHeightTemp = Math.round(resizeWidthTemp * tempBitmap.getHeight() / tempBitmap.getWidth());
		    } else {
		        resizeHeightTemp = heightTemp;
		        resizeWidthTemp = Math.round(resizeHeightTemp * tempBitmap.getWidth() / tempBitmap.getHeight());
		    } 
		} else {
			resizeWidthTemp = tempBitmap.getWidth();
			resizeHeightTemp = tempBitmap.getHeight();
		}
		
		Bitmap photoBitmap = Bitmap.createScaledBitmap(tempBitmap, (int)resizeWidth, (int)resizeHeight, true);
		// m_photoBitmapOriginal keeps the 0.9 fit (972x1296 in the example), while the painted
		// copy starts at the 0.6 fit (648x864).
		m_photoBitmapOriginal = Bitmap.createScaledBitmap(photoBitmap, (int)resizeWidth, (int)resizeHeight, true);
		m_storage.m_width = (int) resizeWidthTemp;
		m_storage.m_height = (int) resizeHeightTemp;

		// For 648x864 the diagonal is exactly 1080, so m_viewLength is 1130.
		m_storage.m_viewLength = (int)Math.sqrt(Math.pow(m_storage.m_width, 2) + Math.pow(m_storage.m_height, 2)) + m_margenLength;

		m_photoBitmapResize = Bitmap.createScaledBitmap(photoBitmap, m_storage.m_width, m_storage.m_height, true);
		
		
		if (tempBitmap != m_photoBitmapOriginal && tempBitmap != m_photoBitmapResize)
			tempBitmap.recycle();
		
	}

	/**
	 * Both copies keep the bitmap's own size; the caller's bitmap is not recycled here.
	 */
	public ImagesView(Context context, Bitmap bitmap) {
		super(context);
		
		m_bImageFromHandWriting = true;
		
		m_photoBitmapResize = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
		m_photoBitmapOriginal = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
		m_storage.m_width = m_photoBitmapResize.getWidth();
		m_storage.m_height = m_photoBitmapResize.getHeight();
		
		m_storage.m_viewLength = (int) Math.sqrt(Math.pow(m_storage.m_width, 2) + Math.pow(m_storage.m_height, 2)) + m_margenLength;
	}

	/**
	 * Leaves both bitmaps null and the storage at its defaults.
	 */
	public ImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// Rotates about the square's center, the same point the bitmap is centered on, so the
		// picture turns in place.
		canvas.rotate((float) m_storage.m_angle, m_storage.m_viewLength / 2, m_storage.m_viewLength / 2);
		
		// Centers the bitmap in the square: for 1130 and 648x864 it is drawn at (241, 133).
		canvas.drawBitmap(m_photoBitmapResize, (m_storage.m_viewLength - m_storage.m_width) / 2, (m_storage.m_viewLength - m_storage.m_height) / 2, paint);

		// The selection handles are drawn only while selected and the save menu is not chosen.
		if (m_bSelectedPhoto == true  && SettingStorage.getSelectedMenuID() != MultiMemoActivity.MENU_ID_SAVE) {
			Paint framePaint = new Paint();
			framePaint.setColor(Color.BLUE);
			framePaint.setStrokeWidth(1);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setAntiAlias(true);

			// The delete icon is centered on the picture's top-left corner.
			canvas.drawBitmap(Image.m_icon_delete, (m_storage.m_viewLength - m_storage.m_width) / 2 - m_nIconSize / 2, (m_storage.m_viewLength - m_storage.m_height) / 2 - m_nIconSize / 2, paint);
			// The rotate icon is centered on the top-right corner.
			canvas.drawBitmap(Image.m_icon_rotate, (m_storage.m_viewLength - m_storage.m_width) / 2 + m_storage.m_width - m_nIconSize + m_nIconSize / 2, (m_storage.m_viewLength - m_storage.m_height) / 2 - m_nIconSize / 2, paint);
			
			if(m_nResize_Icon_Status == 1){
				// The resize icon for the current status is centered on the bottom-right corner.
				canvas.drawBitmap(Image.m_icon_resize_nor, (m_storage.m_viewLength - m_storage.m_width) / 2 + m_storage.m_width - m_nIconSize + m_nIconSize / 2, (m_storage.m_viewLength - m_storage.m_height) / 2 + m_storage.m_height - m_nIconSize + m_nIconSize / 2, paint);	
			}
			if(m_nResize_Icon_Status == 2){
				canvas.drawBitmap(Image.m_icon_resize_max, (m_storage.m_viewLength - m_storage.m_width) / 2 + m_storage.m_width - m_nIconSize + m_nIconSize / 2, (m_storage.m_viewLength - m_storage.m_height) / 2 + m_storage.m_height - m_nIconSize + m_nIconSize / 2, paint);
			}
			if(m_nResize_Icon_Status == 3){
				canvas.drawBitmap(Image.m_icon_resize_min, (m_storage.m_viewLength - m_storage.m_width) / 2 + m_storage.m_width - m_nIconSize + m_nIconSize / 2, (m_storage.m_viewLength - m_storage.m_height) / 2 + m_storage.m_height - m_nIconSize + m_nIconSize / 2, paint);
			}
			

		}
		
	}

	/**
	 * Replaces only the painted bitmap; stored width, height and m_viewLength are not changed
	 * here.
	 */
	public void setImage(Bitmap clone) {
		m_photoBitmapResize = Bitmap.createBitmap(clone);
	}

	/**
	 * Recycles and clears both bitmaps; the null and isRecycled checks make a second call do
	 * nothing.
	 */
	public void onDestroyView() {
		Log.d("MULTIMEMO", "ImagesView=>onDestroyView");
		
		if(m_photoBitmapResize != null && !m_photoBitmapResize.isRecycled()){
			m_photoBitmapResize.recycle();
			m_photoBitmapResize = null;
		}
		if(m_photoBitmapOriginal != null && !m_photoBitmapOriginal.isRecycled()){
			m_photoBitmapOriginal.recycle();
			m_photoBitmapOriginal = null;
		}
	}
	
	/* Get attribute */
	public int getType() {
		return m_storage.m_type;
	}

	public int getPositionX() {
		return m_storage.m_posX;
	}

	public int getPositionY() {
		return m_storage.m_posY;
	}

	public int getViewWidth() {
		return m_storage.m_width;
	}

	public int getViewHeight() {
		return m_storage.m_height;
	}

	/**
	 * Read as degrees, since onDraw passes it straight to canvas.rotate.
	 */
	public double getViewAngle() {
		return m_storage.m_angle;
	}

	public double getViewTempAngle() {
		return m_storage.m_tempAngle;
	}

	public int getViewLength() {
		return m_storage.m_viewLength;
	}

	public Point getViewLeftTopPoint() {
		return m_storage.m_left_topPoint;
	}

	public Point getViewRightTopPoint() {
		return m_storage.m_right_topPoint;
	}

	public Point getViewLeftBottomPoint() {
		return m_storage.m_left_bottomPoint;
	}

	public Point getViewRightBottomPoint() {
		return m_storage.m_right_bottomPoint;
	}

	/* Set attribute */
	public void setType(int _type) {
		m_storage.m_type = _type;
	}

	public void setPositionX(int _x) {
		m_storage.m_posX = _x;
	}

	public void setPositionY(int _y) {
		m_storage.m_posY = _y;
	}

	public void setViewWidth(int _width) {
		m_storage.m_width = _width;
	}

	public void setViewHeight(int _height) {
		m_storage.m_height = _height;
	}

	public void setViewAngle(double _angle) {
		m_storage.m_angle = _angle;
	}

	public void setViewTempAngle(double _angle) {
		m_storage.m_tempAngle = _angle;
	}
	
	/**
	 * The caller passes the bare diagonal; the margin is added here.
	 */
	public void setViewLength(int _length) {
		m_storage.m_viewLength = _length + m_margenLength;
	}

	/**
	 * Copies the coordinates into the storage's own Point, so later changes to the argument do not
	 * move the stored corner.
	 */
	public void setViewLeftTopPoint(Point _point) {
		m_storage.m_left_topPoint.x = _point.x;
		m_storage.m_left_topPoint.y = _point.y;
	}

	public void setViewRightTopPoint(Point _point) {
		m_storage.m_right_topPoint.x = _point.x;
		m_storage.m_right_topPoint.y = _point.y;
	}

	public void setViewLeftBottomPoint(Point _point) {
		m_storage.m_left_bottomPoint.x = _point.x;
		m_storage.m_left_bottomPoint.y = _point.y;
	}

	public void setViewRightBottomPoint(Point _point) {
		m_storage.m_right_bottomPoint.x = _point.x;
		m_storage.m_right_bottomPoint.y = _point.y;
	}

	/**
	 * Takes effect at the next onDraw; 1 to 3 choose the icon, anything else hides it.
	 */
	public void setResizeIcon(int nStatus){
		m_nResize_Icon_Status = nStatus;
	}
}
