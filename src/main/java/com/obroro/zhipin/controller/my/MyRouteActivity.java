/*
 * Shows the signed-in user's bike rides page by page in a pull-to-refresh list, and opens
 * RouteDetailActivity with a ride's full detail when it is tapped. initUI reads the cached user id
 * and calls getMyRoute, which loads page 1, stores the paging fields through setPageInfo, converts
 * the raw entries into Route rows with getRouteList and installs a new RouteAdapter. Scrolling to
 * the end calls onLoadMoreRequested, which requests mCurrentPage + 1 while pages remain and
 * appends the rows. A pull calls getMyRoute again, replacing the adapter and starting over at page
 * 1. No request is made unless an access token is cached.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.common.quickadapter.BaseRvViewHolder;
import com.obroro.zhipin.common.quickadapter.CustomLoadMoreView;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.MyRouteModel;
import com.obroro.zhipin.model.Page;
import com.obroro.zhipin.model.Route;
import com.obroro.zhipin.model.RouteDetailModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.DisplayUtil;
import com.obroro.zhipin.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Layout setting and view binding are done by MyRouteActivity_, which is the class that must be
 * started.
 */
@EActivity(R.layout.activity_my_route)

public class MyRouteActivity extends BaseBackActivity implements
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the raw entries of page 1 only; later pages go straight into the adapter and are not
     * added here.
     */
    private List<MyRouteModel.Data.R1_RoutesList> mList = null;

    private RouteAdapter mAdapter;

    private ACache mACache;
    private String userId;
    private static final String TAG = "MyRouteActivity";
    /**
     * Paging state from the latest answer, whether page 1 or a later page. onLoadMoreRequested
     * compares mCurrentPage with mTotalPage, and getMyRoute allows load-more only when mToTalCount
     * exceeds mPageSize.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private int mPageSize;

    @ViewById(R.id.rv_route)
    RecyclerView mRvRoute;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");
        StatusUtil.setStatus(MyRouteActivity.this, "#FFFFFF", true);

        mSwipeRefresh.setOnRefreshListener(this);

        getMyRoute();

        mRvRoute.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are Route objects built by getRouteList, so only their summary fields are
                // at hand; the full detail is fetched by id.
                Route item = (Route) adapter.getItem(position);
                String routeId = item.getRouteId();

                getRouteDetail(routeId);

            }
        });

        mRvRoute.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Recomputed for each item, and puts a 15.4dp gap below every row, the last one
                // included.
                int dp = DisplayUtil.dip2px(MyRouteActivity.this, 15.4f);
                outRect.bottom = dp;
            }
        });

    }

    /**
     * Only a non-empty cached access token counts as logged in; TextUtils.isEmpty treats null and
     * "" alike.
     */
    private boolean checkLogin() {
        String token = mACache.getAsString("access_token");
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        return false;
    }

    /**
     * On API_CODE_OK with non-null data, passes the RouteDetailModel.Data to RouteDetailActivity
     * under "detail". A non-OK code shows a toast, and an unsuccessful response does nothing
     * visible.
     */
    private void getRouteDetail(String routeId) {
        if (!checkLogin()) {
            return;
        }
        // Read from the cache again, under the same "user_id" key that filled the userId field.
        String u_id = mACache.getAsString("user_id");

        apiHelper.getRouteDetail(u_id, routeId, getHttpUIDelegate(), "加载中",
                new ApiCallback<RouteDetailModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, RouteDetailModel t) {
                        super.onApiCallback(response, t);
                        if (response.isSuccessful()) {
                            if (t.code.equals(Config.API_CODE_OK)) {
                                RouteDetailModel.Data detail = t.getData();

                                if (detail != null) {
                                    Log.d(TAG, "点击单项后的结果为：" + t.getData().getR1_Phone() + " " +
                                            t.getData().getR2_biekNo() + " " +
                                            t.getData().getR3_RideTime() + " " +
                                            t.getData().getR4_Expense() + " " +
                                            t.getData().getR5_Distance() + " " +
                                            t.getData().getR6_Save() + " ");
                                    Intent intent = new Intent(MyRouteActivity.this, RouteDetailActivity.class);
                                    // Sent as an intent extra, which requires
                                    // RouteDetailModel.Data to be Serializable or Parcelable.
                                    intent.putExtra("detail",detail);
                                    startActivity(intent);
                                }

                            } else {
                                toast("获取行程详情失败");
                            }
                        }
                    }
                });

    }

    /**
     * Always asks for page 1 and rebuilds the adapter from the answer, so it serves both the first
     * load and a refresh.
     */
    private void getMyRoute() {
        if (!checkLogin()) {
            return;
        }
        int pi = 1;
        apiHelper.getMyRoute(userId, pi, getHttpUIDelegate(), "加载中", new ApiCallback<MyRouteModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyRouteModel t) {
                super.onApiCallback(response, t);

                if (response.isSuccessful()) {
                    if (t.code.equals(Config.API_CODE_OK)) {
                        Page page = t.getData().getPage();
                        setPageInfo(page);

                        mList = t.getData().getR1_RoutesList();
                        ArrayList<Route> routeList = getRouteList(mList, -1, -1f);

                        mRvRoute.setLayoutManager(new LinearLayoutManager(MyRouteActivity.this));
                        mAdapter = new RouteAdapter(R.layout.route_item, routeList);
                        mAdapter.setOnLoadMoreListener(MyRouteActivity.this);
                        // Load-more is on only when the total exceeds one page, e.g. 12 rides at
                        // 10 per page turns it on, while 10 rides at 10 per page does not.
                        mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                        mAdapter.setLoadMoreView(new CustomLoadMoreView());

                        // Shown by BaseQuickAdapter, with the no_riding image, when routeList has
                        // no rows.
                        mAdapter.setEmptyView(getEmptyView(""));

                        mRvRoute.setAdapter(mAdapter);

                    }
                }
            }
        });
    }

    /**
     * Inflated against the list's parent for layout params but not attached, because the adapter
     * places it in the list.
     */
    private View getEmptyView(String msg) {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvRoute.getParent(), false);

        TextView tv_msg = emptyView.findViewById(R.id.tv_msg);
        ImageView iv_empty = emptyView.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.drawable.no_riding);
        tv_msg.setText(msg);

        return emptyView;
    }

    /**
     * Converts raw entries into display rows: start time formatted as "yyyy-MM-dd HH:mm" in the
     * device time zone, ride length with a minutes suffix, and cost with the coupon_unit string. A
     * null list gives an empty result.
     */
    private ArrayList<Route> getRouteList(List<MyRouteModel.Data.R1_RoutesList> list, int type, float isPay) {
        Route route = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ArrayList<Route> recordsList = new ArrayList<>();

        // the server may send no route list
        if (list == null) {
            return recordsList;
        }

        for (int i = 0; i < list.size(); i++) {
            Long startTime = list.get(i).getStartTime();
            Long endTime = list.get(i).getEndTime();
            // startTime is in seconds, so it is multiplied by 1000 for Date, e.g. 1500000000
            // becomes 1500000000000 ms; a Long times an int is long arithmetic, so this cannot
            // overflow an int.
            String start = sdf.format(new Date(startTime * 1000));

            route = new Route(list.get(i).getRouteId(),
                    list.get(i).getBikeNo(),
                    start,
                    String.valueOf(list.get(i).getLongtime() + "分钟"),
                    list.get(i).getLongticket() + getString(R.string.coupon_unit));
            recordsList.add(route);
            // get(i) is the row just added, because exactly one row is added for each entry.
            Log.i("Debug", "Route:" + recordsList.get(i).toString());
        }
        return recordsList;
    }

    /**
     * Takes all four values from the answer, so the current page follows the server's page index
     * rather than a local count.
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    /**
     * Pull-to-refresh is turned off at the start and turned back on in both branches right after
     * the request is issued or the end is scheduled, not when the answer arrives.
     */
    @Override
    public void onLoadMoreRequested() {
        mSwipeRefresh.setEnabled(false);

        // With pages left, e.g. page 2 of 3, page 3 is requested; once the last page is reached,
        // load-more is ended.
        if (mCurrentPage < mTotalPage) {
            apiHelper.getMyRoute(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyRouteModel>() {

                @Override
                protected void onApiCallback(HttpResponse response, MyRouteModel t) {
                    super.onApiCallback(response, t);

                    if (response.isSuccessful()) {
                        if (t.code.equals(Config.API_CODE_OK)) {

                            Page page = t.getData().getPage();
                            setPageInfo(page);

                            List<MyRouteModel.Data.R1_RoutesList> r1_routesList = t.getData().getR1_RoutesList();

                            ArrayList<Route> more = getRouteList(r1_routesList, -1, -1f);

                            // A missing or empty page is marked as a load-more failure, not as the
                            // end of the list.
                            if (r1_routesList == null || r1_routesList.size() <= 0) {
                                mAdapter.loadMoreFail();
                            } else {
                                // setPageInfo took the page number from the answer.
                                mAdapter.addData(more);
                                mAdapter.loadMoreComplete();
                            }
                        } else {
                            //请求失败
                            mAdapter.loadMoreFail();
                        }
                    } else {
                        //请求失败
                        mAdapter.loadMoreFail();
                    }
                }
            });
            mSwipeRefresh.setEnabled(true);
        } else {
            // 加载完毕
            mRvRoute.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds from page 1; the spinner is cleared as soon as the request is issued rather
        // than when it answers.
        getMyRoute();
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Shows each Route's start time, bike number, ride time and cost, each with a fixed label.
     */
    public class RouteAdapter extends BaseQuickAdapter<Route, BaseRvViewHolder> {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        public RouteAdapter(int layoutResId, List<Route> list) {
            super(layoutResId, list);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }


        @Override
        protected void convert(BaseRvViewHolder helper, Route item) {
            helper.setText(R.id.riding_date, item.getStartTime());
            helper.setText(R.id.bike_num, ("自行车编号 : " + item.getBikeNo()));

            helper.setText(R.id.riding_time, ("骑行时长: " + item.getRideTime()));
            helper.setText(R.id.riding_cost, ("骑行花费: " + item.getCost()));

        }
    }

}
