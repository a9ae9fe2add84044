/*
 * Drives the wallet and personal-centre screens through JobTest helpers against the test's server
 * object. Each test signs a user in, seeds server state (friends registered with the user's
 * invitation code, bought coupons, redeem codes, reservations, rides), opens screens by clicking
 * or by building activities directly, and waits until the views show what the server holds.
 * PayTask's static paid flag decides whether Alipay reports a payment, and unpaid() clears it
 * after each test. The private helpers at the end open the buy screen, pick a package, and move a
 * user through approval or a missed reservation via ApiHelper.
 */
package com.obroro.zhipin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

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
import com.obroro.zhipin.model.MyCouponModel;
import com.obroro.zhipin.model.ReserveModel;
import com.obroro.zhipin.model.UserStatusModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import server.Accounts;
import server.Rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 钱包与个人中心的任务：骑行券、购券、优惠券与兑换码、信用、消息、邀请好友。 */
public class WalletJobsTest extends JobTest {

    @After
    public void unpaid() {
        // Runs after every test because the flag is static and buyCouponsWithAlipayAndWechat sets
        // it; without this reset its state would carry into whichever test runs next.
        PayTask.setPaidForTest(false);
    }

    /** J15 骑行券：余额与分页的明细（11 位好友用邀请码注册，每位送 2 张；又买了 5 张 7 天的） */
    @Test
    @SuppressWarnings("unchecked")
    public void rideCouponsShowBalanceAndPagedRecords() throws IOException {
        Accounts.User me = signedIn("13900000001", 4);
        // Eleven friends register with this user's invitation code at two coupons each, giving 22;
        // with the 5 bought below, the balance waited for is 22 + 5 = 27.
        for (int i = 0; i < 11; i++) {
            register(String.format("139000001%02d", i), me.invitation);
        }
        // buyCoupons hands back the buy screen's controller, which is paused, stopped and
        // destroyed so it is not left running beside the main screen started next.
        buyCoupons(me, "7天", "5张").pause().stop().destroy();
        MainActivity_ main = startMain();
        click(main, R.id.iv_gift);
        RideCouponActivity_ coupons = next(main);
        waitFor("余额", () -> "27".equals(text(coupons, R.id.tvRideCoupons)));
        RecyclerView list = coupons.findViewById(R.id.rvRideCoupon);
        // There are 12 records (11 invitation rewards and one purchase) and the list shows them 10
        // at a time, so the first load gives 10 rows and the retried load-more below brings the
        // total to 12.
        waitFor("第一页", () -> rows(list) == 10);
        assertTrue(visibleText(list).contains("邀请好友奖励"));
        // 买的券有有效期；奖励没有，同一行视图换成奖励时不再显示"有效期至"
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(row.itemView.findViewById(R.id.tvExpireTime).isShown());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(row, 1);
        assertFalse(row.itemView.findViewById(R.id.tvExpireTime).isShown());
        assertFalse(row.itemView.findViewById(R.id.tvTagExpire).isShown());
        // 网络不通时滑到底：加载失败，网络恢复后点一下重试，加载第二页
        offline();
        // Scrolling to the last adapter item brings the list's end into view and starts the
        // adapter's load-more; while offline that request fails and the footer shows its failure
        // view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("加载失败", () -> list.findViewById(R.id.load_more_fail) != null && list.findViewById(R.id.load_more_fail).isShown());
        online();
        // The failure view sits inside the footer item, so the click goes to the item view
        // containing it, which retries the page now that the network is back.
        list.findContainingItemView(list.findViewById(R.id.load_more_fail)).performClick();
        waitFor("第二页", () -> rows(list) == 12);
    }

