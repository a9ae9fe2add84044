/*
 * Supplies the retry-page layout and fills its title and message from an HTTP response and a
 * parsed body. PageStateManager inflates the layout through generateLayoutId, then calls
 * onGenerateLayout so the two TextViews are cached. On every showRetry it calls onShowLayout with
 * the response and model as the first two arguments. The loading and empty pages fall through to
 * the defaults, so the manager uses its base layouts for them.
 */
package com.obroro.zhipin.common.pagestate;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obroro.zhipin.App;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;

/**
 * 使用了api的页面状态监听器的简单实现类
 * 为了方便，将page==1的该页面视作：网络请求错误页面（retry）
 */
public class ApiPageStateListener extends OnPageStateListener {
	/**
	 * Set only when the retry view is built, which showRetry does before it calls onShowLayout, so
	 * they are non-null when used there.
	 */
	TextView tv_page_title;
	TextView tv_page_content;
	
	@Override
	public void onGenerateLayout(View view, int page) {
		if (page == PageStateManager.PAGE_RETRY) {
			tv_page_title = view.findViewById(R.id.tv_page_title);
			tv_page_content = view.findViewById(R.id.tv_page_content);
		}
	}
	
	@Override
	public void onShowLayout(View view, int page, Object... objects) {
		if (page == PageStateManager.PAGE_RETRY) {
			// Callers of showRetry must pass an HttpResponse first and a BaseDTOModel (or null)
			// second, or these casts fail.
			HttpResponse response = (HttpResponse) objects[0];
			BaseDTOModel model    = (BaseDTOModel) objects[1];
			
			// A successful response whose code equals API_CODE_OK leaves the texts unchanged.
			if (response.isSuccessful() && model != null) {
				if (!Config.API_CODE_OK.equals(model.code)) {
					// 请求出现错误
					tv_page_title.setText(R.string.request_fail);
					StringBuilder sb = new StringBuilder();
					if (TextUtils.isEmpty(model.codeMsg)) {
						// With no server message, the text is looked up in raCodeMsg by code;
						// either way the content ends as message + "(" + error_code text + ":" +
						// code + ")".
						sb.append(Config.raCodeMsg.get(model.code));
					} else {
						sb.append(model.codeMsg);
					}
					sb.append('(').append(App.self().getString(R.string.error_code));
					sb.append(':').append(model.code).append(')');
					tv_page_content.setText(sb.toString());
				}
			} else {
				// 请求未发出或者出现异常
				int code = response.getStatusCode();
				// Any status below 500, including requests that never went out, is shown as no
				// network; for example 404 gives the no-network text and 503 the server-error
				// text.
				if (code < 500) {
					// 无网络
					tv_page_title.setText(R.string.no_data);
					StringBuilder sb = new StringBuilder(App.self().getString(R.string.no_network_content));
					sb.append('(').append(App.self().getString(R.string.error_code));
					sb.append(':').append(response.getStatusCode()).append(')');
					tv_page_content.setText(sb);
				} else {
					// 服务器错误
					tv_page_title.setText(R.string.request_fail);
					StringBuilder sb = new StringBuilder(App.self().getString(R.string.server_error_content));
					sb.append('(').append(App.self().getString(R.string.error_code));
					sb.append(':').append(response.getStatusCode()).append(')');
					tv_page_content.setText(sb.toString());
				}
			}
		}
	}
	
	@Override
	public int generateLayoutId(int page) {
		if (page == PageStateManager.PAGE_RETRY) {
			return R.layout.n_page_state_retry;
		}
		// The base returns NO_LAYOUT_ID, and generateLayout returns null by default, so
		// PageStateManager falls back to its base layout for these pages.
		return super.generateLayoutId(page);
	}
}
