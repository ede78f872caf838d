/*
 * Static helpers move, rotate, resize and hit-test the rectangles of ImagesView and
 * KeyboardTextView objects, driven by raw touch coordinates. The rotate methods turn a drag around
 * the box centre into an angle and write four rotated corner points onto the view. The resize
 * methods grow or shrink width and height by the drag distance, keep the aspect ratio, and store
 * the diagonal as the view length; the image variant also rebuilds the bitmap from the unscaled
 * original. The crash tests and tracker hit tests read the corner points. Within this class only
 * the rotate methods write those corners, so after a resize they keep the old corners until a
 * rotate call runs.
 */
package com.jalrorel.mostit.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.component.ImagesView;
import com.jalrorel.mostit.component.KeyboardTextView;

/**
 * Stateless: every method reads and writes the view passed in, and the class itself holds only
 * constants.
 */
public class ImageUtil {
	
	/**
	 * Half the side of a handle's hit box, so each box is 40 px square around its corner.
	 */
	static final public int TRSIZE = 20;
	/**
	 * Type codes compared against view.getType() to choose the size limits in resizeImage.
	 */
	private static final int PHOTO = 300;
	private static final int FINGERTEXT = 400;
	private static final int STAMP = 500;
	/**
	 * Width limits in px for STAMP views: growth is allowed only below 120, shrinking only above
	 * 50.
	 */
	private static final int STAMP_MAX = 120;
	private static final int STAMP_MIN = 50;
	/**
	 * Values passed to setResizeIcon: RESIZE_NOR after a successful resize, RESIZE_MIN when growth
	 * is refused, RESIZE_MAX when shrinking is refused.
	 */
	private static final int RESIZE_MAX = 2;
	private static final int RESIZE_MIN = 3;
	private static final int RESIZE_NOR = 1;
	/**
	 * Fills trt with the handle box centred on the corner chosen by nTrack (1 left-top, 3
	 * right-top, 8 right-bottom); any other value leaves tx and ty at 0, giving the box
	 * (-20,-20,20,20) around the origin.
	 */
	public static void GetTrackerRect(ImagesView view, int nTrack, Rect trt)
	{
		int tx = 0, ty = 0;
		
		switch(nTrack)
		{
			case 1:
				tx = view.getViewLeftTopPoint().x;
				ty = view.getViewLeftTopPoint().y;
				break;
			case 3:
				tx = view.getViewRightTopPoint().x;
				ty = view.getViewRightTopPoint().y;
				break;
			case 8:
				tx = view.getViewRightBottomPoint().x;
				ty = view.getViewRightBottomPoint().y;
				break;
		}
		// Rect.contains counts left and top as inside but not right and bottom, so a corner at
		// (100,50) gives the box 80..119 by 30..69.
		trt.set(tx-TRSIZE, ty-TRSIZE, tx+TRSIZE, ty+TRSIZE);	
	}
	
