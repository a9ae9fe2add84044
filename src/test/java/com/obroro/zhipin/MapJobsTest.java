package com.obroro.zhipin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.iwgang.countdownview.CountdownView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.obroro.zhipin.controller.lock.RideFinishActivity;
import com.obroro.zhipin.controller.login.Login2Activity_;
import com.obroro.zhipin.controller.main.CamelBikeFragment;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.model.CheckReserveModel;
import com.obroro.zhipin.model.PositionItem;
import com.obroro.zhipin.util.AMapUtil;
import com.obroro.zhipin.util.GCJ2WGS;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import server.Accounts;
import server.Rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 地图上的任务：附近单车（J6）、搜索与常用地址（J7）、选车看路线（J8）、预约（J9）。 */
@Config(shadows = MapJobsTest.PlaceNames.class)
public class MapJobsTest extends JobTest {

    /** J6：定位点让地图居中，附近的单车成为标记，有红包的车用红包图标 */
    @Test
    public void aFixCentresTheMapAndShowsTheBikesAroundIt() {
        signedIn("13800000001", 4);
        MainActivity_ main = onMap();
        LatLng centre = map(main).getCameraPosition().target;
        // The camera target must equal the location marker's position exactly.
        assertEquals(marker(main, CamelBikeFragment.LOCATION_MARKER_FLAG).getPosition(), centre);
        assertEquals(bikesWithin1km(centre), titles(bikes(main)));
        Bitmap gift = ((BitmapDrawable) app.getDrawable(R.drawable.bike_gift)).getBitmap();
        for (Marker bike : bikes(main)) {
            assertEquals(bike.getTitle(), server.rides.bike(bike.getTitle()).gift, gift.sameAs(bike.getIcon().getBitmap()));
        }

        // 广告图盖在地图上，图片载入；点关闭标记，广告关闭
        View ad = main.findViewById(R.id.layout_views);
        ViewPager pics = main.findViewById(R.id.vp_pics);
        assertTrue(ad.isShown());
        waitFor("广告图", () -> pics.getChildCount() > 0 && ((ImageView) pics.getChildAt(0)).getDrawable() != null);
        // A real touch is dispatched through the ad layout rather than calling performClick on the
        // close view.
        tap(ad, main.findViewById(R.id.iv_skip));
        assertFalse(ad.isShown());
    }

    /** J6 的错误：未登录时不取单车，点刷新去登录 */
    @Test
    public void refreshWhileLoggedOutGoesToLogin() {
        MainActivity_ main = onMap();
        // Logged out, the map shows no bike markers even after a fix.
        assertTrue(bikes(main).isEmpty());
        click(main, R.id.iv_refresh);
        assertTrue(started(main, Login2Activity_.class));
    }

