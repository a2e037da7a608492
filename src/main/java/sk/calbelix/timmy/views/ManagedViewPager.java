/*
 * Gates a ViewPager's touch handling behind a flag, so that pages can be turned only from code
 * while swiping is off.
 */
package sk.calbelix.timmy.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still moves it.
 */

public class ManagedViewPager extends ViewPager {

	/**
	 * Swiping is on by default.
	 */
	private boolean pagingEnabled = true;

	public ManagedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManagedViewPager(Context context) {
		super(context);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, && short-circuits and returns false without passing the event to
		// ViewPager, so a drag neither moves a page nor is consumed.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting while paging is off leaves touches to the child views.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

}
