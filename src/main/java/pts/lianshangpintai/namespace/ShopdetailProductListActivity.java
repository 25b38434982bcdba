/*
 * Shows a shop's header (logo, level badge and name) from a ShopDetailBean passed in the intent,
 * above a grid and a pull-to-refresh view whose callbacks end at once. Clicking collect, when a
 * token is saved, schedules a ShopDetailTask on a new Timer. That task's background thread posts
 * the collect request and reports through shopDetailHandler, which shows and hides progress on the
 * main thread. The collect request body is built once in initView, so the id it names stays fixed
 * for the life of the screen, and onDestroy cancels the most recent Timer.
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
import android.widget.GridView;
import android.widget.ImageView;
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
import pts.lianshangpintai.adapter.ShopProductListGridAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView;

public class ShopdetailProductListActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,AdapterView.OnItemClickListener,View.OnClickListener {
	private RelativeLayout relative_title;
	private ImageView image_back;
	private TextView tv_shop_detail_title;
	
	private ImageView image_logo,image_level;
	private TextView tv_shopname;
	private Button btn_collect;
	private GridView gridview;
	private ShopProductListGridAdapter shopProductListGridAdapter;
	private PullToRefreshView refreshview;
	
	/**
	 * Set from the intent in initView; a type 1 task would replace it from the Timer thread with
	 * the parsed reply.
	 */
	public ShopDetailBean shopDetailBean;
	private PdcCollectBean shopCollectBean;
	
	/**
	 * Holds only the most recently created Timer, which is the one onDestroy cancels.
	 */
	private Timer timer;
	private GetDateFromHttp getDateFromHttp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options_logo;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	
	private SaveInfoService saveInfoService;
	
	/**
	 * Form-encoded body for the collect request, built once in initView and read later by the
	 * Timer thread.
	 */
	private String postdata_collect;
	
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	/**
	 * Created during field initialisation with no Looper argument, so it is bound to the thread
	 * that builds the activity, the main thread; messages sent from Timer threads are therefore
	 * handled on the UI thread.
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
			// A successful shop detail load only hides progress; the header is not redrawn from
			// the new bean here.
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_product_list);
		initView();
	}

	public void initView() {
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(ShopdetailProductListActivity.this);
		saveInfoService = new SaveInfoService(ShopdetailProductListActivity.this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		
		// The default head picture is shown while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		options_logo = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head_pic)
		.showImageForEmptyUri(R.drawable.default_head_pic)
		.showImageOnFail(R.drawable.default_head_pic)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) findViewById(R.id.tv_shop_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);
		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.shop_listview);
		gridview.setOnItemClickListener(this);
		refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshview.setOnHeaderRefreshListener(this);
		refreshview.setOnFooterRefreshListener(this);
		
		// themeChange colours relative_title, so it must run after that view is looked up; before
		// that the field is still null.
		themeChange();
		
		// The header below reads this bean directly, so the intent must carry a non-null
		// shopDetailBean extra or initView throws NullPointerException.
		shopDetailBean = (ShopDetailBean) getIntent()
				.getSerializableExtra("shopDetailBean");
		
		// A pending id from the near-me screen is used once and then cleared
		String nearMeId = saveInfoService
				.getData("NearMe");
		// Example: NearMe holding "57" puts id=57 in the body and the stored value is emptied, so
		// the next opening falls back to the intent's "id" extra.
		if (!nearMeId.equals("")) {
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ nearMeId + "&token="
					+ saveInfoService.getData("token")
					+ "&type=add&action=partner";
			saveInfoService.saveData("NearMe",
					"");
		} else {
			// A missing "id" extra is concatenated as the text "null".
			postdata_collect = "appkey=" + Interfaces.appKey
					+ "&id=" + getIntent().getStringExtra("id")
					+ "&token="
					+ saveInfoService.getData("token")
					+ "&type=add&action=partner";
		}
		
		addDataShopdetail(shopDetailBean.getLogo(),shopDetailBean.getLevel(),shopDetailBean.getName());
		shopProductListGridAdapter = new ShopProductListGridAdapter(ShopdetailProductListActivity.this);
		gridview.setAdapter(shopProductListGridAdapter);
	}
	
	/**
	 * Loads the logo asynchronously through ImageLoader and maps the numeric level to a badge: 20
	 * diamond, 21 platinum, 22 and any other number gold. An empty or null level leaves the badge
	 * as the layout set it; a non-numeric level makes Integer.valueOf throw NumberFormatException.
	 */
	public void addDataShopdetail(final String logo,String level,String name){
		imageLoader.displayImage(logo, image_logo, options_logo, animateFirstDisplayListener);
		if(!TextUtils.isEmpty(level)){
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
			// Collecting needs a saved token; with one, the request is sent only when the bean
			// exists and its returns code is not "0", and otherwise the click does nothing.
			if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
				if(shopDetailBean!=null){
					if(!shopDetailBean.getReturns().equals("0")){
						// Each click makes a new Timer with delay 0, so the request starts at once
						// on that Timer's own thread, and the field now refers only to this Timer.
						timer = new Timer();
						timer.schedule(new ShopDetailTask(2), 0);
					}
				}
			}else{
				ToastUtil.showToast("请用户先登录！", ShopdetailProductListActivity.this);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Called from Timer threads; obtainMessage takes a pooled Message, and the handler delivers
	 * messages on the main thread in the order they are sent.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	/**
	 * Runs network work off the main thread: type 1 reloads the shop detail with an empty body
	 * into shopDetailBean, and type 2 posts postdata_collect. Any other type shows progress and
	 * sends nothing to hide it.
	 */
	private class ShopDetailTask extends TimerTask {
		
		private int type;
		
		public ShopDetailTask(int type) {
			this.type = type;
		}
		
		@Override
		public void run() {
			// Gives this Timer thread a Looper of its own; prepare throws if the thread already
			// has one, which cannot happen here because each schedule in this class uses a new
			// Timer.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String resultJson = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPDETAIL, "");
				// Every outcome in both branches (empty reply, unparsed bean, or returns "0" with
				// the server message toasted) ends with exactly one message that hides the
				// progress shown above.
				if (!TextUtils.isEmpty(resultJson)) {
					shopDetailBean = ParseData.parseShopDetail(resultJson);
					if (shopDetailBean != null) {
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(),ShopdetailProductListActivity.this);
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
				String json = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(json)) {
					shopCollectBean = ParseData.parsePdcCollect(json);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(),ShopdetailProductListActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// Any returns value other than "0" is treated as success.
							ToastUtil.showToast("收藏成功!",ShopdetailProductListActivity.this);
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
		// themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException if
		// it is not a colour string such as "#RRGGBB".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both pull directions complete at once without loading anything, so each indicator simply
		// closes.
		refreshview.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		refreshview.onHeaderRefreshComplete();
	}

	/**
	 * Fades a URI in over 300 ms the first time it loads in the process. The static synchronized
	 * list records URIs already shown, so later loads of the same URI appear without animation,
	 * even in a new instance of this activity, and the list only grows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel drops pending tasks but lets a running one finish, so a collect request
		// already in flight still completes and posts to the handler.
		if (timer != null)
			timer.cancel();
	}
}