    /** J7：定位前不能搜索；输入地名选一个地点，图钉移过去并重取单车；常用地址里列出并可删除 */
    @Test
    public void aSearchedPlaceMovesThePinReloadsBikesAndIsKeptAsUsed() {
        signedIn("13800000001", 4);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity_ main = startMain();
        click(main, R.id.iv_search);
        // Permission is granted but no fix has arrived yet, so search is refused with a toast.
        assertEquals(app.getString(R.string.locating_cant_search), toast());

        fix();
        click(main, R.id.iv_search);
        Activity search = next(main);
        // The city comes from the PlaceNames shadow's locality.
        assertEquals("北京市", search.getIntent().getStringExtra("city"));
        RecyclerView places = (RecyclerView) search.findViewById(R.id.rv_search);
        type(search, R.id.et_search, "故宫");
        waitFor("搜索结果", () -> rows(places) == 1);
        assertTrue(visibleText(places).contains("故宫(公交站)"));
        tap(places, places.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        returnTo(main, search);
        // The picked item is read from the search screen's result intent, the same one returnTo
        // delivered.
        PositionItem picked = (PositionItem) shadowOf(search).getResultIntent().getSerializableExtra("item");
        LatLng place = new LatLng(picked.getLatitue(), picked.getLongitude());
        assertEquals(place, map(main).getCameraPosition().target);
        // The camera target must match exactly, while the start pin may differ from the place by
        // up to 1 m.
        assertEquals(0, AMapUtils.calculateLineDistance(place, marker(main, CamelBikeFragment.START_POSITION_MARKER_FLAG).getPosition()), 1);
        assertEquals(bikesWithin1km(place), titles(bikes(main)));

        click(main, R.id.iv_search);
        Activity again = next(main);
        click(again, R.id.layout_used_address);
        Activity used = next(again);
        assertTrue(visibleText(used.getWindow().getDecorView()).contains("故宫(公交站)"));
        RecyclerView rows = (RecyclerView) used.findViewById(R.id.rv_address);
        tap(rows, rows.getChildAt(0).findViewById(R.id.iv_delete));
        assertTrue(visibleText(used.getWindow().getDecorView()).contains("暂无历史记录"));
        // After the delete, no PositionItem records remain stored.
        assertEquals(0, PositionItem.count(PositionItem.class));
    }

    /** J8：点一辆车，画出从图钉走过去的路线，卡片显示车的地址、距离、步行时间和价格 */
    @Test
    public void tappingABikeDrawsTheWalkAndShowsItsCard() {
        signedIn("13800000001", 4);
        MainActivity_ main = onMap();
        LatLng start = map(main).getCameraPosition().target;
        Marker bike = loneBike(main, m -> true);
        tap(main, bike);
        // The loading dialog must already be dismissed once the route has answered.
        assertFalse("加载框还在", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(start, marker(main, "起点").getPosition());
        // The address shown is the shadow's name for the bike's position after conversion with
        // GCJ2WGS.delta.
        assertEquals(PlaceNames.name(new GCJ2WGS().delta(bike.getPosition().latitude, bike.getPosition().longitude)),
                text(main, R.id.tv_address));
        assertEquals(AMapUtil.getFriendlyLength((int) AMapUtils.calculateLineDistance(start, bike.getPosition())),
                text(main, R.id.tv_distance));
        // Only the shape of the walking time is checked, minutes or seconds.
        assertTrue(text(main, R.id.tv_time).matches("\\d+(分钟|秒)"));
        assertEquals(Rides.PRICE + "张", text(main, R.id.tv_price));
        assertEquals("每" + Rides.BASE_MINUTES + "分钟", text(main, R.id.tv_base_time));
        assertTrue(main.findViewById(R.id.btn_reserve).isShown());
        assertEquals(bike.getTitle(), text(main, R.id.tv_reserve_bike));

        // 下一个定位点到来，卡片照旧
        fix();
        assertTrue(main.findViewById(R.id.btn_reserve).isShown());
        // 点另一辆有红包的车：卡片换成它的车号，目的地显示名称
        Marker other = loneBike(main, m -> m != bike && m.getSnippet() != null);
        tap(main, other);
        assertEquals(other.getTitle(), text(main, R.id.tv_reserve_bike));
        assertEquals(RideFinishActivity.getDes(other.getSnippet()), text(main, R.id.tv_destination));
        assertTrue(text(main, R.id.tv_destination).matches("公交站|地铁站|学校|医院|银行"));
    }

    /** J9：预约后倒计时走动；预约中不能回到我的位置；取消要确认；再约另一辆车，到期自动取消 */
    @Test
    public void aReservationCountsDownCancelsAndExpires() {
        Accounts.User user = signedIn("13800000001", 4);
        buyCoupons(user, "7天", "5张");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The controller is kept so this home screen can later be torn down the way the system
        // reclaims it.
        ActivityController<MainActivity_> closed = mainController();
        fix();
        Marker first = loneBike(closed.get(), m -> true);
        reserve(closed.get(), first);
        assertEquals(first.getTitle(), reserved(user.id));
        // 预约中又来定位点，倒计时照旧；离开应用后系统收回首页，再点图标打开，倒计时还在
        fix();
        assertTrue(closed.get().findViewById(R.id.layout_count_down).isShown());
        // pause, save state, stop and destroy stand in for the system reclaiming the screen; a
        // fresh home screen must then show the same countdown.
        closed.pause().saveInstanceState(new Bundle()).stop().destroy();
        MainActivity_ main = onMap();
        assertTrue(main.findViewById(R.id.layout_count_down).isShown());
        assertEquals(first.getTitle(), text(main, R.id.tv_reserve_bike));
        CountdownView countdown = (CountdownView) main.findViewById(R.id.tv_countDown);
        // The fresh countdown shows 14 minutes; advancing the main clock by one minute runs its
        // ticks, and it must read 13.
        assertEquals(14, countdown.getMinute());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(13, countdown.getMinute());

        click(main, R.id.iv_my_position);
        assertEquals("请先取消预约", toast());

        click(main, R.id.btn_cancel_book);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling must ask first, with this text, before anything is sent.
        assertTrue(visibleText(ask.getWindow().getDecorView()).contains("每天可预约3次，确认取消么？"));
        confirmDialog();
        assertNull(reserved(user.id));
        assertFalse(main.findViewById(R.id.layout_count_down).isShown());

        // 再约另一辆：确认框要约的是这一辆
        Marker second = loneBike(main, m -> !m.getTitle().equals(first.getTitle()));
        reserve(main, second);
        assertEquals(second.getTitle(), reserved(user.id));

        server.advanceClock(Rides.RESERVE_MILLIS);
        later(Rides.RESERVE_MILLIS);
        assertEquals("预约已自动取消", toast());
        assertNull(reserved(user.id));
        assertFalse(main.findViewById(R.id.layout_count_down).isShown());
        click(main, R.id.iv_my_position);
        assertEquals("预约已自动取消", toast()); // 不再提示“请先取消预约”
    }

    /** 这里的 Geocoder 没有数据：测试按坐标给出地址，城市为北京市 */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        static String name(LatLng wgs) {
            // Locale.US keeps the decimal point as '.': (39.9087, 116.3975) becomes
            // "北京市东城区(39.9087,116.3975)".
            return String.format(Locale.US, "北京市东城区(%.4f,%.4f)", wgs.latitude, wgs.longitude);
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app go on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Always one address with locality 北京市, whatever maxResults is.
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setAddressLine(0, name(new LatLng(latitude, longitude)));
            return Collections.singletonList(address);
        }
    }

    /** 首页：给了定位权限，收到定位点 */
    private MainActivity_ onMap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity_ main = startMain();
        fix();
        return main;
    }

