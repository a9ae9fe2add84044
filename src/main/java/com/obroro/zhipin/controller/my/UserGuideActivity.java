/*
 * Shows a web page in a WebView inside a screen with a back bar. Once the views are bound, initUI
 * sets the status bar, configures the WebView and loads the "url" extra after
 * HttpWrapper.toServerUrl converts it. Links stay inside the same WebView, and the back key steps
 * back through its history before leaving the screen. Page script can close the screen through the
 * "grapefs" object.
 */
package com.obroro.zhipin.controller.my;

import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.http.core.HttpWrapper;
import com.obroro.zhipin.util.StatusUtil;

import java.lang.reflect.Method;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页界面：加载 extra "url"，标题取 extra "title"
 */
@EActivity(R.layout.n_activity_webview)
public class UserGuideActivity extends BaseBackActivity {

	@ViewById(R.id.webview)
	protected WebView webview;

	/**
	 * Runs only after webview is bound. Calling it earlier would hit a null field.
	 */
	@AfterViews
	protected void initUI() {
		StatusUtil.setStatus(this, "#FFFFFF", true);
		initWebView();
		webview.loadUrl(HttpWrapper.toServerUrl(getUrl()));
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	protected CharSequence getBarTitle() {
		CharSequence title = getIntent().getCharSequenceExtra("title");
		// Falls back to the activity's own title when the caller passed no "title" extra.
		return title != null ? title : getTitle();
	}

	private void initWebView() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);// 设置不显示缩放控件
		webview.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认编码
		webview.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Newer platforms get plugin support through setPluginState. Older ones look up
		// setPluginsEnabled(boolean) by reflection; any failure is printed and the page still
		// loads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		} else {
			WebSettings mSettings = webview.getSettings();
			Class<?> clazz = mSettings.getClass();
			Method method;
			try {
				method = clazz.getMethod("setPluginsEnabled", boolean.class);
				method.invoke(mSettings, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Page script reaches this object as window.grapefs, so grapefs.back() ends up calling
		// jsBack.
		webview.addJavascriptInterface(new JsHistory(), "grapefs");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only leaves the screen once the WebView has no earlier page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void jsBack() {
		finish();
	}

	private class JsHistory {
		@JavascriptInterface
		public void back() {
			// JavascriptInterface methods are called off the main thread, so finish is posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					jsBack();
				}
			});
		}
	}
}
