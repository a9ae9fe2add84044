/*
 * Request parameters as a TreeMap, so keys iterate in sorted order both when building URLs and
 * when signing.
 */
package com.obroro.zhipin.http;

import java.util.Map;
import java.util.TreeMap;

public final class HttpRequestParams extends TreeMap<String, Object> implements Map<String, Object> {
    private static final long serialVersionUID = -4044035001627388074L;
}
