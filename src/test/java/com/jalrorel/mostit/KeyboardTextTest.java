/*
 * Tests typing texts onto a new multi memo and editing them: the keypad adds each text under the
 * last one, the text size drawer's buttons and mark change the selected text's size, and drags on
 * a text move, resize, turn or delete it. Opening the memo, clicks, touches and strokes come from
 * DrawingTest's static helpers, and texts are read back from the static text container. box()
 * turns a text's position and square into the edges of its unturned box, from which the tests find
 * its middle and handles. The keypad's line limit is also checked to stop once the activity is
 * finishing.
 */
package com.jalrorel.mostit;

import static com.jalrorel.mostit.DrawingTest.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.component.KeyboardTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Keyboard texts on the multi memo. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTextTest {

	static void type(MultiMemoActivity memo, String text) {
		// icon4 must show the keypad and open the text size drawer with it before the input is set
		// and confirmed.
		click(memo, R.id.icon4);
		assertEquals(View.VISIBLE, memo.findViewById(R.id.keypad_layout).getVisibility());
		assertTrue(((SlidingDrawer) memo.findViewById(R.id.sliding_textsize)).isOpened());
		((EditText) memo.findViewById(R.id.keypad_input)).setText(text);
		click(memo, R.id.keypad_ok);
	}

	static KeyboardTextView text(int i) {
		return (KeyboardTextView) Component.m_KeyboardText.getChildAt(i);
	}

	/** The text size mark's left margin. */
	static int mark(MultiMemoActivity memo) {
		// The assertions tie size to 10 + margin/10, so margin 60 is size 16 and 90 is size 19.
		return ((RelativeLayout.LayoutParams) memo.findViewById(R.id.textsize_mark_button).getLayoutParams()).leftMargin;
	}

	/** left, top, right, bottom of the text's unturned box */
	static int[] box(KeyboardTextView v) {
		// The position is the corner of a square of side viewLength that holds the text however it
		// is turned, and the unturned box is centred in it: length 100, width 80 and position 10
		// give left 20 and right 100.
		int l = v.getPositionX() + (v.getViewLength() - v.getViewWidth()) / 2, t = v.getPositionY() + (v.getViewLength() - v.getViewHeight()) / 2;
		return new int[] { l, t, l + v.getViewWidth(), t + v.getViewHeight() };
	}

	/** Drags the bottom right handle of the (unturned, selected) text by d. */
	static void resize(KeyboardTextView v, int d) {
		int[] b = box(v);
		// The handle is taken from the box's bottom right corner to d further on both axes, and
		// released there.
		stroke(b[2], b[3], b[2] + d, b[3] + d, b[2] + d, b[3] + d);
	}

	@Test
	public void typedTextsStandOneBelowTheOtherAndTheSizeDrawerAndHandlesEditTheSelectedOne() {
		MultiMemoActivity memo = openNewMultiMemo();
		type(memo, "Hello");
		assertEquals(View.GONE, memo.findViewById(R.id.keypad_layout).getVisibility());
		type(memo, "World\nagain");
		KeyboardTextView first = text(0), second = text(1);
		// The first text starts at x 10 right under the paper header, the second at x 10 right
		// under the first's bottom.
		assertArrayEquals(new int[] { 10, Paper.PAPER_HEADER }, new int[] { box(first)[0], box(first)[1] });
		assertArrayEquals(new int[] { 10, box(first)[3] }, new int[] { box(second)[0], box(second)[1] });
		// Two lines make the second text more than 1.5 times as tall as the one-line first.
		assertTrue(second.getViewHeight() > first.getViewHeight() * 3 / 2);
		assertTrue(second.m_bSelectedPhoto && !first.m_bSelectedPhoto);
		// The newest text is the selected one, and its size follows the mark.
		assertEquals(10 + mark(memo) / 10, second.getKeyboardTextSize());

		// plus, plus, minus, then the mark dragged 30 px right
		click(memo, R.id.textsize_plus_button);
		click(memo, R.id.textsize_plus_button);
		click(memo, R.id.textsize_minus_button);
		// From the mark's starting place, two pluses and a minus end at margin 60, size 16.
		assertEquals(60, mark(memo));
		assertEquals(16, second.getKeyboardTextSize());
		// Dragging the mark from (5,5) to (35,5) moves its margin from 60 to 90, and only the
		// selected text's size follows; the first keeps 15.
		touch(memo.findViewById(R.id.textsize_mark_button), 5, 5, 35, 5, 5, 5);
		assertEquals(90, mark(memo));
		assertEquals(19, second.getKeyboardTextSize());
		assertEquals(15, first.getKeyboardTextSize());

		// dragged by its middle
		int[] b = box(second);
		// Drags from the box's centre by (30,40); the box's top left moves by exactly that.
		stroke((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, (b[0] + b[2]) / 2 + 30, (b[1] + b[3]) / 2 + 40, (b[0] + b[2]) / 2 + 30, (b[1] + b[3]) / 2 + 40);
		assertArrayEquals(new int[] { b[0] + 30, b[1] + 40 }, new int[] { box(second)[0], box(second)[1] });
		// made larger by its bottom right handle; the mark follows
		resize(second, 15);
		assertTrue(second.getKeyboardTextSize() > 19);
		// The new size is written back as margin (size - 10) * 10, the inverse of the size rule.
		assertEquals((second.getKeyboardTextSize() - 10) * 10, mark(memo));
		// turned by its top right handle
		b = box(second);
		// Pulls the top right corner straight down 60 px.
		stroke(b[2], b[1], b[2], b[1] + 60, b[2], b[1] + 60);
		assertTrue(second.getViewAngle() > 30 && second.getViewAngle() < 90);
		// deleted by its (turned) top left handle
		stroke(second.getViewLeftTopPoint().x, second.getViewLeftTopPoint().y, second.getViewLeftTopPoint().x, second.getViewLeftTopPoint().y);
		assertEquals(1, Component.m_KeyboardText.getChildCount());
		// Only the selected text was removed, and the first is again child 0.
		assertSame(first, text(0));
	}

	@Test
	public void emptyTextsAddNothingAndSizesStayWithinTheirLimits() {
		MultiMemoActivity memo = openNewMultiMemo();
		// Confirming an empty input adds no text.
		type(memo, "");
		assertEquals(0, Component.m_KeyboardText.getChildCount());
		type(memo, "ab\ncd");
		KeyboardTextView text = text(0);

		// the buttons stop at margins 220 and 60 (sizes 32 and 16)
		for (int i = 0; i < 20; i++)
			click(memo, R.id.textsize_plus_button);
		assertEquals(32, text.getKeyboardTextSize());
		for (int i = 0; i < 20; i++)
			click(memo, R.id.textsize_minus_button);
		assertEquals(16, text.getKeyboardTextSize());
		assertEquals(60, mark(memo));
		// with no text selected, they change nothing
		stroke(250, 400, 250, 400);
		assertFalse(text.m_bSelectedPhoto);
		// Without a selection the plus button leaves mark and size alone.
		click(memo, R.id.textsize_plus_button);
		assertEquals(60, mark(memo));
		assertEquals(16, text.getKeyboardTextSize());

		// the handle grows a text until its size passes 50, and shrinks it until below 20 (two
		// lines keep its handles apart)
		int[] b = box(text);
		// A tap 5 px inside the top left corner selects the text again.
		stroke(b[0] + 5, b[1] + 5, b[0] + 5, b[1] + 5);
		for (int i = 0; i < 4; i++)
			resize(text, 20);
		// Four 20 px resizes take the size past 50; a fifth changes nothing, so growth stops once
		// past the limit, not at it.
		int largest = text.getKeyboardTextSize();
		assertTrue(largest > 50);
		resize(text, 20);
		assertEquals(largest, text.getKeyboardTextSize());
		for (int i = 0; i < 6; i++)
			resize(text, -10);
		// Six shrinks of 10 px take it below 20, and a seventh changes nothing.
		int smallest = text.getKeyboardTextSize();
		assertTrue(smallest < 20);
		resize(text, -10);
		assertEquals(smallest, text.getKeyboardTextSize());

		// no more texts once the lowest one reaches the bottom tenth of the screen
		b = box(text);
		int x = (b[0] + b[2]) / 2, y = (b[1] + b[3]) / 2;
		// Moves the text by its centre to 10 px above the display's bottom; it is still the only
		// text.
		stroke(x, y, x, Paper.DISPLAY_HEIGHT - 10, x, Paper.DISPLAY_HEIGHT - 10);
		assertEquals(1, Component.m_KeyboardText.getChildCount());
		// icon4 now only shows a toast, and the keypad stays hidden.
		click(memo, R.id.icon4);
		assertEquals(memo.getString(R.string.area_bottom), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, memo.findViewById(R.id.keypad_layout).getVisibility());
	}

	@Test
	public void theKeypadsLineCheckEndsWhenTheScreenIsLeft() {
		MultiMemoActivity memo = openNewMultiMemo();
		click(memo, R.id.icon4);
		EditText input = (EditText) memo.findViewById(R.id.keypad_input);
		// Seven lines typed; once the looper runs the input is cut back to six.
		input.setText("1\n2\n3\n4\n5\n6\n7");
		idle();
		assertEquals("1\n2\n3\n4\n5\n6", input.getText().toString());
		// Back finishes the activity, after which seven lines stay, so the line check has ended.
		memo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(memo.isFinishing());
		input.setText("1\n2\n3\n4\n5\n6\n7");
		idle();
		assertEquals("1\n2\n3\n4\n5\n6\n7", input.getText().toString());
	}
}
