package com.obroro.zhipin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.controller.my.CreditActivity_;
import com.obroro.zhipin.controller.my.CreditHistoryActivity_;
import com.obroro.zhipin.controller.my.InviteFriendActivity2_;
import com.obroro.zhipin.controller.my.MyCenterActivity_;
import com.obroro.zhipin.controller.my.MyCouponActivity_;
import com.obroro.zhipin.controller.my.MyMsgActivity_;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.controller.wallet.BuyCouponActivity_;
import com.obroro.zhipin.controller.wallet.RideCouponActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.model.AlipayModel;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.ReserveModel;
import com.obroro.zhipin.model.UserStatusModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.Accounts;
import server.Rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 钱包与个人中心的任务：骑行券、购券、优惠券与兑换码、信用、消息、邀请好友。 */
public class WalletJobsTest extends JobTest {

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    /** J15 骑行券：余额与分页的明细（11 位好友用邀请码注册，每位送 2 张） */
    @Test
    public void rideCouponsShowBalanceAndPagedRecords() {
        Accounts.User me = signedIn("13900000001", 4);
        for (int i = 0; i < 11; i++) {
            register(String.format("139000001%02d", i), me.invitation);
        }
        MainActivity_ main = startMain();
        click(main, R.id.iv_gift);
        RideCouponActivity_ coupons = next(main);
        waitFor("余额", () -> "22".equals(text(coupons, R.id.tvRideCoupons)));
        RecyclerView list = coupons.findViewById(R.id.rvRideCoupon);
        waitFor("第一页", () -> rows(list) == 10);
        assertTrue(visibleText(list).contains("邀请好友奖励"));
        // 滑到底，加载第二页
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("第二页", () -> rows(list) == 11);
    }

    /** J16 购券：支付宝未付时提示失败；测试自己设为已付后订单核对通过、余额增加；微信没有客户端时订单保持未付 */
    @Test
    public void buyCouponsWithAlipayAndWechat() {
        Accounts.User me = signedIn("13900000002", 4);
        MainActivity_ main = startMain();
        click(main, R.id.iv_gift);
        ActivityController<RideCouponActivity_> couponsCtl = nextController(main);
        RideCouponActivity_ coupons = couponsCtl.get();
        waitFor("余额", () -> "0".equals(text(coupons, R.id.tvRideCoupons)));

        // 支付宝，未付。支付方式默认选中第一种，所以"请选择支付方式"在界面上遇不到
        BuyCouponActivity_ buy = openBuy(couponsCtl);
        ViewGroup payments = buy.findViewById(R.id.layout_payments);
        assertTrue(payments.getChildAt(0).findViewById(R.id.checkBoxPaymentIndicator).isSelected());
        choosePackage(buy, 1, 1);          // 30天，50张
        click(buy, R.id.btn_go_buy);
        waitFor("支付失败提示", () -> String.valueOf(toast()).startsWith(app.getString(R.string.pay_failed)));
        later(2000);
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        assertEquals(0, server.wallet.balance(me));

        // 支付宝，已付
        PayTask.setPaidForTest(true);
        buy = openBuy(couponsCtl);
        choosePackage(buy, 1, 1);
        click(buy, R.id.btn_go_buy);
        waitFor("购买成功", () -> app.getString(R.string.success_buy_coupon).equals(toast()));
        later(2000);
        assertTrue(buy.isFinishing());
        returnTo(coupons, buy);
        waitFor("余额增加", () -> "50".equals(text(coupons, R.id.tvRideCoupons)));

        // 微信：没有微信客户端，请求发不出去（应用对此不作提示），订单保持未付
        PayTask.setPaidForTest(false);
        BuyCouponActivity_ wechat = openBuy(couponsCtl);
        choosePackage(wechat, 0, 0);       // 7天，5张
        payments = wechat.findViewById(R.id.layout_payments);
        payments.getChildAt(1).performClick();
        assertTrue(payments.getChildAt(1).findViewById(R.id.checkBoxPaymentIndicator).isSelected());
        int orders = me.records.size();
        click(wechat, R.id.btn_go_buy);
        waitFor("微信订单", () -> me.records.size() > orders);
        com.alibaba.fastjson.JSONObject order = me.records.get(me.records.size() - 1);
        assertEquals("3", order.getString("payment"));
        assertEquals("-2", order.getString("type"));   // 待支付
        assertEquals(50, server.wallet.balance(me));
    }

    /** J17 免费骑行券与兑换码。现有代码里没有界面打开 MyCouponActivity_，这里直接启动它。 */
    @Test
    public void freeRideCouponsAndRedeemCode() {
        signedIn("13900000003", 4);
        MyCouponActivity_ coupons = Robolectric.buildActivity(MyCouponActivity_.class).setup().get();
        settle();
        RecyclerView list = coupons.findViewById(R.id.rv_coupon);
        waitFor("空列表", () -> visibleText(list).contains("暂无优惠券记录"));

        click(coupons, R.id.btn_exchange);
        assertEquals("邀请码不能为空", toast());

        type(coupons, R.id.et_invitation, "FREE2024");
        click(coupons, R.id.btn_exchange);
        waitFor("兑换成功", () -> "兑换成功".equals(toast()));
        waitFor("一张券", () -> rows(list) == 1);
        assertEquals("30", text(list.getChildAt(0), R.id.tv_freetime));
        assertEquals("", text(coupons, R.id.et_invitation));
    }

