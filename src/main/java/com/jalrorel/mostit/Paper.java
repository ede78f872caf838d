/*
 * Hosts a single Component child and lays it out to fill a display size kept in static fields
 * shared across the app. The constructor records the size, creates and adds the Component;
 * onLayout then places child 0 at the origin.
 */
package com.jalrorel.mostit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.mostit.component.Component;
import com.jalrorel.mostit.menu.SettingStorage;

public class Paper extends ViewGroup {
	
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;

	public static int NOTE_LINE_HEIGHT = 50;
	// 종이 상단 여백 크기 지정
	public static int PAPER_HEADER = 40;
	
	public static Component	m_Component;
	
	public Paper(Context context, int nScreenW, int nScreenH){
		super(context);
		final int indicater = 25;
		
		DISPLAY_WIDTH = nScreenW;
		// The fixed 25 is subtracted for the indicator bar; a 800-pixel-high screen gives
		// DISPLAY_HEIGHT 775.
		DISPLAY_HEIGHT = nScreenH - indicater;
		
		m_Component = new Component(context);
		
		new SettingStorage();
		
		addView(m_Component);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View vCompont = getChildAt(0);
		vCompont.setBackgroundColor(0x00000000);
		vCompont.layout(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
	}
	
	public Component getComponent() { return (Component) getChildAt(0); }
}
