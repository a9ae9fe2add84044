package com.obroro.zhipin.common.pagestate;

import android.view.View;
import android.view.ViewGroup;

/**
 * 页面状态监听器
 */
public abstract class OnPageStateListener {
	
	/**
	 * 获取指定的布局ID，可根据需求重写该方法
	 * @param page 页面
	 * @return 不为-1则表示用替换成返回的该布局
	 */
	public int generateLayoutId(int page) {
		// Any value other than NO_LAYOUT_ID takes precedence over generateLayout.
		return PageStateManager.NO_LAYOUT_ID;
	}
	
	/**
	 * 获取指定的布局，可根据需求重写该方法
	 * @param parent 父布局
	 * @param page   页面
	 * @return 不为null则表示用替换成返回的该布局
	 */
	public View generateLayout(ViewGroup parent, int page) {
		// Returning null falls back to the built-in layout for that page, if it has one.
		return null;
	}
	
	/**
	 * 当指定的布局产生时，该函数会被调用（如果使用generateLayout(ViewGroup, int)做了布局替换则view不为空，否则使用默认的布局）
	 * @param view 页面对应的布局View
	 * @param page 页面
	 */
	public abstract void onGenerateLayout(View view, int page);
	
	/**
	 * 当显示指定页面时调用
	 * @param view    当前布局View
	 * @param page    页面
	 * @param objects 需要传递的参数
	 */
	public void onShowLayout(View view, int page, Object... objects) {}
}
