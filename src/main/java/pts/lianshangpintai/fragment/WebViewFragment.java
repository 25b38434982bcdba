/*
 * Shows a shop web page inside a WebView. init builds the address from values saved under My_value
 * and token and registers a JavaScript object, demo, whose callpd lets the page switch
 * MainActivity tabs, open shop or product detail, or save another shop page to show. Links to
 * other hosts are handed to an outside viewer, and isShopPage makes that host check. Image uploads
 * from the page go through a chooser that offers the gallery or the camera. The pending upload
 * callback is held in mUploadMessage until onActivityResult answers it. init runs again each time
 * the fragment is shown, so a page saved by callpd is loaded then.
 */
package pts.lianshangpintai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.control.UILApplication;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.namespace.MainActivity;
import pts.lianshangpintai.namespace.ProductDetailActivity;
import pts.lianshangpintai.namespace.ShopDetailActivity;

public class WebViewFragment extends BaseFragment {

	private View view;
	private RelativeLayout relativeLayout_more_title;
	private ImageView iv_more_back;
	private TextView tv_more_title;
	private WebView webView;
	private String url;
	private SaveInfoService saveInfoService;
	private GetDateFromHttp getDateFromHttp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more_webview, null);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		showProgress();
		saveInfoService = new SaveInfoService(getActivity());
		getDateFromHttp = new GetDateFromHttp(getActivity());							
		iv_more_back = (ImageView) view.findViewById(R.id.iv_more_back);
		relativeLayout_more_title = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_more_title);
		tv_more_title = (TextView) view.findViewById(R.id.tv_more_title);
		webView = (WebView) view.findViewById(R.id.webview_web);
		//注册一个js接口
		webView.addJavascriptInterface(new JsInterface(getActivity()), "demo");

		themeChange();
		if (!saveInfoService.getData("My_title").equals(""))
			tv_more_title.setText(saveInfoService.getData("My_title"));

		url = saveInfoService.getData("My_value");
		// A saved value X becomes X?appkey=<appKey>&s=221&token=, followed by the saved token when
		// one exists; without a token the parameter stays empty.
		url = url + "?appkey=" + Interfaces.appKey+"&s=221"+"&token="; 
		if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
			url=url+saveInfoService.getData("token");
		}
		webView.setFocusable(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商城以外的网页不在这里打开（这里有 js 接口），交给浏览器
				if (!isShopPage(url)) {
					try {
						// A URL that no installed app can handle throws here and is caught as a
						// toast. Returning true stops the WebView loading it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						ToastUtil.showToast("打开网页失败！", getActivity());
					}
					return true;
				}
				// Same-host pages go to the default handling, so the WebView loads them itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The isProgress checks pair this with onPageStarted, so redirects do not show or
				// dismiss the progress twice.
				if(isProgress())
					dismissProgress();
				// The back arrow is shown only when the WebView has history to go back to.
				if (webView.canGoBack()) {
						iv_more_back.setVisibility(View.VISIBLE);
				} else {
						iv_more_back.setVisibility(View.INVISIBLE);
				}
				super.onPageFinished(view, url);

			}
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				if(!isProgress())
					showProgress();
				
				super.onPageStarted(view, url, favicon);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// Only one upload can be pending. Later requests are ignored until
				// onActivityResult answers and clears mUploadMessage.
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					WebViewFragment.this.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
				}
			}
			// The other overloads forward with an empty accept type; the chooser offers images
			// whatever type is asked for.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, "");
			}

		});
		// Stores this WebView in the static UILApplication.webView_1; each init call overwrites
		// it.
		UILApplication.webView_1=webView;
		// 监听返回键
		iv_more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack())
					webView.goBack();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Each time the fragment is shown, init rebuilds the URL from the saved values,
			// reloads it and re-registers the clients and listeners.
			init();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relativeLayout_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	protected ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code used for the file chooser started in openFileChooser.
	 */
	protected int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Path of the most recent camera output file. It is needed because the camera reports success
	 * without returning data.
	 */
	private String mCameraFilePath;
	
	/**
	 * callpd runs on a thread the WebView uses for JavaScript, not the UI thread, so fragment
	 * switches are posted with runOnUiThread.
	 */
	private class JsInterface {  
        private Context mContext;  
       
        JsInterface(Context context) {  
            mContext = context;  
        }  
        @JavascriptInterface
        @SuppressLint("NewApi")
        public void callpd(String do_state,final String title,final String id) {
        	Log.e("URI", "main id:"+do_state);
        	// 0–4 show a MainActivity fragment and highlight button 4; 5 shows "user" and
        	// highlights button 3; 6 and 7 open detail screens; 8 saves a new shop page. Any other
        	// number does nothing, and non-numeric text makes parseInt throw.
        	switch (Integer.parseInt(do_state)) {
			case 0:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("more");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case 1:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("morewodefujin");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case 2:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("remai");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case 3:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("tuangou");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case 4:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("zuhechaxun");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case 5:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).showFragmentByType("user");
						((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(3);
					}
				});
			break;
			case 6:
				// The page may send an empty id or the text "null"; both count as no shop.
				if ((id.equals("") || id.isEmpty() || id.equals("null"))) {
					ToastUtil.showToast("没有找到相应的商铺！", getActivity());
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			
				break;
			case 7:
				if ((id.equals("") || id.isEmpty() || id.equals("null"))) {
					ToastUtil.showToast("没有找到相应的产品！", getActivity());
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				break;
			case 8:
				// Only a URL on the shop's own host is accepted. Its title and URL are saved as
				// My_title and My_value, which init reads to build the address.
				if (!(id.equals("") || id.isEmpty() || id.equals("null")) && isShopPage(id)) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MainActivity) getActivity()).showFragmentByType("myWebView");
							((MainActivity) getActivity()).changeButtonBackground.changeButtonBackground(4);
							saveInfoService.saveData("My_title", title);
							saveInfoService.saveData("My_value", id);
						}
					});
				}
				break;
			}
        }
    }
	
	/** 只有商城自己的网页（与更多页面同一主机）才在这里打开、保存 */
	private static boolean isShopPage(String url) {
		// Compares only hosts: any page on the same host as Interfaces.URL_MORE returns true,
		// whatever its path.
		return Uri.parse(Interfaces.URL_MORE).getHost().equals(Uri.parse(url).getHost());
	}

	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// image action and the camera.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		// The chooser's main intent picks an openable image, and the camera intent is added as an
		// extra initial option.
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM);
		// Photos go under DCIM/Images/; mkdirs does nothing when the directory already exists.
		File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
		cameraDataDir.mkdirs();
		// A millisecond timestamp name gives each capture its own file, and the path is kept for
		// onActivityResult.
		mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis()+".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("返回：", String.valueOf(mCameraFilePath));
		Log.d("返回：", "mUploadMessage: "+mUploadMessage);
		// With no pending upload, results are ignored, including those for other request codes.
		if (null == mUploadMessage) {
			return;
		}
		// A picked item's Uri is used only when the result is RESULT_OK.
		Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
		// RESULT_OK with no Intent is the camera case: the photo file is used if the camera
		// created it.
		if (result == null && data == null 
				&& resultCode == Activity.RESULT_OK) {
			File cameraFile = new File(mCameraFilePath);
			if (cameraFile.exists()) {
				result = Uri.fromFile(cameraFile);
				// Broadcast to the media scanner that we have a new photo
				// so it will be added into the gallery for the user.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
			}
		}
		
		// The callback is always answered, with null on cancel, so the page's request ends. It is
		// then cleared so the next openFileChooser can start.
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
	}
}
