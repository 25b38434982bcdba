/*
 * Shows a shop's header (logo, level badge and name from the ShopDetailBean in the launching
 * Intent) above a pull-to-refresh product list, and lets a logged-in user add the shop to their
 * collection. initView builds the collect request body once. It takes the shop id from a saved
 * "NearMe" value when one exists, clearing it afterwards, or otherwise from the "id" extra. A
 * collect tap runs ShopDetailTask on a new Timer thread, which posts to the server and reports
 * through shopDetailHandler on the UI thread to show and hide progress, with toasts for the
 * outcome.
 */
package pts.lianshangpintai.namespace;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopProductCollectListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView;

/**
 * 店铺产品收藏页
 * */
public class ShopdetailProductCollectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private RelativeLayout relative_title;
	private TextView tv_shop_detail_title;
	private ImageView image_back, image_logo, image_level;
	private Button btn_collect;
	private TextView tv_shopname;

	/**
	 * Form body for the collect request; it is fixed in initView and reused for every tap.
	 */
	private String postdata_collect;

	/**
	 * Assigned by ShopDetailTask on the timer thread from the collect response.
	 */
	private PdcCollectBean shopCollectBean;
	/**
	 * Comes from the "shopDetailBean" extra and is dereferenced at once in initView;
	 * ShopDetailTask type 1 can replace it with a freshly parsed bean.
	 */
	public ShopDetailBean shopDetailBean;

	private ListView listview;
	private PullToRefreshView refreshview;
	private ShopProductCollectListAdapter shopProductShowListAdapter;
	private Timer timer;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private ImageLoader imageLoader;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private DisplayImageOptions options_logo;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * What-codes for shopDetailHandler, sent from the timer thread through sendHandlerMessage.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_product_show);
		initView();
	}

	public void initView() {
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		// The default head picture stands in while loading, for an empty URI and on failure;
		// RGB_565 drops alpha to use two bytes per pixel.
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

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

		refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshview.setOnHeaderRefreshListener(this);
		refreshview.setOnFooterRefreshListener(this);

		// Must run after relative_title is looked up, because themeChange colours it.
		themeChange();
		shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra(
				"shopDetailBean");
		// A non-empty "NearMe" value wins over the "id" extra and is then cleared, so it applies
		// to one opening of this page only. Both bodies send the saved token with type=add and
		// action=partner.
		String nearMeId = saveInfoService.getData("NearMe");
		if (!nearMeId.equals("")) {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ nearMeId + "&token="
					+ saveInfoService.getData("token")
					+ "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id") + "&token="
					+ saveInfoService.getData("token")
					+ "&type=add&action=partner";
		}
		// The header is drawn once from the passed bean; it is not redrawn when the task reloads
		// the bean.
		addDataShopdetail(shopDetailBean.getLogo(),shopDetailBean.getLevel(),shopDetailBean.getName());
		
			// The adapter is built with only a context; this class never passes it any items.
			shopProductShowListAdapter = new ShopProductCollectListAdapter(this);
			listview.setAdapter(shopProductShowListAdapter);
	}

	/**
	 * 填充店铺logo ，级别，名称
	 * */
	public void addDataShopdetail(String logo, String level, String name) {
		imageLoader.displayImage(logo, image_logo, options_logo,
				animateFirstDisplayListener);
		// An empty level leaves image_level as the layout set it; any number other than 20 or 21
		// shows the gold badge, the same as 22.
		if (!TextUtils.isEmpty(level)) {
			switch (Integer.valueOf(level)) {
			case 20:// 钻石
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_diamond));
				break;
			case 21:// 铂金
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_platinum));
				break;
			case 22:// 金牌
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			default:// 默认金牌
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

		case R.id.btn_shop_detail_collect:// 收藏店铺
			// A stored token means the user is logged in. The request goes out only when the bean
			// exists and its returns is not "0"; otherwise the tap does nothing, apart from the
			// login toast when the token is empty.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (shopDetailBean != null
						&& !shopDetailBean.getReturns().equals("0")) {
					// Each accepted tap creates a fresh Timer and runs the task at once on that
					// Timer's thread.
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
	 * Called from the timer thread; the message is handled on the UI thread, because
	 * shopDetailHandler is built during activity construction without an explicit Looper.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	/**
	 * type picks the request: 1 reloads shop details and 2 posts the collect request. Every path
	 * through a branch sends a dismiss or data message, so the progress shown at the start always
	 * closes.
	 */
	private class ShopDetailTask extends TimerTask {
		private int type;

		public ShopDetailTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper, which Android requires before a Handler or Toast
			// can be created on that thread; the quit at the end stops it again.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String resultData = "";
			String postdata = "";
			switch (type) {
			case 1:
				resultData = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPDETAIL, postdata);
				if (!TextUtils.isEmpty(resultData)) {
					shopDetailBean = ParseData.parseShopDetail(resultData);
					if (shopDetailBean != null) {
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(),
									ShopdetailProductCollectActivity.this);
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
				resultData = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				// An empty response, unparsable data or returns "0" all just dismiss progress, and
				// "0" also toasts the server's message; any other returns value toasts a fixed
				// success text.
				if (!TextUtils.isEmpty(resultData)) {
					shopCollectBean = ParseData.parsePdcCollect(resultData);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(),
									ShopdetailProductCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!",
									ShopdetailProductCollectActivity.this);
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
			Looper.myLooper().quit();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 显示图片带动画
	 * */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every listener of this class; the synchronized wrapper
		 * guards concurrent contains and add calls.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 300 ms only the first time it finishes loading in this
				// process; later loads of the same URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private Handler shopDetailHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// This message only closes the progress indicator; the header and list are left as
			// they are.
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Both refresh callbacks end the gesture at once, so pulling only shows and hides the refresh
	 * indicator without loading anything.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshview.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshview.onFooterRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the Timer from the most recent tap; a task already running on it is not
		// interrupted.
		if (timer != null)
			timer.cancel();
	}
}
