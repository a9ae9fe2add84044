/*
 * Runs the main map screen of a bike rental flow: it locates the user, loads nearby bikes around
 * the map centre, plans a walking route to a tapped bike, reserves it with a countdown, and turns
 * the bottom panel into ride figures while a ride is active. Location, camera, marker,
 * route-search and countdown callbacks from the map library all write to one set of fields,
 * chiefly isRiding, isRoute, isGetingBike, mStartPosition, mEndPosition and mWalkRouteResult.
 * Login, ride and reservation state are read back from the ACache keys access_token, user_id,
 * riding_status and book_flag rather than held only in memory. Server replies arrive through
 * ApiCallback and EventBus handlers, which redraw the same shared views.
 */
package com.obroro.zhipin.controller.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseFragment;
import com.obroro.zhipin.common.quickadapter.ViewPagerAdapter;
import com.obroro.zhipin.controller.address.SearchAcivity_;
import com.obroro.zhipin.controller.callcenter.BugSubmitActivity_;
import com.obroro.zhipin.controller.callcenter.IllegallyParkActivity_;
import com.obroro.zhipin.controller.callcenter.UnlockingActivity_;
import com.obroro.zhipin.controller.callcenter.UserServiceActivity_;
import com.obroro.zhipin.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.zhipin.controller.lock.RideFinishActivity;
import com.obroro.zhipin.controller.lock.RideFinishActivity2_;
import com.obroro.zhipin.controller.lock.TimerService;
import com.obroro.zhipin.controller.login.IdentifyVerify2Activity_;
import com.obroro.zhipin.controller.map.BikeManager;
import com.obroro.zhipin.controller.map.CustomAlertDialog;
import com.obroro.zhipin.controller.map.LocationTask;
import com.obroro.zhipin.controller.map.MyCustomDialog;
import com.obroro.zhipin.controller.map.OnLocationGetListener;
import com.obroro.zhipin.controller.map.RegeocodeTask;
import com.obroro.zhipin.controller.map.SensorEventHelper;
import com.obroro.zhipin.controller.map.ServiceDialog;
import com.obroro.zhipin.controller.map.WalkRouteOverlay;
import com.obroro.zhipin.controller.wallet.RideCouponActivity_;
import com.obroro.zhipin.controller.zxing.scan.QrScanActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.DefaultHttpUIDelegate;
import com.obroro.zhipin.http.HttpUIDelegate;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.interfaces.IGoLogin;
import com.obroro.zhipin.interfaces.ILoginNotice;
import com.obroro.zhipin.interfaces.INoticeRideStausChanged;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.Bike;
import com.obroro.zhipin.model.BookRoute;
import com.obroro.zhipin.model.CheckReserveModel;
import com.obroro.zhipin.model.GetPicModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.MacModel;
import com.obroro.zhipin.model.NearbyBikeModel;
import com.obroro.zhipin.model.PositionEntity;
import com.obroro.zhipin.model.PositionItem;
import com.obroro.zhipin.model.PriceModel;
import com.obroro.zhipin.model.ReserveModel;
import com.obroro.zhipin.model.RidingModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.AMapUtil;
import com.obroro.zhipin.util.DisplayUtil;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.GCJ2WGS;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.NetUtil;
import com.obroro.zhipin.util.Refer;
import com.obroro.zhipin.util.StatusUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */

