/*
 * Shows one news item, fetched by the id from the Intent, with its title, time and HTML body, and
 * opens NewsCommentActivity for it. onCreate builds postdata and schedules NewsDetailTask on a
 * Timer thread. The task posts to URL_NEWS_DETAIL, parses the reply into newsDetailBean, and
 * signals newsDetailHandler, which fills the views on the main thread. The comment button reads
 * the same newsDetailBean, so it does nothing until a successful reply has been stored.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsDetailBean;

/**
 * 功能：新闻详情页面，查询新闻信息，进入新闻评论
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_NEWSDETAIL=3;//将数据展示到屏幕上
	
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//新闻标题
	private TextView tv_time;//新闻发布时间
	
	private TextView line_news_detail;
	
	private ImageView image_back;//返回图片
	
	private WebView webView;//新闻信息内容区域
	
	private Button btn_comment;//进入新闻评论按钮
	
	private String postdata;//查询新闻接口数据
	private NewsDetailBean newsDetailBean;//查询新闻返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		
		getDateFromHttp=new GetDateFromHttp(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_news_detail_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_comment=(Button)this.findViewById(R.id.btn_news_detail_comment);
		btn_comment.setOnClickListener(this);
		
		line_news_detail=(TextView)this.findViewById(R.id.line_news_detail);
		tv_time=(TextView)this.findViewById(R.id.tv_news_detail_time);
		tv_title=(TextView)this.findViewById(R.id.tv_news_detail_newstitle);
		webView=(WebView)this.findViewById(R.id.webview_news_detail);
		//设置WebView属性，能够执行JavaScript脚本
		WebSettings settings = webView.getSettings();
		// JavaScript is turned on so that scripts inside the returned HTML body can run.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");//设置编码
		
		// Must come after the view lookups above, since the override colours relative_title,
		// btn_comment and line_news_detail.
		themeChange();
		
		Intent intent=getIntent();
		postdata="appkey="+Interfaces.appKey+"&id="+intent.getStringExtra("id");
		
		timer=new Timer();
		// Fetches after 380 ms on the Timer's thread, so the network call stays off the main
		// thread.
		timer.schedule(new NewsDetailTask(), 380);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			NewsDetailActivity.this.finish();
			break;
		case R.id.btn_news_detail_comment:
			// newsDetailBean is null before the reply arrives or after a failed fetch, and a
			// returns of "0" marks an error reply; in both cases the tap is ignored.
			if(newsDetailBean==null||newsDetailBean.getReturns().equals("0")){
				break;
			}
			Intent intent=new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
			// NewsCommentActivity puts this "id" extra into both its list request and its send
			// request.
			intent.putExtra("id", newsDetailBean.getId());
			startActivity(intent);
			
			break;
		}
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
		line_news_detail.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class NewsDetailTask extends TimerTask{

		@Override
		public void run() {
			// A Looper is prepared so ToastUtil can show the server message from this timer
			// thread. It is quit at the end, so the thread is free again.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_NEWS_DETAIL, postdata);
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				// Assigned on the timer thread and read later on the main thread, by the handler
				// and by onClick.
				newsDetailBean=ParseData.parseNewsDetail(json);
				if(newsDetailBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(newsDetailBean.getReturns().equals("0")){//判断返回结果码是否为0，如果为0展示返回内容
					ToastUtil.showToast(newsDetailBean.getMessage(), NewsDetailActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					// Only a reply whose returns value is not "0" reaches the views.
					sendHandlerMessage(MSG_ADDDATA_NEWSDETAIL);
				}
			}
			
			Looper.myLooper().quit();
		}
		
	}
	/**
	 * 功能：给当前Activity的Handler发送Message消息
	 * 参数：what消息类型
	 * 返回值：无
	 */
	private void sendHandlerMessage(int what){
		Message msg=newsDetailHandler.obtainMessage();
		msg.what=what;
		newsDetailHandler.sendMessage(msg);
	}
	
	/**
	 * Created during construction on the main thread, so it binds to the main Looper and all view
	 * updates run there.
	 */
	private Handler newsDetailHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_NEWSDETAIL:
				dismissProgress();
				addDataNewsDetail(newsDetailBean);
				break;
			}
			
		}
		
	};
	/**
	 * 功能：将数据添加到布局中
	 * 参数：newsDetailBean查询新闻信息结果
	 * 返回值：无
	 */
	private void addDataNewsDetail(NewsDetailBean newsDetailBean){
		if(newsDetailBean!=null){
			tv_title.setText(newsDetailBean.getName());
			tv_time.setText(newsDetailBean.getTime());
			String html=newsDetailBean.getContent();
			//参数依次为baseUrl、html内容、mimeType、编码、historyUrl
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops a fetch that is still waiting on the timer, so it does not run after
		// the Activity closes.
		if (timer != null)
			timer.cancel();
	}
}
