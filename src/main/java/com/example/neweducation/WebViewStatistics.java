/*
 * Shows the page named by the intent's "url" extra in a WebView, with a progress bar and back-key
 * history navigation. Each link is intercepted: links under Data.url open in a new instance of
 * this activity, and all other links go to an external viewer. The activity is exposed to page
 * JavaScript as "pay", so pages can start a payment with a Base64-encoded order string or close
 * this screen. setView builds and configures the WebView, and init then loads the URL, so the
 * clients and bridge are in place before the first page loads.
 */
package com.example.neweducation;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.neweducation.config.ViewJumpUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.entity.PageDisplay;
import com.sy.moblie.json.JsonAnalytical;
import com.tool.pay.PayDemoActivity;

import java.util.Map;

public class WebViewStatistics extends BaseActivity {
	private WebView mWebView = null;
	ProgressBar progressBar1;
	String url = "";
	String title="";
	int type;
	Map<String,PageDisplay> iocMap;
	/**
	 * Created when the activity is constructed, holding this activity for the payment flow that
	 * zfbPayment starts.
	 */
	PayDemoActivity pay=new PayDemoActivity(this);
	JsonAnalytical jsonAnalytical=new JsonAnalytical();
	String studentName;
	ViewJumpUtil viewJumpUtil;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.webshowgrade);
		// The extras "url", "title" and "studentName" come from the starting intent; title is
		// passed on when a link opens a new instance.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		studentName= getIntent().getStringExtra("studentName");
		try {
			mWebView = (WebView) findViewByIdBase(R.id.webView1);
			progressBar1 = (ProgressBar) findViewByIdBase(R.id.progressBar1);
			mWebView.requestFocus();

			WebChromeClient wcc = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						progressBar1.setVisibility(View.GONE);// 加载完网页进度条消失
					} else {
						progressBar1.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
						progressBar1.setProgress(newProgress);// 设置进度值
					}
				}
			};
			mWebView.setWebChromeClient(wcc);

			mWebView.setOnKeyListener(new View.OnKeyListener() {// 设置返回操作
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The back key is only consumed while the WebView has history; otherwise it
					// falls through to the activity's normal back handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
						mWebView.goBack();// 返回前一个页面
						return true;
					}
					return false;
				}
			});
//设置WebViewClient类
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 链接在新的本页面中打开; a page outside the school server opens in the browser, without the pay bridge
					if (url.startsWith(Data.url))
						startActivity(new Intent(WebViewStatistics.this,WebViewStatistics.class).putExtra("url",url).putExtra("title",title));
					else
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// Returning true means the WebView itself never navigates to a clicked link;
					// each link becomes a new activity.
					return true;
				}
			});
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			// The methods marked @JavascriptInterface become callable from page scripts as
			// pay.zfbPayment(...) and pay.closeActivity(...).
			mWebView.addJavascriptInterface(this,"pay");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showWeb(String urlString) {
		mWebView.loadUrl(urlString);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();

	}

	@JavascriptInterface
	public void zfbPayment(String str){
		// Flag 0 is Base64.DEFAULT; the decoded bytes are turned into text with the platform's
		// default charset before being passed to the payment call.
		String s = new String(Base64.decode(str.getBytes(), 0));
		pay.pay(s);


	}
	@JavascriptInterface
	public void closeActivity(String num){
		// Result code 111 is set only when the page passes "refresh"; any other value, null or
		// empty string, just closes the screen.
		if (num!=null&&num.length()>0) {
			if (num.equals("refresh"))
			setResult(111, new Intent().putExtra("刷新", "刷新"));
		}
		finish();
	}

	@Override
	@JavascriptInterface
	protected void init() {
		// Loading happens here rather than in setView, after the WebView clients and JavaScript
		// bridge have been set up.
		showWeb(url);
		// The base class's back hook follows the same rule as the key listener: step back through
		// page history, and close the activity when there is none.
		onBack=new OnBack() {
			@Override
			public void onBack() {
				if (mWebView.canGoBack()){
					mWebView.goBack();
				}else finish();
			}
		};
	}

	@Override
	protected void onClickBase(int vId) {

	}
	
}
