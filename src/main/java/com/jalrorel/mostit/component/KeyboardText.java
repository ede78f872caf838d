/*
 * Each new text goes below the others at the size the drawer's mark shows, and it becomes the only
 * selected item across this layer and the image layer. On down, the children are tested from top
 * to bottom through ImageUtil, which reports the handle hit and whether the point is inside. The
 * hit child and handle are kept for the moves that follow, while a miss deselects everything and
 * returns false so the touch passes on. The mark and a text's size stay in step both ways through
 * size = 10 + leftMargin / 10.
 */
package com.jalrorel.mostit.component;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.Paper;
import com.jalrorel.mostit.util.ImageUtil;

/**
 * The layer of typed texts, all KeyboardTextView. Touches select, move, turn, resize and delete
 * them as Image does for images: 0 move, 1 delete, 3 rotate, 8 resize.
 */
public class KeyboardText extends ViewGroup {

	private static final int LEFT_MARGIN = 10;
	private ImageButton m_Mark;
	private KeyboardTextView m_Selected;
	/**
	 * This records whether the current gesture hit a text, and it is the return value of every
	 * touch event in that gesture.
	 */
	private boolean m_hitTest = false;
	/**
	 * This is the handle code from TrackerHitTestText, with the meanings given in the class
	 * comment.
	 */
	private int m_selected_editIcon;
	private int m_CurrentPositionX, m_CurrentPositionY;
	/**
	 * These are the distances from the resize anchor to the touch, passed to resizeImageText.
	 */
	private int m_distanceX, m_distanceY;
	private Point center = new Point();

	public KeyboardText(Context context) {
		super(context);
	}

	/**
	 * Adds the text below the lowest one, at the size the text size mark shows, and selects it.
	 */
	public void addText(String text) {
		if (text.length() == 0)
			return;
		// markParams needs m_Mark, which onKeyboardTextSelected sets, before the first text is
		// added; a margin of 80 gives size 18.
		KeyboardTextView view = new KeyboardTextView(getContext(), text, 10 + markParams().leftMargin / 10);
		// The square of side viewLength has the text centred in it, so subtracting half the slack
		// puts the text's left edge at LEFT_MARGIN; a 100 px wide text in a 107 square is placed
		// at 10 - 3 = 7.
		view.setPositionX(LEFT_MARGIN - (view.getViewLength() - view.getViewWidth()) / 2);
		view.setPositionY(calculateMostBottomKeyboardText() - (view.getViewLength() - view.getViewHeight()) / 2);
		addView(view);
		select(view);
		place(view);
		Component.SetComponentChanged(true);
	}

	/**
	 * The bottom of the lowest text, or the paper's header while there is none.
	 */
	public int calculateMostBottomKeyboardText() {
		int bottom = Paper.PAPER_HEADER;
		for (int i = 0; i < getChildCount(); i++) {
			KeyboardTextView view = (KeyboardTextView) getChildAt(i);
			// The square's top is turned back into the text's top, and the text height is added to
			// it.
			bottom = Math.max(bottom, view.getPositionY() + (view.getViewLength() - view.getViewHeight()) / 2 + view.getViewHeight());
		}
		return bottom;
	}

	/**
	 * Sets the selected text's size, keeping its top left corner; false when no text is selected.
	 */
	public boolean setFocusedChildTextSize(int size) {
		if (m_Selected == null || !m_Selected.m_bSelectedPhoto)
			return false;
		KeyboardTextView view = m_Selected;
		// This is the text's top-left corner before the change, taken from the square's position
		// and the old slack.
		int left = view.getPositionX() + (view.getViewLength() - view.getViewWidth()) / 2;
		int top = view.getPositionY() + (view.getViewLength() - view.getViewHeight()) / 2;
		view.setKeyboardTextSize(size);
		// The new square, now of a different size, is re-centred so that the text's corner stays
		// where it was.
		view.setPositionX(left - (view.getViewLength() - view.getViewWidth()) / 2);
		view.setPositionY(top - (view.getViewLength() - view.getViewHeight()) / 2);
		place(view);
		return true;
	}

	/**
	 * Opens the text size drawer with its mark at the selected text's size.
	 */
	public void onKeyboardTextSelected(RelativeLayout parent, AbsoluteLayout board, EditText editor, SlidingDrawer textSizeDrawer, ImageButton mark) {
		m_Mark = mark;
		if (m_Selected != null && m_Selected.m_bSelectedPhoto)
			showTextSize(m_Selected);
		// the menu has just started closing it if it was open: open it again from closed
		textSizeDrawer.close();
		textSizeDrawer.animateOpen();
	}

	private RelativeLayout.LayoutParams markParams() {
		return (RelativeLayout.LayoutParams) m_Mark.getLayoutParams();
	}

	/** Puts the mark where MultiMemoActivity reads this size: size = 10 + margin / 10. */
	private void showTextSize(KeyboardTextView view) {
		if (m_Mark == null)
			return;
		// For example, size 18 puts the mark at a margin of 80.
		markParams().leftMargin = (view.getKeyboardTextSize() - 10) * 10;
		m_Mark.setLayoutParams(markParams());
	}

