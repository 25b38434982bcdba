/*
 * Passes false to the base so no footer is built, and only a header listener can be set.
 */
package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh with a header only: pulling up at the bottom does nothing.
 */
public class PullToRefreshView1 extends BasePullToRefreshView {

	private OnHeaderRefreshListener onHeaderRefreshListener;

	public PullToRefreshView1(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	@Override
	protected void onHeaderRefresh() {
		if (onHeaderRefreshListener != null)
			onHeaderRefreshListener.onHeaderRefresh(this);
	}

	/**
	 * Left empty because, with no footer, startPull never starts an upward pull, so this is never
	 * reached.
	 */
	@Override
	protected void onFooterRefresh() {
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView1 view);
	}
}
