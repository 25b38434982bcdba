package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: compiles only; the pull behaviour comes under issue 4.
public class PullToRefreshView2 extends LinearLayout {

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
	}

	public void onHeaderRefreshComplete() {
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView2 view);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
	}

	public void onFooterRefreshComplete() {
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView2 view);
	}
}
