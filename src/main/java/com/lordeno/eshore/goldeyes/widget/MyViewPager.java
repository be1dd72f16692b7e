package com.lordeno.eshore.goldeyes.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tab pager: swiping can be switched off (after login pages change only through the bottom
 * menu), and a listener hears each swipe movement.
 */
public class MyViewPager extends ViewPager {

	private boolean pagingEnabled = true;
	private ScrollChange scrollChange;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	public void setInterFace(ScrollChange scrollChange) {
		this.scrollChange = scrollChange;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pagingEnabled) {
			return false;
		}
		if (scrollChange != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollChange.sChange();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	public interface ScrollChange {
		void sChange();
	}
}
