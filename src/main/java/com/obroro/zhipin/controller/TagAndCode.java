package com.obroro.zhipin.controller;

/**
 * 界面共用的常量
 */
public interface TagAndCode {
    /** 退出登录时清除的缓存键（与设置页退出时清除的相同） */
    String[] removeList = {"user_id", "user_phone", "user_info", "access_token", "0", "coupon_size"};
}
