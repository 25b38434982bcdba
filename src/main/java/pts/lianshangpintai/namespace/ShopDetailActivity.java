/*
 * Shows one shop's detail page. A shop id is taken either from a saved "NearMe" value or from the
 * launching intent, and is posted over HTTP on a Timer thread. The reply is parsed into
 * shopDetailBean, and a Handler on the main thread then fills in the logo, level badge, banner,
 * name and a grid of sub-pages. The collect button reuses the same task class to post a collect
 * request. Each task shows a progress dialog first and always sends a message afterwards that
 * closes it. Pulling down the header runs the detail fetch again.
 */
package pts.lianshangpintai.namespace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopContentGridAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView2;

public class ShopDetailActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView2.OnFooterRefreshListener, PullToRefreshView2.OnHeaderRefreshListener {
	/**
	 * Message codes read by shopDetailHandler; MSG_ADDATA_SHOPDETAIL both closes the progress
	 * dialog and fills the views.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	private ImageView image_banner;
	private ImageView image_logo;
	private TextView tv_shopname;
	private ImageView image_level;
	private GridView gridview_content;
	private Button btn_collect;
	private Button btn_search;
	private Button btn_code;
	//上拉刷新控件
	private PullToRefreshView2 refreshView; 
	private RelativeLayout relative_title;
	private TextView tv_shop_detail_title;
	private ImageView image_back;
	private Timer timer;
	/**
	 * Performs the blocking POST requests; it is only called from ShopDetailTask on the timer
	 * thread.
	 */
	private GetDateFromHttp getDateFromHttp;
	// 保存网络数据
	private SaveInfoService saveInfoService;

