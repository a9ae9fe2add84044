/*
 * Reads saved positions newest first, ten per page; page 1 becomes the limit "0,10" and page 3
 * becomes "20,10".
 */
package com.obroro.zhipin.controller.address;

import com.obroro.zhipin.model.PositionItem;

import java.util.List;

/**
 * 历史地址：按保存先后倒序分页读取，每页 10 条，页码从 1 开始
 */
public class HistoryPositionUtil {

    private static final int PAGE_SIZE = 10;

    public static List<PositionItem> getHistoryPosition(int page) {
        return PositionItem.find(PositionItem.class, null, null, null, "id desc",
                (page - 1) * PAGE_SIZE + "," + PAGE_SIZE);
    }
}
