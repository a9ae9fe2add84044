package com.obroro.zhipin.http.core;

/**
 * Cancellation handle for a request, also reporting its canceled and executed state.
 */
public interface HttpCancel {
	// 取消
	void cancel();
	// 是否已取消
	boolean isCanceled();
	// 是否已执行
	boolean isExecuted();
}