	private void select(KeyboardTextView view) {
		for (int i = 0; i < getChildCount(); i++) {
			KeyboardTextView other = (KeyboardTextView) getChildAt(i);
			// Only the given text stays selected, and null deselects them all.
			other.m_bSelectedPhoto = other == view;
			other.setSelected(other == view);
			other.invalidate();
		}
		m_Selected = view;
		if (view == null)
			return;
		// Selecting a text clears any selected image, so that only one item is selected across
		// both layers.
		for (int i = 0; i < Component.m_Image.getChildCount(); i++) {
			ImagesView image = (ImagesView) Component.m_Image.getChildAt(i);
			if (image.m_bSelectedPhoto) {
				image.m_bSelectedPhoto = false;
				image.invalidate();
			}
		}
		showTextSize(view);
	}

	private void place(KeyboardTextView view) {
		view.layout(view.getPositionX(), view.getPositionY(), view.getPositionX() + view.getViewLength(), view.getPositionY() + view.getViewLength());
		view.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_CurrentPositionX = x;
			m_CurrentPositionY = y;
			m_hitTest = false;
			// The loop runs from the last child, which is drawn on top, down to the first, and
			// stops at the first hit.
			for (int i = getChildCount() - 1; i > -1; i--) {
				KeyboardTextView test = (KeyboardTextView) getChildAt(i);
				ImageUtil.rotateImageText(test, x, y, x, y);
				m_selected_editIcon = ImageUtil.TrackerHitTestText(test, x, y);
				boolean inside = ImageUtil.crashTestText(test, x, y);
				// A handle counts only on a text that is already selected, while a point inside
				// any text hits it.
				if (inside || (m_selected_editIcon != 0 && test.m_bSelectedPhoto)) {
					m_hitTest = true;
					if (inside) {
						// the handles of a text work once it is selected
						if (!test.m_bSelectedPhoto)
							m_selected_editIcon = 0;
						select(test);
						test.bringToFront();
					}
					// Resizing is anchored on the view's left-top point, and the touch's distance
					// from that point is recorded.
					if (m_selected_editIcon == 8) {
						center.set(test.getViewLeftTopPoint().x, test.getViewLeftTopPoint().y);
						m_distanceX = Math.abs(center.x - x);
						m_distanceY = Math.abs(center.y - y);
					}
					// This also covers a handle hit, where select was not called.
					m_Selected = test;
					editSelected(x, y);
					break;
				}
			}
			if (!m_hitTest)
				select(null);
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_hitTest)
				editSelected(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (m_hitTest && m_Selected != null)
				m_Selected.setViewTempAngle(m_Selected.getViewAngle());
			break;
		}
		return m_hitTest;
	}

	private void editSelected(int x, int y) {
		KeyboardTextView view = m_Selected;
		switch (m_selected_editIcon) {
		// Deleting ends the gesture: with m_hitTest false, no further moves edit anything and the
		// down event returns false.
		case 1: // delete
			removeView(view);
			m_Selected = null;
			m_hitTest = false;
			Component.SetComponentChanged(true);
			break;
		case 0: // move
			// The view moves by the step since the last event, and then the current point becomes
			// the new reference.
			view.setPositionX(view.getPositionX() + x - m_CurrentPositionX);
			view.setPositionY(view.getPositionY() + y - m_CurrentPositionY);
			m_CurrentPositionX = x;
			m_CurrentPositionY = y;
			place(view);
			break;
		case 3: // rotate
			// The reference point is not updated here, so the angle follows the whole drag from
			// where it started.
			ImageUtil.rotateImageText(view, m_CurrentPositionX, m_CurrentPositionY, x, y);
			view.invalidate();
			break;
		case 8: // resize
			int width = view.getViewWidth();
			if (ImageUtil.resizeImageText(view, m_distanceX, m_distanceY, center, m_CurrentPositionX, m_CurrentPositionY, x, y)) {
				// The text is redrawn at a size scaled by the change in width, with a minimum of
				// 1: size 20 going from width 100 to 150 gives 30.
				view.setKeyboardTextSize(Math.max(1, view.getKeyboardTextSize() * view.getViewWidth() / width));
				showTextSize(view);
			}
			place(view);
			// The anchor and the distances are taken again after each step, measured from the
			// point before this event.
			center.set(view.getViewLeftTopPoint().x, view.getViewLeftTopPoint().y);
			m_distanceX = Math.abs(center.x - m_CurrentPositionX);
			m_distanceY = Math.abs(center.y - m_CurrentPositionY);
			m_CurrentPositionX = x;
			m_CurrentPositionY = y;
			break;
		}
		// Moving does not set the changed flag, while deleting, rotating and resizing do.
		if (m_selected_editIcon != 0)
			Component.SetComponentChanged(true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child is placed at its own stored position rather than by the parent's bounds.
		for (int i = 0; i < getChildCount(); i++)
			place((KeyboardTextView) getChildAt(i));
	}
}