	private ShopContentGridAdapter shopContentGridAdapter;
	/**
	 * Request bodies are built once in initview and reused by every refresh and collect tap, so
	 * the shop id never changes for the life of this screen.
	 */
	private String postdata_shopdetail;
	private String postdata_collect;
	private ImageLoader imageLoader;
	/**
	 * Shared listener whose static list records which image URIs have already faded in.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * Shows the default head picture while loading, for an empty URI and on failure, and caches in
	 * memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options_logo;
	// 店铺基本信息
	public ShopDetailBean shopDetailBean;
	// 店铺收藏
	private PdcCollectBean shopCollectBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		initview();

	}

	@SuppressLint("NewApi")
	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		imageLoader = ImageLoader.getInstance();
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		image_banner = (ImageView) findViewById(R.id.shop_banner);
		// Keeps the banner at a 320:120 ratio of the screen width less 20 px; for example a width
		// of 1080 gives 1060*120/320 = 397 px. The multiply comes before the divide so integer
		// division loses less.
		ViewGroup.LayoutParams params = image_banner.getLayoutParams();
		// 320 120
		params.height = (getResources().getDisplayMetrics().widthPixels - 20)
				* 120 / 320;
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
		
		//上拉加载更多
		refreshView = (PullToRefreshView2) findViewById(R.id.refreshview);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
              

		gridview_content = (GridView) findViewById(R.id.gridview_content);
		gridview_content.setOnItemClickListener(this);
		themeChange();
		// The title is set only when the extra is present and non-empty; a missing extra lands in
		// the catch, and the layout's default title stays.
		String titleString=getIntent().getStringExtra("title");
		try {
			if(!(titleString.equals("")||titleString.isEmpty())){
				tv_shop_detail_title.setText(titleString);
			}
		} catch (NullPointerException e) {
			
		}
		
		// A non-empty "NearMe" value takes priority over the intent's id and is cleared once used,
		// so later opens of this screen fall back to the intent extra.
		String nearMeId = saveInfoService.getData("NearMe");
		if (!nearMeId.equals("")) {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id="
					+ nearMeId;
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ nearMeId + "&token="
					+ saveInfoService.getData("token") + "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id");
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id") + "&token="
					+ saveInfoService.getData("token") + "&type=add&action=partner";
		}

		timer = new Timer();
		// The first detail fetch runs on the timer thread 350 ms after setup, so no network call
		// happens on the main thread.
		timer.schedule(new ShopDetailTask(1), 350);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_home_search:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("type", 0);
			startActivity(searchIntent);
			break;
		case R.id.btn_home_code:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		// Collecting needs a saved login token and a loaded shop whose returns field is not "0";
		// otherwise nothing is sent, and only a missing token shows a toast.
		case R.id.btn_shop_detail_collect:
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
					// A fresh Timer replaces the field each time, so onDestroy cancels only the
					// most recent one.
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

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from the base activity and must be a string Color.parseColor accepts,
		// such as "#RRGGBB".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Runs on the main thread after a successful detail fetch and needs shopDetailBean to be
	 * non-null.
	 */
	public void addDataShopdetail() {
		imageLoader.displayImage(shopDetailBean.getLogo(), image_logo,
				options_logo, animateFirstDisplayListener);
		if (!TextUtils.isEmpty(shopDetailBean.getLevel())) {
			// The level must be a decimal string: 20 shows diamond, 21 platinum, and 22 or any
			// other number shows gold; an empty level leaves the badge as the layout set it.
			switch (Integer.valueOf(shopDetailBean.getLevel())) {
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

		// The second entry of getImg() is the banner, so the array needs at least two elements; an
		// empty entry hides the banner.
		if (!TextUtils.isEmpty(shopDetailBean.getImg()[1])) {
			imageLoader.displayImage(shopDetailBean.getImg()[1], image_banner);
		} else {
			image_banner.setVisibility(View.GONE);
		}
		tv_shopname.setText(shopDetailBean.getName());

		// The grid labels come from the shop_content array, and their order matches the positions
		// handled in onItemClick.
		shopContentGridAdapter = new ShopContentGridAdapter(this,
				Arrays.asList(getResources()
						.getStringArray(R.array.shop_content)));
		gridview_content.setAdapter(shopContentGridAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("shopDetailBean", shopDetailBean);
		intent.putExtra("uid", shopDetailBean.getId());
		// Every sub-page gets the whole bean plus its id as "uid"; positions 0 to 5 map to cases 1
		// to 6.
		switch (position + 1) {
		case 1:
			intent.putExtra("istype", "concent");
			intent.setClass(this, ShopdetailIntroActivity.class);
			break;
		case 2:
			intent.setClass(this, ShopdetailContactActivity.class);
			break;
		case 3:
			intent.putExtra("istype", "exhibit");
			intent.putExtra("pid", "41");
			// Index 2 of shop_content is the label of this same grid cell, so the next screen's
			// title matches what was tapped.
			intent.putExtra("title", Arrays.asList(getResources()
					.getStringArray(R.array.shop_content)).get(2));
			intent.setClass(this, NewShopListActivity.class);
			break;
		case 4:
			intent.putExtra("istype", "culture");
			intent.putExtra("pid", "27");
			intent.putExtra("title", Arrays.asList(getResources()
					.getStringArray(R.array.shop_content)).get(3));
			intent.setClass(this, NewShopListActivity.class);
			break;
		case 5:
			intent.setClass(this, ShopdetailProductProductionActivity.class);
			break;
		case 6:
			intent.setClass(this, ShopdetailProductMoreActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch the views.
	 */
	private Handler shopDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				addDataShopdetail();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 调用handler
	 * 
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message already bound to this handler.
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	private class ShopDetailTask extends TimerTask {
		// 任务类型
		private int type;

		public ShopDetailTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper, which ToastUtil needs in order to create a Toast on
			// this thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// Type 1 fetches the shop detail and type 2 posts a collect request. In both types
			// every branch sends exactly one closing message after MSG_PROGRESS_SHOW, so the
			// dialog never stays open.
			switch (type) {
			case 1:
				String shopDetailStr = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPDETAIL, postdata_shopdetail);
				if (!TextUtils.isEmpty(shopDetailStr)) {
					shopDetailBean = ParseData.parseShopDetail(shopDetailStr);
					if (shopDetailBean != null) {
						// A returns value of "0" means the server refused the request; its message
						// is toasted and the views are left unchanged.
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(),
									ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDATA_SHOPDETAIL);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String shopCollectStr = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(shopCollectStr)) {
					// The collect reply only decides which toast appears; nothing else on screen
					// changes.
					shopCollectBean = ParseData.parsePdcCollect(shopCollectStr);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(),
									ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!",
									ShopDetailActivity.this);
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
	protected void onDestroy() {
		super.onDestroy();
		if (animateFirstDisplayListener != null) {
			// The list is static and shared, so clearing it makes images fade in again the next
			// time this screen opens.
			AnimateFirstDisplayListener.displayedImages.clear();
		}
		// Stops the timer so no task still waiting to run starts after the activity is gone.
		if (timer != null)
			timer.cancel();
	}

	// ImageLoader 监听器
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * The list is wrapped with Collections.synchronizedList, and an entry stays until
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 300 ms only the first time it finishes loading; later loads
				// of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView2 view) {
		// There is no more data to page in, so the footer is closed at once.
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView2 pullToRefreshView) {
		timer = new Timer();
		// The fetch runs at once on a new timer, but the header is marked complete straight away
		// rather than when the reply arrives.
		timer.schedule(new ShopDetailTask(1), 0);
		refreshView.onHeaderRefreshComplete();
	}
}
