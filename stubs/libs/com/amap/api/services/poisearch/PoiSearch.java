// Stand-in for the AMap search SDK's POI search: AMap's place server can't be had here, so the search runs
// over a small table of named places in Beijing (map coordinates), whose kinds are the app's destination
// tags. A keyword query answers the places of the query's city whose title or address holds the keyword; a
// bound query answers the places of the query's kinds ("|"-joined) within the radius, nearest first. Both
// are paged by the query's page size and page number (0 is the first page, as the app asks), and answered
// with the success code on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** title, address, city, kind, latitude, longitude */
    private static final String[][] PLACES = {
            {"故宫(公交站)", "北京市东城区景山前街", "北京市", "公交站", "39.9238", "116.3969"},
            {"天安门东(地铁站)", "地铁1号线", "北京市", "地铁站", "39.9078", "116.4013"},
            {"天安门东(公交站)", "北京市东城区东长安街", "北京市", "公交站", "39.9075", "116.4030"},
            {"王府井(地铁站)", "地铁1号线", "北京市", "地铁站", "39.9080", "116.4117"},
            {"王府井(公交站)", "北京市东城区王府井大街", "北京市", "公交站", "39.9127", "116.4109"},
            {"前门(地铁站)", "地铁2号线", "北京市", "地铁站", "39.9003", "116.3978"},
            {"北京西站(地铁站)", "地铁7号线;地铁9号线", "北京市", "地铁站", "39.8949", "116.3220"},
            {"北京西站(公交站)", "北京市丰台区莲花池东路", "北京市", "公交站", "39.8963", "116.3226"},
            {"北京市第二十七中学", "北京市东城区智德北巷15号", "北京市", "学校", "39.9236", "116.4080"},
            {"北京协和医院", "北京市东城区帅府园1号", "北京市", "医院", "39.9128", "116.4170"},
            {"中国银行(王府井支行)", "北京市东城区王府井大街", "北京市", "银行", "39.9120", "116.4110"},
            {"中国工商银行(前门支行)", "北京市东城区前门大街", "北京市", "银行", "39.8990", "116.3985"},
            {"上海虹桥站(地铁站)", "地铁2号线;地铁10号线", "上海市", "地铁站", "31.1940", "121.3270"},
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> page = new ArrayList<>();
        List<PoiItem> found = search();
        for (int i = query.pageNum * query.pageSize; i < Math.min(found.size(), (query.pageNum + 1) * query.pageSize); i++) {
            page.add(found.get(i));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private List<PoiItem> search() {
        List<String> kinds = empty(query.category) ? null : Arrays.asList(query.category.split("\\|"));
        List<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) {
            String[] p = PLACES[i];
            PoiItem item = new PoiItem(String.valueOf(i), new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5])), p[0], p[1]);
            boolean match = kinds == null || kinds.contains(p[3]);
            if (bound != null) {
                match &= distance(bound.center, item) <= bound.radius;
            } else {
                match &= empty(query.city) || p[2].startsWith(query.city) || query.city.startsWith(p[2]);
                match &= empty(query.query) || p[0].contains(query.query) || p[1].contains(query.query);
            }
            if (match) {
                found.add(item);
            }
        }
        if (bound != null) {
            found.sort(new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(bound.center, a), distance(bound.center, b));
                }
            });
        }
        return found;
    }

    private static float distance(LatLonPoint center, PoiItem item) {
        return AMapUtils.calculateLineDistance(new LatLng(center.getLatitude(), center.getLongitude()),
                new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
