/*
 * Logs a member in: onClick checks that both fields are filled, builds a URL-encoded form from the
 * app key, name and password, and hands it to a LoginTask on a Timer thread. The task posts the
 * form, parses the reply into loginBean and reports back through loginHandler, which runs on the
 * main thread and shows or hides the progress view. On success the handler saves token and name
 * and closes the screen. Empty or unparsable replies only hide the progress.
 */
package pts.lianshangpintai.namespace;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.LoginBean;

/**
 * 功能：会员登录页面，登录成功后保存token和会员名
 */
public class login_null extends BaseActivity implements View.OnClickListener{
	
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_LOGIN_SUCCESS=3;//登录成功
	
	private RelativeLayout relative_title;//标题区域布局
	private ImageView image_back;//返回图片
	private EditText edit_name;//会员名编辑框
	private EditText edit_password;//密码编辑框
	private Button btn_login;//登录按钮
	
	private String postdata;//登录接口数据
	private LoginBean loginBean;//登录返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	
	private SaveInfoService saveInfoService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		getDateFromHttp=new GetDateFromHttp(this);
		saveInfoService=new SaveInfoService(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_login_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		edit_name=(EditText)this.findViewById(R.id.edit_login_name);
		edit_password=(EditText)this.findViewById(R.id.edit_login_password);
		btn_login=(Button)this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		// Called last: themeChange colours relative_title and btn_login, which must be found first
		// or it throws a NullPointerException.
		themeChange();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			login_null.this.finish();
			break;
		case R.id.btn_login:
			if(TextUtils.isEmpty(edit_name.getText().toString())){
				ToastUtil.showToast("请输入用户名！", this);
				break;
			}
			if(TextUtils.isEmpty(edit_password.getText().toString())){
				ToastUtil.showToast("请输入密码！", this);
				break;
			}
			// Each value is URL-encoded so that a name or password holding & or = can't split the
			// form; the app key goes in as it is.
			postdata="appkey="+Interfaces.appKey+"&name="+encodeParam(edit_name.getText().toString())
					+"&password="+encodeParam(edit_password.getText().toString());
			
			// A new Timer per tap runs LoginTask at once on its own thread, which keeps the
			// network call off the main thread.
			timer=new Timer();
			timer.schedule(new LoginTask(), 0);
			break;
		}
	}
	
	/**
	 * Encodes value as UTF-8 form data; if the encoding were refused, the raw value is sent
	 * instead.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_login.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class LoginTask extends TimerTask{

		@Override
		public void run() {
			// Gives this timer thread a Looper, which ToastUtil.showToast may need when it shows a
			// failure message from here.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGIN, postdata);
			// An empty reply (the request failed) and a null parse both just hide the progress,
			// with no message.
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				// Kept in the field because loginHandler reads token and name from it on the main
				// thread after MSG_LOGIN_SUCCESS.
				loginBean=ParseData.parseLogin(json);
				if(loginBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(loginBean.getReturns().equals("0")){//登录失败，展示返回内容
					ToastUtil.showToast(loginBean.getMessage(), login_null.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					// Any returns value other than "0" counts as success.
					sendHandlerMessage(MSG_LOGIN_SUCCESS);
				}
			}
			
			// Ends the Looper prepared above for this thread.
			Looper.myLooper().quit();
		}
		
	}
	/**
	 * 功能：给当前Activity的Handler发送Message消息
	 */
	private void sendHandlerMessage(int what){
		// loginHandler belongs to the main thread, so messages sent from the timer thread are
		// handled there.
		Message msg=loginHandler.obtainMessage();
		msg.what=what;
		loginHandler.sendMessage(msg);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this activity, the
	 * main thread, so handleMessage may touch views.
	 */
	private Handler loginHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_LOGIN_SUCCESS:
				dismissProgress();
				//保存token和会员名，其他页面据此判断是否登录
				saveInfoService.saveData("token", loginBean.getToken());
				saveInfoService.saveData("name", loginBean.getName());
				login_null.this.finish();
				break;
			}
		}
		
	};
}
