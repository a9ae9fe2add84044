/*
 * Shows the details of one finished ride passed in the launching Intent by filling the text fields
 * and then drawing the ride on the map. When the ride has a real distance and two or more points,
 * the points are converted from GPS to map coordinates and sent to the trace-correction client.
 * The corrected path is then drawn as a polyline with start and end markers. A single point gets
 * one marker, and any other case marks the device position from a one-shot location request. The
 * user's invitation code is then fetched, and the share button opens a bottom dialog that shares a
 * link built from it. The lifecycle overrides forward each call to the MapView.
 */
package com.obroro.zhipin.controller.my;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.map.LocationTask;
import com.obroro.zhipin.controller.map.OnLocationGetListener;
import com.obroro.zhipin.controller.map.ShareDialog;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.MyInvitationModel;
import com.obroro.zhipin.model.PositionEntity;
import com.obroro.zhipin.model.RouteDetailModel;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RouteDetailActivity extends BaseBackActivity {
    private static final String TAG = "RouteDetailActivity";
    private MapView mapView;
    private AMap mAMap;
    private Marker startMarker;
    private CircleImageView mIvPhoto;
    private TextView mTvShare;
    private TextView mTvPhone;
    private TextView mTvBikeNo;
    private TextView mTvTime;
    private TextView mTvCost;
    private TextView mTvSave;
    private TextView mTvDistance;
    private ACache mACache;
    private UMWeb web;
    /**
     * Besides being displayed, this decides in initUI whether a route is drawn: null, empty or "0"
     * means no route.
     */
    private String distance = null;
    /**
     * Shared by every share target in onClick; it reports the outcome as a toast and does nothing
     * on start.
     */
    private UMShareListener umShareListener = new UMShareListener() {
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

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };
    /**
     * Filled asynchronously by getInvitation after a successful response; getWeb later replaces it
     * with its URL-encoded form when it builds the link.
     */
    private String invitation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetail);
        mACache = ACache.get(this);
        initUI(savedInstanceState);

    }

    /**
     * The "detail" extra must be present, because the first getter call is made on it directly.
     * mapView.onCreate must receive the saved state before getMap is used.
     */
    void initUI(Bundle savedInstanceState) {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        RouteDetailModel.Data routeData = (RouteDetailModel.Data) getIntent().getSerializableExtra("detail");
        String phone = routeData.getR1_Phone();
        String no = routeData.getR2_biekNo();
        String time = routeData.getR3_RideTime();
        String cost = routeData.getR4_Expense();
        String save = routeData.getR6_Save();
        distance = routeData.getR5_Distance();
        mIvPhoto = findViewById(R.id.iv_photo);
        // The avatar comes from the cached user profile, not from the ride data; escaped slashes
        // "\/" in the stored URL become "/" before loading.
        UserInfoModel.Data userInfo = (UserInfoModel.Data) mACache.getAsObject("user_info");
        if (userInfo != null) {
            String img = userInfo.getR1_User().getImageUrl();
            if (!TextUtils.isEmpty(img))
                ImageLoaderManager.setLoadPhoto(img.replace("\\/", "/"), mIvPhoto);
        }
        mTvPhone = findViewById(R.id.tv_phone);
        mTvBikeNo = findViewById(R.id.tv_bikeno);
        mTvTime = findViewById(R.id.tv_ride_time);
        mTvCost = findViewById(R.id.tv_ride_cost);
        mTvSave = findViewById(R.id.tv_ride_save);
        mTvDistance = findViewById(R.id.tv_distance);
        mTvShare = findViewById(R.id.tv_share);
        // The activity itself handles this click; see onClick.
        mTvShare.setOnClickListener(this);

        // setText skips null or empty values, so those views keep the text from the layout.
        setText(mTvPhone, phone);
        setText(mTvBikeNo, no);
        setText(mTvTime, time);
        setText(mTvCost, cost);
        setText(mTvSave, save);
        setText(mTvDistance, distance);

        // The map is fetched only once; tilt, rotation and the zoom buttons are turned off.
        if (mAMap == null) {
            mAMap = mapView.getMap();
            mAMap.getUiSettings().setTiltGesturesEnabled(false);
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setRotateGesturesEnabled(false);
        }

        // A route needs a distance other than null, "" or "0". For example, a distance of "0" with
        // ten points still falls through to the device-position branch.
        if (distance != null && !"".equals(distance) && !"0".equals(distance)) {
            // 有轨迹坐标点
            if (routeData.getR7_Locations() != null && routeData.getR7_Locations().size() != 0) {
                // One point cannot form a line, so it is converted from GPS and marked at zoom 15
                // without trace correction.
                if (routeData.getR7_Locations().size() == 1) {
                    // 坐标点只有一个
                    if (routeData.getR7_Locations().size() == 1) {
                        LatLng point = convert(new LatLng(routeData.getR7_Locations().get(0).getLatitude(),
                                routeData.getR7_Locations().get(0).getLongitude()), CoordinateConverter.CoordType.GPS);
                        addNormalMarker(point.latitude, point.longitude);
                    }
                } else if (routeData.getR7_Locations().size() != 0) {
                    // With two or more points, the camera first moves to the converted first point
                    // at zoom 15, and then the corrected route is requested asynchronously.
                    RouteDetailModel.Data.R7_Locations geoPoint = routeData.getR7_Locations().get(0);
                    LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            convert(latLng, CoordinateConverter.CoordType.GPS), 15));
                    addRouteLine(routeData.getR7_Locations());
                } else {
                    toast(getText(R.string.get_rout_failed).toString());
                    getCurrentPosition();
                }
            } else {
                toast(getText(R.string.no_distance).toString());
                getCurrentPosition();
            }

        } else {
            toast(getText(R.string.no_distance).toString());
            getCurrentPosition();
        }

        // Runs after every branch so that the share link can be built later.
        getInvitation();


    }

    /**
     * A new share dialog is built on each tap. Every icon shares the same link from getWeb to a
     * different platform, and that link stays null until the invitation request has succeeded.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_share:
                ShareDialog mDialog = new ShareDialog(this, new ShareDialog.OnClickDialogListener() {
                    @Override
                    public void back(View view) {
                        switch (view.getId()) {
                            case R.id.iv_pengyou:
                                new ShareAction(RouteDetailActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;
                            case R.id.iv_weixin:
                                new ShareAction(RouteDetailActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;
                            case R.id.iv_qq_zone:
                                new ShareAction(RouteDetailActivity.this)
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;
                            case R.id.iv_qq:
                                new ShareAction(RouteDetailActivity.this)
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(getWeb())
                                        .setCallback(umShareListener)
                                        .share();
                                break;

                            default:
                                break;
                        }

                    }
                });
                //得到当前活动的窗口
                Window win = mDialog.getWindow();
                //设置弹出的效果
                win.setGravity(Gravity.BOTTOM);//在下方
                win.setWindowAnimations(R.style.popWindow_animation);//设置动画
                win.getDecorView().setPadding(0, 0, 0, 0);//填充边框
                // MATCH_PARENT width together with the zero decor padding makes the dialog span
                // the full screen width at the bottom.
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = (WindowManager.LayoutParams.MATCH_PARENT);//宽高
                lp.height = (WindowManager.LayoutParams.WRAP_CONTENT);
                win.setAttributes(lp);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                break;
        }
    }

    /**
     * Null views are ignored, and a null or empty string leaves the current text unchanged.
     */
    private void setText(TextView view, String s) {
        if (view == null) return;
        if (!TextUtils.isEmpty(s)) view.setText(s);
    }


    /**
     * 查询轨迹纠偏，绘制纠偏后的轨迹；失败时只用起点和终点重新查询
     */
    private void addRouteLine(List<RouteDetailModel.Data.R7_Locations> allGeoPoints) {
        // The trace client is given points that are already in map coordinates; the list is copied
        // into a final variable so the listener can reuse it for the retry.
        final LBSTraceClient client = new LBSTraceClient(getApplicationContext());
        List<TraceLocation> traceLocations = new ArrayList<>();
        for (int i = 0; i < allGeoPoints.size(); i++) {
            traceLocations.add(getTraceLocation(allGeoPoints.get(i)));
        }
        final List<TraceLocation> traceLocation = traceLocations;
        // Request 0 sends all points; the failure handler can retry as request 1 with only the
        // first and last points.
        client.queryProcessedTrace(0, traceLocation, 1, new TraceListener() {

            @Override
            public void onRequestFailed(int i, String s) {
                // Retries only when request 0 fails and there are more than two points. For
                // example, 5 failing points resend points 0 and 4 as request 1. A failed retry, or
                // a failed two-point route, draws nothing.
                if (i == 0 && traceLocation.size() > 2) {
                    List<TraceLocation> startAndEndLocation = new ArrayList<TraceLocation>(2);
                    startAndEndLocation.add(traceLocation.get(0));
                    startAndEndLocation.add(traceLocation.get(traceLocation.size() - 1));
                    // Passing this reuses the same listener, so a successful retry is also drawn
                    // through onFinished.
                    client.queryProcessedTrace(1, startAndEndLocation, 1, this);
                }
            }

            @Override
            public void onTraceProcessing(int arg0, int arg1, List<LatLng> arg2) {
            }

            @Override
            public void onFinished(int arg0, List<LatLng> path, int arg2, int arg3) {
                addStartMarker(path.get(0));
                addEndMarker(path.get(path.size() - 1));
                drowPoluLine(path);
            }
        });
    }


    /**
     * 把轨迹坐标点（GPS）转换为地图坐标，作为纠偏用的 TraceLocation
     */
    private TraceLocation getTraceLocation(RouteDetailModel.Data.R7_Locations geoPoint) {
        TraceLocation location = new TraceLocation();
        LatLng latLng = convert(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()), CoordinateConverter.CoordType.GPS);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }


    /**
     * Draws the path 13 wide in a fixed color on top of the map.
     */
    private void drowPoluLine(List<LatLng> mTracedLocationList) {
        mAMap.addPolyline(new PolylineOptions().
                addAll(mTracedLocationList).width(13).color(Color.parseColor("#537edc")));
    }


    /**
     * 将坐标点进行坐标转换
     */
    private LatLng convert(LatLng latLng, CoordinateConverter.CoordType mode) {
        // A new converter is made for each call. The GPS points from the ride data pass through
        // here before they are used for markers or trace input.
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(mode);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Info windows are disabled, so tapping the marker shows no title popup.
     */
    protected void addStartMarker(LatLng latLng) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.start_position);
        startMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor)
                .infoWindowEnable(false)
                .title("起点"));
    }

    protected void addEndMarker(LatLng latLng) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.end_position);
        startMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor)
                .infoWindowEnable(false)
                .title("终点"));
    }


    /**
     * Each lifecycle override forwards to the MapView, which needs these calls to render the map
     * and to release it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * Reads user_id from the cache and passes a loading message to the UI delegate. Only a
     * successful HTTP response with the OK code stores the code; any other outcome leaves
     * invitation unchanged.
     */
    private void getInvitation() {
        String userId = ACache.get(this).getAsString("user_id");
        apiHelper.myInvitation(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MyInvitationModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyInvitationModel result) {
                super.onApiCallback(response, result);
                if (response.isSuccessful() && result.code.equals(Config.API_CODE_OK)) {
                    RouteDetailActivity.this.invitation = result.getData().getR1_Invitation();
                }
            }
        });
    }

    /**
     * The share link is built once and then cached. Later changes to invitation do not alter a
     * link that already exists. Until the invitation code has loaded there is no link.
     */
    public UMWeb getWeb() {
        // The first call after invitation is set encodes it and appends it as the code parameter;
        // later calls return the same object.
        if (web == null && !TextUtils.isEmpty(invitation)) {
            invitation = URLEncoder.encode(invitation);
            web = new UMWeb("http://app.bikeshare.example/home/Notice/index.html?file=share_download&code=" + invitation);
            web.setTitle("好友邀请");//标题
            web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
            web.setDescription("结伴骑行，相约旧识的路。");//描述
        }
        return web;

    }


    /**
     * The last device position from getCurrentPosition; both stay zero until a fix arrives.
     */
    double mlatitude = 0;
    double mlongitude = 0;

    /**
     * Used when no route can be drawn. It asks for one location fix and marks it with the position
     * icon through addNormalMarker.
     */
    private void getCurrentPosition() {
        LocationTask locationTask = new LocationTask(getApplicationContext());
        // 设置获取到定位点后的回调函数
        locationTask.setOnLocationGetListener(new OnLocationGetListener() {

            @Override
            public void onRegecodeGet(final PositionEntity entity) {
            }

            @Override
            public void onLocationGet(PositionEntity entity) {

                // 保存定位坐标
                mlatitude = entity.latitue;
                mlongitude = entity.longitude;
                addNormalMarker(mlatitude, mlongitude);

                // 创建标识到地图上面
            }
        });
        // 开启单次定位
        locationTask.startSingleLocate();
    }


    /**
     * Used both for a one-point route and for the device position, both already in map
     * coordinates. It centers at zoom 15 on the point and marks it.
     */
    private void addNormalMarker(double latitue, double longitude) {
        LatLng latLng = new LatLng(latitue, longitude);

        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
        startMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor)
                .infoWindowEnable(false)
                .title("起点"));
    }


}
