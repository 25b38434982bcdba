/*
 * Shows a shop's logo, level badge and name from a ShopDetailBean passed in the launching Intent,
 * above a list backed by ShopProductShowListAdapter, and lets a logged-in user add the shop to
 * favourites. initView looks up the views, applies the theme colour, builds the favourite POST
 * body once and fills the header. A favourite click schedules a ShopDetailTask on a Timer thread.
 * That task posts to the server and sends what-codes through sendHandlerMessage, so the progress
 * dialog is shown and dismissed on the main thread. onDestroy cancels the most recent Timer.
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
import pts.lianshangpintai.adapter.ShopProductShowListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView;

public class ShopdetailProductShowActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private GetDateFromHttp getDateFromHttp;
	private ImageView image_back, image_logo, image_level;
	private TextView tv_shop_detail_title, tv_shopname;
	private Button btn_collect;
	private ShopProductShowListAdapter shopProductShowListAdapter;
	private DisplayImageOptions options_logo;
	private DisplayMetrics displayMetrics;
	private ImageLoader imageLoader;
	private ListView listview;
	private PullToRefreshView refreshview;
	private RelativeLayout relative_title;
	/**
	 * Read from the Intent in initView and checked by the favourite button; ShopDetailTask type 1
	 * replaces it from the Timer thread.
	 */
	public ShopDetailBean shopDetailBean;
	private Timer timer;
	private SaveInfoService saveInfoService;
	/**
	 * Favourite request body, fixed once in initView, so every later favourite click sends the
	 * same id and token.
	 */
	private String postdata_collect;
	private PdcCollectBean shopCollectBean;
	private int dpwidth;
	/**
	 * Its displayed-URI list is static, so the fade-in is skipped for a logo URI already shown by
	 * an earlier instance in the same process.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * 消息信号
	 */
	private static final int MSG_PROGRESS_SHOW = 1; // 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;

	/**
	 * 消息句柄
	 */
	private Handler shopDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built by the field initializer on the main thread, so these cases run
			// there even when sendHandlerMessage is called from the Timer thread.
			// MSG_ADDATA_SHOPDETAIL does nothing beyond dismissing the progress dialog.
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_product_show);
		initView();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;

		// 加载商家logo配置
		options_logo = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic).showImageOnFail(R.drawable.default_head_pic)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		relative_title = (RelativeLayout) this.findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) this.findViewById(R.id.tv_shop_detail_title);

		image_back = (ImageView) this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		// 信息
		image_logo = (ImageView) this.findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) this.findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) this.findViewById(R.id.tv_shopdetail_id);
		btn_collect = (Button) this.findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);

		listview = (ListView) this.findViewById(R.id.shop_listview);
		listview.setOnItemClickListener(this);

		refreshview = (PullToRefreshView) this.findViewById(R.id.refreshview);
		refreshview.setOnHeaderRefreshListener(this);
		refreshview.setOnFooterRefreshListener(this);
		// Must come after relative_title is looked up, because themeChange colours it.
		themeChange();

		// The Intent must carry this extra, because the header fill below dereferences it without
		// a null check.
		shopDetailBean = (ShopDetailBean) this.getIntent().getSerializableExtra("shopDetailBean");
		// getData must return a non-null string for equals to work. A non-empty stored NearMe id
		// wins over the Intent's id and is then cleared, so it serves one opening only. For
		// example, a stored "15" gives id=15 here, and the next opening falls back to the Intent
		// extra.
		String id = saveInfoService.getData("NearMe");
		if (!id.equals("")) {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + id + "&token="
					+ saveInfoService.getData("token") + "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ this.getIntent().getStringExtra("id") + "&token="
					+ saveInfoService.getData("token") + "&type=add&action=partner";
		}
		addDataShopdetail(shopDetailBean.getLogo(), shopDetailBean.getLevel(), shopDetailBean.getName());
		shopProductShowListAdapter = new ShopProductShowListAdapter(this);
		listview.setAdapter(shopProductShowListAdapter);
	}

	/**
	 * The logo loads asynchronously, with the default head picture as stub, empty-URI and failure
	 * image. level must be empty or a decimal integer string, because Integer.valueOf throws
	 * NumberFormatException otherwise. "20" gives diamond, "21" platinum, and "22" or any other
	 * number gold. An empty level leaves the badge as laid out.
	 */
	public void addDataShopdetail(String logo, String level, String name) {
		imageLoader.displayImage(logo, image_logo,options_logo, animateFirstDisplayListener);
		if (!TextUtils.isEmpty(level)) {
			switch (Integer.valueOf(level)) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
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
		case R.id.btn_shop_detail_collect:
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				// Needs a stored token, and the request goes out only when the bean exists and its
				// returns code is not "0". Each click creates a new Timer whose thread runs the
				// task with zero delay.
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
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
	 * 后台网络请求任务
	 */
	private class ShopDetailTask extends TimerTask {
		/**
		 * 1 requests shop detail with an empty body; 2 posts postdata_collect as a favourite.
		 */
		private int type;

		public ShopDetailTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// A Toast needs a Looper on the calling thread, so one is prepared before ToastUtil
			// runs here. It is quit at the end, so the thread is free again.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result;
			switch (type) {
			case 1:
				result = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPDETAIL, "");
				if (!TextUtils.isEmpty(result)) {
					// Replaces the bean that came from the Intent; a returns code of "0" marks
					// failure and its message is toasted.
					shopDetailBean = ParseData.parseShopDetail(result);
					if (shopDetailBean != null) {
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(), ShopdetailProductShowActivity.this);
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
				result = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(result)) {
					shopCollectBean = ParseData.parsePdcCollect(result);
					if (shopCollectBean != null) {
						// "0" means the server refused and its message is shown; any other code is
						// toasted as success. An empty response or a null parse result only
						// dismisses the progress dialog.
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopdetailProductShowActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!", ShopdetailProductShowActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quit();
		}
	}

	/**
	 * Takes a pooled Message from the handler and queues it, so the Timer thread reaches the UI
	 * only through the handler.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Completes at once so the pulled header snaps back; nothing is reloaded.
		refreshview.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Same for the footer: completes immediately without loading more.
		refreshview.onFooterRefreshComplete();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener in the process. Nothing here
		 * removes entries, so each URI fades in at most once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives a null bitmap and is not recorded, so a later successful load of
			// that URI still fades in over 300 ms.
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
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel drops a pending task but does not interrupt one already running a request.
		// Only the most recently created Timer is held here.
		if (timer != null)
			timer.cancel();
	}
}
