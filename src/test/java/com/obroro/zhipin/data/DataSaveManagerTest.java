/*
 * Checks DataSaveManager keys, timed reads and clear(). A URL with capitals, a slash and a space
 * is stored as a cache entry beside an API entry; clear() drops only the cache entry, and a time
 * limit of 0 rejects an entry that is still present.
 */
package com.obroro.zhipin.data;

import com.obroro.zhipin.model.BaseDTOModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataSaveManagerTest {

    /** 地址作键（大写、斜杠、空格）也能存入磁盘；有时限的读取看保存时间；clear 只清缓存类条目，之后照常可存 */
    @Test
    public void entriesKeepTheirSaveTimeAndClearDropsOnlyCacheEntries() {
        DataSaveManager manager = new DataSaveManager("test", 0, 1024 * 1024);
        String url = "http://Host/A b.html";
        manager.put(url, model("1"), DataSaveManager.TYPE_CACHE);
        manager.put("route", model("2"), DataSaveManager.TYPE_API);
        // DAY as the limit accepts an entry saved just now.
        assertEquals("1", manager.get(url, DataSaveManager.DAY, BaseDTOModel.class).code);

        manager.clear();
        assertNull(manager.get(url, BaseDTOModel.class));
        // API entries survive clear() and are read here with no age limit.
        assertEquals("2", manager.get("route", DataSaveManager.TYPE_API, Long.MAX_VALUE, BaseDTOModel.class).code);

        manager.put(url, model("3"), DataSaveManager.TYPE_CACHE);
        assertEquals("3", manager.get(url, DataSaveManager.DAY, BaseDTOModel.class).code);
        // 仍在内存里，但已超过 0 毫秒的时限
        assertNull(manager.get(url, 0, BaseDTOModel.class));
    }

    private static BaseDTOModel model(String code) {
        BaseDTOModel model = new BaseDTOModel();
        model.code = code;
        return model;
    }
}
