/*
 * Sets up the shared image loader once, when the process starts, and holds a static slot for one
 * web view.
 */
package pts.lianshangpintai.control;

import android.app.Application;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader with its memory and disc caches.
 */
public class UILApplication extends Application {

	/** The More tab's web view, set by WebViewFragment. */
	public static WebView webView_1;

	@Override
	public void onCreate() {
		super.onCreate();
		// These become the default options, so every display call caches its image in memory and
		// on disc unless it passes other options.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();
		// The loader has to be set up before any screen displays an image, and
		// Application.onCreate runs before every activity.
		ImageLoader.getInstance().init(config);
	}
}