    /** J16 购券：支付宝未付时提示失败；测试自己设为已付后订单核对通过、余额增加；微信没有客户端时订单保持未付 */
    @Test
    public void buyCouponsWithAlipayAndWechat() {
        Accounts.User me = signedIn("13900000002", 4);
        MainActivity_ main = startMain();
        click(main, R.id.iv_gift);
        ActivityController<RideCouponActivity_> couponsCtl = nextController(main);
        RideCouponActivity_ coupons = couponsCtl.get();
        // The balance starts at 0, so any later rise comes only from the purchases made in this
        // test.
        waitFor("余额", () -> "0".equals(text(coupons, R.id.tvRideCoupons)));

        // 支付宝，未付。支付方式默认选中第一种，所以"请选择支付方式"在界面上遇不到
        BuyCouponActivity_ buy = openBuy(couponsCtl);
        ViewGroup payments = buy.findViewById(R.id.layout_payments);
        assertTrue(payments.getChildAt(0).findViewById(R.id.checkBoxPaymentIndicator).isSelected());
        choosePackage(buy, 1, 1);          // 30天，50张
        click(buy, R.id.btn_go_buy);
        waitFor("支付失败提示", () -> String.valueOf(toast()).startsWith(app.getString(R.string.pay_failed)));
        // Lets 2 seconds pass, after which the buy screen must be finishing with RESULT_CANCELED
        // and the server balance must still be 0.
        later(2000);
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        assertEquals(0, server.wallet.balance(me));

        // 支付宝，已付
        PayTask.setPaidForTest(true);
        // A fresh buy screen is opened for each attempt because the previous one has finished.
        buy = openBuy(couponsCtl);
        choosePackage(buy, 1, 1);
        click(buy, R.id.btn_go_buy);
        waitFor("购买成功", () -> app.getString(R.string.success_buy_coupon).equals(toast()));
        later(2000);
        assertTrue(buy.isFinishing());
        // Hands the finished buy screen's result back to the coupon screen as a real return would;
        // its balance should then read 50, the 30-day package of 50 coupons.
        returnTo(coupons, buy);
        waitFor("余额增加", () -> "50".equals(text(coupons, R.id.tvRideCoupons)));

        // 微信：没有微信客户端，请求发不出去（应用对此不作提示），订单保持未付
        PayTask.setPaidForTest(false);
        BuyCouponActivity_ wechat = openBuy(couponsCtl);
        choosePackage(wechat, 0, 0);       // 7天，5张
        payments = wechat.findViewById(R.id.layout_payments);
        // Clicking the second payment row switches the method to WeChat, and that row's indicator
        // must then be selected.
        payments.getChildAt(1).performClick();
        assertTrue(payments.getChildAt(1).findViewById(R.id.checkBoxPaymentIndicator).isSelected());
        // The record count is taken before buying so the wait can spot the one order the app
        // creates; the newest record is then read back.
        int orders = me.records.size();
        click(wechat, R.id.btn_go_buy);
        waitFor("微信订单", () -> me.records.size() > orders);
        com.alibaba.fastjson.JSONObject order = me.records.get(me.records.size() - 1);
        assertEquals("3", order.getString("payment"));
        assertEquals("-2", order.getString("type"));   // 待支付
        // The balance stays at 50 from the Alipay purchase because the WeChat order was never
        // paid.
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

        // Pressing exchange with the code field empty is rejected at once with a toast, with no
        // wait for the server.
        click(coupons, R.id.btn_exchange);
        assertEquals("邀请码不能为空", toast());

        type(coupons, R.id.et_invitation, "FREE2024");
        click(coupons, R.id.btn_exchange);
        waitFor("兑换成功", () -> "兑换成功".equals(toast()));
        // The redeemed code yields one coupon whose free time reads 30, and the code field is
        // emptied after success.
        waitFor("一张券", () -> rows(list) == 1);
        assertEquals("30", text(list.getChildAt(0), R.id.tv_freetime));
        assertEquals("", text(coupons, R.id.et_invitation));

        // 网络不通时下拉刷新：请求失败，列表照旧
        offline();
        coupons.onRefresh();
        settle();
        assertEquals(1, rows(list));
    }

