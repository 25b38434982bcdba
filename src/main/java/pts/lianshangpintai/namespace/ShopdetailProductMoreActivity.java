/*
 * Shows a shop header and a list of news categories fetched from the server. initView schedules a
 * type 1 ShopDetailTask 400 ms later, and each pull-down refresh schedules another. That task
 * fetches the list on a Timer thread and stores it in list_newsType, then messages
 * shopDetailHandler, which on the main thread draws the header from the intent's bean and installs
 * a new adapter. Collect clicks run a type 2 task that posts postdata_collect, and tapping a
 * category opens the first-level or second-level news screen depending on its num value.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopProductMoreListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsTypeItemBean;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView1;

public class ShopdetailProductMoreActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView1.OnHeaderRefreshListener, View.OnClickListener {

	private RelativeLayout relative_title;
	private Button btn_search,btn_collect, btn_code;
	private ImageView image_back;
	private TextView tv_shop_detail_title;

	private ImageView image_logo, image_level;
	private TextView tv_shopname;
	private ListView listview;
	private ShopProductMoreListAdapter shopProductMoreListAdapter;
	private PullToRefreshView1 refreshview;

	/**
	 * Taken from the intent and read only when the handler draws the header, so it must be
	 * non-null by the time the first category list arrives.
	 */
	public ShopDetailBean shopDetailBean;
	private PdcCollectBean shopCollectBean;

	private Timer timer;
	private GetDateFromHttp getDateFromHttp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options_logo;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	private DisplayMetrics displayMetrics;
	private int dpwidth;

	private SaveInfoService saveInfoService;
	/**
	 * Written by the Timer thread in a type 1 task and read on the main thread by the handler,
	 * after the message that follows the write.
	 */
	private ArrayList<NewsTypeItemBean> list_newsType;

	private String postdata_collect;
	/**
	 * Body of the category request, asking for the news type.
	 */
	private String postdata_typelist;
	
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	
	/**
	 * Bound at construction to the main thread's Looper, so every case runs on the UI thread even
	 * though messages come from Timer threads.
	 */
	private Handler shopDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			// A failed or empty load also completes the pull-refresh indicator.
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				refreshview.onHeaderRefreshComplete();
				break;
			// Reached only after a non-empty category list arrives. The header is drawn from the
			// intent's bean here, not in initView. Each load builds a new adapter over the fresh
			// list.
			case MSG_ADDATA_SHOPDETAIL:
				refreshview.onHeaderRefreshComplete();
				dismissProgress();
				// A missing shopDetailBean extra surfaces here as a NullPointerException, not in
				// initView.
				addDataShopdetail(shopDetailBean.getLogo(), shopDetailBean.getLevel(), shopDetailBean.getName());
				shopProductMoreListAdapter = new ShopProductMoreListAdapter(ShopdetailProductMoreActivity.this, list_newsType);
				listview.setAdapter(shopProductMoreListAdapter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_product_more);
		initView();
	}

	public void initView() {
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;

		// The default head picture covers loading, an empty URI and failure; RGB_565 halves memory
		// per pixel compared with ARGB_8888.
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		btn_search = (Button) findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) findViewById(R.id.tv_shop_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);
		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.shop_listview);
		listview.setOnItemClickListener(this);
		refreshview = (PullToRefreshView1) findViewById(R.id.refreshview);
		refreshview.setOnHeaderRefreshListener(this);

		// Must follow the findViewById of relative_title, which themeChange colours.
		themeChange();

		shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra("shopDetailBean");

		// A pending id from the near-me screen is used once and then cleared
		String nearMeId = saveInfoService.getData("NearMe");
		// A saved NearMe id takes precedence over the intent's "uid" extra and is cleared, so it
		// applies to one opening only.
		if (!nearMeId.equals("")) {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + nearMeId
					+ "&token=" + saveInfoService.getData("token")
					+ "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			// A missing "uid" extra is concatenated as the text "null".
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("uid") + "&token="
					+ saveInfoService.getData("token")
					+ "&type=add&action=partner";
		}

		postdata_typelist = "appkey=" + Interfaces.appKey + "&type=news";
		// The first category load starts 400 ms later on a new Timer thread; until
		// MSG_ADDATA_SHOPDETAIL arrives, the header shows only the layout's defaults.
		timer = new Timer();
		timer.schedule(new ShopDetailTask(1), 400);
	}

	/**
	 * Logo loads asynchronously; level 20 maps to diamond, 21 to platinum, and 22 or any other
	 * number to gold. An empty or null level leaves the badge unchanged, and non-numeric text
	 * throws NumberFormatException.
	 */
	public void addDataShopdetail(final String logo, String level, String name) {
		imageLoader.displayImage(logo, image_logo, options_logo,
				animateFirstDisplayListener);
		if (!TextUtils.isEmpty(level)) {
			switch (Integer.valueOf(level)) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;

			default:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			}
		}
		tv_shopname.setText(name);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_home_search:
			Intent intent = new Intent(this, SearchActivity.class);
			// SearchActivity receives a type extra of 0.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.btn_home_code:
			// Opens the barcode scanner with startActivity, so no result comes back to this
			// screen.
			Intent captureIntent = new Intent(this, CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.btn_shop_detail_collect:
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				// Needs a saved token, a bean and a returns code other than "0"; without a token
				// the user gets a login prompt, and otherwise the click does nothing.
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
					// Replaces the field, so onDestroy can cancel only this newest Timer.
					timer = new Timer();
					timer.schedule(new ShopDetailTask(2), 0);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called from Timer threads; the handler processes messages on the main thread in the order
	 * sent.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	/**
	 * Type 1 fetches the category list and type 2 posts the collect request; any other type shows
	 * progress with no message to hide it.
	 */
	private class ShopDetailTask extends TimerTask {

		private int type;

		public ShopDetailTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Gives the Timer thread its own Looper; each Timer here (from initView, refresh or a
			// click) is new, so prepare never meets a thread that already has one.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String json_typelist = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_TYPE, postdata_typelist);
				if (!TextUtils.isEmpty(json_typelist)) {
					list_newsType = ParseData.parseNewsType(json_typelist);
					// An empty list is handled like a failure: progress and the refresh indicator
					// close, and the list keeps its previous adapter.
					if (list_newsType != null && list_newsType.size() > 0) {
						sendHandlerMessage(MSG_ADDATA_SHOPDETAIL);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String json = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(json)) {
					shopCollectBean = ParseData.parsePdcCollect(json);
					if (shopCollectBean != null) {
						// returns "0" toasts the server's message; any other value counts as
						// success, and both paths hide progress.
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(),
									ShopdetailProductMoreActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!",
									ShopdetailProductMoreActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;

			default:
				break;
			}

			// The Looper is quit, so the timer thread is free again after the request.
			Looper.myLooper().quit();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException if themeColor is not a colour string
		// such as "#RRGGBB".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * A separate static list from the one in the grid activity, since each nested class has
		 * its own; URIs fade in over 300 ms only on their first load, and the list only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// num is parsed with Integer.valueOf, so non-numeric text throws. Example: num "3" opens
		// NewsTypeListFirActivity with the bean's sub-type list and name; "0" opens
		// NewsTypeListSecActivity with the name and category id.
		NewsTypeItemBean bean = (NewsTypeItemBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent();
		if (Integer.valueOf(bean.getNum()) > 0) {
			intent.setClass(this, NewsTypeListFirActivity.class);
			intent.putParcelableArrayListExtra("subtypelist", bean.getList());
			intent.putExtra("title", bean.getName());
			startActivity(intent);
		} else {
			intent.setClass(this, NewsTypeListSecActivity.class);
			intent.putExtra("title", bean.getName());
			intent.putExtra("id", bean.getId());
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 pullToRefreshView) {
		// Each pull makes a new Timer and reloads the categories, and the field keeps only the
		// newest Timer.
		timer = new Timer();
		timer.schedule(new ShopDetailTask(1), 400);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the most recent Timer; a task already running still completes and posts to
		// the handler.
		if (timer != null)
			timer.cancel();
	}
}