	/**
	 * Returns the first of the handles 1, 3 and 8 whose box contains the point, or 0 when none
	 * does.
	 */
	public static int TrackerHitTest(ImagesView view, int _x, int _y)
	{
		Rect rt = new Rect();
		Point pt = new Point();
		pt.x = _x; pt.y = _y;
		
		// Checked in the order 1, 3, 8, so where boxes overlap on a small or rotated view the
		// earlier handle wins; the left-bottom corner has no handle.
		for(int i : new int[] {1, 3, 8})
		{
			ImageUtil.GetTrackerRect(view, i, rt);
			if(rt.contains(pt.x, pt.y))
				return i;
		}
		return 0;
	}
	
	
	/**
	 * Rotates the image by the angle the finger has swept around its centre since touch-down,
	 * added to the view's temp angle, and writes the four rotated corners.
	 */
	public static void rotateImage ( ImagesView view, int downX, int downY, int moveX, int moveY)
	{
		// The view occupies a square of side getViewLength() (the diagonal set by resizeImage)
		// with the image centred in it, so the unrotated image starts (length - width)/2 in from
		// the position; these four values are its left, top, right and bottom edges.
		int nLeftpointTmp = view.getPositionX() + ( view.getViewLength() - view.getViewWidth() )/2;
		int nTopPointTmp = view.getPositionY() + ( view.getViewLength() - view.getViewHeight() )/2;
		int nWidthTmp  = view.getViewWidth() + view.getPositionX()+ ( view.getViewLength() - view.getViewWidth() )/2;
		int nHeightTmp = view.getViewHeight()  + view.getPositionY() + ( view.getViewLength() - view.getViewHeight() )/2;
		
		int w = view.getViewWidth();
		int h = view.getViewHeight();
		
		double cosq;
		double sinq;
		double x;
		double y;
		
		// Image centre; integer halves, so an odd width puts it half a pixel left.
		Point p  = new Point(w/2 + nLeftpointTmp, h/2 + nTopPointTmp);
		
		// angle between the touch-down and the current touch point, seen from the image centre
		double hz = 180/Math.PI;
		double thq  = hz*Math.atan2(downY-p.y, downX-p.x);
		double thq2 = hz*Math.atan2(moveY-p.y, moveX-p.x);
		// atan2 gives degrees in -180..180, and Java's % keeps the sign, so the drag delta stays
		// negative for one direction. Example: thq 90, thq2 0, temp angle 30 gives f = -60, lifted
		// to 300 below.
		double f = (thq2-thq)%360 + view.getViewTempAngle();
		
		// Only negative sums are lifted; a sum over 360 is stored as it is, which cos and sin
		// below handle the same as its value minus 360.
		if ( f < 0 )
		{	f += 360;	}
		view.setViewAngle(f);
		
		Point p1;
		Point p2;
		
		p1 = new Point();
		Point pResultPoint = new Point();
		
		p1.x = nLeftpointTmp;
		p1.y = nTopPointTmp;
		// Same centre as p: right minus left is the width and bottom minus top the height, so this
		// is (w/2 + left, h/2 + top).
		p2 = new Point(Math.abs(nLeftpointTmp - nWidthTmp)/2 + nLeftpointTmp,  Math.abs(nTopPointTmp - nHeightTmp)/2 + nTopPointTmp);
		
		double dSetDegree;
		
		dSetDegree = Math.toRadians(view.getViewAngle());
		
		cosq = Math.cos(dSetDegree);
		sinq = Math.sin(dSetDegree);
		
		// rotate each corner around the centre p2
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		// Standard rotation about p2; with screen y pointing down a positive angle turns
		// clockwise. Example: w 100, h 50, position (0,0), length 111 gives edges 5, 30, 105, 80
		// and centre (55,55); at 90 degrees the left-top corner (5,30) moves to (80,5).
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		// Rounded rather than truncated so small negative offsets from cos and sin near zero don't
		// shift a corner by one pixel.
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewLeftTopPoint(pResultPoint);
		
		p1.x = nWidthTmp;
		p1.y = nTopPointTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewRightTopPoint(pResultPoint);
		
		p1.x = nLeftpointTmp;
		p1.y = nHeightTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewLeftBottomPoint(pResultPoint);
		
		p1.x = nWidthTmp;
		p1.y = nHeightTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewRightBottomPoint(pResultPoint);
	}
	
