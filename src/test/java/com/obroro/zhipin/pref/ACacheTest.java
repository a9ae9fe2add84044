/*
 * Runs ACache under Robolectric. Checks that ACache.get gives one shared instance for the
 * application and its context, and that lists, byte arrays and strings come back with their type.
 * Also checks that remove or a null put clears the key.
 */
package com.obroro.zhipin.pref;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndKeepTheirType() {
        ACache cache = ACache.get(app);
        assertSame(cache, ACache.get(app.getApplicationContext()));
        cache.put("book_flag", new ArrayList<>(Arrays.asList(1L, 2L)));
        cache.put("KEY", new byte[]{1, 2, 3});
        cache.put("user_id", "42");

        assertEquals(Arrays.asList(1L, 2L), cache.getAsObject("book_flag"));
        // A key stored as an object is not read back as a string: getAsString gives null, not a
        // converted value.
        assertNull(cache.getAsString("book_flag"));
        assertArrayEquals(new byte[]{1, 2, 3}, cache.getAsBinary("KEY"));
        assertEquals("42", cache.getAsString("user_id"));

        // 同一键改存字符串后，getAsObject 得到的是 String
        cache.put("book_flag", "1700000000000");
        assertEquals("1700000000000", cache.getAsObject("book_flag"));
    }

    @Test
    public void removeAndNullPutClearTheKey() {
        ACache cache = ACache.get(app);
        cache.put("user_id", "42");
        cache.remove("user_id");
        assertNull(cache.getAsString("user_id"));

        cache.put("user_info", new ArrayList<String>());
        // The cast picks the Serializable overload of put for the null value.
        cache.put("user_info", (java.io.Serializable) null);
        assertNull(cache.getAsObject("user_info"));
    }
}
