package com.jalrorel.mostit.menu;

/**
 * The type of MultiMemoActivity.m_HandWriting. The handwriting itself is done by
 * component.FingerTextView.
 */
public class HandWriting {
}
