/*
 * Shows the signed-in user's messages in a pull-to-refresh list and, when one is tapped, opens
 * UserGuideActivity_ with that message's URL and title. Once the views are bound, initUI reads the
 * cached user id, sets up item spacing and tap handling, and calls getMsg. getMsg does nothing
 * unless an access token is cached. Otherwise it uses a MsgListModel.Data passed in the starting
 * intent under keyMsg if there is one, or asks the server. Each fill creates a new MsgAdapter and
 * layout manager, so a reload replaces the list instead of appending to it.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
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
import com.obroro.zhipin.common.recyclerview.VerticalSpaceDecoration;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.MsgListModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.DisplayUtil;
import com.obroro.zhipin.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_msg)
public class MyMsgActivity extends BaseBackActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled in initUI; checkLogin and getMsg read it, so it is null until the views have been
     * bound.
     */
    private ACache aCache = null;
    private String userId;

    @ViewById(R.id.rv_msg)
    RecyclerView mRvMsg;

    @ViewById(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Extra key under which a caller may hand over a ready MsgListModel.Data; public and static,
     * so callers and every instance share it.
     */
    public static String keyMsg = "0";
    private MsgAdapter mAdapter;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        aCache = ACache.get(this);
        userId = aCache.getAsString("user_id");

        // Added on each call, and RecyclerView keeps a list of decorations, so running initUI
        // again would add a second 10dp gap.
        mRvMsg.addItemDecoration(new VerticalSpaceDecoration(DisplayUtil
                .dip2px(this, 10)));

        // Attached to the RecyclerView rather than to an adapter and reads from the adapter it is
        // given, so it keeps working after getMsg swaps in a new MsgAdapter.
        mRvMsg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                MsgListModel.Data.R1_MsgList item = (MsgListModel.Data.R1_MsgList) adapter.getItem(position);

                // Turns each escaped slash into a plain one, e.g. a\/b becomes a/b, before the URL
                // is passed on.
                String detailUrl = item.getDetail().replace("\\/", "/");
                String msgTitle = item.getMsgTitle();

                Log.i(TAG, "onSimpleItemClick: "+detailUrl);
                // The target screen gets what it shows only through the "url" and "title" extras
                // put below.
                Intent intent = new Intent(MyMsgActivity.this,UserGuideActivity_.class);

                intent.putExtra("url",detailUrl);
                intent.putExtra("title",msgTitle);

                startActivity(intent);
            }
        });

        getMsg();

        swipeRefresh.setOnRefreshListener(this);
    }


    /**
     * Only a non-empty cached access token counts as logged in; TextUtils.isEmpty treats both null
     * and "" as empty.
     */
    boolean checkLogin() {
        String token = aCache.getAsString("access_token");
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        return false;
    }

    /**
     * Without a token it returns before any adapter is set, so the list stays blank and shows no
     * empty view either.
     */
    private void getMsg() {
        if (!checkLogin()) {
            return;
        }

        // The list handed over by 我的 is used only when it holds data; otherwise the server is
        // asked.
        MsgListModel.Data data = (MsgListModel.Data) getIntent().getSerializableExtra(keyMsg);
        // This path builds the list at once from the intent, without a request or loading
        // indicator.
        if (data != null) {
            List<MsgListModel.Data.R1_MsgList> r1_MsgList = data.getR1_MsgList();

            mRvMsg.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new MsgAdapter(R.layout.layout_msg_item, r1_MsgList);
            // BaseQuickAdapter shows this view in place of rows when r1_MsgList has no items.
            mAdapter.setEmptyView(getEmptyView("", R.drawable.msg_null));
            mRvMsg.setAdapter(mAdapter);
        } else {
            apiHelper.getMsg(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MsgListModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MsgListModel t) {
                    super.onApiCallback(response, t);

                    // An unsuccessful response, a null body or a code other than
                    // Config.API_CODE_OK leaves whatever list is on screen unchanged.
                    if (response.isSuccessful()) {
                        if (t == null) {
                            return;
                        }
                        if (t.code.equals(Config.API_CODE_OK)) {
                            List<MsgListModel.Data.R1_MsgList> r1_MsgList = t.getData().getR1_MsgList();
                            mRvMsg.setLayoutManager(new LinearLayoutManager(MyMsgActivity.this));
                            mAdapter = new MsgAdapter(R.layout.layout_msg_item, r1_MsgList);
                            mAdapter.setEmptyView(getEmptyView("", R.drawable.msg_null));
                            mRvMsg.setAdapter(mAdapter);
                        }
                    }
                }
            });
        }


    }

    /**
     * Inflated against the RecyclerView's parent so it gets layout params, but not attached
     * (false), because the adapter places it inside the list itself.
     */
    private View getEmptyView(String msg, int ivSrcId) {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvMsg.getParent(), false);
        TextView tv_msg = emptyView.findViewById(R.id.tv_msg);
        ImageView iv_empty = emptyView.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(ivSrcId);
        tv_msg.setText(msg);

        return emptyView;
    }

    @Override
    public void onRefresh() {
        // A refresh asks the server, not the list handed over when the screen opened.
        getIntent().removeExtra(keyMsg);
        getMsg();
        // The pull spinner is cleared as soon as getMsg returns, not when the server answers.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Binds each message entry to layout_msg_item: title, intro text and an image loaded from its
     * URL.
     */
    public class MsgAdapter extends BaseQuickAdapter<MsgListModel.Data.R1_MsgList, BaseRvViewHolder> {

        public MsgAdapter(int layoutResId, List<MsgListModel.Data.R1_MsgList> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder helper, MsgListModel.Data.R1_MsgList item) {
            helper.setText(R.id.tv_msg_title, item.getMsgTitle())
                    .setText(R.id.tv_msg_intro, item.getMsgIntro());

            String imgUrl = item.getImgUrl();
            // The image URL has its escaped slashes replaced in the same way as the detail URL.
            helper.setBigImageURL(R.id.iv_msg,imgUrl.replace("\\/", "/"));
        }
    }
}
