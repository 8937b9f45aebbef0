/*
 * Shows a web page in a WebView, taking the URL from the "web" extra and the header title from the
 * "name" extra. The back key steps through WebView history before it leaves the activity.
 * Downloads are handed to another app through an ACTION_VIEW intent. The activity registers itself
 * with ApplicationManager and stores itself in a static field.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 需要使用WEBVIEW的地方
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class Web extends Activity {
	/**
	 * Points at the most recently created Web activity; onCreate assigns it.
	 */
	public static Web instance = null;
	WebView webView = null;
	private String web = "";
	private ImageButton ib_back;
	private TextView top_title;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, and the next line then throws, so
		// callers must always supply a bundle.
		Bundle bundle = intent.getExtras();
		web = bundle.getString("web");
		name = bundle.getString("name");
		 ApplicationManager.getInstance().addActivity(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		top_title = (TextView) findViewById(R.id.top_title);
		// Appending "" turns a missing name into the text "null" rather than throwing.
		top_title.setText(name + "");
		ImageButton rightbtn = (ImageButton) findViewById(R.id.ib_other);
		rightbtn.setVisibility(View.GONE);
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Web.this.finish();
			}
		});
		instance = this;
		webView = (WebView) findViewById(R.id.webkitWebView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		// The post runs after onCreate returns, so the WebViewClient and download listener set
		// below are already in place when loading starts.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(web);
			}
		});
		webView.setWebViewClient(new webViewClient());
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes to the previous page first and only reaches the default handling, which
			// finishes the activity, once there is no history left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private class webViewClient extends WebViewClient {
		/**
		 * Returning false keeps every link inside this WebView instead of handing it to another
		 * app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Throws ActivityNotFoundException if no installed app handles ACTION_VIEW for this
			// URL.
			startActivity(intent);
		}
	}
}
