/*
 * Intercepts touches for a frame layout that can be shifted sideways. Away from left 0 it takes
 * every event from its children and broadcasts a "menulist" intent on each touch-down. At left 0,
 * while tab 0 of the TabHost from setCurTabHost shows, a rightward drag broadcasts it too, and the
 * children still get the events. setCurTabHost must be called before touches arrive at left 0.
 */
package com.midevel;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TabHost;

public class MyFrameLayout extends FrameLayout {

	TabHost curTabHost;
	public void setCurTabHost(TabHost th){
		curTabHost = th;
	}
	
	public MyFrameLayout(Context context) {
		super(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	float nDownX;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(getLeft() != 0)
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN){
				getContext().sendBroadcast(new Intent("menulist"));
			}
			
			return true;
		}
		else 
		{
			if(curTabHost.getCurrentTab() == 0)
			{
				if (ev.getAction() == MotionEvent.ACTION_DOWN){
					nDownX = ev.getX();
				}
				
				else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					
					float fMoveOffset = ev.getX() - nDownX;
					// Only rightward drags count. Down at x=50 then a move to x=160 gives 110,
					// which broadcasts and makes 160 the new start, so another 100 pixels are
					// needed for the next broadcast.
					if(fMoveOffset > 100)
					{
						nDownX = ev.getX();
						getContext().sendBroadcast(new Intent("menulist"));
					}
				}
				
			} 
			
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
