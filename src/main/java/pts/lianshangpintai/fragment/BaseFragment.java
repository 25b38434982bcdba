/*
 * Gives each tab the skin colour and the progress dialog of its host. Every progress call casts
 * getActivity to BaseFragmentActivity, so the fragment must be attached to such an activity or the
 * call fails.
 */
package pts.lianshangpintai.fragment;

import android.support.v4.app.Fragment;

import pts.lianshangpintai.namespace.BaseActivity;
import pts.lianshangpintai.namespace.BaseFragmentActivity;

/**
 * The tabs' base: the skin colour, and the progress dialog of the activity that holds them.
 */
public class BaseFragment extends Fragment {

	/** The app's skin colour, "#RRGGBB", loaded by themeChange. */
	public String themeColor;

	public void themeChange() {
		// Uses the same loader as the activities, so fragments and screens read the same saved
		// colour.
		themeColor = BaseActivity.loadThemeColor(getActivity());
	}

	public void showProgress() {
		((BaseFragmentActivity) getActivity()).showProgress();
	}

	public void dismissProgress() {
		((BaseFragmentActivity) getActivity()).dismissProgress();
	}

	public boolean isProgress() {
		return ((BaseFragmentActivity) getActivity()).isProgress();
	}
}
