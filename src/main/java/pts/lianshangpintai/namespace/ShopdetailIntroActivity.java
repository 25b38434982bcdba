/*
 * Shows one section of a shop's profile (its introduction, exhibition or collecting-culture text)
 * under a header with the shop's logo, level badge and name, all taken from the ShopDetailBean
 * passed in the launching Intent. initView wires the views, wraps the chosen section in an HTML
 * page and hands it to addData, which loads it into a WebView below an optional banner. When the
 * "type" extra equals "type", the body text is instead fetched from the news-detail endpoint by
 * NewsDetailTask on a Timer thread. That task reports progress and results to newsDetailHandler on
 * the UI thread, which then calls addData with the fetched content.
 */
package pts.lianshangpintai.namespace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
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
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsDetailBean;
import pts.lianshangpintai.data.ShopDetailBean;

/**
 * 店铺相关介绍页
 * */
public class ShopdetailIntroActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout relative_title;
	private TextView tv_shop_detail_title;
	private ImageView image_back, image_logo, image_level;
	private Button btn_code, btn_search, btn_collect;
	private TextView tv_shopname,tv_call,tv_content,tv_title;
	private ImageView image_banner;
	
	private WebView webview;
	/**
	 * type is the launching "type" extra and selects the news path; postdata is the form body for
	 * that request and is built only on that path.
	 */
	private String type,postdata;
	
	/**
	 * Assigned only by NewsDetailTask on the timer thread, and read by newsDetailHandler after
	 * MSG_ADDDATA_NEWSDETAIL arrives.
	 */
	private NewsDetailBean newsDetailBean;
	/**
	 * Comes from the "shopDetailBean" Serializable extra and supplies the header, section text,
	 * banner URL and phone number; initView dereferences it at once, so the Intent must carry it.
	 */
	public ShopDetailBean shopDetailBean;

	private Timer timer;
	private DisplayMetrics displayMetrics;
	/**
	 * Holds widthPixels, i.e. physical pixels rather than dp, and is used only to size the banner.
	 */
	private int dpwidth;
	private ImageLoader imageLoader;
	private GetDateFromHttp getDateFromHttp;
	private DisplayImageOptions options_logo;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * What-codes for newsDetailHandler, sent from the timer thread through sendHandlerMessage.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_NEWSDETAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_intro);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		// The default head picture stands in while loading, for an empty URI and on failure;
		// RGB_565 drops the alpha channel to use two bytes per pixel.
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		type = getIntent().getStringExtra("type");
		
		btn_search = (Button) findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title=(TextView)findViewById(R.id.tv_shop_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);

		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);

		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_call.setOnClickListener(this);

		image_banner = (ImageView) findViewById(R.id.image_shopdetail_intro_banner);
		ViewGroup.LayoutParams params = image_banner.getLayoutParams();
		// Keeps the banner at a 320:120 ratio over the screen width less 20 px; e.g. a 1080 px
		// screen gives (1080 - 20) * 120 / 320 = 397 px after integer division. Only the height
		// field of the existing params object is changed.
		params.height = (dpwidth - 20) * 120 / 320;

		webview = (WebView) findViewById(R.id.webview_shopdetail_intro_content);
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");

		// Must run after relative_title is looked up, because themeChange colours it.
		themeChange();
		shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra(
				"shopDetailBean");
		StringBuffer html=new StringBuffer();
		// The wrapper scales images to the page width with auto height and lets long words break
		// inside a 12 px padded paragraph; the section's HTML goes inside that paragraph, which is
		// closed after the branches below.
		html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><head><style type=\"text/css\">img{height:auto;width:auto\\9;width:100%;}</style></head><body><p style=\"word-break:break-all; padding:12px;\">");
		// istype picks the section and its labels; a value matching none of the three leaves the
		// paragraph empty and the labels as the layout set them. Only the exhibit branch shows
		// tv_call, with the contact name and phone number.
		if (getIntent().getStringExtra("istype").equals("concent")) {
			btn_collect.setText("简介");
			tv_title.setText("【简介】");
			html.append(shopDetailBean.getConcent());
		}else if (getIntent().getStringExtra("istype").equals("exhibit")) {
			tv_call.setVisibility(View.VISIBLE);
			tv_call.setText(shopDetailBean.getUname()+":"+shopDetailBean.getUtel());
			btn_collect.setText("精品展览");
			tv_title.setText("【精品展览】");
			html.append(shopDetailBean.getExhibit());
		}else if (getIntent().getStringExtra("istype").equals("culture")) {
			btn_collect.setText("收藏文化");
			tv_title.setText("【收藏文化】");
		    html.append(shopDetailBean.getCulture());
		}
		html.append("</p></body></html>");
		// 判断是新闻跳转还是搜索跳转
		addDataShopdetail(shopDetailBean.getLogo(),shopDetailBean.getLevel(),shopDetailBean.getName());
		// Only the exact value "type" selects the news path; null or any other value shows the
		// HTML built above. On the news path that HTML is not used, and the task starts 380 ms
		// later on the Timer's own thread.
		if (type != null && type.equals("type")) {// 新闻详情
			Intent intent = getIntent();
			postdata = "appkey=" + Interfaces.appKey + "&id="
					+ intent.getStringExtra("id");
			timer = new Timer();
			timer.schedule(new NewsDetailTask(), 380);
		} else {// 搜索详情
			// Index 1 of the bean's image array is used as the banner URL, so the array needs at
			// least two entries.
			addData(shopDetailBean.getImg()[1],html.toString());
		}
	}

	/**
	 * An empty or null banner URL sets the banner to GONE, so it takes no space. The content is
	 * loaded as HTML with a null base URL, so relative links inside it have nothing to resolve
	 * against.
	 */
	public void addData(String banner, String content) {
		if (!TextUtils.isEmpty(banner)) {
			imageLoader.displayImage(banner, image_banner);
		} else {
			image_banner.setVisibility(View.GONE);
		}
	
		webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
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
		case R.id.btn_home_search:
			Intent intent = new Intent(this, SearchActivity.class);
			// The search page receives an int "type" extra of 0.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;

		case R.id.btn_home_code:
			Intent captureIntent = new Intent(this, CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.tv_call:
			// The dialer opens only when a phone number exists; ACTION_DIAL only pre-fills the
			// number and needs no call permission.
			if (!TextUtils.isEmpty(shopDetailBean.getUtel())) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ shopDetailBean.getUtel()));
				startActivity(dialIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor is inherited and must be a string that Color.parseColor accepts, such as
		// "#RRGGBB".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Called from the timer thread; the message is handled on the UI thread, because
	 * newsDetailHandler is built during activity construction without an explicit Looper.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = newsDetailHandler.obtainMessage();
		msg.what = what;
		newsDetailHandler.sendMessage(msg);
	}

	private class NewsDetailTask extends TimerTask {
		@Override
		public void run() {
			// Gives the timer thread a Looper, which Android requires before a Handler or Toast
			// can be created on that thread; the quit at the end of run stops it again.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String resultData = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_NEWS_DETAIL, postdata);
			// Every failure (empty response, unparsable data or returns "0") sends
			// MSG_PROGRESS_DISMISS, so the progress shown above is always closed; "0" also toasts
			// the server's message. Any other returns value counts as success.
			if (!TextUtils.isEmpty(resultData)) {
				newsDetailBean = ParseData.parseNewsDetail(resultData);
				if (newsDetailBean != null) {
					if (newsDetailBean.getReturns().equals("0")) {
						ToastUtil.showToast(newsDetailBean.getMessage(),
								ShopdetailIntroActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA_NEWSDETAIL);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit();
		}
	}

	/**
	 * 显示图片带动画
	 * */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every listener of this class; the synchronized wrapper
		 * keeps concurrent contains and add calls from corrupting it.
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

	private Handler newsDetailHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_NEWSDETAIL:
				dismissProgress();
			// The banner still comes from the passed-in bean; only the body text comes from the
			// news response.
			addData(shopDetailBean.getImg()[1],newsDetailBean.getContent());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops the 380 ms task if it has not started yet; a task that is already
		// running is not interrupted.
		if (timer != null)
			timer.cancel();
	}
}
