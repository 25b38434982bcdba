package pts.lianshangpintai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// SKELETON: compiles only; behaviour comes under issue 4.
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
