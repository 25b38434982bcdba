/*
 * Tracks each gesture from ACTION_DOWN in dispatchTouchEvent, before the pager or its pages see
 * it, and always hands the event on to ViewPager afterwards. On down and on every move it asks its
 * parent not to intercept. moved flips once the finger goes touchSlop or more along either axis,
 * and an up with moved still false counts as a tap.
 */
package pts.lianshangpintai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager inside the home scroll view. It keeps its parents from taking its drags, and a tap
 * (down and up without moving past the touch slop) calls OnSingleTouchListener.onSingleTouch().
 */
public class ChildViewPager extends ViewPager {

	private OnSingleTouchListener onSingleTouchListener;
	private int touchSlop;
	private float downX, downY;
	private boolean moved;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			// Asked again on every down and move, since the parent clears the request at the start
			// of each gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			if (Math.abs(ev.getX() - downX) >= touchSlop || Math.abs(ev.getY() - downY) >= touchSlop)
				moved = true;
			break;
		case MotionEvent.ACTION_UP:
			// The listener is optional and runs before the pager handles the up.
			if (!moved && onSingleTouchListener != null)
				onSingleTouchListener.onSingleTouch();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		onSingleTouchListener = listener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
