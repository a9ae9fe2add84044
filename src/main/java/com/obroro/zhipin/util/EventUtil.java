/*
 * Static shortcuts to the single default EventBus, so posters and subscribers using these methods
 * share one bus. A registered subscriber keeps receiving events until unregister is called with
 * the same object.
 */
package com.obroro.zhipin.util;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认 EventBus 的简便入口
 */
public class EventUtil {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
