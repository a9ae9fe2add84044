/*
 * Binds each CouponRecordItem to one item_coupon_record row of a list. convert sets the pay-item
 * text, shows an expiry time when the ticket carries one, and then sets the status label and
 * colors from the item's type string. Each bind sets the expiry visibility, the text colors and
 * the ivExpire mark again, so a recycled row carries none of these over from the item it showed
 * before. Type "4" greys the row and shows the ivExpire mark.
 */
package com.obroro.zhipin.controller.wallet.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.wallet.model.CouponRecordItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RideCouponAdapter
        extends BaseQuickAdapter<CouponRecordItem, BaseViewHolder> {
    /**
     * Pattern "HH" counts hours 0 to 23, so a time of 00:30 prints as 00:30.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale
            .getDefault());

    public RideCouponAdapter() {
        // Starts with no items; the rows come from the list handed to the adapter later.
        super(R.layout.item_coupon_record, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponRecordItem r1DetailListBean) {
        String payItem = r1DetailListBean.getPayItem();
        // A null or empty pay item falls back to the unknown_bug_info string resource.
        if (!TextUtils.isEmpty(payItem)) {
            holder.setText(R.id.tv_reference, payItem);
        } else {
            holder.setText(R.id.tv_reference, R.string.unknown_bug_info);
        }

        CouponRecordItem.TicketInfo ticketInfo = r1DetailListBean.getTicketInfo();
        TextView tvTagExpire = holder.getView(R.id.tvTagExpire);
        // Expiry views are shown only when ticketInfo exists with a positive endtime; a recycled
        // row starts hidden, so it never keeps the expiry of the row it showed before.
        holder.getView(R.id.tvExpireTime).setVisibility(View.INVISIBLE);
        tvTagExpire.setVisibility(View.INVISIBLE);
        if(null != ticketInfo) {
            String endtime = ticketInfo.getEndtime();
            if (!(TextUtils.isEmpty(endtime))) {
                // endtime is read as whole seconds and multiplied by 1000 for the millisecond
                // formatter, so an endtime of 90 gives 90000 ms. A non-numeric string throws
                // NumberFormatException out of convert.
                long expire = Long.parseLong(endtime);
                TextView tvExpireTime = holder.getView(R.id.tvExpireTime);
                // 有时限优惠券显示过期时间，否则不显示
                if (expire > 0) {
                    tvExpireTime.setText(dateFormat.format(expire * 1000));
                    tvExpireTime.setVisibility(View.VISIBLE);
                    tvTagExpire.setVisibility(View.VISIBLE);
                } else {
                    tvExpireTime.setVisibility(View.INVISIBLE);
                    tvTagExpire.setVisibility(View.INVISIBLE);
                }
            }
        }
        String state = r1DetailListBean.getType();
        // The item is given this row's Resources before getReference(state) is asked for the label
        // text.
        r1DetailListBean.setResources(holder.itemView.getResources());
        String reference = r1DetailListBean.getReference(state);
        // An empty label leaves the text of tvCouponStatus unchanged.
        if(!TextUtils.isEmpty(reference)){
            holder.setText(R.id.tvCouponStatus,reference);
        }
        TextView tvCouponStatus = holder.getView(R.id.tvCouponStatus);
        final Resources resources = holder.itemView.getResources();

        // Only types "1", "3" and "4" show a status label, each in its own color. Any other type,
        // including null, hides the label with GONE so it takes no space; the equals calls keep a
        // null type away from the switch.
        if("1".equals(state) || "3".equals(state) || "4".equals(state)){
            tvCouponStatus.setVisibility(View.VISIBLE);
            switch (state) {
                case "1":
                    tvCouponStatus.setTextColor(resources.getColor(R.color.color8));
                    break;
                case "3":
                    tvCouponStatus.setTextColor(resources.getColor(R.color.color9));
                    break;
                case "4": //已过期
                    tvCouponStatus.setTextColor(resources.getColor(R.color.text_color6));
            }
        }else{
            tvCouponStatus.setVisibility(View.GONE);
        }
        TextView tv_reference = holder.getView(R.id.tv_reference);
        TextView tvExpireTime = holder.getView(R.id.tvExpireTime);
        View ivExpire = holder.getView(R.id.ivExpire);
        // Both branches set all three text colors and the ivExpire visibility, so a recycled row
        // that showed an expired coupon goes back to the normal colors.
        if("4".equals(state)){ //已过期
            tv_reference.setTextColor(resources.getColor(R.color.text_color6));
            tvExpireTime.setTextColor(resources.getColor(R.color.text_color6));
            tvTagExpire.setTextColor(resources.getColor(R.color.text_color6));
            ivExpire.setVisibility(View.VISIBLE);
        }else{
            tv_reference.setTextColor(resources.getColor(R.color.text_color2));
            tvExpireTime.setTextColor(resources.getColor(R.color.text_color1));
            tvTagExpire.setTextColor(resources.getColor(R.color.text_color1));
            ivExpire.setVisibility(View.INVISIBLE);
        }
    }

}
