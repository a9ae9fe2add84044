/*
 * Shows the summary of a finished ride and, when the ride earned a gift, offers it only if
 * matching places lie near the end point. The ride-finish request fills the cost, time and balance
 * views; a non-"0" gift stores the end point, radius and category names, and one second later the
 * handler starts an asynchronous POI search whose results, if any, show the gift panel. Claiming
 * the gift opens a dialog with its amount. A parallel invitation request supplies the code that
 * getWeb puts into the share link. Both exits clear the cached "riding_status" and return
 * RIDE_FINISH.
 */
package com.obroro.zhipin.controller.lock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.main.CamelBikeFragment;
import com.obroro.zhipin.controller.map.ShareDialog;
import com.obroro.zhipin.controller.my.RouteDetailActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.DefaultHttpUIDelegate;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.MyInvitationModel;
import com.obroro.zhipin.model.RideFinishModel;
import com.obroro.zhipin.model.RouteDetailModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ride_finish)
public class RideFinishActivity extends BaseBackActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Result code handed to setResult by both exits, the back arrow and the hardware back key.
     */
    public static final int RIDE_FINISH = 2;

    @ViewById(R.id.tv_ride_cost)
    TextView mTvCost;

    @ViewById(R.id.tv_balance)
    TextView mTvBalance;

    @ViewById(R.id.tv_ride_time)
    TextView mTvTime;

    @ViewById(R.id.layout_page)
    LinearLayout mLayPage;

    @ViewById(R.id.tv_coupon_used)
    TextView mTvCoupanUsed;

    // 红包界面
    private RelativeLayout layoutRedPacakge = null;
    private String logPath = "    RideFinishActivity  ";
    /**
     * Created anew by each getRideFinishInfo call and dismissed in onDestroy so its progress
     * dialog does not outlive the window.
     */
    private DefaultHttpUIDelegate closingDelegate = null;
    private HttpUIDelegate loadingDelegete = null;
    /**
     * Stays null until the ride-finish response arrives, so until then the route row click does
     * nothing.
     */
    private String routeId;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Either delegate may still show a progress dialog if the activity closes while a request
        // is in flight.
        if (closingDelegate != null) {
            closingDelegate.hideDialog(null, getString(R.string.closing));
        }

        if (loadingDelegete != null) {
            loadingDelegete.hideDialog(null, getString(R.string.closing));
        }

        hideRedPackageAmount();

        // Drops a pending delayed search message, so no POI search starts after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @AfterViews
    protected void initUI() {
        CamelBikeFragment.flag = 1;
        // The cache must be set before getRideFinishInfo and getInvitation run, because both read
        // it; userId may be null if nothing is cached.
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");

        StatusUtil.setStatus(this, "#FFFFFF", true);

        TextView tvRedPackage = findViewById(R.id.tv_red_package);
        String red_package = getString(R.string.ride_pacakge);
        tvRedPackage.setText(red_package);

        layoutRedPacakge = findViewById(R.id.layout_gift);

        // Both requests start together and may finish in either order, so the share link can be
        // requested before the invitation code is known.
        getRideFinishInfo();
        getInvitation();
    }

    // 骑行结束后的次要信息
    protected void getRideFinishInfo() {
        // Search results are appended to poiList, so it is emptied before a new ride result can
        // trigger another search.
        poiList.clear();
        closingDelegate = new DefaultHttpUIDelegate(this, toast);

        apiHelper.rideFinish(userId, closingDelegate, getString(R.string.closing), new ApiCallback<RideFinishModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, RideFinishModel model) {
                super.onApiCallback(response, model);
                if (!response.isSuccessful()) {
                    return;
                }

                // A successful HTTP response can still carry an error code; in that case only
                // codeMsg is shown and the page stays hidden.
                if (model.code.equals(Config.API_CODE_OK)) {
                    // 本次骑行信息
                    String r2_RideTime = model.getData().getR2_RideTime();
                    String r1_Amount = model.getData().getR1_Amount();
                    String r5_Balance = model.getData().getR5_Balance();

                    String tickInfo = model.getData().getTickInfo();
                    routeId = model.getData().getR3_RouteId();

                    if (r1_Amount != null) {
                        mTvCost.setText(r1_Amount);
                    }

                    mTvTime.setText(r2_RideTime + "分");
                    mTvBalance.setText(r5_Balance + getString(R.string.coupon_unit));

                    // Only whether tickInfo is present matters; the label always shows the fixed
                    // coupon-used text.
                    if (tickInfo != null && mTvCoupanUsed != null) {
                        mTvCoupanUsed.setText(getText(R.string.coupon_used).toString());
                    }

                    // 是否有红包
                    gift = model.getData().getR4_Gift();
                    // Any value other than the literal "0", null included, starts the nearby-place
                    // check.
                    if (!"0".equals(gift)) {
                        //  骑行终点坐标
                        double r6_lat = model.getData().getR6_Position().getLatitude();
                        double r6_lon = model.getData().getR6_Position().getLongitude();

                        // 结束点周边
                        range = model.getData().getR8_Range();
                        latLng = new LatLonPoint(r6_lat, r6_lon);

                        // 附近"学校", "银行", "医院", "公交站", "地铁站"
                        desList = getDestination(model.getData().getR7_Destination());

                        // Message 1 runs the search on the handler after 1000 ms, using the fields
                        // set just above.
                        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                    }

                    mLayPage.setVisibility(View.VISIBLE);

                } else {
                    toast(model.codeMsg);
                }
            }

        });
    }

    /**
     * This and the next two fields are set only when a gift exists and are read only by the
     * handler's message 1.
     */
    private List<String> desList;

    private LatLonPoint latLng;

    private String range;

    // 显示领取红包界面
    protected void showOpenGift() {
        // The status bar is recoloured to match the gift overlay while it is visible.
        StatusUtil.setStatus(this, getResources().getColor(R.color.drawer_bg), true);
        if (layoutRedPacakge.getVisibility() != View.VISIBLE) {
            layoutRedPacakge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Click({R.id.iv_back, R.id.layout_route, R.id.hide_red_package, R.id.bt_open, R.id.tv_share})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving clears the cached riding status so a pending gift state is not kept
                // after this screen.
                mACache.remove("riding_status");
                setResult(RIDE_FINISH);
                finish();
                break;

            case R.id.layout_route:
                if (!TextUtils.isEmpty(routeId)) {
                    getRouteDetail(routeId);
                }
                break;

            case R.id.hide_red_package:
                hidRedRedPackage();
                break;

            case R.id.bt_open:
                // 领取红包
                getGift();
                break;

            case R.id.tv_share:

                // Each icon shares the link from getWeb(), which is null until the invitation
                // request has returned a non-empty code.
                final ShareDialog sharedialog = new ShareDialog(this, new ShareDialog.OnClickDialogListener() {

                    @Override
                    public void back(View view) {

                        switch (view.getId()) {
                            case R.id.iv_weixin:
                                new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(getWeb()).setCallback(umShareListener).share();
                                break;

                            case R.id.iv_pengyou:
                                new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;

                            case R.id.iv_qq:
                                new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(getWeb())
                                        .setCallback(umShareListener).share();
                                break;

                            case R.id.iv_qq_zone:
                                new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;
                        }

                    }
                });

                // Anchored at the bottom, full width and without decor padding, so the dialog
                // spans the screen edge and uses the pop-window animation.
                Window window = sharedialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.popWindow_animation);
                View dv = window.getDecorView();
                dv.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(lp);
                sharedialog.setCanceledOnTouchOutside(true);
                sharedialog.setCancelable(true);
                sharedialog.show();

                break;

            default:
                break;
        }
    }

    protected void hidRedRedPackage() {
        layoutRedPacakge.setVisibility(View.GONE);
    }

    /**
     * On an OK code the cached POIs and riding status are cleared and the gift panel gives way to
     * a dialog showing the gift value from the ride-finish response.
     */
    protected void getGift() {
        apiHelper.getGift(userId, getHttpUIDelegate(), "领取中", new ApiCallback<BaseDTOModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                super.onApiCallback(response, model);
                if (!response.isSuccessful()) {
                    return;
                }

                if (model.code.equals(Config.API_CODE_OK)) {
                    toast("领取成功");
                    poiList.clear();
                    mACache.remove("riding_status");
                    hidRedRedPackage();
                    showRedPackageAmount();
                }
            }
        });
    }

    /**
     * Kept so the dialog callback and onDestroy can dismiss it; hideRedPackageAmount nulls it, so
     * a second call does nothing.
     */
    private GiftDialog giftDialog = null;
    private String gift = null;

    private void showRedPackageAmount() {

        giftDialog = new GiftDialog(this, gift, new GiftDialog.OnCustomDialogListener() {

            @Override
            public void back(int state) {
                // Only state 2 closes the dialog; other states leave it open.
                if (state == 2) {
                    hideRedPackageAmount();
                }
            }
        });

        giftDialog.show();
    }

    private void hideRedPackageAmount() {
        if (giftDialog != null) {
            giftDialog.dismiss();
            giftDialog = null;
        }
    }

    /**
     * Turns a comma-separated code list into category names: "3,5" is split into two codes and
     * gives two names, "2" gives one, and null gives an empty list, which makes the handler skip
     * the search.
     */
    private List<String> getDestination(String des) {
        List<String> list = new ArrayList<>();

        if (des == null) {
            return list;
        }

        if (!des.contains(",")) {
            list.add(getDes(des));
        } else {
            String[] s = des.split(",");
            for (String a : s) {
                list.add(getDes(a));
            }
        }

        return list;
    }

    /**
     * Codes 1 to 5 map to fixed category names, any other number gives an empty string, and a
     * non-numeric code makes Integer.parseInt throw NumberFormatException.
     */
    public static String getDes(String code) {
        String result = "";

        switch (Integer.parseInt(code)) {
            case 1:
                result = "公交站";
                break;
            case 2:
                result = "地铁站";
                break;
            case 3:
                result = "学校";
                break;
            case 4:
                result = "医院";
                break;
            case 5:
                result = "银行";
                break;
        }

        return result;
    }

    /**
     * Created on the thread that builds the activity, so messages are handled there and the views
     * can be touched from it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    // Joins the names with "|": codes 3 and 5 give "学校|银行|", and the trailing bar
                    // is then removed; an empty list leaves the builder empty and no search runs.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < desList.size(); i++) {
                        sb.append(desList.get(i)).append("|");
                    }

                    if (sb.length() >= 1) {
                        sb.deleteCharAt(sb.length() - 1);
                        doSearchQuery(sb.toString(), latLng, Integer.valueOf(range));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private PoiSearch.Query query;

    private PoiSearch.SearchBound searchBound;

    private PoiSearch poiSearch;

    /**
     * Searches with an empty keyword and poiType as the type filter, asking for the first page of
     * at most 10 results; results arrive later in onPoiSearched on this listener.
     */
    private void doSearchQuery(String poiType, LatLonPoint llp, int range) {
        String cityCode = CamelBikeFragment.cityCode;

        // CamelBikeFragment.cityCode is a static value that may be null here, so an empty city
        // code is passed instead.
        if (cityCode == null) {
            cityCode = "";
        }

        query = new PoiSearch.Query("", poiType, cityCode);

        query.setPageSize(10);
        query.setPageNum(0);

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The circular bound around the end point with the given radius is applied only when a
        // point exists; otherwise the search has no bound.
        if (llp != null) {
            searchBound = new PoiSearch.SearchBound(llp, range);
            poiSearch.setBound(searchBound);
        }
        poiSearch.searchPOIAsyn();
    }

    /**
     * Accumulates results from each search callback; getRideFinishInfo and a successful gift claim
     * empty it.
     */
    ArrayList<PoiItem> poiList = new ArrayList<>();

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // On any other result code nothing changes, so the gift panel stays hidden.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                ArrayList<PoiItem> list = result.getPois();
                poiList.addAll(list);

                // A gift is offered only when at least one matching place was found, and
                // "riding_status" is set to "2" while it waits to be claimed.
                if (poiList.size() > 0) {
                    showOpenGift();
                    mACache.put("riding_status", "2");
                } else {
                    mACache.remove("riding_status");
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {

    }

    /**
     * Reads user_id from the cache again rather than using the field; on an OK code with data it
     * opens RouteDetailActivity with the data under "detail", and an OK code without data does
     * nothing.
     */
    private void getRouteDetail(String routeId) {

        String user_id = mACache.getAsString("user_id");

        apiHelper.getRouteDetail(user_id, routeId, getHttpUIDelegate(), "加载中", new ApiCallback<RouteDetailModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, RouteDetailModel response_Data) {
                super.onApiCallback(response, response_Data);

                if (!response.isSuccessful()) {
                    return;
                }

                if (response_Data == null) {
                    return;
                }

                if (response_Data != null && response_Data.code.equals(Config.API_CODE_OK)) {
                    RouteDetailModel.Data data = response_Data.getData();
                    if (data != null) {
                        Intent intent = new Intent(RideFinishActivity.this, RouteDetailActivity.class);
                        intent.putExtra("detail", data);
                        startActivity(intent);
                    }

                } else {
                    toast("获取行程详情失败");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {			// 重写点击手机系统中返回键的时候执行的方法
        // Behaves like the back arrow and returns true so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mACache.remove("riding_status");
            setResult(RIDE_FINISH);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected String userId;               // 用户id
    protected ACache mACache;

    /**
     * Each outcome except start shows a toast.
     */
    protected UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
        }
    };

    /**
     * Built once by getWeb and reused for every later share.
     */
    private UMWeb web;
    protected String invitation = null;

    /**
     * If the user id, delegate or access token is missing, no request is made, invitation stays
     * null and getWeb keeps returning null.
     */
    protected void getInvitation() {
        String userId = ACache.get(this).getAsString("user_id");
        loadingDelegete = getHttpUIDelegate();
        String token = mACache.getAsString("access_token");
        if (userId == null || loadingDelegete == null || token == null) {
            return;
        }

        apiHelper.myInvitation(userId, loadingDelegete, getString(R.string.loading),
                new ApiCallback<MyInvitationModel>() {

                    @Override
                    protected void onApiCallback(HttpResponse response, MyInvitationModel model) {
                        super.onApiCallback(response, model);
                        if (!response.isSuccessful()) {
                            return;
                        }

                        if (model.code.equals(Config.API_CODE_OK)) {
                            // 当前用户特有邀请码
                            invitation = model.getData().getR1_Invitation();

                        }
                    }
                });
    }

    public UMWeb getWeb() {
        // The link is built once and reused. The invitation code is URL-encoded in place at that
        // time. Until the code has loaded there is no link.
        if (web == null && !TextUtils.isEmpty(invitation)) {
            // The one-argument URLEncoder.encode uses the platform default charset.
            invitation = URLEncoder.encode(invitation);

            // 分享链接
            String url = "http://share.example/home/Notice/index.html?file=share_download&code=" + invitation;
            web = new UMWeb(url);
            web.setTitle("好友邀请");    //分享标题
            web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
            web.setDescription("结伴骑行，相约旧识的路。"); //描述
        }
        return web;
    }
}
