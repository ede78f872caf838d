/*
 * Holds the note's photos, handwriting images and stamps as ImagesView children and turns touches
 * into selecting, moving, rotating, resizing and deleting them. Each add method positions a new
 * child, makes it the only selected one, lays it out, appends it on top and switches the menu to
 * select mode. On touch down the children are hit-tested from the top, which records the selected
 * index and edit icon; move events then pass that pair to selecteEditIcon, which lays the child
 * out directly through onLayout. The last touch point is kept in static fields between events, so
 * every move is applied as a delta.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.jalrorel.mostit.MultiMemoActivity;
import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.R;
import com.jalrorel.mostit.menu.SettingStorage;
import com.jalrorel.mostit.util.ImageUtil;

public class Image extends ViewGroup {

	private boolean m_hitTest = false;
	/**
	 * Scaled to 40 by 40 in the constructor; being static, each new Image replaces them for every
	 * holder.
	 */
	public static Bitmap m_icon_delete;
	public static Bitmap m_icon_rotate;
	public static Bitmap m_icon_resize_nor;
	public static Bitmap m_icon_resize_max;
	public static Bitmap m_icon_resize_min;
	private final int m_nIconSize = 40;

	private int m_selected_photoIndex;
	private int m_selected_editIcon;
	/**
	 * Last touch point, set on touch down and advanced after each move, rotate or resize step so
	 * the next step uses only the new delta.
	 */
	private static int m_CurrentPositionX;
	private static int m_CurrentPositionY;
	private static int m_CurrentMovePositionX;
	private static int m_CurrentMovePositionY;
	private ImagesView m_imagesview;

	public SlidingDrawer m_SlidingDrawer = null;
	/**
	 * Counts only Uri photos (type 300) against the limit of three; deleting a type 300 child
	 * lowers it again.
	 */
	public int m_nphotoCount = 0;
	private final int photoCount = 3;
	private Context m_context = null;
	/**
	 * Distances from the resize anchor to the touch point, recomputed after each resize step and
	 * passed to ImageUtil.resizeImage.
	 */
	private int m_distanceX, m_distanceY;
	/**
	 * Used as the resize anchor, filled with the view's left-top point rather than its middle.
	 */
	Point center = new Point();

	public Image(Context context) {
		super(context);
		m_context = context;
		Bitmap mTempImg;
		mTempImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.mm_but_text_delete);
		m_icon_delete = Bitmap.createScaledBitmap(mTempImg, m_nIconSize,
				m_nIconSize, true);

		mTempImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.mm_but_rotate);
		m_icon_rotate = Bitmap.createScaledBitmap(mTempImg, m_nIconSize,
				m_nIconSize, true);

		mTempImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.mm_but_enlarge);
		m_icon_resize_nor = Bitmap.createScaledBitmap(mTempImg, m_nIconSize,
				m_nIconSize, true);

		mTempImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.mm_but_enlarge_max);
		m_icon_resize_max = Bitmap.createScaledBitmap(mTempImg, m_nIconSize,
				m_nIconSize, true);

		mTempImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.mm_but_enlarge_min);
		m_icon_resize_min = Bitmap.createScaledBitmap(mTempImg, m_nIconSize,
				m_nIconSize, true);
	}

	/**
	 * A child is a square of side getViewLength with its picture centred inside, so the square is
	 * shifted by half the slack. For example, with length 200, width 120 and x 100, X becomes 60
	 * and the picture's left edge lands on 100; Y is also pushed 50 lower.
	 */
	public void addPhotoView(int x, int y, Uri photoPathUri) {
		if (m_nphotoCount < photoCount) {
			ImagesView addPhoto = new ImagesView(m_context, photoPathUri);
			if (addPhoto.m_photoBitmapResize == null) // the photo could not be read
				return;
			addPhoto.setType(300); // photo
			addPhoto.setPositionX(x - (addPhoto.getViewLength() - addPhoto.getViewWidth()) / 2);
			addPhoto.setPositionY(y - (addPhoto.getViewLength() - addPhoto.getViewHeight()) / 2 + 50);
			addPhoto.setSelected(true);
			m_hitTest = true;
			m_imagesview = addPhoto;
			addPhoto.m_bSelectedPhoto = true;
			ImagesView selectedView;
			// The new view is not a child yet, so every existing child is deselected here.
			for (int j = getChildCount() - 1; j > -1; j--) {
				selectedView = (ImagesView) getChildAt(j);
				if (selectedView != addPhoto) {	// 현재 클릭중인 이미지가 아닌 다른 이미지들을 초기화
					selectedView.m_bSelectedPhoto = false;
					selectedView.invalidate();
				}
			}
			// Width and height are both the square's side so a rotated picture still fits.
			addPhoto.layout(addPhoto.getPositionX(), addPhoto.getPositionY(), addPhoto.getViewLength() + addPhoto.getPositionX(), addPhoto.getViewLength() + addPhoto.getPositionY());
			addView(addPhoto);
			// The newest child is last and draws on top; move events drag the child at this index.
			m_selected_photoIndex = getChildCount() - 1;
			SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_SELECT);
			m_nphotoCount++;
			Component.SetComponentChanged(true);
		} else {
			// At the limit nothing is added and only a short message is shown.
			Toast.makeText(m_context, R.string.photo_popup,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The y argument is not used: the top comes from calculateMostBottomTextImage, so each
	 * handwriting image goes under the chain of earlier ones. It does not count toward the photo
	 * limit.
	 */
	public void addPhotoView(int x, int y, Bitmap receivedBmp) {
		int temp_X = x;
		int temp_Y = calculateMostBottomTextImage();
		ImagesView addPhoto = new ImagesView(m_context, receivedBmp);
		temp_X -= (addPhoto.getViewLength() - addPhoto.getViewWidth()) / 2;
		temp_Y -= (addPhoto.getViewLength() - addPhoto.getViewHeight()) / 2;
		addPhoto.setPositionX(temp_X);
		addPhoto.setPositionY(temp_Y);
		addPhoto.setType(400); // handwriting
		addPhoto.setSelected(true);
		addPhoto.m_bSelectedPhoto = true;
		ImagesView selectedView;
		for (int j = getChildCount() - 1; j > -1; j--) {
			selectedView = (ImagesView) getChildAt(j);
			if (selectedView != addPhoto) {
				selectedView.m_bSelectedPhoto = false;
				selectedView.invalidate();
			}
		}
		addPhoto.layout(temp_X, temp_Y, addPhoto.getViewLength() + temp_X, addPhoto.getViewLength() + temp_Y);
		addView(addPhoto);
		m_selected_photoIndex = getChildCount() - 1;
		SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_SELECT);
	}

	/**
	 * Unlike photos, the stamp's square corner is placed at x, y with no centring and no limit.
	 */
	public void addStampView(int x, int y, int resourceId) {
		ImagesView addPhoto = new ImagesView(m_context, resourceId);
		addPhoto.setType(500); // stamp
		addPhoto.setPositionX(x);
		addPhoto.setPositionY(y);
		addPhoto.setSelected(true);
		m_hitTest = true;
		m_imagesview = addPhoto;
		addPhoto.m_bSelectedPhoto = true;
		ImagesView selectedView;
		for (int j = getChildCount() - 1; j > -1; j--) {
			selectedView = (ImagesView) getChildAt(j);
			if (selectedView != addPhoto) {
				selectedView.m_bSelectedPhoto = false;
				selectedView.invalidate();
			}
		}
		addPhoto.layout(x, y, addPhoto.getViewLength() + x, addPhoto.getViewLength() + y);
		addView(addPhoto);
		m_selected_photoIndex = getChildCount() - 1;
		SettingStorage.setSelectedMenuID(MultiMemoActivity.MENU_ID_SELECT);
		Component.SetComponentChanged(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_CurrentPositionX = (int) x;
			m_CurrentPositionY = (int) y;

			// Children are tested from last to first, the topmost first, so an overlapping upper
			// image wins.
			for (int i = getChildCount() - 1; i > -1; i--) {
				ImagesView test = (ImagesView) getChildAt(i);
				ImageUtil.rotateImage(test, m_CurrentPositionX, m_CurrentPositionY, m_CurrentPositionX, m_CurrentPositionY);
				// Icon codes follow selecteEditIcon: 0 none (move), 1 delete, 3 rotate, 8 resize.
				m_selected_editIcon = ImageUtil.TrackerHitTest(test, m_CurrentPositionX, m_CurrentPositionY);
				if (ImageUtil.crashTest(test, m_CurrentPositionX, m_CurrentPositionY)) {
					m_imagesview = test;
					m_selected_photoIndex = i;
					m_hitTest = true;
					test.m_bSelectedPhoto = true;
					for (int j = getChildCount() - 1; j > -1; j--) {
						ImagesView otherView = (ImagesView) getChildAt(j);
						if (j != m_selected_photoIndex) {
							otherView.m_bSelectedPhoto = false;
							otherView.invalidate();
						}
					}

					// Text views in Component are deselected too, so only one item is selected
					// across both layers.
					for (int j = Component.m_KeyboardText.getChildCount() - 1; j > -1; j--) {
						KeyboardTextView keyboardText = (KeyboardTextView) Component.m_KeyboardText.getChildAt(j);
						if (keyboardText.m_bSelectedPhoto) {
							keyboardText.m_bSelectedPhoto = false;
							keyboardText.invalidate();
						}
					}

					// Bringing the child to the front moves it to the last index, so the index is
					// reset to match.
					if (m_selected_photoIndex < getChildCount() - 1) {
						test.bringToFront();
						m_selected_photoIndex = getChildCount() - 1;
					}

					// resize icon
					if(m_selected_editIcon == 8){
						// The anchor and its distance to the touch point must be set before the
						// first resize move uses them.
						center.x = test.getViewLeftTopPoint().x;
						center.y = test.getViewLeftTopPoint().y;

						m_distanceX = Math.abs(center.x - m_CurrentPositionX) ;
						m_distanceY = Math.abs(center.y - m_CurrentPositionY) ;
					}

					selecteEditIcon(test, m_selected_editIcon, x, y);
					test.invalidate();
					// Stops the loop so children beneath the hit one are not tested or deselected.
					break;
				} else {
					// A touch outside the picture but on an icon of the selected child still acts
					// on that icon.
					if (m_selected_editIcon != 0 && test.isSelected()) {
						// 아이콘 편집
						selecteEditIcon(test, m_selected_editIcon, x, y);
						break;
					} else {
						if (!ImageUtil.crashTest(test, m_CurrentPositionX,
								m_CurrentPositionY)
								&& m_selected_editIcon == 0) {
							// A child lower down that is hit later sets this back to true.
							m_hitTest = false;
							test.m_bSelectedPhoto = false;
							test.invalidate();
							test.setSelected(false);
						}
					}
				}
			}
			// With no children the event is not consumed.
			if(this.getChildCount() == 0)
				m_hitTest = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Dragging within 100 pixels of the bottom closes the drawer; lifting above that band
			// opens it again.
			if (y > Paper.DISPLAY_HEIGHT - 100) { // 아래로 터치하여 이동시
				if (m_SlidingDrawer.isOpened()) {
					m_SlidingDrawer.close();
				}
			}
			if (m_hitTest) {
				// getChildAt gives null for an index out of range, as after a delete, hence the
				// check.
				ImagesView test = (ImagesView) getChildAt(m_selected_photoIndex);
				if (test != null)
					selecteEditIcon(test, m_selected_editIcon, x, y);
				m_CurrentMovePositionX = (int) x;
				m_CurrentMovePositionY = (int) y;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (y < Paper.DISPLAY_HEIGHT - 100) { // 위로 스크롤하여 이동시
				if (!m_SlidingDrawer.isOpened()) {
					m_SlidingDrawer.open();
				}
			}
			ImagesView test = m_imagesview;
			if (test != null) {
				if(m_hitTest){
					test.setSelected(true);
					// Stores the final angle so the next rotation starts from it.
					test.setViewTempAngle(test.getViewAngle());
				}
			}
			break;
		}
		// Returning false on touch down means Android sends this view no later move or up events
		// for that gesture.
		return m_hitTest;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the selected child is laid out; selecteEditIcon calls this directly with the
		// child's new bounds.
		ImagesView vTemp = ((ImagesView) getChildAt(m_selected_photoIndex));

		if (vTemp != null) {
			// while resizing, the position is kept by the resize logic
			if (m_selected_editIcon != 8) {
				vTemp.setPositionX(l);
				vTemp.setPositionY(t);
			}
			vTemp.layout(l, t, r, b);
		}
	}

	public void onDestroyView() {
		Log.d("MULTIMEMO", "ImagesView=>onDestroyView");

		int view_count = this.getChildCount();

		// Each child releases its own resources before all are removed.
		for(int i = 0; i < view_count; i++){
			ImagesView m_imageView = (ImagesView)this.getChildAt(i);
			m_imageView.onDestroyView();
		}
		this.removeAllViews();
	}

	private void selecteEditIcon(ImagesView view, int selectItem, float x,
			float y) {
		Image parent = (Image) view.getParent();
		int left, top, right, bottom;
		switch (selectItem) {
		case 1: // delete
			// Delete acts only on a selected child, so a stray tap on an icon spot does nothing.
			if (view.isSelected()) {
				parent.removeView(view);
				if(view.getType() == 300)
					m_nphotoCount--;
				parent.invalidate();
			}
			break;
		case 0: // move
			// Adds the finger's delta since the last event: position 100, last touch 50, now 60
			// gives left 110.
			left = view.getPositionX()
					+ ((int) x - m_CurrentPositionX);
			top = view.getPositionY()
					+ ((int) y - m_CurrentPositionY);
			right = left + view.getViewLength();
			bottom = top + view.getViewLength();
			onLayout(true, left, top, right, bottom);
			m_CurrentPositionX = (int) x;
			m_CurrentPositionY = (int) y;

			// If the picture leaves the screen too far (left past 80% of its width, top past half
			// its height, right or bottom within 30%), its position is nudged back by 10 or 25
			// pixels; the nudge shows at the next layout.
			if (view.getPositionX()
					+ ((view.getViewLength() - view.getViewWidth()) / 2) < -(view
					.getViewWidth() * 0.8)) { // 왼쪽 경계
				view.setPositionX(view.getPositionX() + 10);
			}

			if (view.getPositionY() + ((view.getViewLength()-view.getViewHeight())/2) < -(view.getViewHeight() * 0.5)) { // 위쪽 경계
				view.setPositionY(view.getPositionY() + 25);
			}

			if (view.getPositionX() + ((view.getViewLength()-view.getViewWidth())/2) > (Paper.DISPLAY_WIDTH - view.getViewWidth() * 0.3)) { // 오른쪽 경계
				view.setPositionX(view.getPositionX() - 10);
			}
			
			if (view.getPositionY() + ((view.getViewLength()-view.getViewHeight())/2) > Paper.DISPLAY_HEIGHT - view.getViewHeight() * 0.3) { // 아래쪽 경계
				view.setPositionY(view.getPositionY() - 25);
			}
			break;
		case 3: // rotate
			if (view.isSelected()) {
				ImageUtil.rotateImage(view, m_CurrentPositionX, m_CurrentPositionY, (int)x, (int)y);
				view.invalidate();
			}
			break;
		case 8: // resize
			if (view.isSelected()) {
				// After resizing, the child is laid out with its new side and the anchor distances
				// are recomputed from the new left-top point, so the next step scales from the
				// current size.
				ImageUtil.resizeImage(view, m_distanceX, m_distanceY, center, m_CurrentPositionX, m_CurrentPositionY, (int)x, (int)y);
				onLayout(true,view.getPositionX(), view.getPositionY(), view.getPositionX() + view.getViewLength(), view.getPositionY() + view.getViewLength());
				center.x = view.getViewLeftTopPoint().x;
				center.y = view.getViewLeftTopPoint().y;
				m_distanceX = Math.abs(center.x - m_CurrentPositionX) ;
				m_distanceY = Math.abs(center.y - m_CurrentPositionY) ;

				m_CurrentPositionX = (int) x;
				m_CurrentPositionY = (int) y;
				view.invalidate();
			}
			break;
		}
	}
	
	/**
	 * Returns the bottom Y of the chain of handwriting images, starting from Paper.PAPER_HEADER
	 * when there is none. Children are checked in order. An image extends the chain only when the
	 * top of its picture (not of its square) lies within NOTE_LINE_HEIGHT of (current bottom −
	 * header). For example, with header 60 and a first picture at Y 10, |10 − 60 + 60| = 10.
	 */
	public int calculateMostBottomTextImage(){
		int nBottomY = 0;
		nBottomY = Paper.PAPER_HEADER;
		ImagesView mTempView;
		int nNumofchild = this.getChildCount();
		int nNumofTextImage = 0;
		int nGap = Paper.NOTE_LINE_HEIGHT;
		
		// A first pass counts handwriting children to size the array; the second pass walks them
		// in child order.
		for(int index = 0 ; index <nNumofchild; index++){
			mTempView = (ImagesView)this.getChildAt(index);
			if(mTempView.m_bImageFromHandWriting == true)
				nNumofTextImage++;
		}
		if(nNumofTextImage != 0){
			ImagesView[] handWritingImage;
			handWritingImage =new ImagesView[nNumofTextImage];
			int tempY,temp =0;
			for(int index = 0, j=0 ; index <nNumofchild; index++){
				mTempView = (ImagesView)this.getChildAt(index);
				if(mTempView.m_bImageFromHandWriting == true){
					handWritingImage[j] = (ImagesView)this.getChildAt(index);
					tempY = handWritingImage[j].getPositionY() + (handWritingImage[j].getViewLength() - handWritingImage[j].getViewHeight()) / 2;
					temp = Math.abs(tempY-nBottomY+Paper.PAPER_HEADER);
					// An image too far from the current bottom is skipped, and later images are
					// still checked against the unchanged bottom.
					if(temp < nGap){
						nBottomY = tempY + mTempView.getViewHeight();
					}
				}
			}	
			return nBottomY;
		}
		
		// With no handwriting images the header height is returned.
		return nBottomY;
	}

}