    /** J17 免费骑行券分页：25 张券，滑到底依次加载第二、三页，每张只列一次 */
    @Test
    public void freeRideCouponsPageThroughAllOfThem() {
        Accounts.User me = signedIn("13900000007", 4);
        // Each code is given its own value i from 1 to 25, so every redeemed coupon differs, and
        // the set of free times below reaches 25 only if no page repeats a coupon.
        for (int i = 1; i <= 25; i++) {
            server.wallet.redeemCodes.put("CODE" + i, i);
            // A separate effectively final copy is needed because the lambda cannot capture a loop
            // variable that changes.
            String code = "CODE" + i;
            // Every redemption must come back with code "10000" before the list is opened.
            assertEquals("10000", answer("兑换", (ApiCallback<BaseDTOModel> done) ->
                    new ApiHelper(app).exchangeCoupon(me.id, code, null, "", done)).code);
        }
        MyCouponActivity_ coupons = Robolectric.buildActivity(MyCouponActivity_.class).setup().get();
        RecyclerView list = coupons.findViewById(R.id.rv_coupon);
        // Pages hold 10 coupons, so the 25 coupons arrive as 10, then 20, then 25 rows, with each
        // further page triggered by scrolling to the last item.
        waitFor("第一页", () -> rows(list) == 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("第二页", () -> rows(list) == 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("第三页", () -> rows(list) == 25);
        Set<String> ids = new HashSet<>();
        // getData() holds every coupon loaded across the three pages, not only the rows on screen.
        for (Object coupon : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData())
            ids.add(((MyCouponModel.Data.R1_CouponList) coupon).getFreeTime());
        assertEquals(25, ids.size());
    }

    /** J18 信用积分：总分与全部历史，负面记录，积分规则页 */
    @Test
    public void creditScoreHistoryAndRules() {
        // The total of 108 read below is the starting score plus 10 for approval minus 2 for the
        // missed reservation, so the user starts at 100.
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
        // The full history has exactly two entries: the approval and the missed reservation.
        waitFor("全部历史", () -> rows(all) == 2);
        assertTrue(visibleText(all).contains("+10"));
        assertTrue(visibleText(all).contains("-2"));

        // The negative-record screen keeps only deductions, so of the two entries just the -2
        // remains.
        click(credit, R.id.tv_negative_record);
        CreditHistoryActivity_ negative = next(credit);
        assertEquals("我的负面信用", text(negative, R.id.tv_credit_title));
        RecyclerView bad = negative.findViewById(R.id.rv_credit_history);
        waitFor("负面记录", () -> rows(bad) == 1);
        assertTrue(visibleText(bad).contains("预约超时未用车"));

        click(credit, R.id.tv_credit_rule_statment);
        UserGuideActivity_ rules = next(credit);
        assertEquals(app.getString(R.string.credit_statement), text(rules, R.id.tv_title));
        // servedUrl gives the address the guide page loaded; the rules page is chosen by its file
        // parameter, which must end with Config.CREDIT_STATEMENT.
        String url = servedUrl(rules);
        assertTrue(url, url.endsWith("file=" + Config.CREDIT_STATEMENT));
    }

    /** J19 消息：列表，点开一条在网页界面里看 */
    @Test
    public void messagesListAndDetailPage() {
        signedIn("13900000005", 4);
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        // The red dot on the centre screen must become visible once the registration welcome
        // message has been fetched.
        waitFor("红点", () -> center.findViewById(R.id.msg_dot).getVisibility() == View.VISIBLE);
        click(center, R.id.layout_my_msg);
        MyMsgActivity_ msgs = next(center);
        RecyclerView list = msgs.findViewById(R.id.rv_msg);
        waitFor("消息", () -> rows(list) == 1);
        assertTrue(visibleText(list).contains("欢迎注册"));

        // Tapping the row opens the web page screen titled with the message, and its address
        // carries the message id as a query parameter.
        tap(list, list.getChildAt(0));
        UserGuideActivity_ page = next(msgs);
        assertEquals("欢迎注册", text(page, R.id.tv_title));
        String url = servedUrl(page);
        assertTrue(url, url.contains("?id="));
    }

    /** J19：我的还没取到消息时点进来，也列出服务器上的消息；列表开着时来了新消息，下拉刷新就列出 */
    @Test
    public void messagesComeFromTheServerWhenNotHandedOverAndOnRefresh() {
        Accounts.User me = signedIn("13900000008", 4);
        MainActivity_ main = startMain();
        click(main, R.id.iv_my);
        // The centre screen is only created, never started or resumed, so it has not fetched the
        // messages it would hand over; the message list must load them from the server itself.
        MyCenterActivity_ center = Robolectric.buildActivity(MyCenterActivity_.class, shadowOf(main).getNextStartedActivity()).create().get();
        center.findViewById(R.id.layout_my_msg).performClick();
        MyMsgActivity_ msgs = next(center);
        RecyclerView list = msgs.findViewById(R.id.rv_msg);
        waitFor("消息", () -> rows(list) == 1);

        register("13900000081", me.invitation);   // 好友注册，来了一条邀请成功的消息
        // The list is already open when the new message arrives, so only the refresh brings the
        // count from 1 to 2.
        msgs.onRefresh();
        waitFor("新消息", () -> rows(list) == 2);
        assertTrue(visibleText(list).contains("邀请成功"));
    }

    /** 我的：头部在 360x640 dp 的屏上完整显示骑行里程（公里）与节省（文字按真实字体排版） */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void myCentreHeaderShowsTheRideDistanceWithinItsBox() {
        Accounts.User me = signedIn("13900000009", 4);
        buyCoupons(me, "7天", "5张");
        pastRide(me, server.rides.bikes().get(0).no, 0.01);
        MyCenterActivity_ center = myCenter(startMain());
        waitFor("里程", () -> "1.11".equals(text(center, R.id.tv_ride)));
        // Every text line in the ride and saving columns must be at least one line tall and end
        // inside the header box; NATIVE graphics mode gives real font metrics, so a box that is
        // too small fails here.
        View box = center.findViewById(R.id.layout_my_bg);
        for (int id : new int[]{R.id.tv_ride, R.id.tv_save}) {
            ViewGroup column = (ViewGroup) center.findViewById(id).getParent();
            // The column's top within the box is its parent's top plus its own, which holds only
            // while that parent sits directly in the box.
            int top = ((View) column.getParent()).getTop() + column.getTop();
            for (int i = 0; i < column.getChildCount(); i++) {
                TextView line = (TextView) column.getChildAt(i);
                assertTrue(line.getText() + " 被截", line.getHeight() >= line.getLineHeight() && top + line.getBottom() <= box.getHeight());
            }
        }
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
        // Only create() runs here, so the main looper still has work pending when the early share
        // click is made; the lifecycle is advanced only after that click.
        ActivityController<InviteFriendActivity2_> controller = Robolectric.buildActivity(InviteFriendActivity2_.class, intent).create();
        InviteFriendActivity2_ invite = controller.get();
        // 邀请码还没回来（主线程还没处理回答）就点分享
        invite.findViewById(R.id.iv_weixin).performClick();
        assertEquals(app.getString(R.string.no_invitation_code), toast());
        // Moving through start, post-create, resume and visible lets the pending answer run and
        // lays the screen out, so positions can be measured.
        controller.start().postCreate(null).resume().visible();

        waitFor("邀请码", () -> me.invitation.equals(text(invite, R.id.tv_invitation)));
        // 邀请码与头像居中
        View info = invite.findViewById(R.id.layout_invitation_info);
        // The info block's centre must lie within 1 pixel of its parent's centre.
        assertEquals(((View) info.getParent()).getWidth() / 2f, info.getLeft() + info.getWidth() / 2f, 1);
        // The invitation text names the 2 coupons per invited friend, the same number the
        // ride-coupon test counts for each friend.
        assertTrue(text(invite, R.id.tv_invite_text).contains("2张"));
        click(invite, R.id.iv_weixin);
        assertEquals("分享成功啦", toast());
    }

    // ---------- 私有帮手 ----------

    /** 像用户那样：离开骑行券界面去购买，回来时它恢复 */
    private BuyCouponActivity_ openBuy(ActivityController<RideCouponActivity_> couponsCtl) {
        // Pausing before the buy screen is taken and resuming after it gives the coupon screen the
        // same onPause/onResume pair on every call.
        couponsCtl.pause().resume();
        click(couponsCtl.get(), R.id.btn_go_buy);
        couponsCtl.pause();
        BuyCouponActivity_ buy = next(couponsCtl.get());
        couponsCtl.resume();
        // Package options come from the server, so the buy screen is returned only once at least
        // one count option exists.
        waitFor("套餐", () -> ((ViewGroup) buy.findViewById(R.id.layout_coupon_count)).getChildCount() > 0);
        return buy;
    }

    /**
     * limit and count are child indexes in the time-limit and count rows; index 0 of the
     * time-limit row is treated as already chosen, so only a higher index is clicked.
     */
    private void choosePackage(BuyCouponActivity_ buy, int limit, int count) {
        ViewGroup limits = buy.findViewById(R.id.layout_time_limit);
        ViewGroup counts = buy.findViewById(R.id.layout_coupon_count);
        if (limit > 0) {
            // The first count label is remembered because switching the time limit reloads the
            // count options; waiting until that label changes keeps the click off a stale option.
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
        // Runs identity verification, skips card binding with empty values, then moves the server
        // clock 6 seconds so the review completes and the status reads "4".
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
        // Moves one second past the reservation hold time so the server counts the reservation as
        // missed, which costs the 2 credit points seen in the credit test.
        server.advanceClock(Rides.RESERVE_MILLIS + 1000);
    }
}
