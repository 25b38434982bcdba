/*
 * Passes true to the base so a footer is built, and forwards the base's header and footer refresh
 * calls to the listeners set here, typed with this class.
 */
package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh with a header (pull down at the top) and a footer (pull up at the bottom).
 */
public class PullToRefreshView2 extends BasePullToRefreshView {

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	@Override
	protected void onHeaderRefresh() {
		if (onHeaderRefreshListener != null)
			onHeaderRefreshListener.onHeaderRefresh(this);
	}

	@Override
	protected void onFooterRefresh() {
		// With no listener the footer stays in its loading state until onFooterRefreshComplete is
		// called.
		if (onFooterRefreshListener != null)
			onFooterRefreshListener.onFooterRefresh(this);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView2 view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView2 view);
	}
}