    /** J18 信用积分：总分与全部历史，负面记录，积分规则页 */
    @Test
    public void creditScoreHistoryAndRules() {
        Accounts.User me = signedIn("13900000004", 1);
        approve(me);                          // 审核通过 +10
        register("13900000041", me.invitation);   // 有券才能预约
        missReservation(me);                  // 预约超时未用车 -2
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        click(center, R.id.layout_nickname);
        CreditActivity_ credit = next(center);
        assertEquals("108", text(credit, R.id.tv_total_score));
        RecyclerView all = credit.findViewById(R.id.rv_credit_history);
        waitFor("全部历史", () -> rows(all) == 2);
        assertTrue(visibleText(all).contains("+10"));
        assertTrue(visibleText(all).contains("-2"));

        click(credit, R.id.tv_negative_record);
        CreditHistoryActivity_ negative = next(credit);
        assertEquals("我的负面信用", text(negative, R.id.tv_credit_title));
        RecyclerView bad = negative.findViewById(R.id.rv_credit_history);
        waitFor("负面记录", () -> rows(bad) == 1);
        assertTrue(visibleText(bad).contains("预约超时未用车"));

        click(credit, R.id.tv_credit_rule_statment);
        UserGuideActivity_ rules = next(credit);
        assertEquals(app.getString(R.string.credit_statement), text(rules, R.id.tv_title));
        String url = loadedUrl(rules);
        assertTrue(url, url.endsWith("file=" + Config.CREDIT_STATEMENT));
    }

    /** J19 消息：列表，点开一条在网页界面里看 */
    @Test
    public void messagesListAndDetailPage() {
        signedIn("13900000005", 4);
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        waitFor("红点", () -> center.findViewById(R.id.msg_dot).getVisibility() == View.VISIBLE);
        click(center, R.id.layout_my_msg);
        MyMsgActivity_ msgs = next(center);
        RecyclerView list = msgs.findViewById(R.id.rv_msg);
        waitFor("消息", () -> rows(list) == 1);
        assertTrue(visibleText(list).contains("欢迎注册"));

        tap(list, list.getChildAt(0));
        UserGuideActivity_ page = next(msgs);
        assertEquals("欢迎注册", text(page, R.id.tv_title));
        String url = loadedUrl(page);
        assertTrue(url, url.contains("?id="));
    }

    /** J20 邀请好友：邀请码未取到时不能分享；取到后显示并分享 */
    @Test
    public void inviteFriendsShowsAndSharesTheCode() {
        Accounts.User me = signedIn("13900000006", 4);
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        click(center, R.id.layout_invitation);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(InviteFriendActivity2_.class.getName(), intent.getComponent().getClassName());
        ActivityController<InviteFriendActivity2_> controller = Robolectric.buildActivity(InviteFriendActivity2_.class, intent).create();
        InviteFriendActivity2_ invite = controller.get();
        // 邀请码还没回来（主线程还没处理回答）就点分享
        invite.findViewById(R.id.iv_weixin).performClick();
        assertEquals(app.getString(R.string.no_invitation_code), toast());
        controller.start().postCreate(null).resume().visible();

        waitFor("邀请码", () -> me.invitation.equals(text(invite, R.id.tv_invitation)));
        assertTrue(text(invite, R.id.tv_invite_text).contains("2张"));
        click(invite, R.id.iv_weixin);
        assertEquals("分享成功啦", toast());
    }

    // ---------- 私有帮手 ----------

    /** 像用户那样：离开骑行券界面去购买，回来时它恢复 */
    private BuyCouponActivity_ openBuy(ActivityController<RideCouponActivity_> couponsCtl) {
        couponsCtl.pause().resume();
        click(couponsCtl.get(), R.id.btn_go_buy);
        couponsCtl.pause();
        BuyCouponActivity_ buy = next(couponsCtl.get());
        couponsCtl.resume();
        waitFor("套餐", () -> ((ViewGroup) buy.findViewById(R.id.layout_coupon_count)).getChildCount() > 0);
        return buy;
    }

    private void choosePackage(BuyCouponActivity_ buy, int limit, int count) {
        ViewGroup limits = buy.findViewById(R.id.layout_time_limit);
        ViewGroup counts = buy.findViewById(R.id.layout_coupon_count);
        if (limit > 0) {
            String before = label(counts.getChildAt(0));
            limits.getChildAt(limit).performClick();
            waitFor("张数", () -> counts.getChildCount() > 0
                    && !before.equals(label(counts.getChildAt(0))));
        }
        counts.getChildAt(count).performClick();
        assertTrue(counts.getChildAt(count).isSelected());
    }

    /** 用应用的接口实名、跳过绑卡，等审核通过 */
    private void approve(Accounts.User me) {
        ApiHelper api = new ApiHelper(app);
        answer("实名", (ApiCallback<AlipayModel> verified) -> api.getIdVerify(me.id, "张三", "110105199003071239", null, "", verified));
        answer("跳过绑卡", (ApiCallback<BaseDTOModel> bound) -> api.bindBankCard(me.id, "", "", "", null, "", bound));
        server.advanceClock(Duration.ofSeconds(6).toMillis());
        UserStatusModel status = answer("审核", (ApiCallback<UserStatusModel> got) -> api.getUserStatus(me.id, null, "", got));
        assertEquals("4", status.getData().getR1_Status());
    }

    /** 用应用的接口预约一辆车，过了保留时间不用 */
    private void missReservation(Accounts.User me) {
        ReserveModel reserved = answer("预约", (ApiCallback<ReserveModel> got) ->
                new ApiHelper(app).reserveBike(me.id, server.rides.bikes().get(0).no, null, "", got));
        assertEquals("10000", reserved.code);
        server.advanceClock(Rides.RESERVE_MILLIS + 1000);
    }
}