	/**
	 * Resizes an image view from a drag: compares the previous finger-to-centre distance
	 * (distanceX, distanceY) with the current one to decide grow or shrink, checks a per-type
	 * width limit, and on success rescales the bitmap and returns after the first axis that acts.
	 */
	public static void resizeImage ( ImagesView view, int distanceX, int distanceY, Point center, int downX, int downY, int moveX, int moveY)
	{
		Bitmap resizeImg = null;

		int sqrtR;
		float resizeWidth ;
		float resizeHeight;
		
		// X axis first: the finger is now farther from the centre than distanceX, so the image
		// grows.
		if( distanceX < Math.abs(center.x-moveX) )
		{
			// A 10 px dead zone, so jitter near the previous distance changes nothing.
			if ( Math.abs(distanceX-Math.abs(center.x-moveX)) > 10 )
			{
				// Growth limits by type: PHOTO below 90% of the display width, FINGERTEXT below
				// three times the original bitmap width, STAMP below 120 px; only the current
				// width is checked, so one step may pass the limit.
				if((Paper.DISPLAY_WIDTH*0.9 > view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()*3 > view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MAX > view.getViewWidth() && view.getType() ==STAMP))
				{			
					// The longer side grows by the drag length and the other follows the ratio.
					// Example: 200x100 dragged 30 px gives 230 and round(100*230/200) = 115.
					if(view.getViewWidth()>view.getViewHeight()){
						resizeWidth = view.getViewWidth()+ Math.abs(moveX-downX);
						resizeHeight = Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth());
					}else{
						resizeHeight = view.getViewHeight() + Math.abs(moveX-downX);
						resizeWidth = Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight());
					}					
					
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					// Diagonal length, which the rotate methods use as the side of the square
					// frame around the image.
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					// Always scaled from m_photoBitmapOriginal rather than the current image, so
					// repeated resizes don't pile up scaling loss.
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					// Both coordinates move by half the drag length on this axis, an integer
					// halving (31 px gives 15), shifting the frame up-left as it grows.
					view.setPositionX( view.getPositionX() - Math.abs(moveX-downX)/2);
					view.setPositionY( view.getPositionY() - Math.abs(moveX-downX)/2);

					view.setResizeIcon(RESIZE_NOR);
					return;
				}
				else
				{
					// Growth refused at the size limit; the method goes on to test the Y axis.
					view.setResizeIcon(RESIZE_MIN);
				}
			}			
		}
		else if( distanceX > Math.abs(center.x-moveX))
		{
			// X axis shrink: the finger has moved more than 10 px closer to the centre than
			// distanceX.
			if ( Math.abs(distanceX-Math.abs(center.x-moveX)) > 10 )
			{
			    // Shrink limits by type: PHOTO above 20% of the display width, FINGERTEXT above
			    // the original width plus 10, STAMP above 50 px. Only the current width is
			    // checked, not the result, which keeps both sides at 1 px or more.
			    if((Paper.DISPLAY_WIDTH*0.2 < view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()+10 < view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MIN < view.getViewWidth() && view.getType() ==STAMP))
			    {			    
					if(view.getViewWidth()>view.getViewHeight()){
						// Shrinking mirrors growth with Math.max(1, ...). Example: a 60x40 stamp
						// dragged 100 px gives max(1,-40) = 1 and max(1, round(40*1/60)) = 1, so
						// 1x1.
						resizeWidth = Math.max(1, view.getViewWidth()- Math.abs(moveX-downX));
						resizeHeight = Math.max(1, Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth()));
					}else{
						resizeHeight = Math.max(1, view.getViewHeight() - Math.abs(moveX-downX));
						resizeWidth = Math.max(1, Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight()));
					}					
					
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					// Moves the frame down-right by half the drag so the shrunken image stays near
					// the old centre.
					view.setPositionX( view.getPositionX() + Math.abs(moveX-downX)/2);
					view.setPositionY( view.getPositionY() + Math.abs(moveX-downX)/2);
					
					view.setResizeIcon(RESIZE_NOR);
					return;
				}
				else
				{
					// Shrinking refused at the lower limit.
					view.setResizeIcon(RESIZE_MAX);
				}
			}			
		}
			
		// Y axis, reached only when the X step did not return; same rules, using the vertical drag
		// length for both size and position.
		if( distanceY < Math.abs(center.y-moveY))
		{
			if ( Math.abs(distanceY-Math.abs(center.y-moveY)) > 10 )
			{
			    // The limit is still measured on the width even for a vertical drag.
			    if((Paper.DISPLAY_WIDTH*0.9 > view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()*3 > view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MAX > view.getViewWidth() && view.getType() ==STAMP))
			    {
					if(view.getViewWidth()>view.getViewHeight()){
						resizeWidth = view.getViewWidth()+ Math.abs(moveY-downY);
						resizeHeight = Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth());
					}else{
						resizeHeight = view.getViewHeight() + Math.abs(moveY-downY);
						resizeWidth = Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight());
					}					
					
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					view.setPositionX( view.getPositionX() - Math.abs(moveY-downY)/2);
					view.setPositionY( view.getPositionY() - Math.abs(moveY-downY)/2);

					view.setResizeIcon(RESIZE_NOR);
					return;
				}
			    else
					view.setResizeIcon(RESIZE_MIN);
			}			
			
		}
		else if( distanceY > Math.abs(center.y-moveY))
		{
			if ( Math.abs(distanceY-Math.abs(center.y-moveY)) > 10 )
			{
			    if((Paper.DISPLAY_WIDTH*0.2 < view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()+10 < view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MIN < view.getViewWidth() && view.getType() ==STAMP))
			    {
					if(view.getViewWidth()>view.getViewHeight()){
						resizeWidth = Math.max(1, view.getViewWidth()- Math.abs(moveY-downY));
						resizeHeight = Math.max(1, Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth()));
					}else{
						resizeHeight = Math.max(1, view.getViewHeight() - Math.abs(moveY-downY));
						resizeWidth = Math.max(1, Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight()));
					}					
										
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					view.setPositionX( view.getPositionX() + Math.abs(moveY-downY)/2);
					view.setPositionY( view.getPositionY() + Math.abs(moveY-downY)/2);

					view.setResizeIcon(RESIZE_NOR);
					return;
				}
			    else
					view.setResizeIcon(RESIZE_MAX);
			}			
		}
		
		// Both axes together, reached only when neither single-axis step returned; the thresholds
		// and limits repeat those of the X step.
		if(distanceX < Math.abs(center.x-moveX) && distanceY < Math.abs(center.y-moveY) )
		{
			if ( Math.abs(distanceX-Math.abs(center.x-moveX)) > 10 && Math.abs(distanceY-Math.abs(center.y-moveY)) > 10			)
			{
			    if((Paper.DISPLAY_WIDTH*0.9 > view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()*3 > view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MAX > view.getViewWidth() && view.getType() ==STAMP))
			    {
					if(view.getViewWidth()>view.getViewHeight()){
						resizeWidth = view.getViewWidth()+ Math.abs(moveX-downX);
						resizeHeight = Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth());
					}else{
						resizeHeight = view.getViewHeight() + Math.abs(moveX-downX);
						resizeWidth = Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight());
					}					
					
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					view.setPositionX( view.getPositionX() - Math.abs(moveX-downX)/2);
					view.setPositionY( view.getPositionY() - Math.abs(moveX-downX)/2);

					view.setResizeIcon(RESIZE_NOR);
					return;
				}
			    else
			    {
					view.setResizeIcon(RESIZE_MIN);
				}
			}			
		}
		else if(distanceX > Math.abs(center.x-moveX) && distanceY > Math.abs(center.y-moveY) )
		{
			if ( Math.abs(distanceX-Math.abs(center.x-moveX)) > 10 && Math.abs(distanceY-Math.abs(center.y-moveY)) > 10)
			{
			    if((Paper.DISPLAY_WIDTH*0.2 < view.getViewWidth() && view.getType() == PHOTO) || (view.m_photoBitmapOriginal.getWidth()+10 < view.getViewWidth() && view.getType() ==FINGERTEXT) || (STAMP_MIN < view.getViewWidth() && view.getType() ==STAMP))
			    {
					if(view.getViewWidth()>view.getViewHeight()){
						resizeWidth = Math.max(1, view.getViewWidth()- Math.abs(moveX-downX));
						resizeHeight = Math.max(1, Math.round( (view.getViewHeight()*resizeWidth)/ view.getViewWidth()));
					}else{
						resizeHeight = Math.max(1, view.getViewHeight() - Math.abs(moveX-downX));
						resizeWidth = Math.max(1, Math.round( (view.getViewWidth()*resizeHeight)/ view.getViewHeight()));
					}			
				
					view.setViewWidth((int)resizeWidth);
					view.setViewHeight((int)resizeHeight);
					
					sqrtR = (int)Math.sqrt(Math.pow(view.getViewWidth(), 2)+Math.pow(view.getViewHeight(), 2));
					view.setViewLength(sqrtR);
					
					resizeImg = Bitmap.createScaledBitmap( view.m_photoBitmapOriginal, view.getViewWidth(), view.getViewHeight(), true);
					view.setImage(resizeImg);
					
					view.setPositionX( view.getPositionX() + Math.abs(moveX-downX)/2);
					view.setPositionY( view.getPositionY() + Math.abs(moveX-downX)/2);

					view.setResizeIcon(RESIZE_NOR);
					return;
				}
				else
				{
					view.setResizeIcon(RESIZE_MAX);
				}
			}			
		}		
		
		if(resizeImg != null)
		{
			resizeImg.recycle();
		}
	}
	
	// tests whether the point lies inside the rotated rectangle, one edge at a time
	public static boolean crashTest(ImagesView view, int _nDownX , int _nDownY)  
	{
		// Point-in-convex-quad test on the rotated corners: for each edge, the point must be on
		// the same side as the corner opposite that edge.
		Point Nvec = new Point();
		float a;
		float b;
		Point [] vec2 = new Point[4];
		
		for( int i=0; i<4 ; i++)
			vec2[i] = new Point();		
		
		// Edge left-top to right-top, the neighbouring corner left-bottom, and the touch point,
		// all relative to left-top.
		vec2[0].x = view.getViewRightTopPoint().x - view.getViewLeftTopPoint().x;
		vec2[0].y = view.getViewRightTopPoint().y - view.getViewLeftTopPoint().y;
		
		vec2[1].x = view.getViewLeftBottomPoint().x - view.getViewLeftTopPoint().x;
		vec2[1].y = view.getViewLeftBottomPoint().y - view.getViewLeftTopPoint().y;
		
		vec2[2].x = _nDownX - view.getViewLeftTopPoint().x;
		vec2[2].y = _nDownY - view.getViewLeftTopPoint().y;
		
		// Nvec is the edge vector turned 90 degrees, so a dot product with it gives a signed side
		// of the edge line.
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		// a is the side of the interior, b the side of the touch point; their product is negative
		// only when they lie on opposite sides.
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		
		// Example: corners LT (0,0), RT (10,0), LB (0,10); the point (5,-3) gives Nvec (0,10), a =
		// 100, b = -30, so the point is outside. A product of 0, on the edge line, counts as
		// inside.
		if((a*b) < 0)
		{
			return false;
		}
		
		// Left edge, from left-bottom up to left-top, checked against right-bottom.
		vec2[0].x = view.getViewLeftTopPoint().x - view.getViewLeftBottomPoint().x;
		vec2[0].y = view.getViewLeftTopPoint().y - view.getViewLeftBottomPoint().y;
		
		vec2[1].x = view.getViewRightBottomPoint().x - view.getViewLeftBottomPoint().x;
		vec2[1].y = view.getViewRightBottomPoint().y - view.getViewLeftBottomPoint().y;
		
		vec2[2].x = _nDownX - view.getViewLeftBottomPoint().x;
		vec2[2].y = _nDownY - view.getViewLeftBottomPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		// Bottom edge, from right-bottom to left-bottom, checked against right-top.
		vec2[0].x = view.getViewLeftBottomPoint().x - view.getViewRightBottomPoint().x;
		vec2[0].y = view.getViewLeftBottomPoint().y - view.getViewRightBottomPoint().y;
		
		vec2[1].x = view.getViewRightTopPoint().x - view.getViewRightBottomPoint().x;
		vec2[1].y = view.getViewRightTopPoint().y - view.getViewRightBottomPoint().y;
		
		vec2[2].x = _nDownX - view.getViewRightBottomPoint().x;
		vec2[2].y = _nDownY - view.getViewRightBottomPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		// Right edge, from right-top to right-bottom, checked against left-top.
		vec2[0].x = view.getViewRightBottomPoint().x - view.getViewRightTopPoint().x;
		vec2[0].y = view.getViewRightBottomPoint().y - view.getViewRightTopPoint().y;
		
		vec2[1].x = view.getViewLeftTopPoint().x - view.getViewRightTopPoint().x;
		vec2[1].y = view.getViewLeftTopPoint().y - view.getViewRightTopPoint().y;
		
		vec2[2].x = _nDownX - view.getViewRightTopPoint().x;
		vec2[2].y = _nDownY - view.getViewRightTopPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		// Inside or on all four edge lines; a zero-length edge gives a = 0 and passes that edge.
		return true;
		
	}
	
	// tests whether the point lies inside the rotated text box, one edge at a time
	public static boolean crashTestText(KeyboardTextView view, int _nDownX , int _nDownY)  
	{
		Point Nvec = new Point();
		float a;
		float b;
		Point [] vec2 = new Point[4];
		
		for( int i=0; i<4 ; i++)
			vec2[i] = new Point();		
		
		// Same four edge checks as crashTest, on the corner points of the text view.
		vec2[0].x = view.getViewRightTopPoint().x - view.getViewLeftTopPoint().x;
		vec2[0].y = view.getViewRightTopPoint().y - view.getViewLeftTopPoint().y;
		
		vec2[1].x = view.getViewLeftBottomPoint().x - view.getViewLeftTopPoint().x;
		vec2[1].y = view.getViewLeftBottomPoint().y - view.getViewLeftTopPoint().y;
		
		vec2[2].x = _nDownX - view.getViewLeftTopPoint().x;
		vec2[2].y = _nDownY - view.getViewLeftTopPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		vec2[0].x = view.getViewLeftTopPoint().x - view.getViewLeftBottomPoint().x;
		vec2[0].y = view.getViewLeftTopPoint().y - view.getViewLeftBottomPoint().y;
		
		vec2[1].x = view.getViewRightBottomPoint().x - view.getViewLeftBottomPoint().x;
		vec2[1].y = view.getViewRightBottomPoint().y - view.getViewLeftBottomPoint().y;
		
		vec2[2].x = _nDownX - view.getViewLeftBottomPoint().x;
		vec2[2].y = _nDownY - view.getViewLeftBottomPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		vec2[0].x = view.getViewLeftBottomPoint().x - view.getViewRightBottomPoint().x;
		vec2[0].y = view.getViewLeftBottomPoint().y - view.getViewRightBottomPoint().y;
		
		vec2[1].x = view.getViewRightTopPoint().x - view.getViewRightBottomPoint().x;
		vec2[1].y = view.getViewRightTopPoint().y - view.getViewRightBottomPoint().y;
		
		vec2[2].x = _nDownX - view.getViewRightBottomPoint().x;
		vec2[2].y = _nDownY - view.getViewRightBottomPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		vec2[0].x = view.getViewRightBottomPoint().x - view.getViewRightTopPoint().x;
		vec2[0].y = view.getViewRightBottomPoint().y - view.getViewRightTopPoint().y;
		
		vec2[1].x = view.getViewLeftTopPoint().x - view.getViewRightTopPoint().x;
		vec2[1].y = view.getViewLeftTopPoint().y - view.getViewRightTopPoint().y;
		
		vec2[2].x = _nDownX - view.getViewRightTopPoint().x;
		vec2[2].y = _nDownY - view.getViewRightTopPoint().y;
		
		Nvec.x = -vec2[0].y;
		Nvec.y = vec2[0].x;
		
		a = Nvec.x * vec2[1].x + Nvec.y*vec2[1].y;
		b = Nvec.x * vec2[2].x + Nvec.y*vec2[2].y;
		
		if((a*b) < 0)
		{
			return false;
		}
		
		return true;
		
	}
	
	
	/**
	 * Same rotation as rotateImage for a text view: the sweep angle around the centre plus the
	 * temp angle sets the view angle, and the four corners are rotated about the centre of the
	 * square frame.
	 */
	public static void rotateImageText ( KeyboardTextView view, int downX, int downY, int moveX, int moveY)
	{
		int nLeftpointTmp = view.getPositionX() + ( view.getViewLength() - view.getViewWidth() )/2;
		int nTopPointTmp = view.getPositionY() + ( view.getViewLength() - view.getViewHeight() )/2;
		int nWidthTmp  = view.getViewWidth() + view.getPositionX()+ ( view.getViewLength() - view.getViewWidth() )/2;
		int nHeightTmp = view.getViewHeight()  + view.getPositionY() + ( view.getViewLength() - view.getViewHeight() )/2;
		
		int w = view.getViewWidth();
		int h = view.getViewHeight();
		
		double cosq;
		double sinq;
		double x;
		double y;
		
		Point p  = new Point(w/2 + nLeftpointTmp, h/2 + nTopPointTmp);
		
		// angle between the touch-down and the current touch point, seen from the text centre
		double hz = 180/Math.PI;
		double thq  = hz*Math.atan2(downY-p.y, downX-p.x);
		double thq2 = hz*Math.atan2(moveY-p.y, moveX-p.x);
		// Example: a drag from 0 to 45 degrees with temp angle 350 gives 395, which stays
		// unreduced as in rotateImage.
		double f = (thq2-thq)%360 + view.getViewTempAngle();
		
		if ( f < 0 )
		{	f += 360;	}
		view.setViewAngle(f);
		
		Point p1;
		Point p2;
		
		p1 = new Point();
		Point pResultPoint = new Point();
		
		p1.x = nLeftpointTmp;
		p1.y = nTopPointTmp;
		p2 = new Point(Math.abs(nLeftpointTmp - nWidthTmp)/2 + nLeftpointTmp,  Math.abs(nTopPointTmp - nHeightTmp)/2 + nTopPointTmp);
		
		double dSetDegree;
		
		dSetDegree = Math.toRadians(view.getViewAngle());
		
		cosq = Math.cos(dSetDegree);
		sinq = Math.sin(dSetDegree);
		
		// rotate each corner around the centre p2
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewLeftTopPoint(pResultPoint);
		
		p1.x = nWidthTmp;
		p1.y = nTopPointTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewRightTopPoint(pResultPoint);
		
		p1.x = nLeftpointTmp;
		p1.y = nHeightTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewLeftBottomPoint(pResultPoint);
		
		p1.x = nWidthTmp;
		p1.y = nHeightTmp;
		
		x = p2.x + (p1.x - p2.x) * cosq - (p1.y - p2.y) * sinq;
		y = p2.y + (p1.x - p2.x) * sinq + (p1.y - p2.y) * cosq;
		
		pResultPoint.x = (int)Math.round(x);
		pResultPoint.y = (int)Math.round(y);
		
		view.setViewRightBottomPoint(pResultPoint);
	}
	
	/**
	 * Text variant of resizeImage: always applies an X step and then a Y step, with no dead zone
	 * and no per-type limits, and accepts or refuses the result by the current keyboard text size;
	 * returns true when the new size was stored.
	 */
	public static boolean resizeImageText ( KeyboardTextView view, int distanceX, int distanceY, Point center, int downX, int downY, int moveX, int moveY)
	{
		boolean bIntervention_big_x = false;
		boolean bIntervention_big_y = false;
		
		float backupWidth ;
		float backupHeight;
		float resizeWidth ;
		float resizeHeight;
		// The original size and position are kept so a refused resize can put the position back;
		// the size is stored only at the end.
		backupWidth = view.getViewWidth();
		backupHeight = view.getViewHeight();
		
		int backupXpos = view.getPositionX();
		int backupYpos = view.getPositionY();
		
		// Finger farther from the centre than distanceX: grow; anything else, including equal
		// distances, shrinks.
		if( distanceX < Math.abs(center.x-moveX) )
		{
				// Orientation comes from the view's stored size, which stays unchanged until the
				// end, so both steps use the same longer side.
				if(view.getViewWidth()>view.getViewHeight()){
					resizeWidth = backupWidth+ Math.abs(moveX-downX);
					resizeHeight = Math.round( (backupHeight*resizeWidth)/ backupWidth);
				}else{
					resizeHeight = backupHeight + Math.abs(moveX-downX);
					resizeWidth = Math.round( (backupWidth*resizeHeight)/ backupHeight);
				}					
				
				int sqrtR = (int)Math.sqrt(Math.pow(resizeWidth, 2)+Math.pow(resizeHeight, 2));
				
				// The position moves at once; the final check may undo this from backupXpos and
				// backupYpos.
				view.setPositionX( view.getPositionX() - Math.abs(moveX-downX)/2);
				view.setPositionY( view.getPositionY() - Math.abs(moveX-downX)/2);
				
				// Marks the resize as growth; bIntervention_big_y is set with it, so the final
				// test depends on whether either step grew.
				bIntervention_big_x = true;
				bIntervention_big_y = true;
			
		}
		else
		{
				// No lower clamp here, unlike resizeImage; the text-size check at the end is the
				// only limit.
				if(view.getViewWidth()>view.getViewHeight()){
					resizeWidth = backupWidth- Math.abs(moveX-downX);
					resizeHeight = Math.round( (backupHeight*resizeWidth)/ backupWidth);
				}else{
					resizeHeight = backupHeight - Math.abs(moveX-downX);
					resizeWidth = Math.round( (backupWidth*resizeHeight)/ backupHeight);
				}					
				
				int sqrtR = (int)Math.sqrt(Math.pow(resizeWidth, 2)+Math.pow(resizeHeight, 2));				
				
				view.setPositionX( view.getPositionX() + Math.abs(moveX-downX)/2);
				view.setPositionY( view.getPositionY() + Math.abs(moveX-downX)/2);
			
		}
		
		// the vertical step scales from the size reached by the horizontal step
		float baseWidth = resizeWidth;
		// Example: 200x100 grown 20 px on X gives 220x110; then a 10 px Y shrink gives 210 and
		// round(110*210/220) = 105.
		float baseHeight = resizeHeight;
		int imgLength;
			
		// Same grow-or-shrink choice for the Y axis, using the vertical drag length.
		if( distanceY < Math.abs(center.y-moveY))
		{
				if(view.getViewWidth()>view.getViewHeight()){
					resizeWidth = baseWidth + Math.abs(moveY-downY);
					resizeHeight = Math.round( (baseHeight*resizeWidth)/ baseWidth);
				}else{
					resizeHeight = baseHeight + Math.abs(moveY-downY);
					resizeWidth = Math.round( (baseWidth*resizeHeight)/ baseHeight);
				}					
				
				imgLength = (int)Math.sqrt(Math.pow(resizeWidth, 2)+Math.pow(resizeHeight, 2));
				
				view.setPositionX( view.getPositionX() - Math.abs(moveY-downY)/2);
				view.setPositionY( view.getPositionY() - Math.abs(moveY-downY)/2);
									
				// A Y growth makes the whole call count as growth even when the X step shrank.
				bIntervention_big_y = true;
			
		}
		else 
		{
				// Y shrink from the X result, shifting the position down-right by half the
				// vertical drag.
				if(view.getViewWidth()>view.getViewHeight()){
					resizeWidth = baseWidth- Math.abs(moveY-downY);
					resizeHeight = Math.round( (baseHeight*resizeWidth)/ baseWidth);
				}else{
					resizeHeight = baseHeight - Math.abs(moveY-downY);
					resizeWidth = Math.round( (baseWidth*resizeHeight)/ baseHeight);
				}					
								
				imgLength = (int)Math.sqrt(Math.pow(resizeWidth, 2)+Math.pow(resizeHeight, 2));
				
				view.setPositionX( view.getPositionX() + Math.abs(moveY-downY)/2);
				view.setPositionY( view.getPositionY() + Math.abs(moveY-downY)/2);
			
		}

		// Holds the result; both outer branches assign it.
		boolean bReturn ;
		
		// growing stops above text size 50, shrinking below 20; the position is then restored
		if(bIntervention_big_x || bIntervention_big_y)
		{
			// The text size read here is the view's current one, not one derived from the new
			// width.
			if(view.getKeyboardTextSize() > 50 )
			{
				view.setPositionX( backupXpos );
				view.setPositionY( backupYpos );
				bReturn = false;
			}
			else
			{
				// Size and diagonal are stored only when the limit allows; the position moved
				// during the steps above is then kept.
				view.setViewWidth((int)resizeWidth);
				view.setViewHeight((int)resizeHeight);
				view.setViewLength(imgLength);
				bReturn = true;
			}
		}
		
		else
		{
			// Shrinking is refused below text size 20, with the position restored and the size
			// left unchanged.
			if(view.getKeyboardTextSize() < 20 )
			{
				view.setPositionX( backupXpos );
				view.setPositionY( backupYpos );
				bReturn = false;
			}
			else
			{
				view.setViewWidth((int)resizeWidth);
				view.setViewHeight((int)resizeHeight);
				view.setViewLength(imgLength);
				
				bReturn = true;
			}
		}
		return bReturn;
	}
	
	
	/**
	 * Same handle boxes as GetTrackerRect, taken from the text view's corners; unknown handle
	 * numbers give a box around the origin.
	 */
	public static void GetTrackerRectText(KeyboardTextView view, int nTrack, Rect trt)
	{
		int tx = 0, ty = 0;
	
		switch(nTrack)
		{
		case 1:
			tx = view.getViewLeftTopPoint().x;
			ty = view.getViewLeftTopPoint().y;
			break;
		case 3:
			tx = view.getViewRightTopPoint().x;
			ty = view.getViewRightTopPoint().y;
			break;
		case 8:
			tx = view.getViewRightBottomPoint().x;
			ty = view.getViewRightBottomPoint().y;
			break;
		}
		trt.set(tx-TRSIZE, ty-TRSIZE, tx+TRSIZE, ty+TRSIZE);
		
	}
	
	/**
	 * Returns 1, 3 or 8 for the first text-view handle box holding the point, checked in that
	 * order, or 0 when none does.
	 */
	public static int TrackerHitTestText(KeyboardTextView view, int _x, int _y)
	{
		Rect rt = new Rect();
		Point pt = new Point();
		pt.x = _x; pt.y = _y;
		
		for(int i : new int[] {1, 3, 8})
		{
			ImageUtil.GetTrackerRectText(view, i, rt);
			if(rt.contains(pt.x, pt.y))
				return i;
		}
		return 0;
	}
    

}