public class CamelBikeFragment extends BaseFragment
        implements View.OnClickListener, OnLocationGetListener,
        AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener, CountdownView.OnCountdownEndListener, ILoginNotice, INoticeRideStausChanged {
    private static final String TAG = "CamelBikeFragment";
    /**
     * Radius in metres handed to addCircle around each nearby-bike query point; addCircle doubles
     * it, so the shaded circle drawn on the map has a radius of 2000 m.
     */
    private static final double RADIUS = 1000;
    /**
     * Default camera zoom used by the no-argument moveToMyPosition and moveToStartPosition.
     */
    private static final int ZOOM = 15;
    /**
     * Minimum camera move in metres for a refresh; onCameraChangeFinish tests it inside its larger
     * 300 m check.
     */
    private static final float DISTANCE_MOVE = 100;
    public static final int SHOW = 1;
    public static final int HIDE = 2;
    /**
     * Title given to both the user marker and the riding marker, so a title check cannot tell
     * those two apart.
     */
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    /**
     * Title of the centre pin that addMarkersToMap creates.
     */
    public static final String START_POSITION_MARKER_FLAG = "startposition";
    /**
     * String event value that getRideError treats as an abnormal ride end.
     */
    public static String RIDE_FINISH = "ride_finish";
    /**
     * Outline colour of the nearby-bike circle, with alpha 180; the fill below uses alpha 10, so
     * it is nearly transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private MapView mMapView;
    private AMap mAmap;
    /**
     * Persistent store for the token, user id, riding_status, book_flag and book_number that most
     * decisions in this class read; set in onCreateView before any of those reads.
     */
    private ACache mAcache;
    private Button mBtnReserve, mBtnLogin;
    /**
     * Owns the bike markers; built once on mAmap and cleared when a ride starts or a lookup fails
     * or returns no bikes.
     */
    private BikeManager mBikeManager;
    private ImageView mIvMyPosition, mIvRefresh, mIvService, mGift;
    /**
     * Reverse-geocodes the tapped or reserved bike; its answer comes back through onRegecodeGet.
     */
    private RegeocodeTask mRegeocodeTask;
    /**
     * Last successful walking route; non-null tells most handlers that an overlay may be on the
     * map and must be removed before redrawing. It is set to null only in the back-key handler.
     */
    private WalkRouteResult mWalkRouteResult;
    /**
     * Computes walking routes; this fragment is its listener, so results land in
     * onWalkRouteSearched.
     */
    private RouteSearch mRouteSearch;
    TextView mTvAddress;
    private TextView mTvRideCost, mTvRideBike, mTvReserveBike;
    private TextView mTvRideTime, mTvRideSave, mTvRideDis;
    TextView tvThird;
    /**
     * Bike icon that follows the user during a ride; created hidden on the first location update.
     */
    private Marker mRideMarker;
    private LinearLayout mLayScan;
    private LinearLayout mLayReserve, mLayCountDown;
    private CardView mLayPop;
    private RelativeLayout layout_top;
    /**
     * Point around which nearby bikes are loaded and from which walking routes start;
     * onCameraChangeFinish replaces it with the camera target after each pan when no route or ride
     * is shown.
     */
    private LatLng mStartPosition;
    private RelativeLayout vplayout;
    /**
     * End of the walking route: the tapped bike's position or the reserved bike's position.
     */
    private LatLng mEndPosition;
    /**
     * Centre pin held at the middle of the map view; onWalkRouteSearched and onOpenLockSuccess
     * remove and null it, and the next addMarkersToMap builds a new one.
     */
    private Marker mPositionMark;
    /**
     * Marker for the user's own position, created once on the first location update and handed to
     * the sensor helper.
     */
    private Marker mLocMarker;
    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    /**
     * Latest position from onLocationGet; null until the first update, and moves to it or service
     * entries that need it are skipped until then.
     */
    private LatLng myPosition;
    private WalkRouteOverlay walkRouteOverlay;
    private TextView mTvDistance, mTvTime;
    private CountdownView mCvCountdownView;
    private ServiceDialog dialog;
    private MyCustomDialog mDialog;
    /**
     * Host activity as set in onAttach; onLocationGet calls it without a null check, so the host
     * must implement OnFragmentListener.
     */
    private OnFragmentListener mCallback;
    private CustomAlertDialog customAlertDialog;
    private List<Bike> gdList;

    /**
     * Request code for the address search screen; onActivityResult passes an OK result with a
     * picked item to onSelectItem.
     */
    private int GO_TO_SEARCH = 0x3;//跳转地址搜索
    /**
     * Request code on which onActivityResult asks LocationTask for a single location update and
     * clears getBikeNo.
     */
    private static final int GO_TO_RIDE_FINISH = 0x1;//跳转骑行结束
    private TextView tvPrice = null;//车价
    private TextView tvBaseTime = null;//基本时间
    private TextView tvDestination = null;//目的地
    private View destinationLine = null;//目的地布局背景
    private View destinationLayout = null;//目的地布局列表

    /**
     * False until the first location update, which creates the user marker and binds it to the
     * sensor helper.
     */
    private boolean mFirst = false;//判断是不是第一次初始化定位
    /**
     * While true addMarkersToMap returns at once, so the centre pin stays off the map while a
     * walking route is shown.
     */
    private boolean isRoute = false;//判断是是否绘制了起点到终点的路线
    /**
     * Static, so it is shared by every instance of this fragment and keeps its value after one is
     * destroyed; many handlers return early on it.
     */
    public static boolean isRiding;//判断是否在骑行
    private LocationTask mLocationTask;
    /**
     * Marker options from the last nearby-bike reply, cleared and rebuilt on each non-empty reply.
     */
    private ArrayList<MarkerOptions> optionList = null;
    private String logPath = "    CamelBikeFragment   ";
    /**
     * True from startRefresh until a nearby-bike reply arrives; it blocks a second refresh and
     * lets onCameraChange stop the spinner.
     */
    private boolean isRefresh = false;
    /**
     * Set just before getNearby is sent and cleared in its callback; callers test it first to
     * avoid overlapping nearby-bike requests.
     */
    private boolean isGetingBike = false;
    /**
     * Set by the refresh button so toastNoBike reports an empty result; toastNoBike clears it
     * again.
     */
    private boolean refreshClicked = false;
    /**
     * Set by a large camera move so an empty reply still shows the no-bike toast; cleared when
     * that toast is shown.
     */
    private boolean isCameraChange = false;
    /**
     * Lets onCameraChangeFinish load bikes on its first small move; later small moves load
     * nothing.
     */
    private boolean firstChange = true;
    private boolean isreserving = false;
    private MyCustomDialog customDialogReserveLimit = null;
    /**
     * Request code for the bluetooth settlement screen; onActivityResult forwards its result code
     * to requestCloseAccountResult.
     */
    public int requestCloseAccountCode = 0xf;
    private IRequestResult requestCloseAccountResult = null;
    /**
     * Extra keys for the settlement intent built in getMac; the receiving screen must read its
     * extras by these same constants.
     */
    public static String intentOrderNumber = "1";
    public static String intentMac = "2";
    public static String intentBikeNumber = "3";
    public static String intentKey = "4";
    public static String intentAmount = "5";
    public static String intentUerId = "6";
    /**
     * Ride cost from the last riding event; getMac requires it non-empty and sends it with the
     * coupon unit appended.
     */
    private CharSequence amount = null;

    /**
     * Static, so the marker icons are shared across fragment instances; getNearbyBike fills them
     * on its first non-empty reply.
     */
    public static BitmapDescriptor bitmapDescriptorNormal = null;
    public static BitmapDescriptor bitmapDescriptorGift = null;
    /**
     * True while a getMac request is pending, so repeated settlement taps send nothing.
     */
    private boolean isGettingMac = false;

    /**
     * Resets isChecking so a ride-state check left pending before login does not keep onResume and
     * refresh from checking, then asks the server for the newly signed-in user's ride state.
     */
    @Override
    public void onLoginSuccess() {
        isChecking = false;
        checkRideState();
    }

    /**
     * Slides the reserve panel away if it is showing and puts the centre pin back.
     */
    @Override
    public void onLogOut() {
        cancelRoute();//取消预定
        addMarkersToMap();
    }

    /**
     * Ride-state change from elsewhere in the app: true takes the unlock path, false the finish
     * path that also opens the ride-finish screen.
     */
    @Override
    public void onChanged(boolean isLocking) {
        if (isLocking) {
            onOpenLockSuccess();
        } else {
            onRidingFinish();
        }
    }

    /**
     * Receives the result code of the bluetooth settlement screen from onActivityResult.
     */
    private interface IRequestResult {
        void onResult(int resultCode);
    }

    //由activity实现，用于fragment向activity交互
    public interface OnFragmentListener extends IGoLogin {
        void back(int requestCode);

        void address(String address);//将定位到的地址发给调用者

        void goToMyCenter();
    }

    /**
     * Pairs the ApiCallback handed to getPriceAndBaseTime with the success handler it calls;
     * popShow's implementation builds the callback once and keeps it in getPriceCallback.
     */
    public interface IgetPriceCallBack {
        ApiCallback<PriceModel> getCallBack();

        void onGetSucess(String price, String baseTime);
    }

    /**
     * UI delegate for price requests, created on the first popShow that needs one.
     */
    HttpUIDelegate delegate;

    /**
     * Static city from the latest location update; goToSearchActivity refuses to open search while
     * it or address is empty.
     */
    public static String cityCode;


    /**
     * 主要的UI
     */
    private View view;
    public static int flag = SHOW;

    /**
     * Message code posted doubleClickDelay ms after a scan tap; when it arrives isclicked is
     * reset, so scan taps within one second of each other are ignored.
     */
    private final int preventDoubleClick = 0;
    private long doubleClickDelay = 1000;//双击时间间隔
    private boolean isclicked = false;
    /**
     * Handles only the double-tap reset message; other message codes fall through the switch.
     */
    private Handler normalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case preventDoubleClick:
                    isclicked = false;
                    break;
            }
        }
    };
    /**
     * Set when back is pressed during a reservation; the cancel dialog then calls
     * cancelBook(true), which finishes the activity after the call returns.
     */
    private boolean isExist = false;
    /**
     * True between onSaveInstanceState and the next onResume; onDestroy keeps book_number only
     * while it is true.
     */
    private boolean isSaveInstance = false;
    /**
     * Cleared for 3000 ms by moveToStartPosition so the delayed move from onResume or a location
     * update does not pull the camera back to the user.
     */
    private boolean canmove = true;
    private LinearLayout topAreaLayout = null;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms
     * finishes the activity.
     */
    long exitTime = 0;

    /**
     * Builds the layout only once and keeps it in view, so a recreated view reuses the same map
     * and widgets; the view is then detached from any old parent, because a view can have only one
     * parent. When book_flag still holds a future expiry it reloads the reservation for the number
     * saved under book_number.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_camelbike, container, false);
            tvPrice = view.findViewById(R.id.tv_price);
            tvBaseTime = view.findViewById(R.id.tv_base_time);
            tvDestination = view.findViewById(R.id.tv_destination);
            destinationLine = view.findViewById(R.id.destination_line);
            destinationLayout = view.findViewById(R.id.layout_destination);

            // Pushes the top bar below the status bar plus 8.8 dp and insets it 15.4 dp on both
            // sides.
            FrameLayout.LayoutParams topAreariParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            topAreariParams.topMargin = StatusUtil.getStatusHeight(getActivity()) + DisplayUtil.dip2px(getActivity(), 8.8f);
            topAreariParams.setMarginStart(DisplayUtil.dip2px(getActivity(), 15.4f));
            topAreariParams.setMarginEnd(DisplayUtil.dip2px(getActivity(), 15.4f));
            topAreaLayout = view.findViewById(R.id.top_area);
            topAreaLayout.setLayoutParams(topAreariParams);
            // Shared click listener for search, the user centre icon and the explain button; the
            // explain button leads to the user centre too.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_search:
                            goToSearchActivity();
                            break;
                        case R.id.btn_explain:
                        case R.id.iv_my:
                            goToMyCenter();
                            break;
                        default:
                            break;
                    }
                }
            };
            view.findViewById(R.id.iv_search).setOnClickListener(listener);
            view.findViewById(R.id.iv_my).setOnClickListener(listener);
            mBtnExplain = view.findViewById(R.id.btn_explain);
            mBtnExplain.setOnClickListener(listener);
            mAcache = ACache.get(getActivity());
            // Created here because onResume calls mLocationTask.startLocate without a null check.
            initLocation();
            initMap(savedInstanceState);
            mRegeocodeTask = new RegeocodeTask(getActivity());
            mRouteSearch = new RouteSearch(getActivity());
            mRouteSearch.setRouteSearchListener(this);

            vplayout = view.findViewById(R.id.layout_views);
            // The ad overlay starts hidden; getPics makes it visible only when the server returns
            // at least one image.
            if (vplayout.getVisibility() == View.VISIBLE) {
                vplayout.setVisibility(View.GONE);
            }
            ll = view.findViewById(R.id.ll_indicator);
            ll.setVisibility(View.GONE);
            initViewPager();
            getPics();

        }

        // Needed on every call after the first, because the cached view may still be attached to
        // the container of an earlier call.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        // Restores a reservation after the view is rebuilt: onSaveInstanceState wrote book_number,
        // and isBook confirms that book_flag has not expired.
        if (isBook()) {
            String bikeNumber = mAcache.getAsString("book_number");
            checkBook(bikeNumber);
        }
        return view;
    }

    /**
     * The map view needs onCreate with the saved state before use; onResume, onPause,
     * onSaveInstanceState and onDestroy forward the other lifecycle calls. AMap is configured only
     * while mAmap is null, so a reused view keeps its listeners and settings.
     */
    private void initMap(Bundle savedInstanceState) {
        //获取地图控件引用
        mMapView = view.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        if (mAmap == null) {
            mAmap = mMapView.getMap();
            mAmap.getUiSettings().setTiltGesturesEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.getUiSettings().setRotateGesturesEnabled(false);
            mAmap.setOnMapLoadedListener(this);
            mAmap.setOnCameraChangeListener(this);
            mAmap.setOnMarkerClickListener(this);
            mAmap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {

                }
            });
        }
        // A new sensor helper is built on every initMap call; onLocationGet later gives it
        // mLocMarker, and onResume registers it again.
        mSensorHelper = new SensorEventHelper(getActivity());
        mSensorHelper.registerSensorListener();
        // Built once, so the bike markers stay bound to the first AMap instance.
        if (mBikeManager == null) {
            mBikeManager = new BikeManager(mAmap);
        }
        mIvMyPosition = view.findViewById(R.id.iv_my_position);
        mIvRefresh = view.findViewById(R.id.iv_refresh);
        mIvService = view.findViewById(R.id.iv_service);
        mGift = view.findViewById(R.id.iv_gift);
        mLayScan = view.findViewById(R.id.layout_scancode);
        mCvCountdownView = view.findViewById(R.id.tv_countDown);
        mCvCountdownView.setOnCountdownEndListener(this);
        mIvService.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mLayScan.setOnClickListener(this);
        mIvRefresh.setOnClickListener(this);
        mIvMyPosition.setOnClickListener(this);
        layout_top = view.findViewById(R.id.layout_top);
        riddingPopDistance = view.findViewById(R.id.textView4);
        initDialog();
        initPop();
        initRiding();
    }

    /**
     * Adds two white text views to the top bar in code, one aligned to the end for the ride cost
     * and one to the start for the bike number; the null checks keep a second initMap from adding
     * them twice.
     */
    private void initRiding() {
        if (mTvRideCost == null) {
            mTvRideCost = new TextView(getActivity());
            mTvRideCost.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams ridingCostParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ridingCostParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            mTvRideCost.setLayoutParams(ridingCostParam);
            layout_top.addView(mTvRideCost);
        }
        if (mTvRideBike == null) {
            mTvRideBike = new TextView(getActivity());
            mTvRideBike.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams ridingBikeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ridingBikeParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            mTvRideBike.setLayoutParams(ridingBikeParam);
            layout_top.addView(mTvRideBike);
        }
        mTvRideTime = view.findViewById(R.id.tv_ride_time);
        mTvRideSave = view.findViewById(R.id.tv_ride_save);
        mTvRideDis = view.findViewById(R.id.tv_ride_dis);
        tvThird = view.findViewById(R.id.tv_third);
    }

    /**
     * Looks up the bottom panel, which serves as the reserve panel or the ride panel depending on
     * its tag, and wires the login, reserve and cancel-reservation buttons to onClick.
     */
    private void initPop() {
        mLayPop = view.findViewById(R.id.layout_pop);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvReserveBike = view.findViewById(R.id.tv_reserve_bike);
        mLayReserve = view.findViewById(R.id.layout_reserve);
        mLayCountDown = view.findViewById(R.id.layout_count_down);
        mBtnReserve = view.findViewById(R.id.btn_reserve);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mBtnReserve.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_book).setOnClickListener(this);
    }

    /**
     * Needs both a city code and an address from a location update; the picked place returns to
     * onActivityResult under GO_TO_SEARCH.
     */
    private void goToSearchActivity() {
        if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(address)) {
            toast(R.string.locating_cant_search);
            return;
        }
        if (NetUtil.isNetConnected(getActivity())) {
            startActivityForResult(new Intent(getActivity(), SearchAcivity_.class).putExtra("mPos", address).putExtra("city", cityCode), GO_TO_SEARCH);
        } else {
            toast(getString(R.string.error_not_network));
        }
    }

    /**
     * Forwards to the host only when the context implements OnFragmentListener; otherwise the tap
     * does nothing.
     */
    private void goToMyCenter() {
        if (getContext() != null && getContext() instanceof OnFragmentListener) {
            ((OnFragmentListener) getContext()).goToMyCenter();
        }
    }

    /**
     * Builds the customer-service sheet once; the illegal-parking and fault entries send the
     * current latitude and longitude and do nothing before the first location update.
     */
    private void initDialog() {
        dialog = new ServiceDialog(getActivity(), new ServiceDialog.OnClickDialogListener() {
            @Override
            public void back(View v) {
                switch (v.getId()) {
                    case R.id.layout_illegally_park:

                        if (myPosition != null) {
                            Intent intent = new Intent(getActivity(), IllegallyParkActivity_.class);
                            intent.putExtra("latitude", myPosition.latitude);
                            intent.putExtra("longitude", myPosition.longitude);
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_unlocking:

                        startActivity(new Intent(getActivity(), UnlockingActivity_.class));
                        break;
                    case R.id.layout_trouble:

                        if (myPosition != null) {
                            Intent intent = new Intent(getActivity(), BugSubmitActivity_.class);
                            intent.putExtra("latitude", myPosition.latitude);
                            intent.putExtra("longitude", myPosition.longitude);
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_more:

                        startActivity(new Intent(getActivity(), UserServiceActivity_.class));
                        break;
                    default:
                        break;
                }
            }
        });
        //屏幕适配
        Window window = dialog.getWindow();
        // Docks the sheet at the bottom edge with no decor padding and the pop window animation;
        // the attributes below stretch it to full width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popWindow_animation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Tapping outside or pressing back closes the sheet.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * Restarts the map, sensors and location updates that onPause stopped, and redraws the login
     * or reserve button from the token. It asks the server for ride state only when the cache does
     * not record a ride, then, outside a ride and reservation, clears any route and returns the
     * camera to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        showLoginBtn();//判断登陆与否，显示登陆与他按钮


        // Needs getView, so it cannot run before onCreateView has returned.
        getFocus();
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(getActivity());
        }
        mSensorHelper.registerSensorListener();
        mLocationTask.startLocate();

        if (mAcache.getAsString(Config.p2_LogId) != null) {
            ridingInfo0 = 0;
        }

        // Only an empty or 0 riding_status triggers a server check; 1 and 2 rely on the cache, and
        // isChecking stops a second request while one is pending.
        if (checkLogin()) {
            String ridingStatus = mAcache.getAsString("riding_status");//判断是否在骑行
            if ((TextUtils.isEmpty(ridingStatus) || "0".equals(ridingStatus)) && !isChecking) {
                checkRideState();//获取骑行状态
            }
        }

        isSaveInstance = false;
        // Outside a ride and a reservation any old route is removed and the camera returns to the
        // user after 2000 ms; the delay is posted on handlerRefresh so onDestroy can drop it.
        if (!isRiding) {
            if (!isBook()) {
                if (mAmap != null) {
                    if (mWalkRouteResult != null) {
                        if (walkRouteOverlay != null) {
                            walkRouteOverlay.removeFromMap();
                        }
                        isRoute = false;
                        addMarkersToMap();
                    }
                    handlerRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveToMyPosition();
                        }
                    }, 2000);
                    cancelRoute();//当预定车辆和路线时取消预定
                }
            }
        }


    }

    /**
     * Uses only whether access_token is empty: logged out shows login and explain buttons, logged
     * in shows the reserve button.
     */
    private void showLoginBtn() {
        if (TextUtils.isEmpty(mAcache.getAsString("access_token"))) {
            mBtnLogin.setVisibility(View.VISIBLE);
            mBtnExplain.setVisibility(View.VISIBLE);
            mBtnReserve.setVisibility(View.GONE);
        } else {
            mBtnLogin.setVisibility(View.GONE);
            mBtnExplain.setVisibility(View.GONE);
            mBtnReserve.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the root view take focus and catch the back key on release, handled in this order:
     * riding, reservation, shown route, then the double-press exit. Each of those branches returns
     * true, so the activity does not also handle back; other keys return false.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // During a ride back never cancels anything; two presses within 2000 ms
                        // close the activity.
                        if (isRiding) {
                            if ((System.currentTimeMillis() - exitTime) > 2000) {
                                toast(getText(R.string.exit_hint).toString());
                                exitTime = System.currentTimeMillis();
                            } else {
                                //骑行的时候关闭应用程序
                                getActivity().finish();

                            }
                            return true;
                        }

                        //预定时候退出
                        if (isBook()) {
                            // Marks that the user is leaving, so confirming in the dialog cancels
                            // the reservation and then finishes the activity.
                            isExist = true;
                            showCancelDialog();
                            return true;
                        }

                        //取消路线
                        if (mWalkRouteResult != null) {
                            // The only place mWalkRouteResult is set back to null, so the next
                            // back press reaches the exit hint instead of this branch.
                            mWalkRouteResult = null;
                            if (walkRouteOverlay != null) {
                                walkRouteOverlay.removeFromMap();
                            }
                            isRoute = false;
                            addMarkersToMap();
                            moveToStartPosition();
                            cancelRoute();
                            return true;
                        }

                        // Example: a press at 10000 ms shows the hint; a press at 11500 ms, 1500
                        // ms later, finishes; a press at 12500 ms instead would show the hint
                        // again.
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            toast(getText(R.string.exit_hint).toString());
                            exitTime = System.currentTimeMillis();
                        } else {
                            getActivity().finish();

                        }
                        return true;


                    }
                }
                return false;
            }
        });
    }

    /**
     * Switches the map into ride mode: cancels any reservation on the server, drops the route and
     * bike markers, shows the riding marker, hides the user marker and circle, and removes the
     * centre pin. When already riding it only reloads bikes after a return from the finish screen.
     * Both branches then connect TimerService.
     */
    public void onOpenLockSuccess() {
        if (!isRiding) {
            if (isBook()) {
                //打开锁成功，取消预定
                cancelBook();
            }

            if (mWalkRouteResult != null) {
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                isRoute = false;
            }

            // A reserve panel that is mid-slide has its animation cleared; its visibility is left
            // as it is.
            if (LAYOUT_RESERVE.equals(mLayPop.getTag())) //当预定车辆和路线时取消预定
            {
                mLayPop.clearAnimation();
            }
            mBikeManager.clearBike();
            if (mRideMarker != null) {
                mRideMarker.setVisible(true);
            }
            if (mLocMarker != null) {
                mLocMarker.setVisible(false);
            }
            if (mCircle != null) {
                mCircle.setVisible(false);
            }
            if (mPositionMark != null) {
                mPositionMark.remove();
                mPositionMark = null;
            }

            // Set last, so the cleanup above runs only on the first unlock event of a ride.
            isRiding = true;

        } else {
            if (haGonFinish) {//从骑行结束界面返回
                if (mStartPosition != null && !isGetingBike) {
                    getNearbyBike(mStartPosition);
                }
            }
        }
        mBikeManager.clearBike();

        TimerService.getConnet(getActivity());

    }

    /**
     * EventBus delivers every String event here on the main thread; only unlocking_success is
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLockStatus(String status) {
        if (status.equals("unlocking_success")) {
            onOpenLockSuccess();
        }
    }

    /**
     * Ride progress event: status 1 stores riding_status 1 and the order, bike and cost that
     * bluetoothClose and getMac need, then redraws the ride panel; any other status runs
     * onRidingFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRidingInfo(RidingModel.Data data) {
        if (data.getR5_Status() == 1) {//如果是骑行状态
            mAcache.put("riding_status", "1");

            orderNumber = data.getR7_LogId();
            bikeNumber = data.getR6_BikeNo();
            amount = data.getR3_RideCost();
            showRiding(data);
            isRiding = true;

        } else {
            onRidingFinish();
        }
    }

    /**
     * Sets riding_status to 2, which onResume treats as no check needed and the scan button treats
     * as free to start a new ride. haGonFinish lets a refresh or unlock event reload bikes after
     * the finish screen closes.
     */
    public void onRidingFinish() {
        isRiding = false;
        stopService();
        mAcache.put("riding_status", "2");
        mAcache.remove(Config.p2_LogId); //清除logid
        hideRiding();
        haGonFinish = true;
        if (mStartPosition != null && !isGetingBike) {
            getNearbyBike(mStartPosition);
        }

        // Single-top avoids stacking a second finish screen when one is already on top.
        Intent intent = new Intent(getActivity(), RideFinishActivity2_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Also receives every String event, as getLockStatus does, so each method filters by value.
     * RIDE_FINISH removes riding_status entirely rather than setting 2, so the next onResume asks
     * the server again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRideError(String errorCode) {
        if (!TextUtils.isEmpty(errorCode) && errorCode.equals(RIDE_FINISH)) {
            mAcache.remove("riding_status");
            stopService();
            hideRiding();
            toast("骑行异常");
        } else if (!TextUtils.isEmpty(errorCode)) {
            errorCode.startsWith("LOG_OUT");
        }
    }

    /**
     * Applies a place picked in the search screen: refused during a reservation or ride, otherwise
     * places the start at the picked point, zooms to 20 and loads bikes there. A null item
     * recentres on the user but queries around the unchanged mStartPosition.
     */
    public void onSelectItem(PositionItem item) {
        if (isBook()) {
            toast("已有预约单车");
            return;
        }
        if (isRiding) {
            toast("骑行中");
            return;
        }
        if (mAmap != null) {
            if (mWalkRouteResult != null) {
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                isRoute = false;
                addMarkersToMap();
            }
            if (item != null) {
                // The coordinates are used only if the pin does not exist yet; addMarkersToMap
                // places it at the view centre in pixels in either case.
                addMarkersToMap(item.getLatitue(), item.getLongitude());
                mStartPosition = new LatLng(item.getLatitue(), item.getLongitude());
                // Also blocks moveToMyPosition for 3000 ms, so a location update does not pull the
                // camera away from the picked place.
                moveToStartPosition(20);
            } else {
                moveToMyPosition();
            }
            cancelRoute();//当预定车辆和路线时取消预定
            if (!isGetingBike) {
                getNearbyBike(mStartPosition);
            }
        }
    }

    /**
     * Order and bike number of the current ride, filled by ride events; bluetoothClose needs both
     * non-empty.
     */
    private String orderNumber, bikeNumber;

    /**
     * Turns the shared panel into the ride panel: hides destination and address, relabels the
     * three columns, and fills time, distance and carbon saving with a large number and a smaller
     * unit. The reserve button becomes the bluetooth settlement button through its tag.
     */
    private void showRiding(RidingModel.Data data) {
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_9));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_8));
        if (mTvRideCost != null && mTvRideCost.getVisibility() != View.VISIBLE) {
            mTvRideCost.setVisibility(View.VISIBLE);
        }
        if (mTvRideBike != null && mTvRideBike.getVisibility() != View.VISIBLE) {
            mTvRideBike.setVisibility(View.VISIBLE);
        }

        hideDestination();
        mTvAddress.setVisibility(View.GONE);
        layout_top.setBackgroundResource(R.drawable.riding_top_bg);
        tvBaseTime.setText(getString(R.string.ridding_pop_time));//基本时间
        riddingPopDistance.setText(getString(R.string.ridding_pop_distance));//距离
        tvThird.setText(getString(R.string.ridding_pop_save_c));//取代预订

        // Example: a time of "12" with a two-character unit gets the large span on [0,2) and the
        // small span on [2,4).
        String time = data.getR2_RideTime();//骑行时间
        String timeText = getString(R.string.min);
        SpannableString spannableString = new SpannableString(time + timeText);
        if (!TextUtils.isEmpty(time)) {
            spannableString.setSpan(bigSpan, 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(smallSpan, time == null ? 0 : time.length(), timeText.length() + (time == null ? 0 : time.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(spannableString);

        String distance = data.getR1_Distance();//骑行公里
        String distanceText = getString(R.string.km);
        SpannableString distanceString = new SpannableString(distance + distanceText);
        if (!TextUtils.isEmpty(distance)) {
            distanceString.setSpan(bigSpan, 0, distanceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        distanceString.setSpan(smallSpan, distance == null ? 0 : distance.length(), distanceText.length() + (distance == null ? 0 : distance.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDistance.setText(distanceString);

        String carbon = data.getR4_Save();//零碳量
        String carbonText = getString(R.string.g);
        SpannableString carbonString = new SpannableString(carbon + carbonText);
        if (!TextUtils.isEmpty(carbon)) {
            carbonString.setSpan(bigSpan, 0, carbon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        carbonString.setSpan(smallSpan, carbon == null ? 0 : carbon.length(), carbonText.length() + (carbon == null ? 0 : carbon.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTime.setText(carbonString);

        mTvRideBike.setText("用车编号：");
        mTvRideBike.append(data.getR6_BikeNo());

        mTvRideCost.setText(String.format(getString(R.string.coupon_format), data.getR3_RideCost()));//优惠券
        if (mBtnReserve.getVisibility() != View.VISIBLE) {
            mBtnReserve.setVisibility(View.VISIBLE);
        }
        // onClick tests this tag, not the button text, to send the tap to bluetoothClose.
        mBtnReserve.setText(R.string.bluetooth_close);
        mBtnReserve.setTag(BUTTON_BLUETOOTH_CLOSE);
        if (!LAYOUT_RIDING.equals(mLayPop.getTag())) {//当前不是骑行布局就切换
            mLayPop.setTag(LAYOUT_RIDING);
        }
        mLayPop.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the non-riding map: hides the panel only if it is still tagged as the ride panel,
     * puts the centre pin back, and swaps the bike marker for the user marker and circle. If a
     * marker has not been created yet, the catch skips the remaining visibility changes.
     */
    private void hideRiding() {
        isRiding = false;
        if (LAYOUT_RIDING.equals(mLayPop.getTag())) {
            mLayPop.setVisibility(View.GONE);
        }
        addMarkersToMap();
        try {
            mRideMarker.setVisible(false);
            mLocMarker.setVisible(true);
            mCircle.setVisible(true);

        } catch (NullPointerException e) {

        }
    }

    /**
     * Stops TimerService through its own stop helper and through the framework's stopService.
     */
    public void stopService() {
        TimerService.stop(getActivity());
        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().stopService(intent);
    }

    /**
     * 获取附近可用单车
     *
     * @param start 起点
     */
    private void getNearbyBike(final LatLng start) {
        // Needs a point, login, a user id and a UI delegate; without them it returns before
        // isGetingBike is set. The point is converted with GCJ2WGS.delta before sending, and the
        // reply's positions are converted back in getMarkOptionsList.
        if (start == null) {
            return;
        }
        String userId = mAcache.getAsString("user_id");
        final LatLng wgsStart = new GCJ2WGS().delta(start.latitude, start.longitude);

        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        if (!checkLogin() || userId == null || uiDelegate == null) {
            return;
        }

        isGetingBike = true;

        // Passes getHttpUIDelegate again rather than uiDelegate; both come from the same getter,
        // checked non-null just above.
        apiHelper.getNearby(userId, wgsStart.latitude, wgsStart.longitude, getHttpUIDelegate(), "", new ApiCallback<NearbyBikeModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, NearbyBikeModel result) {
                super.onApiCallback(response, result);
                if (response.isSuccessful()) {
                    if (result == null) {
                        return;
                    }
                    // Only the OK code draws bikes; the parameter-error code goes to the host, and
                    // any other code toasts its message and clears the map.
                    if (result.code.equals(Config.API_CODE_OK)) {
                        List<NearbyBikeModel.R1_BikeList> bikeList = result.getData();

                        // An empty list clears the bike markers and toasts no-bike only when a
                        // refresh tap or a large pan started the request.
                        if (bikeList != null && bikeList.size() > 0) {

                            if (mBikeManager == null) {
                                return;
                            }

                            if (optionList != null) {
                                optionList.clear();
                            }

                            //优化每次更新附近车辆都要创建bitmapDescriptor的制度，使用静态来缓存
                            if (bitmapDescriptorNormal == null) {
                                bitmapDescriptorNormal = BitmapDescriptorFactory.fromResource(R.drawable.marker_bike);
                            }

                            // Each pass reads a bitmap from the cached descriptor and then
                            // replaces the cached descriptor with a freshly built one, so the loop
                            // ends on the first read that returns a bitmap.
                            Bitmap bitmap = null;
                            while (bitmap == null) {
                                bitmap = bitmapDescriptorNormal.getBitmap();
                                bitmapDescriptorNormal = BitmapDescriptorFactory.fromResource(R.drawable.marker_bike);
                            }
                            if (bitmapDescriptorGift == null) {
                                bitmapDescriptorGift = BitmapDescriptorFactory.fromResource(R.drawable.bike_gift);
                            }

                            bitmap = null;
                            while (bitmap == null) {
                                bitmap = bitmapDescriptorGift.getBitmap();
                                bitmapDescriptorGift = BitmapDescriptorFactory.fromResource(R.drawable.bike_gift);
                            }

                            // Icons are passed in because getMarkOptionsList is static and picks
                            // between them per bike.
                            optionList = getMarkOptionsList(bikeList, bitmapDescriptorGift, bitmapDescriptorNormal);


                            mBikeManager.addBikeOptiption(optionList);

                        } else {
                            toastNoBike();
                            mBikeManager.clearBike();
                        }
                    } else if (Config.API_PARAMS_ERROR.equals(result.code)) {
                        showParamsError();
                        mBikeManager.clearBike();
                    } else {
                        if (!TextUtils.isEmpty(result.codeMsg)) {
                            toast(result.codeMsg);
                        }
                        mBikeManager.clearBike();
                    }
                }
                // Runs after any HTTP response, successful or not; if the minimum spin time set by
                // startRefresh is still running, handlerRefresh stops the spinner later instead.
                isRefresh = false;
                if (!showRefresh) {
                    stopRefresh();
                }
                isGetingBike = false;
                // The circle is created on the first reply and then only moved to the new query
                // point.
                if (mCircle == null) {
                    addCircle(start, RADIUS);
                } else {
                    mCircle.setCenter(start);
                    mCircle.setRadius(RADIUS);
                }
            }
        });
    }

    /**
     * Forwards to the host only when the context implements IGoLogin.
     */
    public void showParamsError() {
        if (getContext() != null && getContext() instanceof IGoLogin) {
            ((IGoLogin) getContext()).showPramsError();
        }
    }

    /**
     * Builds one marker per bike with its number as title, the gift icon unless HasGift is "0",
     * and its position passed through gps84_To_Gcj02; a bike with a null number is logged and left
     * out. Returns null for a null or empty list.
     */
    private static ArrayList<MarkerOptions> getMarkOptionsList(List<NearbyBikeModel.R1_BikeList> bikeList, BitmapDescriptor bitmapDescriptorGift, BitmapDescriptor bitmapDescriptorNormal) {
        if (bikeList == null) {
            return null;
        }
        ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>(bikeList.size());
        if (bikeList.size() <= 0) {
            return null;
        }


        for (int i = 0; i < bikeList.size(); i++) {
            NearbyBikeModel.R1_BikeList bike = bikeList.get(i);

            MarkerOptions options = new MarkerOptions();

            String bikeNumber = bike.getBikeNo();

            // Anchor 0.5, 1 puts the bottom middle of the icon on the bike's position.
            options.title(bikeNumber)
                    .icon(!"0".equals(bike.getHasGift()) ? bitmapDescriptorGift : bitmapDescriptorNormal)
                    .position(GCJ2WGS.gps84_To_Gcj02(bike.getLatitude(), bike.getLongitude()))
                    .setFlat(true)
                    .anchor(0.5f, 1f)
                    .infoWindowEnable(false);
            // The snippet carries destination codes only when neither HasGift nor Destination is
            // "0"; for example HasGift "1" and Destination "1,3" give the snippet "1,3", which
            // onMarkerClick shows through setDestination.
            if (!("0".equals(bike.getHasGift()) || "0".equals(bike.getDestination()))) {
                options.snippet(bike.getDestination());
            }

            if (bikeNumber != null) {
                markerOptionsList.add(options);
            } else {
                Log.e("mtag", "getMarkOptionsList bikeNumber == null ");
            }
        }
        return markerOptionsList;
    }

    /**
     * Maps a code from 1 to 5 to a place type name and returns an empty string for any other
     * number; a non-numeric code makes parseInt throw NumberFormatException.
     */
    private String getDes(String des) {
        int desInt = Integer.parseInt(des);
        String desStr = "";
        switch (desInt) {
            case 1:
                desStr = "公交站";
                break;
            case 2:
                desStr = "地铁站";
                break;
            case 3:
                desStr = "学校";
                break;
            case 4:
                desStr = "医院";
                break;
            case 5:
                desStr = "银行";
                break;
        }
        return desStr;
    }

    /**
     * Registered here and unregistered in onDestroy, so EventBus events still arrive while the
     * fragment is paused.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtil.register(this);
    }

    /**
     * Stops location updates that onResume restarts, and lets gotoMyWallet open the coupon screen
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mLocationTask != null) {
            mLocationTask.stopLocate();
        }

        isGoCoupon = false;
    }

    /**
     * Saves the reserved bike number from the panel under book_number while a reservation is
     * active, for onCreateView to reload; isSaveInstance then keeps onDestroy from deleting it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        String bookNumber = mTvReserveBike.getText().toString();
        if (bookNumber != null) {
            if (isBook()) {
                mAcache.put("book_number", bookNumber);
            }
        }

        isSaveInstance = true;
    }

    /**
     * Releases the map, sensors, timer service, location task and EventBus, then drops pending
     * handler posts, so a delayed moveToMyPosition cannot run after mAmap is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mAmap.clear();
        mAmap = null;
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }

        stopService();

        mLocationTask.stopLocate();
        mLocationTask.onDestroy();
        mLocationTask = null;
        EventUtil.unregister(this);

        handlerRefresh.removeCallbacksAndMessages(null);
        // Without a saved instance this is a final exit, so the saved reservation number is
        // dropped.
        if (!isSaveInstance) {
            if (mAcache.getAsString("book_number") != null) {
                mAcache.remove("book_number");
            }
        }

    }


    private boolean showRefresh;//重置搜索地图时需要刷新单车，刷新一段时间后自动停止
    /**
     * Also carries the delayed Runnables posted by onResume and moveToStartPosition; only the
     * empty message from startRefresh reaches handleMessage.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The minimum spin time is over; the spinner stops now if the bike reply has already
            // arrived, otherwise getNearbyBike's callback stops it.
            showRefresh = false;
            if (!isRefresh) {
                stopRefresh();
            }
        }
    };


    /**
     * Starts a refresh only if none is running: spins the icon, arms the minimum-spin timer,
     * checks ride state unless a check is pending, and requests bikes around mStartPosition. A
     * call during a running refresh only reloads bikes once after a return from the finish screen,
     * then clears haGonFinish.
     */
    private void startRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            showRefresh = true;
            // The message fires after R.integer.refresh_time ms and ends the minimum spin time.
            handlerRefresh.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.refresh_time));
            mIvRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_rotate));
            if (!isChecking) {
                checkRideState();//骑行状态查询
            }

            if (mStartPosition != null && !isGetingBike) {
                getNearbyBike(mStartPosition);
            } else {
                Log.e("mtag", logPath + "无法获取附近单车   mStartPosition!=null    ?   " + (mStartPosition != null) + "    isGetingBike?   " + isGetingBike);
            }

        } else {

            if (haGonFinish) {//从骑行结束界面返回
                if (mStartPosition != null && !isGetingBike) {
                    getNearbyBike(mStartPosition);
                }
                haGonFinish = false;
            }
        }
    }

    private void stopRefresh() {
        mIvRefresh.clearAnimation();
    }

    /**
     * The zero coordinates matter only when the pin does not exist yet; it is moved to the view
     * centre right after.
     */
    private void addMarkersToMap() {
        addMarkersToMap(0, 0);
    }

    /**
     * Keeps the start pin at the centre of the map view in screen pixels, so it stays put while
     * the map pans beneath it. Does nothing while a route is shown.
     */
    private void addMarkersToMap(double mStartlatitue, double mStartlongitude) {
        if (isRoute) {
            return;
        }

        if (mPositionMark == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.title(START_POSITION_MARKER_FLAG);
            markerOptions.anchor(0.5f, 1);
            markerOptions.position(new LatLng(mStartlatitue, mStartlongitude));
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_start));
            markerOptions.icon(bitmapDescriptor);

            mPositionMark = mAmap.addMarker(markerOptions);
        }
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        // Z-index 100 draws the pin above the bike markers, and making it not clickable keeps taps
        // on it from being handled as a marker.
        mPositionMark.setZIndex(100);
        mPositionMark.setClickable(false);
        mPositionMark.setInfoWindowEnable(false);
    }
    private int ridingInfo0 = 0;

    /**
     * Set when a ride has just ended; the busy branch of startRefresh and the riding branch of
     * onOpenLockSuccess use it to reload nearby bikes.
     */
    private boolean haGonFinish = false;

    /**
     * Single handler for the map-screen buttons; most branches test login, ride and reservation
     * state before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (getContext() != null && getContext() instanceof IGoLogin) {
                    ((IGoLogin) getContext()).goLogin();
                }
                break;
            case R.id.btn_cancel_book:
                // Confirming calls cancelBook without the exit flag, so the fragment stays open
                // and the panel returns to reserve.
                mDialog = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"}, "", "每天可预约3次，确认取消么？", new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirmd:
                                cancelBook();
                                break;

                        }
                    }
                });
                mDialog.show();
                break;
            case R.id.btn_reserve:
                // During a ride showRiding tags this button BUTTON_BLUETOOTH_CLOSE, so the tap
                // starts bluetooth settlement instead of a reservation.
                if (BUTTON_BLUETOOTH_CLOSE.equals(v.getTag())) {
                    bluetoothClose();
                    return;
                }
                // Reserving needs a shown route: the bike number comes from the on-screen marker
                // at the route's target, whose title is the number.
                if (mWalkRouteResult != null) {
                    final LatLonPoint target = mWalkRouteResult.getTargetPos();
                    final LatLonPoint start = mWalkRouteResult.getStartPos();
                    if (mAmap == null) {
                        return;
                    }

                    final String bikeNo = getReserveMarkerNo(target);
                    if (!TextUtils.isEmpty(bikeNo)) {
                        if (address != null) {
                            mTvAddress.setText(address);
                        }
                        mTvReserveBike.setText(bikeNo);
                        reserveBike(bikeNo, start, target);

                    }

                }
                break;
            // Refused during a reservation; otherwise removes any route, puts the pin back unless
            // riding, and recentres on the user.
            case R.id.iv_my_position:
                if (isBook()) {
                    toast("请先取消预约");
                    return;
                }
                if (mAmap != null) {
                    if (mWalkRouteResult != null) {
                        if (walkRouteOverlay != null) {
                            walkRouteOverlay.removeFromMap();
                        }
                        isRoute = false;
                        if (!isRiding) {
                            addMarkersToMap();
                        }
                    }
                    moveToMyPosition();
                    cancelRoute();
                }
                break;
            case R.id.iv_refresh:


                // During a ride refresh only shows a toast and restarts the timer service
                // connection.
                if (isRiding) {
                    toast(getString(R.string.riding));
                    TimerService.stop(getActivity());
                    TimerService.getConnet(getContext());
                    return;
                }
                if (!checkLogin()) {
                    goToLogin(true);
                    return;
                }
                if (isBook()) {
                    toast(getString(R.string.cancel_reserve));
                    return;
                }
                if (mAmap != null) {
                    if (mWalkRouteResult != null) {
                        if (walkRouteOverlay != null) {
                            walkRouteOverlay.removeFromMap();
                        }
                        isRoute = false;
                        addMarkersToMap();
                    }
                    moveToStartPosition();
                    cancelRoute();
                }


                // Marks the request as user-made, so an empty reply shows the no-bike toast.
                refreshClicked = true;

                startRefresh();
                break;
            case R.id.layout_scancode:
                // Debounced: the first tap sets isclicked and the handler clears it after
                // doubleClickDelay ms.
                if (!isclicked) {
                    isclicked = true;
                    normalHandler.sendEmptyMessageDelayed(preventDoubleClick, doubleClickDelay);
                    //先判断用户是否登陆
                    if (TextUtils.isEmpty(mAcache.getAsString("access_token"))) {
                        // 没有登录
                        if (getContext() != null && getContext() instanceof IGoLogin) {
                            ((IGoLogin) getContext()).goLogin();
                        }

                    } else {
                        // Only riding_status 2 goes on to the account check and scan. Status 1
                        // toasts and reopens the ride panel; an empty or 0 status asks the server
                        // and stops, so the user must tap again; any other value stops silently.
                        if (!"2".equals(mAcache.getAsString("riding_status"))) {
                            String ridingStatus = mAcache.getAsString("riding_status");
                            if (ridingStatus != null && !"0".equals(ridingStatus)) {
                                if ("1".equals(ridingStatus)) {
                                    toast(getString(R.string.riding));
                                    if (LAYOUT_RIDING.equals(mLayPop.getTag())) {
                                        if (mLayPop.getVisibility() != View.VISIBLE) {
                                            mLayPop.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                                return;
                            } else {
                                if (!isChecking) {
                                    checkRideState();
                                }
                            }

                        } else {

                            checkCanUse();//判断是否可以用车
                        }
                    }
                }

                break;
            case R.id.iv_service:
                // Login is tested through the token only.
                if (checkLogin()) {
                    startActivity(new Intent(getContext(), UserServiceActivity_.class));
                } else {
                    toast("请登录后再试");
                }
                break;

            case R.id.iv_gift:
                gotoMyWallet();//跳转的优惠卷
                break;
            default:
                break;
        }
    }

    /**
     * Goes to getMac only when logged in, riding, with known bike and order numbers and bluetooth
     * present and on. Otherwise the first failing hardware or order check picks the toast; if only
     * login or ride state fails, nothing is shown.
     */
    private void bluetoothClose() {
        if (checkLogin() && isRiding && !TextUtils.isEmpty(bikeNumber) && !TextUtils.isEmpty(orderNumber)
                && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getMac();
        } else if (BluetoothAdapter.getDefaultAdapter() == null) {
            toast("您的手机不支持蓝牙，无法通过蓝牙结算");
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            toast("请先打开蓝牙，进行蓝牙结算");
        } else if (bikeNumber == null || orderNumber == null) {
            toast("暂无法获取您的订单信息");
        }
    }

    /**
     * Asks the server for the account status and stores it under the cache key "0". Status 1 opens
     * identity verification; 4 with a positive balance cancels any reservation, hides the reserve
     * panel and opens the scanner; 4 without one toasts. Statuses 2, 3, 5 and 0 do nothing and any
     * other is toasted raw.
     */
    private void checkCanUse() {
        String userId = mAcache.getAsString("user_id");
        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        String token = mAcache.getAsString("access_token");
        if (userId != null && uiDelegate != null && token != null) {
            apiHelper.getUserStatus(userId, uiDelegate, "", new ApiCallback<UserStatusModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, UserStatusModel result) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if (result.code.equals(Config.API_CODE_OK)) {
                        String userState = result.getData().getR1_Status();
                        String asString = mAcache.getAsString("0");
                        if (!userState.equals(asString)) {
                            mAcache.put("0", userState);
                        }
                        if ("1".equals(userState)) {//=1 未认证过
                            toast(R.string.no_veriyfy);
                            startActivity(new Intent(getAppActivity(), IdentifyVerify2Activity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } else if ("2".equals(userState) || "3".equals(userState)) {
                            //不做处理
                        } else if ("4".equals(userState)) {
                            // The balance is parsed as a float; "0.00" gives 0, which is not above
                            // 0, so the no-money toast shows, and a non-numeric balance throws.
                            if (Float.parseFloat(result.getData().getR3_Balance()) > 0) {
                                if (isBook()) {
                                    cancelBook(exist());
                                }
                                if (LAYOUT_RESERVE.equals(mLayPop.getTag()) && mLayPop.getVisibility() == View.VISIBLE) {
                                    Log.e("mTag", logPath + "mLayReserve visible");
                                    mLayPop.setVisibility(View.GONE);//当预定车辆和路线时取消预定
                                }
                                goToScan();
                            } else {
                                toast(getString(R.string.no_enouth_money));
                            }
                        } else if ("5".equals(userState) || "0".equals(userState)) {
                            //不做处理
                        } else {
                            toast("userState=" + userState);
                        }
                    } else {
                        toast(result.codeMsg);
                    }
                }
            });
        }
    }

    private boolean exist() {
        return isExist;
    }

    /**
     * Builds the dialog only if mDialog is null; this dialog's confirm reads isExist at click time
     * through exist().
     */
    private void showCancelDialog() {
        if (mDialog == null) {
            mDialog = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"}, "取消预定", "每天可预约3次，确认取消么？", new MyCustomDialog.OnCustomDialogListener() {
                @Override
                public void back(View v) {
                    switch (v.getId()) {
                        case R.id.btn_confirmd:
                            cancelBook(exist());
                            break;

                    }
                }
            });
        }
        mDialog.show();
    }

    private void goToScan() {
        // The source extra tells the scanner it was opened from the main screen.
        startActivity(new Intent(getActivity(), QrScanActivity.class).putExtra("source", "main"));
    }

    private void goToLogin(boolean isLogin) {
        if (getContext() != null && getContext() instanceof IGoLogin) {
            ((IGoLogin) getContext()).goLogin();
        }
    }


    /**
     * Finds the visible marker at the route's target after rounding both to six decimals; for
     * example 30.1234567 and 30.123457 both become 30.123457 and match. Returns that marker's
     * title, the bike number, or null if no marker is visible or none matches.
     */
    private String getReserveMarkerNo(LatLonPoint target) {

        List<Marker> mapScreenMarkers = mAmap.getMapScreenMarkers();
        if (mapScreenMarkers == null || mapScreenMarkers.size() == 0) {
            return null;
        }

        for (Marker marker : mapScreenMarkers) {

            // Marker and target positions are both rounded to six decimals before an exact double
            // comparison.
            DecimalFormat decimalFormat = new DecimalFormat("#.000000");
            String latitude = decimalFormat.format(marker.getPosition().latitude);
            String longitude = decimalFormat.format(marker.getPosition().longitude);

            double markerLati = Double.valueOf(latitude);
            double markerLong = Double.valueOf(longitude);

            double targetLati = Double.valueOf(decimalFormat.format(target.getLatitude()));
            double targetLong = Double.valueOf(decimalFormat.format(target.getLongitude()));
            if (markerLati == targetLati && markerLong == targetLong) {
                return marker.getTitle();
            }
        }
        return null;
    }


    /**
     * 车辆预定
     */
    private void reserveBike(final String bikeNo, final LatLonPoint start, final LatLonPoint target) {
            // A new limit dialog is built on every tap; only its confirm button sends the
            // reservation, and only with a user id, bike number and token.
            customDialogReserveLimit = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"}, "", getString(R.string.reserve_limit), new MyCustomDialog.OnCustomDialogListener() {
                @Override
                public void back(View v) {
                    switch (v.getId()) {
                        case R.id.btn_canceld:
                            customDialogReserveLimit.dismiss();
                            break;
                        case R.id.btn_confirmd:
                            final String userId = mAcache.getAsString("user_id");
                            if (userId == null || bikeNo == null) {
                                return;
                            }
                            String token = mAcache.getAsString("access_token");
                            if (token == null) {
                                return;
                            }
                            apiHelper.reserveBike(userId, bikeNo, getHttpUIDelegate(), "预约中", new ApiCallback<ReserveModel>() {
                                @Override
                                protected void onApiCallback(HttpResponse response, ReserveModel result) {
                                    super.onApiCallback(response, result);
                                    if (!response.isSuccessful()) {
                                        return;
                                    }
                                    if (result == null) {
                                        return;
                                    }
                                    if (result.code.equals(Config.API_CODE_OK)) {
                                        if (result == null) {
                                            return;
                                        }
                                        // The server gives the expiry in seconds; it is stored in
                                        // milliseconds in book_flag with both route ends. Example:
                                        // an expiry 900 s ahead of now starts the countdown at
                                        // about 900000 ms.
                                        Long time = result.getData().getR1_Timestamp();
                                        mAcache.put("book_flag", new BookRoute(bikeNo, start.getLatitude(), start.getLongitude(), target.getLatitude(), target.getLongitude(), time * 1000));
                                        mCvCountdownView.start(time * 1000 - System.currentTimeMillis());
                                        // The top guide bar stays hidden for as long as the
                                        // reservation is shown.
                                        layout_top.setVisibility(View.GONE);//预定成功时隐藏引导
                                        mLayReserve.setVisibility(View.GONE);
                                        mLayCountDown.setVisibility(View.VISIBLE);
                                    } else {
                                        toast(result.codeMsg);
                                    }
                                }
                            });
                            break;

                    }
                }
            });
        customDialogReserveLimit.show();
    }

    private void initLocation() {
        //初始化定位
        mLocationTask = new LocationTask(getActivity());
        // Location results arrive in onLocationGet and reverse-geocode results in onRegecodeGet on
        // this fragment.
        mLocationTask.setOnLocationGetListener(this);
    }


    /**
     * Only slides the panel away, and only when it is visible and tagged as the reserve panel;
     * removing the route overlay is left to the callers.
     */
    private void cancelRoute() {
        if (LAYOUT_RESERVE.equals(mLayPop.getTag())) //当预定车辆和路线时取消预定
        {
            if (mLayPop.getVisibility() == View.VISIBLE) {
                popDismiss();
            }
        }
    }

    private void cancelBook() {
        cancelBook(false);
    }

    /**
     * With isExist true the activity finishes after the call returns, whatever the response,
     * unless it is already destroyed. Otherwise only the OK code stops the countdown, clears
     * book_flag, restores the reserve controls, removes the route and recentres on the user.
     */
    private void cancelBook(final boolean isExist) {
        final String userId = mAcache.getAsString("user_id");

        apiHelper.cancelBook(userId, getHttpUIDelegate(), "加载中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel result) {
                super.onApiCallback(response, result);
                if (isExist) {
                    if (!getActivity().isDestroyed()) {
                        mCvCountdownView.stop();
                        mAcache.remove("book_flag");
                        getActivity().finish();
                    }
                } else {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if (result.code.equals(Config.API_CODE_OK)) {
                        mCvCountdownView.stop();
                        mAcache.remove("book_flag");
                        mLayCountDown.setVisibility(View.GONE);
                        mLayReserve.setVisibility(View.VISIBLE);
                        if (mAmap != null) {
                            if (mWalkRouteResult != null) {
                                if (walkRouteOverlay != null) {
                                    walkRouteOverlay.removeFromMap();
                                }
                                isRoute = false;
                                isreserving = false;
                                List<Marker> mapScreenMarkers = mAmap.getMapScreenMarkers();
                                for (Marker mapScreenMarker : mapScreenMarkers) {
                                    if (mapScreenMarker.getTitle().equals("起点")) {
                                        mPositionMark = mapScreenMarker;

                                    }
                                }

                            }
                            moveToMyPosition();
                            cancelRoute();//当预定车辆和路线时取消预定
                        }
                    } else {
                        toast(result.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * If the host does not implement OnFragmentListener the cast fails, the exception is dropped
     * and mCallback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnFragmentListener) context;
        } catch (Exception ex) {

        }
    }

    /**
     * Address of the latest location update; used by the search screen and shown in the reserve
     * panel.
     */
    String address = null;
    String getBikeNo = null;

    /**
     * Handles each location update: stores address, city and position, reports the address to the
     * host, and creates the hidden riding marker the first time. While riding the camera and bike
     * marker follow the user; otherwise the first update creates the user marker and loads bikes
     * unless a reservation exists, and later updates move the marker, recentre and reload bikes.
     */
    @Override
    public void onLocationGet(PositionEntity positionEntity) {
        address = positionEntity.address;
        cityCode = positionEntity.city;
        if (mTvAddress != null) {
            mTvAddress.setText(address);
        }
        myPosition = new LatLng(positionEntity.latitue, positionEntity.longitude);

        // An empty address is reported to the host as the unknown-position text.
        mCallback.address(TextUtils.isEmpty(positionEntity.address) ? "未知位置" : positionEntity.address);

        if (mRideMarker == null) {
            addRidingMarker(myPosition);
            mRideMarker.setVisible(false);
        }

        if (isRiding) {
            moveToMyPosition();
            mRideMarker.setPosition(myPosition);
            mRideMarker.setVisible(true);
            // onOpenLockSuccess removes the pin and sets it to null
            if (mPositionMark != null && mPositionMark.isVisible()) {
                mPositionMark.setVisible(false);
            }
        } else {
            // onWalkRouteSearched removes the pin and sets it to null while the route is shown
            if (mPositionMark != null && !mPositionMark.isVisible()) {
                mPositionMark.setVisible(true);
            }
            if (!mFirst) {
                mFirst = true;
                addMarker(myPosition);
                //设置方向传感器对应的标记
                mSensorHelper.setCurrentMarker(mLocMarker);
                //获取附近信息
                if (isBook()) {
                    // Returns before loading bikes while a reservation is active; later updates
                    // take the other branch and load them regardless.
                    return;
                }
                if (!isGetingBike) {
                    getNearbyBike(myPosition);
                }
            } else {
                if (mLocMarker != null) {
                    mLocMarker.setPosition(myPosition);
                    moveToMyPosition();
                }
                if (!isGetingBike) {
                    getNearbyBike(myPosition);
                }
            }
        }
    }

    public boolean isBook() {
        return isBook(mAcache, logPath);
    }

    /**
     * Decides from whatever book_flag holds: a BookRoute or a String in milliseconds, a
     * ReserveModel as given, or a CheckReserveModel in seconds. Example: a CheckReserveModel
     * expiry 600 s after now gives now plus 600000 ms, so true; a missing or unparseable value
     * gives 0, so false.
     */
    public static boolean isBook(ACache acache, String tag) {
        Object asObject = acache.getAsObject("book_flag");
        long stamp = 0;
        if (asObject != null) {
            if (asObject instanceof BookRoute) {
                stamp = ((BookRoute) asObject).getTimeStamp();
            } else if (asObject instanceof String) {
                try {
                    stamp = Long.parseLong((String) asObject);
                } catch (NumberFormatException e) {
                    stamp = 0;
                }
            } else if (asObject instanceof ReserveModel) {
                stamp = ((ReserveModel) asObject).getData().getR1_Timestamp();

            } else if (asObject instanceof CheckReserveModel) {
                // The server's timestamp is in seconds.
                stamp = ((CheckReserveModel) asObject).getData().getR4_Timestamp() * 1000;
            }
        }
        return stamp > System.currentTimeMillis();
    }

    /**
     * Asks the server whether the reservation for bikeNum is still running; a future expiry caches
     * the model in book_flag and redraws the route, anything else puts the start pin back.
     */
    private void checkBook(final String bikeNum) {
        if (bikeNum == null) {
            return;
        }
        Object cache = mAcache.getAsString("book_flag");
        if (cache != null) {
            if (cache instanceof CheckReserveModel) {
                showBookRoute((CheckReserveModel) cache, bikeNum);
                Log.e("mtag", logPath + "! o instanceof BookRoute");
            }
        }

        String userId = mAcache.getAsString("user_id");
        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        if (userId == null || uiDelegate == null) {
            return;
        }

        apiHelper.checkReserve(userId, getHttpUIDelegate(), "", new ApiCallback<CheckReserveModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CheckReserveModel result) {
                super.onApiCallback(response, result);
                if (!response.isSuccessful()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if (result.code.equals(Config.API_CODE_OK)) {
                    if (result.getData().getR4_Timestamp() * 1000 > System.currentTimeMillis()) {
                        mAcache.put("book_flag", result);
                        showBookRoute(result, bikeNum);
                    } else {
                        addMarkersToMap();
                    }
                } else {
                    addMarkersToMap();
                }
            }
        });
    }

    /**
     * Redraws an active reservation: the camera target becomes the route start and the reserved
     * bike's converted position the end, then reverse geocoding and the walking route start, the
     * panel is shown and tagged reserve, and the countdown restarts from the remaining
     * milliseconds.
     */
    private void showBookRoute(CheckReserveModel result, String bikeNum) {
        Long timeStamp = result.getData().getR4_Timestamp();

        if (timeStamp * 1000 > System.currentTimeMillis()) {
            mStartPosition = mAmap.getCameraPosition().target;
            mEndPosition = GCJ2WGS.gps84_To_Gcj02(Double.parseDouble(result.getData().getR2_Latitude()), Double.parseDouble(result.getData().getR3_Longitude()));
            mRegeocodeTask.search(mEndPosition.latitude, mEndPosition.longitude);

            if (mWalkRouteResult != null) {
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
            }
            // The action plane_for_route matches no case in onWalkRouteSearched, so a restored
            // reservation only draws the route and does not call popShow.
            walkPlanJson = new JSONObject();
            try {
                walkPlanJson.put("action", "plane_for_route");
                walkPlanJson.put("bikeNumber", bikeNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            searchWalkResult();

            // A hidden reserve panel is just shown; a hidden panel with another tag is shown and
            // retagged; a visible panel is only retagged.
            if (mLayPop.getVisibility() != View.VISIBLE && LAYOUT_RESERVE.equals(mLayPop.getTag())) {
                mLayPop.setVisibility(View.VISIBLE);
            } else if (mLayPop.getVisibility() != View.VISIBLE) {
                mLayPop.setVisibility(View.VISIBLE);
                mLayPop.setTag(LAYOUT_RESERVE);
            } else {
                mLayPop.setTag(LAYOUT_RESERVE);
            }

            if (mTvReserveBike != null && bikeNum != null) {
                mTvReserveBike.setText(bikeNum);
            }
            if (address != null) {
                mTvAddress.setText(address);
            }
            mCvCountdownView.start(timeStamp * 1000 - System.currentTimeMillis());
            mLayReserve.setVisibility(View.GONE);
            layout_top.setVisibility(View.GONE);
            mLayCountDown.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Example: RADIUS 1000 is drawn with a 2000 m radius, because the radius passed in is doubled.
     */
    private void addCircle(LatLng latlng, double radius) {
        if (latlng == null) {
            return;
        }
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius * 2);
        mCircle = mAmap.addCircle(options);
    }


    /**
     * Created once; later updates move the existing marker. The 0.5, 0.5 anchor centres the icon
     * on the position.
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.navi_map_gps));
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title(LOCATION_MARKER_FLAG);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }


    /**
     * Uses the bike icon anchored at its bottom middle, like the bike markers, but it cannot be
     * clicked.
     */
    private void addRidingMarker(LatLng latlng) {
        BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.drawable.marker_bike);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title(LOCATION_MARKER_FLAG);
        options.anchor(0.5f, 1f);
        options.position(latlng);
        mRideMarker = mAmap.addMarker(options);
        mRideMarker.setInfoWindowEnable(false);
        mRideMarker.setClickable(false);
    }

    /**
     * 显示加载对话框
     */
    public void showDialog() {
        // Shown while a walking route is computed; onWalkRouteSearched hides it whatever the
        // result.
        if (customAlertDialog == null) {
            customAlertDialog = new CustomAlertDialog(getActivity(), "加载中");
        }
        customAlertDialog.show();
    }

    /**
     * 关闭
     */
    public void hideDialog() {
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
    }

    private TextView riddingPopDistance = null;

    /**
     * Turns the shared panel into the reserve panel for bikeNo, requests its price and base time
     * when logged in, relabels the columns for walking, hides the ride texts and slides the panel
     * in from above over 1000 ms.
     */
    public void popShow(String bikeNo) {
        if (!LAYOUT_RESERVE.equals(mLayPop.getTag())) {//当前不是预定布局
            mLayPop.setTag(LAYOUT_RESERVE);
            mBtnReserve.setText(getString(R.string.reserve_button));
            mBtnReserve.setTag(BUTTON_RESERVE);
        }
        mTvReserveBike.setText(bikeNo);
        if (mTvAddress.getVisibility() != View.VISIBLE) {
            mTvAddress.setVisibility(View.VISIBLE);
        }

        // getPrice throws on a null argument, so the login, context and bike number checks here
        // come first.
        if (checkLogin() && getContext() != null && !TextUtils.isEmpty(bikeNo)) {
            if (delegate == null) {
                delegate = new DefaultHttpUIDelegate(getContext(), new Refer<>());
            }

            // The ApiCallback is built once and kept in getPriceCallback, so later pops reuse it;
            // each reply calls onGetSucess of the IgetPriceCallBack that first built it.
            final IgetPriceCallBack igetPriceCallBack = new IgetPriceCallBack() {
                @Override
                public void onGetSucess(String price, String baseTime) {
                    AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_9));
                    AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_8));
                    String priceText = getString(R.string.coupon_unit);

                    // Example: a price made of "2" and the coupon unit text gets a large span on
                    // the "2" and a small span on the unit; a price without the unit is large
                    // throughout.
                    SpannableString priceString = new SpannableString(price);
                    priceString.setSpan(bigSpan, 0, price.contains(priceText) ? (price.length() - priceText.length()) : price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (price.contains(priceText)) {
                        int beginIndex = price.indexOf(priceText);
                        priceString.setSpan(smallSpan, beginIndex, priceText.length() + beginIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvPrice.setText(priceString);
                    tvBaseTime.setText(baseTime);
                }

                @Override
                public ApiCallback<PriceModel> getCallBack() {
                    if (getPriceCallback == null) {
                        getPriceCallback = new ApiCallback<PriceModel>() {
                            @Override
                            protected void onApiCallback(HttpResponse response, PriceModel result) {
                                super.onApiCallback(response, result);
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                if (Config.API_CODE_OK.equals(result.code)) {//请求成功
                                    if (result.getData() != null) {
                                        String basetime = result.getData().getBasetime();
                                        String price = result.getData().getPrice();

                                        onGetSucess(formatPrice(price), formatBaseTime(basetime));

                                    }
                                }
                            }
                        };
                    }
                    return getPriceCallback;
                }
            };
            String userId = mAcache.getAsString("user_id");
            getPrice(apiHelper, getContext(), igetPriceCallBack, bikeNo, userId, delegate);
        }

        riddingPopDistance.setText(getString(R.string.distance_start_location));
        tvThird.setText(R.string.walk_time);
        layout_top.setBackgroundResource(R.drawable.reserve_top_bg);
        if (mTvRideCost != null && mTvRideCost.getVisibility() == View.VISIBLE) {
            mTvRideCost.setVisibility(View.GONE);
        }
        if (mTvRideBike != null && mTvRideBike.getVisibility() == View.VISIBLE) {
            mTvRideBike.setVisibility(View.GONE);
        }


        if (mLayPop.getVisibility() != View.VISIBLE) {//隐藏
            mLayPop.setVisibility(View.VISIBLE);
        }

        // Slides in from above; setFillAfter keeps the panel at its end position once the
        // animation finishes.
        TranslateAnimation ta = new TranslateAnimation(0, 0, -DisplayUtil.dip2px(getActivity(), mLayPop.getHeight()), 0);
        ta.setDuration(1000);
        ta.setFillAfter(true);
        mLayPop.startAnimation(ta);
    }

    /**
     * Slides the panel up over 1000 ms and sets it GONE only when the animation ends, so it still
     * counts as visible during the slide.
     */
    public void popDismiss() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -DisplayUtil.dip2px(getActivity(), mLayPop.getHeight()));
        ta.setDuration(1000);
        ta.setFillAfter(true);
        mLayPop.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayPop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Returns without moving while canmove is false or before the first location update; the
     * camera is set with zero tilt and bearing.
     */
    private void moveToMyPosition(int zoom) {
        if (!canmove) {
            return;
        }
        if (myPosition != null) {
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition, zoom, 0, 0)));
        }
    }

    private void moveToMyPosition() {
        moveToMyPosition(ZOOM);
    }

    /**
     * Blocks moveToMyPosition for 3000 ms even when mStartPosition is null, then animates to the
     * start.
     */
    private void moveToStartPosition(int zoom) {
        canmove = false;
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                canmove = true;
            }
        }, 3000);
        if (mStartPosition != null) {
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mStartPosition, zoom, 0, 0)));
        }
    }

    private void moveToStartPosition() {
        moveToStartPosition(ZOOM);
    }

    /**
     * Logged in means a non-empty access_token; it reads the cache through ACache.get, so it does
     * not depend on mAcache being set.
     */
    public boolean checkLogin() {
        String token = ACache.get(getActivity()).getAsString("access_token");
        return !TextUtils.isEmpty(token);

    }

    /**
     * Applies a reverse-geocode result only when its coordinates exactly equal mEndPosition, which
     * drops answers for a bike tapped earlier.
     */
    @Override
    public void onRegecodeGet(PositionEntity positionEntity) {
        if (mEndPosition != null && positionEntity.latitue == mEndPosition.latitude && positionEntity.longitude == mEndPosition.longitude) {
            if (!TextUtils.isEmpty(positionEntity.address)) {
                mTvAddress.setText(positionEntity.address);
            } else {
                mTvAddress.setText("未知位置");
            }
        }
    }

    /**
     * Restores state once the map is ready: a cached riding status replays the unlock event, any
     * other status loads bikes, and no status restores a reservation from a cached BookRoute or
     * else asks the server. Logged-out users only get the start pin.
     */
    @Override
    public void onMapLoaded() {//在地图加载完以后判断是否需要预定
        //判断app的登录状态
        if (checkLogin()) {
            String ridingStatus = mAcache.getAsString("riding_status");
            if ((!TextUtils.isEmpty(ridingStatus))) {
                if (ridingStatus.equals("1")) {//1 正在骑行
                    getLockStatus("unlocking_success");
                } else {
                    if (myPosition != null) {
                        getNearbyBike(myPosition);//判断是否需要获取附近单车
                    } else {
                        Log.e("mtag", logPath + "获取失败 position == null ");
                    }

                }
            } else {
                // checkBook and the server check below store other types under "book_flag".
                Object booked = mAcache.getAsObject("book_flag");
                // Example: a BookRoute whose expiry is 120000 ms ahead starts the countdown at
                // about 120000 ms and redraws the route; a past one puts the start pin back.
                BookRoute bookRoute = booked instanceof BookRoute ? (BookRoute) booked : null;
                if (bookRoute != null) {
                    if (bookRoute.getTimeStamp() > System.currentTimeMillis()) {
                        mCvCountdownView.start(bookRoute.getTimeStamp() - System.currentTimeMillis());
                        mStartPosition = new LatLng(bookRoute.getmStartlatitue(), bookRoute.getmStartlongitude());
                        mEndPosition = new LatLng(bookRoute.getmTargetlatitue(), bookRoute.getmTargetlongitude());

                        walkPlanJson = new JSONObject();
                        try {
                            walkPlanJson.put("action", "plane_for_route");
                            walkPlanJson.put("bikeNumber", bookRoute.getBikeNo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        searchWalkResult();
                        showDialog();
                    } else {
                        addMarkersToMap();
                    }
                } else {
                    String userId = mAcache.getAsString("user_id");
                    apiHelper.checkReserve(userId, getHttpUIDelegate(), "", new ApiCallback<CheckReserveModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, CheckReserveModel result) {
                            super.onApiCallback(response, result);
                            if (!response.isSuccessful()) {
                                return;
                            }
                            if (result == null) {
                                return;
                            }
                            if (result.code.equals(Config.API_CODE_OK)) {
                                Long timeStame = result.getData().getR4_Timestamp();
                                if (timeStame * 1000 > System.currentTimeMillis()) {
                                    // Stored as a String of milliseconds, the form that isBook
                                    // parses with Long.parseLong.
                                    mAcache.put("book_flag", String.valueOf(timeStame * 1000));
                                    mEndPosition = new LatLng(Double.parseDouble(result.getData().getR2_Latitude()), Double.parseDouble(result.getData().getR3_Longitude()));
                                } else {
                                    addMarkersToMap();
                                }
                            } else {
                                addMarkersToMap();
                            }
                        }
                    });
                }
            }
        } else {
            addMarkersToMap();
        }
    }

    /**
     * 搜索步行线路规划结果
     */
    public void searchWalkResult() {
        // Needs both ends; the route arrives asynchronously in onWalkRouteSearched, which also
        // closes the loading dialog.
        if (mStartPosition == null) {
            return;
        }
        if (mEndPosition == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mStartPosition.latitude, mStartPosition.longitude), new LatLonPoint(mEndPosition.latitude, mEndPosition.longitude));

        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * Fires repeatedly while the camera moves; stops the refresh spinner only when the minimum
     * spin time has already passed.
     */
    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        if (isRefresh && !showRefresh) {
            stopRefresh();
        }
    }

    /**
     * After each pan outside a ride, recentres the pin, takes the camera target as the new
     * mStartPosition and measures how far it moved. A move over 300 m refreshes when logged in; a
     * smaller move loads bikes only the first time. Example: a 450 m pan calls startRefresh, a 120
     * m pan after the first load does nothing.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isRiding) {
            addMarkersToMap();
        }
        float distance = 0;
        if (!isRoute && !isRiding) {
            if (mStartPosition != null) {
                distance = AMapUtils.calculateLineDistance(cameraPosition.target, mStartPosition);


            }

            mStartPosition = cameraPosition.target;

            if (distance > 300) {
                if (checkLogin()) {
                    if (distance > DISTANCE_MOVE) {
                        isCameraChange = true;
                        startRefresh();
                    }
                }
            } else {
                if (firstChange) {
                    isCameraChange = true;
                    if (mStartPosition != null && !isGetingBike) {
                        getNearbyBike(mStartPosition);
                    }
                    firstChange = false;
                }
            }
        }

    }

    /**
     * Taps during a reservation or ride are consumed and ignored; taps on the centre pin or user
     * marker return false, leaving them to the map's default handling. A bike tap shows its
     * destination tags, reverse-geocodes its position and plans a walking route from
     * mStartPosition; the reserve panel opens when the route arrives.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mAmap != null) {
            if (isBook() || isRiding) {
                return true;
            }
            if (marker.equals(mPositionMark)) {//点击起点，什么都不发生

            } else if (marker.equals(mLocMarker)) {//点击当前位置 什么都不发生

            } else {
                if (!TextUtils.isEmpty(marker.getSnippet())) {
                    setDestination(marker.getSnippet());
                } else {
                    hideDestination();
                }

                final String bikeNumber = marker.getTitle();//单车编号
                mEndPosition = marker.getPosition();
                mRegeocodeTask.search(mEndPosition.latitude, mEndPosition.longitude);
                mRegeocodeTask.setOnLocationGetListener(this);

                if (mWalkRouteResult != null && walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                // plan_for_reserve makes onWalkRouteSearched call popShow with this bike number.
                walkPlanJson = new JSONObject();
                try {
                    walkPlanJson.put("action", "plan_for_reserve");
                    walkPlanJson.put("bikeNumber", bikeNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                searchWalkResult();
                showDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Throws on an empty snippet, so callers test it first, as onMarkerClick does.
     */
    private void setDestination(String des) {
        if (TextUtils.isEmpty(des)) {
            throw new RuntimeException("snippet is null ");
        }

        String destination = des;

        // A comma list becomes tag names joined by " | ": "1,3" gives the name for 1, then " | ",
        // then the name for 3. A single code gives its name alone.
        if (destination.contains(",")) {
            String[] split = destination.split(",");
            destination = "";
            for (int i = 0; i < split.length; i++) {
                if (i != split.length - 1) {
                    destination += (RideFinishActivity.getDes(split[i]) + " | ");
                } else {
                    destination += (RideFinishActivity.getDes(split[i]));
                }
            }
        } else {
            // A single code goes straight to RideFinishActivity.getDes.
            destination = RideFinishActivity.getDes(destination);
        }
        tvDestination.setText(destination);


        if (destinationLine.getVisibility() != View.VISIBLE) {
            destinationLine.setVisibility(View.VISIBLE);
        }
        if (destinationLayout.getVisibility() != View.VISIBLE) {
            destinationLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the destination line and list only if they are showing.
     */
    void hideDestination() {
        if (destinationLine.getVisibility() == View.VISIBLE) {
            destinationLine.setVisibility(View.GONE);
        }
        if (destinationLayout.getVisibility() == View.VISIBLE) {
            destinationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Example: "2" becomes "2张".
     */
    public static String formatPrice(String price) {
        return price + "张";
    }

    /**
     * Example: "30" becomes "每30分钟".
     */
    public static String formatBaseTime(String baseTime) {
        return "每" + baseTime + "分钟";
    }


    /**
     * Throws NullPointerException on any null argument instead of returning quietly; the reply
     * goes to the ApiCallback supplied by igetPriceCallBack.
     */
    public static void getPrice(ApiHelper apiHelper, Context context, IgetPriceCallBack igetPriceCallBack, String bikeNum, String usrId, HttpUIDelegate uiDelegate) {
        if (apiHelper == null || context == null || igetPriceCallBack == null || bikeNum == null || usrId == null || uiDelegate == null) {
            throw new NullPointerException("获取价格和骑行时间 apiHelper==null||context==null||igetPriceCallBack==null||bikeNum==null||usrId==null||uiDelegate==null");
        }

        apiHelper.getPriceAndBaseTime(usrId, bikeNum, uiDelegate, igetPriceCallBack.getCallBack());
    }

    /**
     * Tells onWalkRouteSearched what started the search: plan_for_reserve pops the reserve panel,
     * any other action only draws the route.
     */
    JSONObject walkPlanJson;
    /**
     * Price callback kept across pops by the IgetPriceCallBack built in popShow.
     */
    ApiCallback<PriceModel> getPriceCallback;

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * Removes the centre pin first, so it is gone even when the search fails. With a result
     * holding at least one path it stores the result, sets isRoute, shows the first path's walking
     * time and distance, draws the overlay and shows the countdown or reserve controls depending
     * on isBook.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (mPositionMark != null) {
            mPositionMark.remove();
            mPositionMark = null;
        }

        hideDialog();
        // Only code 1000 counts as success; any other is toasted with the code appended.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    isRoute = true;
                    AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_9));
                    AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_8));
                    final WalkPath walkPath = result.getPaths().get(0);
                    int dis = (int) walkPath.getDistance();
                    int dur = (int) walkPath.getDuration();
                    String timeText = AMapUtil.getFriendlyTime(dur);
                    String disText = AMapUtil.getFriendlyLength(dis);
                    Log.d("onWalkRouteSearched", "duration " + dur + " distance " + disText);//距离 米为单位


                    //记录开始放置字符串和结束的位置
                    int startSmall = 0;
                    int endSmall = 0;

                    SpannableString spanTime = new SpannableString(timeText);

                    // Splits the time text into runs of digits and dots, drawn large, and other
                    // runs, drawn small. Example: "12分钟" gets the large span on [0,2) and the
                    // small span on [2,4).
                    for (int i = 0; i < timeText.length(); ) {
                        if (timeText.charAt(i) >= '0' && timeText.charAt(i) <= '9') {
                            startSmall = i;
                            //增加判断的条件如果它是小数'.' 那么也到数字 eg: 12.5
                            i = i + 1;

                            while (i < timeText.length() && (timeText.charAt(i) >= '0' && timeText.charAt(i) <= '9' || timeText.charAt(i) == '.')) {
                                i = i + 1;
                            }
                            endSmall = i;
                            spanTime.setSpan(bigSpan, startSmall, endSmall, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            startSmall = i;
                            i = i + 1;
                            while (i < timeText.length() && ((timeText.charAt(i) < '0' || timeText.charAt(i) > '9') && timeText.charAt(i) != '.')) {
                                i = i + 1;
                            }
                            endSmall = i;
                            spanTime.setSpan(smallSpan, startSmall, endSmall, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }


                    mTvTime.setText(spanTime);

                    //记录开始放置字符串和结束的位置
                    startSmall = 0;
                    endSmall = 0;

                    SpannableString spanDistance = new SpannableString(disText);
                    // Same split for the distance text; for example "350米" gets the large span on
                    // "350" and the small span on "米".
                    for (int i = 0; i < disText.length(); ) {
                        if (disText.charAt(i) >= '0' && disText.charAt(i) <= '9') {
                            startSmall = i;
                            //增加判断的条件如果它是小数'.' 那么也到数字 eg: 12.5
                            i = i + 1;

                            while (i < disText.length() && disText.charAt(i) >= '0' && disText.charAt(i) <= '9' || disText.charAt(i) == '.') {
                                i = i + 1;
                            }
                            endSmall = i;
                            spanDistance.setSpan(bigSpan, startSmall, endSmall, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            startSmall = i;
                            i = i + 1;
                            while (i < disText.length() && ((disText.charAt(i) < '0' || disText.charAt(i) > '9') && disText.charAt(i) != '.')) {
                                i = i + 1;
                            }
                            endSmall = i;
                            spanDistance.setSpan(smallSpan, startSmall, endSmall, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }
                    mTvDistance.setText(spanDistance);

                    walkRouteOverlay = new WalkRouteOverlay(
                            getActivity(), mAmap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.zoomToSpan(mMapView.getHeight() * 2 / 5);
                    // During a reservation the overlay is added with true and the countdown shows;
                    // otherwise with false and the reserve button shows.
                    if (isBook()) {
                        walkRouteOverlay.addToMap(true);
                        mLayReserve.setVisibility(View.GONE);
                        mLayCountDown.setVisibility(View.VISIBLE);
                    } else {
                        walkRouteOverlay.addToMap(false);
                        mLayCountDown.setVisibility(View.GONE);
                        mLayReserve.setVisibility(View.VISIBLE);
                    }
                    //当规划路线结束后弹出面板
                    if (walkPlanJson != null) {
                        try {
                            String action = walkPlanJson.getString("action");
                            String bikeNumber = walkPlanJson.getString("bikeNumber");
                            switch (action) {
                                case "plan_for_reserve":
                                    popShow(bikeNumber);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    toast("路线规划失败");

                }
            } else {
                toast("路线规划失败");
            }
        } else {
            toast(getString(R.string.failed_plan_route) + " " + errorCode);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Runs when the reservation countdown reaches zero: clears book_flag so isBook turns false,
     * restores the reserve controls, removes the route and recentres on the user.
     */
    @Override
    public void onEnd(final CountdownView cv) {
        toast("预约已自动取消");
        cv.stop();
        mAcache.remove("book_flag");
        mLayCountDown.setVisibility(View.GONE);
        mLayReserve.setVisibility(View.VISIBLE);
        if (mAmap != null) {
            if (mWalkRouteResult != null) {
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                isRoute = false;
                List<Marker> mapScreenMarkers = mAmap.getMapScreenMarkers();
                for (Marker marker : mapScreenMarkers) {
                    if (marker.getTitle().equals("起点")) {
                        marker.remove();
                    }
                }
                addMarkersToMap();
            }
            moveToMyPosition();

            cancelRoute();//当预定车辆和路线时取消预定
        }
    }


    /**
     * Dispatches by request code: the ride-finish code asks for one location update, the
     * settlement code goes to requestCloseAccountResult, and an OK search result with a non-empty
     * address goes to onSelectItem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_TO_RIDE_FINISH) {
            mLocationTask.startSingleLocate();
            getBikeNo = null;
        } else if (requestCode == requestCloseAccountCode) {
            if (requestCloseAccountResult != null) {
                requestCloseAccountResult.onResult(resultCode);
            }
        } else if (requestCode == GO_TO_SEARCH && resultCode == Activity.RESULT_OK) {
            PositionItem item = (PositionItem) data.getSerializableExtra("item");

            if (item != null && !TextUtils.isEmpty(item.getAddress())) {
                onSelectItem(item);
            }
        }
    }

    /**
     * True while a ride-state request is pending; cleared by that request's callback or by
     * onLoginSuccess.
     */
    private boolean isChecking = false;

    /**
     * 获取骑行状态
     */
    private void checkRideState() {
        // Server status 0 with a cached 1 means the ride has ended: it clears the log id and opens
        // the finish screen, and any status 0 stores riding_status 2. Status 1 with another cached
        // value enters ride mode and stores the bike number under denumber.
        isChecking = true;

        String userId = mAcache.getAsString("user_id");
        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        String token = mAcache.getAsString("access_token");
        if (userId != null && uiDelegate != null && token != null) {
            apiHelper.getRiding(userId, uiDelegate, "", new ApiCallback<RidingModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, RidingModel result) {
                    super.onApiCallback(response, result);

                    isChecking = false;

                    if (response.isSuccessful()) {
                        if (Config.API_CODE_OK.equals(result.code)) {
                            if (result == null) {
                                return;
                            }
                            int status = result.getData().getR5_Status();
                            String ridingStatus = mAcache.getAsString("riding_status");

                            if (status == 0) {//返回状态，如果不是2，那么等于2，如果是1，跳转到骑行结束处
                                if (!"2".equals(mAcache.getAsString("riding_status"))) {
                                    if ("1".equals(ridingStatus)) {
                                        addMarkersToMap();
                                        mAcache.remove(Config.p2_LogId); //清除logid
                                        haGonFinish = true;
                                        startActivityForResult(new Intent(getActivity(), RideFinishActivity2_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 3);
                                    }
                                    mAcache.put("riding_status", "2");
                                }
                            } else if (status == 1) {//骑行状态，显示骑行状态界面
                                if (!"1".equals(mAcache.getAsString("riding_status"))) {
                                    isRiding = true;
                                    mAcache.put("riding_status", "1");
                                    mAcache.put("denumber", result.getData().getR6_BikeNo());
                                    showRiding(result.getData());
                                }
                            }
                        } else if (Config.API_PARAMS_ERROR.equals(result.code)) {
                            showParamsError();
                        }//end if code == 10001
                    }//end if response
                }
            });
        }
    }

    /**
     * Shows the no-bike toast only for a user refresh or a large pan, and clears the flag that
     * allowed it; refreshClicked is tested first.
     */
    private void toastNoBike() {

        if (refreshClicked) {
            toast(getString(R.string.no_bike));
            refreshClicked = false;
        } else {
            if (isCameraChange) {
                toast(getString(R.string.no_bike));
                isCameraChange = false;
            }
        }
    }

    /**
     * Converts a point from the given coordinate type with the map library's converter.
     */
    private LatLng convert(LatLng source, CoordinateConverter.CoordType type) {
        CoordinateConverter converter = new CoordinateConverter(getContext());
        converter.from(type);
        converter.coord(source);
        return converter.convert();
    }

    /**
     * Keeps a second tap from opening another coupon screen until onPause clears it.
     */
    boolean isGoCoupon = false;

    private void gotoMyWallet() {
        if (!isGoCoupon) {
            isGoCoupon = true;
            startActivity(new Intent(getActivity(), RideCouponActivity_.class));
        }
    }

    private Button mBtnExplain;
    /**
     * Tag values for the shared button and panel, compared with equals against getTag to tell the
     * ride mode from the reserve mode.
     */
    private String BUTTON_BLUETOOTH_CLOSE = "0";
    private String LAYOUT_RIDING = "1";
    private String LAYOUT_RESERVE = "2";
    private String BUTTON_RESERVE = "3";

    /**
     * Fetches the lock's bluetooth address and a key for the current bike, then opens the
     * settlement screen for a result when the order number, address, bike number, 16-byte key and
     * amount are all present and bluetooth is on. isGettingMac drops repeat requests while one is
     * pending.
     */
    private void getMac() {
        if (!NetUtil.isNetConnected(getActivity())) {
            toast(R.string.error_not_network);
        }
        String userId = mAcache.getAsString("user_id");

        if (TextUtils.isEmpty(mAcache.getAsString("access_token"))) {
            toast(R.string.not_login);
            goToLogin(true);
        } else if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bikeNumber)) {

        } else {
            HttpUIDelegate uiDelegate = getHttpUIDelegate();

            if (uiDelegate == null) {
                return;
            }

            if (!isGettingMac) {
                isGettingMac = true;
                apiHelper.getMac(userId, bikeNumber, uiDelegate, getString(R.string.getting_bike_info), new ApiCallback<MacModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, MacModel result) {
                        super.onApiCallback(response, result);
                        isGettingMac = false;
                        if (response.isSuccessful()) {
                            if (result == null) {
                                toast(R.string.error_service);
                                return;
                            }
                            if (Config.API_CODE_OK.equals(result.code)) {
                                String bluetoothmac = result.getData().getMacaddress();
                                byte[] key = result.getData().getKey();
                                if (orderNumber != null && !TextUtils.isEmpty(bluetoothmac) && !TextUtils.isEmpty(bikeNumber) && key.length == 16 && !TextUtils.isEmpty(amount)) {
                                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                                    if (bluetoothAdapter == null) {
                                        toast(R.string.not_support_bluetooth);
                                    } else if (!bluetoothAdapter.isEnabled()) {
                                        toast(R.string.bluetooth_not_open);
                                    } else {
                                        if (requestCloseAccountResult == null) {
                                            requestCloseAccountResult = new IRequestResult() {
                                                @Override
                                                public void onResult(int resultCode) {
                                                }
                                            };
                                        }

                                        Intent intent = new Intent(getAppActivity(), CloseAccountByBluetoothActivity_.class);
                                        intent.putExtra(intentOrderNumber, orderNumber);
                                        intent.putExtra(intentMac, bluetoothmac);
                                        intent.putExtra(intentBikeNumber, bikeNumber);
                                        intent.putExtra(intentKey, key);
                                        // Example: an amount of "3" is sent as "3" followed by the
                                        // coupon unit text.
                                        intent.putExtra(intentAmount, String.valueOf(amount) + getString(R.string.coupon_unit));
                                        intent.putExtra(intentUerId, userId);
                                        startActivityForResult(intent, requestCloseAccountCode);
                                    }
                                }
                            } else {
                                toast(result.codeMsg);
                            }
                        } else {
                            if (!NetUtil.isNetConnected(getActivity())) {
                                toast(R.string.error_not_network);
                            } else {
                                toast(R.string.error_service);
                            }
                        }
                    }
                });
            }


        }
    }

    private ViewPager viewPager;
    LinearLayout ll;
    private ImageView[] dots;
    private int currentIndex;

    /**
     * Sets up the ad pager: tapping the overlay hides it, and each page change moves the indicator
     * dot.
     */
    private void initViewPager() {
        vplayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vplayout.setVisibility(View.GONE);
            }
        });
        viewPager = vplayout.findViewById(R.id.vp_pics);
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setCurDot(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * 中间圆点
     *
     * @param nextIndex 下一个索引
     */
    private void setCurDot(int nextIndex) {
        // Ignores out-of-range and unchanged indexes; the selected dot is disabled and the
        // previous one enabled. Example: moving from 0 to 2 enables dot 0 and disables dot 2.
        if (nextIndex < 0 || nextIndex > webViewList.size() - 1 || currentIndex == nextIndex) {
            return;
        }
        dots[nextIndex].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = nextIndex;
    }

    /**
     * Uses the first webViewList.size() children of the indicator layout as dots and hides the
     * rest; each dot's tag holds its index for the click handler, and dot 0 starts selected.
     */
    private void initDots() {
        dots = new ImageView[webViewList.size()];
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (i < webViewList.size()) {
                dots[i] = (ImageView) ll.getChildAt(i);
                dots[i].setEnabled(true);
                dots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != R.id.iv_skip) {
                            int index = (Integer) v.getTag();
                            setCurView(index);
                            setCurDot(index);
                        }
                    }
                });
                dots[i].setTag(i);
            } else {
                ll.getChildAt(i).setVisibility(View.GONE);
            }
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurView(int index) {
        // Index bounds are taken from the pager's child views.
        if (index < 0 || index >= viewPager.getChildCount()) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * 获取广告图片
     */
    public void getPics() {
        // Loads ad images: each returned URL has its escaped slashes turned into plain slashes, is
        // loaded into a new ImageView and appended to webViewList, and the overlay is shown when
        // at least one image came back.
        Log.i("mTag", "getPics: get pic");
        apiHelper.getPics(getHttpUIDelegate(), new ApiCallback<GetPicModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, GetPicModel model) {
                super.onApiCallback(response, model);
                if (!response.isSuccessful()) {
                    return;
                }
                if (model == null) {
                    return;
                }
                if (!model.getCode().equals(Config.API_CODE_OK)) {
                    Log.i("mTag", "onApiCallback: get pics code " + model.getCode() + " msg " + model.getCodeMsg());
                } else {
                    final List<GetPicModel.DataBean> list = model.getData();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            ImageView imageView = new ImageView(getContext());
                            Log.i("mTag", "onApiCallback: old " + list.get(i).getUrl());
                            String url = list.get(i).getUrl().replace("\\/", "/");
                            Log.i("mTag", "onApiCallback: new " + url);
                            ImageLoaderManager.setLoadImage(url, imageView);
                            webViewList.add(imageView);

                        }
                        if (viewPagerAdapter != null)
                            viewPagerAdapter.setList(webViewList);
                        initDots();
                        vplayout.setVisibility(View.VISIBLE);
                        Log.i("mTag", "onApiCallback: set ad visibility");
                    }
                }
            }
        });
    }

    /**
     * Subscribed to login data events but takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLogin(LoginModel.Data data) {

    }


    private boolean isShowPics = true;
    /**
     * Grows with every getPics reply; initDots sizes the dot array from it.
     */
    private List<View> webViewList = new ArrayList<>();

    private ViewPagerAdapter viewPagerAdapter = null;
}