    /** 一个 GPS 定位点（替身单车的中心），再过 2 秒（首页回到定位点） */
    private void fix() {
        locate(39.9087, 116.3975);
        // settle() delivers the fix first, and later(2000) then runs whatever the home screen
        // scheduled after it.
        settle();
        later(2000);
    }

    private static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    private static Marker marker(Activity main, String title) {
        // The first marker with this exact title wins; none at all fails the test.
        for (Marker marker : map(main).getMapScreenMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("地图上没有 " + title);
    }

    /** 地图上的单车标记（标题为车号） */
    private static List<Marker> bikes(Activity main) {
        List<Marker> bikes = new ArrayList<>();
        for (Marker marker : map(main).getMapScreenMarkers()) {
            // Bike markers are told apart by a ten-digit title; the location marker, the start pin
            // and "起点" never match.
            if (marker.getTitle() != null && marker.getTitle().matches("\\d{10}")) {
                bikes.add(marker);
            }
        }
        return bikes;
    }

    private static Set<String> titles(List<Marker> markers) {
        // A TreeSet lets the comparison with bikesWithin1km ignore marker order and duplicates.
        Set<String> titles = new TreeSet<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** 替身中离地图上这一点（GCJ-02）1 km 内的车号 */
    private Set<String> bikesWithin1km(LatLng point) {
        LatLng wgs = new GCJ2WGS().delta(point.latitude, point.longitude);
        Set<String> near = new TreeSet<>();
        for (Rides.Bike bike : server.rides.bikes()) {
            // The cut-off is inclusive: a bike exactly 1000 m away counts.
            if (AMapUtils.calculateLineDistance(wgs, new LatLng(bike.lat, bike.lng)) <= 1000) {
                near.add(bike.no);
            }
        }
        return near;
    }

    /** 图标不与别的车重叠、合乎 wanted 的一辆，手指点它不会点到别的车 */
    private static Marker loneBike(Activity main, Predicate<Marker> wanted) {
        List<Marker> bikes = bikes(main);
        for (Marker bike : bikes) {
            Point p = map(main).getProjection().toScreenLocation(bike.getPosition());
            Bitmap icon = bike.getIcon().getBitmap();
            // The predicate seeds the flag, so an unwanted bike can never be returned.
            boolean alone = wanted.test(bike);
            for (Marker other : bikes) {
                Point q = map(main).getProjection().toScreenLocation(other.getPosition());
                // Alone means every other bike is at least one icon width apart horizontally or
                // one icon height apart vertically. With a 40×50 icon, a neighbour 30 px across
                // but 60 px down still leaves it alone.
                alone &= other == bike || Math.abs(p.x - q.x) >= icon.getWidth() || Math.abs(p.y - q.y) >= icon.getHeight();
            }
            if (alone) {
                return bike;
            }
        }
        throw new AssertionError("没有单独的一辆车");
    }

    /** 手指点在标记的图标中间 */
    private void tap(Activity main, Marker marker) {
        Point p = map(main).getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon().getBitmap();
        // The anchor is the icon fraction pinned to the point, so the icon's centre is offset by
        // (0.5−u)·width and (0.5−v)·height. Anchor (0.5, 1) on a 40×50 icon moves the tap 25 px
        // up.
        touch(main.findViewById(R.id.map), p.x + (0.5f - marker.getAnchorU()) * icon.getWidth(),
                p.y + (0.5f - marker.getAnchorV()) * icon.getHeight());
    }

    /** 点车，点预约，在确认框里点确定 */
    private void reserve(Activity main, Marker bike) {
        tap(main, bike);
        click(main, R.id.btn_reserve);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog must show the reserve_limit text before it is accepted.
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains(app.getString(R.string.reserve_limit)));
        confirmDialog();
        assertTrue(main.findViewById(R.id.layout_count_down).isShown());
    }

    /** 替身中该用户预约的车号，没有预约时为 null */
    private String reserved(String userId) {
        CheckReserveModel check = answer("查询预约", (ApiCallback<CheckReserveModel> got) ->
                new ApiHelper(app).checkReserve(userId, null, "", got));
        // Any answer code other than "10000" counts as no reservation.
        return "10000".equals(check.code) ? check.getData().getR1_BikeNo() : null;
    }

    private static boolean started(Activity from, Class<?> screen) {
        // Started intents are drained until one matches, so intents before the match are consumed,
        // and all of them are consumed on a miss.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
