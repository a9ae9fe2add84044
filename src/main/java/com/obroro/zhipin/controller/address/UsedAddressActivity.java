/*
 * Shows the user's saved address history in a paged list, with two fixed shortcut rows for home
 * and company that for now only show a toast. initUI fills the list with history page 1 and wires
 * click handling. As the user scrolls to the end, onLoadMoreRequested pulls the next page through
 * HistoryPositionUtil and appends it. mCurrentPage is the state shared between initUI's first page
 * and later load-more calls. Tapping a row's delete icon removes the row from the list and deletes
 * its stored record.
 */
package com.obroro.zhipin.controller.address;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.model.Position;
import com.obroro.zhipin.model.PositionItem;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_usedaddress)
public class UsedAddressActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    @ViewById(R.id.rv_address)
    RecyclerView mRvAddress;
    UsedAddressAdapter mAdapter;
    @ViewById(R.id.tv_address)
    TextView mTvAddress;
    @ViewById(R.id.tv_compay)
    TextView mTvCompany;

    /**
     * Number of the last history page already shown; it starts at 1 because initUI loads page 1
     * itself.
     */
    private int mCurrentPage = 1;

    @AfterViews
    void initUI() {
        // The full stored list is read only to count it, so we can decide whether paging is
        // worthwhile.
        List<PositionItem> positionFromDB = Position.listAll(PositionItem.class);
        List<PositionItem> data = HistoryPositionUtil.getHistoryPosition(1);
        mRvAddress.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UsedAddressAdapter(R.layout.usedaddress_item, data);
        mAdapter.setOnLoadMoreListener(this);
        // Load more is enabled only above ten stored items: with 11 stored items paging is on, and
        // with exactly 10 only page 1 is ever shown.
        mAdapter.setEnableLoadMore(positionFromDB.size()>10);
        mAdapter.setEmptyView(getEmptyView(mRvAddress, "暂无历史记录"));
        mRvAddress.setAdapter(mAdapter);
        mRvAddress.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PositionItem pos=(PositionItem)adapter.getItem(position);
                toast("latitue:"+pos.latitue+"longitude:"+pos.longitude+"address:"+pos.address);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Keeps the base listener's handling before checking for the delete icon.
                super.onItemChildClick(adapter, view, position);
                if (view.getId() == R.id.iv_delete) {
                    // The item is read before removal, because after remove(position) that index
                    // points at the next row; the list row goes first, then the stored record.
                    PositionItem positionItem = (PositionItem) adapter.getItem(position);
                    adapter.remove(position);
                    positionItem.delete();
                }
            }
        });
    }

    /**
     * Inflates the empty-state layout against the RecyclerView's parent without attaching it; a
     * null or empty message keeps the layout's own text.
     */
    private View getEmptyView(RecyclerView mRv, String message) {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRv.getParent(), false);
        TextView textView = emptyView.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        return emptyView;
    }

    @Click(R.id.layout_home)
    void chooseHome(){
        toast("家");
    }

    @Click(R.id.layout_company)
    void chooseCompany(){
        toast("公司");
    }

    public class UsedAddressAdapter extends BaseQuickAdapter<PositionItem, BaseViewHolder> {
        public UsedAddressAdapter(int layoutResId, List<PositionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PositionItem item) {
            helper.setText(R.id.tv_name, item.getName())
                    .addOnClickListener(R.id.iv_delete)
                    .setText(R.id.tv_address, item.getAddress());
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the page after the current one; mCurrentPage advances only once that page turns
        // out non-empty, so an empty or null result leaves it unchanged and ends paging.
        final List<PositionItem> list = HistoryPositionUtil.getHistoryPosition(mCurrentPage + 1);
        if (list != null && list.size() > 0) {
            // Both outcomes wait 1500 ms on the list's view before touching the adapter, so the
            // load-more footer stays visible for that long.
            mRvAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentPage++;
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }
            }, 1500);
        } else {
            mRvAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            },1500);

        }
    }
}
