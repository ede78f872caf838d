/*
 * Robolectric tests of handwriting on the multi memo. Strokes on the writing layer become a word
 * in the drawer's buffer on input, the mode button adds a space, and enter places the buffered
 * line on the paper as an ImagesView that select mode can drag and resize. Positions are checked
 * through left and top, which locate the image inside its square view.
 */
package com.jalrorel.mostit;

import static com.jalrorel.mostit.DrawingTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.component.ImagesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Handwriting on the multi memo. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {

	/** The line being written, as the drawer's buffer shows it; null when it shows none. */
	static Bitmap line(MultiMemoActivity memo) {
		// Reads the drawable set on the buffer ImageView; the cast expects any drawable there to
		// be a BitmapDrawable.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) memo.findViewById(R.id.content_handwriting_buffer)).getDrawable();
		return shown == null ? null : shown.getBitmap();
	}

	/**
	 * True when column x holds any pixel with alpha above 0; only full transparency counts as no
	 * ink.
	 */
	static boolean inked(Bitmap b, int x) {
		for (int y = 0; y < b.getHeight(); y++)
			if (Color.alpha(b.getPixel(x, y)) != 0)
				return true;
		return false;
	}

	static ImagesView entered(int i) {
		return (ImagesView) Component.m_Image.getChildAt(i);
	}

	static int left(ImagesView v) {
		// The image is centred in a square of side getViewLength, so half the spare length is
		// added to the position; for example, length 300 and width 200 at x 0 give left 50.
		return v.getPositionX() + (v.getViewLength() - v.getViewWidth()) / 2;
	}

	static int top(ImagesView v) {
		return v.getPositionY() + (v.getViewLength() - v.getViewHeight()) / 2;
	}

	@Test
	public void twoWordsAndASpaceMakeOneLineTheNextLineGoesBelowAndBothEditLikeImages() {
		MultiMemoActivity memo = openNewMultiMemo();
		SlidingDrawer drawer = (SlidingDrawer) memo.findViewById(R.id.sliding_handwriting);
		int paper = paper().getPixel(100, 150);
		click(memo, R.id.icon3);
		assertTrue(drawer.isOpened() && Component.m_FingerText.isShown());

		// "I", then a space, then a wide "W": a line wider than its square's margin
		stroke(100, 100, 100, 150, 100, 200);
		assertTrue(near(paper().getPixel(100, 150), Color.BLACK, 10));
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		assertTrue(near(paper().getPixel(100, 150), paper, 8));
		// This is the width of the first word alone; the mode button then adds a space of half
		// NOTE_LINE_HEIGHT to the buffered line.
		int word = line(memo).getWidth();
		click(memo, R.id.sliding_handwriting, R.id.mode_btn);
		assertEquals(word + Paper.NOTE_LINE_HEIGHT / 2, line(memo).getWidth());
		stroke(10, 120, 85, 180, 160, 120, 235, 180, 310, 120);
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		Bitmap line = line(memo);
		assertEquals(Paper.NOTE_LINE_HEIGHT, line.getHeight());
		// Ink is expected at the word's middle, none 5 and 20 pixels past it in the space, and ink
		// again 20 pixels into the second word, which starts after the space.
		assertTrue(inked(line, word / 2) && !inked(line, word + 5) && !inked(line, word + 20) && inked(line, word + Paper.NOTE_LINE_HEIGHT / 2 + 20));
		assertTrue(line.getWidth() > 200);

		click(memo, R.id.sliding_handwriting, R.id.enter_btn);
		assertNull(line(memo));
		assertEquals(1, Component.m_Image.getChildCount());
		assertTrue(entered(0).m_photoBitmapResize.sameAs(line));
		assertEquals(10, left(entered(0)));
		// The first entered line starts at x 10, at the paper header.
		assertEquals(Paper.PAPER_HEADER, top(entered(0)));
		// a second line, an "o", below it
		stroke(60, 100, 160, 100, 160, 200, 60, 200, 60, 100);
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		click(memo, R.id.sliding_handwriting, R.id.enter_btn);
		assertEquals(2, Component.m_Image.getChildCount());
		assertEquals(10, left(entered(1)));
		// Each further line goes one NOTE_LINE_HEIGHT below the one before.
		assertEquals(Paper.PAPER_HEADER + Paper.NOTE_LINE_HEIGHT, top(entered(1)));

		// select: the first line is picked, dragged and made larger by its bottom right handle
		click(memo, R.id.icon6);
		assertFalse(drawer.isOpened() || Component.m_FingerText.isShown());
		ImagesView first = entered(0), second = entered(1);
		int x = left(first) + first.getViewWidth() / 2, y = top(first) + 25;
		// The drag starts at the image's middle, 25 pixels below its top, and moves 30 right and
		// 60 down; the last point repeats so the up comes at the end position.
		stroke(x, y, x + 30, y + 60, x + 30, y + 60);
		assertTrue(first.m_bSelectedPhoto && !second.m_bSelectedPhoto);
		assertEquals(10 + 30, left(first));
		assertEquals(Paper.PAPER_HEADER + 60, top(first));
		int width = first.getViewWidth();
		x = left(first) + width;
		y = top(first) + first.getViewHeight();
		stroke(x, y, x + 20, y + 20, x + 20, y + 20);
		assertTrue(first.getViewWidth() > width);
	}

	@Test
	public void emptyInputsAddNothingAndClearDropsTheWritingAndTheLine() {
		MultiMemoActivity memo = openNewMultiMemo();
		click(memo, R.id.icon3);
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		assertNull(line(memo));
		click(memo, R.id.sliding_handwriting, R.id.enter_btn);
		assertEquals(0, Component.m_Image.getChildCount());

		stroke(100, 100, 100, 200);
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		stroke(150, 100, 150, 200);
		click(memo, R.id.sliding_handwriting, R.id.clear_btn);
		assertNull(line(memo));
		click(memo, R.id.sliding_handwriting, R.id.input_btn);
		click(memo, R.id.sliding_handwriting, R.id.enter_btn);
		assertEquals(0, Component.m_Image.getChildCount());

		// the handwriting icon again closes the drawer and hides the layer
		click(memo, R.id.icon3);
		assertFalse(((SlidingDrawer) memo.findViewById(R.id.sliding_handwriting)).isOpened());
		assertFalse(Component.m_FingerText.isShown());
	}
}
