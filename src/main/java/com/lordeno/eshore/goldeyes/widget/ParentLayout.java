/*
 * A RelativeLayout that calls the registered OnInTerceptInfo at the start of each gesture passing
 * through it, then leaves the interception decision to RelativeLayout.
 */
package com.lordeno.eshore.goldeyes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ParentLayout extends RelativeLayout{
	
	private OnInTerceptInfo info;

	public ParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInterFace(OnInTerceptInfo info){
		this.info = info;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(info != null){
			// Only ACTION_DOWN triggers the callback, so move and up events do not call it.
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				info.onInterceptTouchEvent();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 当触摸事件被拦截的时候回调
	 *
	 */
	public interface OnInTerceptInfo{
		/**
		 * 当触摸事件被拦截的时候回调
		 */
		public abstract void onInterceptTouchEvent();
	}
	
}
