package com.obroro.zhipin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obroro.zhipin.controller.callcenter.AllQuestionActivity_;
import com.obroro.zhipin.controller.callcenter.BugSubmitActivity_;
import com.obroro.zhipin.controller.callcenter.IllegallyParkActivity_;
import com.obroro.zhipin.controller.callcenter.UnlockingActivity_;
import com.obroro.zhipin.controller.callcenter.UserServiceActivity_;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.controller.map.CustomAlertDialog;
import com.obroro.zhipin.controller.my.HandbookActivity_;
import com.obroro.zhipin.controller.my.SettingActiviy_;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.controller.zxing.scan.QrScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import server.Rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 客服与上报：违停上报、故障上报、客服中心与帮助网页、检查更新。 */
public class ServiceJobsTest extends JobTest {

    /**
     * The one phone number used to sign in across these tests.
     */
    private static final String PHONE = "13800138000";

    /** J23 违停上报：扫车号、选图上传、提交；没有车号时拒绝提交 */
    @Test
    public void reportIllegalParkingWithAPhoto() throws Exception {
        signedIn(PHONE, 4);
        String bikeNo = server.rides.bikes().get(0).no;
        Activity park = openReport(R.id.layout_illegally_park);
        assertEquals(IllegallyParkActivity_.class, park.getClass());

        // Submitting before a bike number exists must be refused with a toast.
        click(park, R.id.btn_commit_park);
        assertEquals("请获取单车编号", toast());

        scanBike(park, bikeNo);
        // Slot 0 of the image grid is the first place for a photo.
        pickPhoto(park, (RecyclerView) park.findViewById(R.id.rv_img), 0);
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        type(park, R.id.et_note, "挡住了人行道");
        click(park, R.id.btn_commit_park);
        waitFor("提交成功", () -> "提交成功".equals(toast()));
        assertTrue(park.isFinishing());

        // Each test reads entry 0, so only this test's report is expected on the server.
        JSONObject report = server.accounts.reports.get(0);
        assertEquals(bikeNo, report.getString("bikeNo"));
        // Type "2" marks a parking report; the fault test expects "1".
        assertEquals("2", report.getString("type"));
        assertEquals("挡住了人行道", report.getString("note"));
        // The photo is written as photo.jpg in pickPhoto, so the stored image path must end in
        // .jpg.
        assertTrue(report.getString("images"), report.getString("images").endsWith(".jpg"));
    }

    /** J24 故障上报：勾选故障部位、扫车号、照片、说明、提交 */
    @Test
    public void reportABikeFault() throws Exception {
        signedIn(PHONE, 4);
        String bikeNo = server.rides.bikes().get(0).no;
        Activity bug = openReport(R.id.layout_trouble);
        assertEquals(BugSubmitActivity_.class, bug.getClass());

        RecyclerView parts = (RecyclerView) bug.findViewById(R.id.rv_check);
        // Two fault parts are selected, and the report must carry both names joined with "|".
        tap(parts, 3);
        tap(parts, 2);
        scanBike(bug, bikeNo);
        pickPhoto(bug, (RecyclerView) bug.findViewById(R.id.rv_img), 0);
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        type(bug, R.id.et_note, "刹车失灵");
        click(bug, R.id.btn_commit);
        waitFor("提交成功", () -> "提交成功".equals(toast()));

        JSONObject report = server.accounts.reports.get(0);
        assertEquals(bikeNo, report.getString("bikeNo"));
        assertEquals("1", report.getString("type"));
        assertEquals("刹车|车铃", report.getString("faults"));
        assertEquals("刹车失灵", report.getString("note"));
        assertTrue(report.getString("images"), report.getString("images").endsWith(".jpg"));
    }

    /** J25 客服中心：未登录时拒绝；各项打开的界面与网页；个人中心的说明页 */
    @Test
    public void serviceCentreAndHelpPages() {
        MainActivity_ main = startMain();
        // The startup guide opens first; clearing it lets the next check see only what the service
        // button starts.
        waitFor("启动引导", () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.iv_service);
        assertEquals("请登录后再试", toast());
        // Signed out, the service button only shows a toast and starts no screen.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // 个人中心第二页是说明
        Activity center = myCenter(main);
        assertTrue(center.findViewById(R.id.skip_to_login).isShown());
        // Skipping to the explanation page must show the first entry of the explain_detail array.
        click(center, R.id.skip_to_login);
        String explain = visibleText(center.getWindow().getDecorView());
        assertTrue(explain, explain.contains(app.getResources().getStringArray(R.array.explain_detail)[0]));
        click(center, R.id.layout_guide);
        assertEquals(UserServiceActivity_.class, next(center).getClass());

        // The user signs in after main is already running, and the same button now opens the
        // service centre.
        signedIn(PHONE, 4);
        click(main, R.id.iv_service);
        Activity service = next(main);
        assertEquals(UserServiceActivity_.class, service.getClass());

        click(service, R.id.layout_unlocking);
        Activity unlocking = next(service);
        assertEquals(UnlockingActivity_.class, unlocking.getClass());
        assertEquals(server.origin() + "/home/Notice/index.html?file=UnlockedHasCharged", servedUrl(unlocking));

        click(service, R.id.layout_question);
        assertEquals(AllQuestionActivity_.class, next(service).getClass());
        click(service, R.id.layout_handbook);
        Activity handbook = next(service);
        assertEquals(HandbookActivity_.class, handbook.getClass());
        click(handbook, R.id.layout_allquestion);
        Activity questions = next(handbook);
        assertEquals(AllQuestionActivity_.class, questions.getClass());

        ListView list = (ListView) questions.findViewById(R.id.lv_question);
        // The first question opens the guide page, whose title must equal the text of that list
        // item.
        shadowOf(list).performItemClick(0);
        Activity page = next(questions);
        assertEquals(UserGuideActivity_.class, page.getClass());
        assertEquals(server.origin() + "/home/Notice/index.html?file=ParkingList", servedUrl(page));
        assertEquals(list.getItemAtPosition(0), text(page, R.id.tv_title));
    }

    /**
     * J26 检查更新：首页启动时静默检查，设置页 layout_appver 手动检查，两处界面照常。
     * Bugly 的升级服务器这里没有；而且 App 里的 Bugly.init 在 Robolectric 中（pid 为 0，读不到 /proc/0/cmdline）
     * 没有启动升级模块（它的全局状态没有 Context 和升级策略），所以两次检查都在 Bugly 内部以它自己捕获的
     * 空指针异常结束：没有升级弹窗，也没有提示。
     */
    @Test
    public void updateCheckLeavesMainAndSettingsWorking() {
        signedIn(PHONE, 4);
        MainActivity_ main = startMain();
        String text = visibleText(main.getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.scan_to_unlock)));
        Activity center = myCenter(main);
        click(center, R.id.iv_setting);
        Activity settings = next(center);
        assertEquals(SettingActiviy_.class, settings.getClass());
        // The manual check must leave the settings screen open.
        click(settings, R.id.layout_appver);
        assertFalse(settings.isFinishing());
        // 没有弹窗：至多有请求时的加载框，已关上
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog was shown at all, or the latest one is the app's loading dialog and it
        // is closed again.
        assertTrue(latest == null || latest instanceof CustomAlertDialog && !latest.isShowing());
        assertNull(toast());
    }

    // ---------- 用户的动作 ----------

    /**
     * 定位成功后，从首页的客服按钮进入客服中心，点上报项。
     * 地图页的 ServiceDialog 建了却从不 show()；客服按钮打开的客服中心有同样的上报项，所以不必打开它。
     */
    private Activity openReport(int option) {
        // Read access to external storage is granted so the image selector can be used later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity_ main = startMain();
        // Drops whatever main started at launch, so next(main) gets the service centre.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.iv_service);
        Activity service = next(main);
        // A location fix arrives and is settled before an option is chosen, because the report
        // flow starts only once located.
        locate(39.9087, 116.3975);
        settle();
        click(service, option);
        return next(service);
    }

    /** 点车号一栏打开扫码，相机帧里是该车的二维码，扫码页把车号交回 */
    private void scanBike(Activity report, String bikeNo) {
        click(report, R.id.layout_bike_no);
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(QrScanActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup runs the scanner's full start lifecycle before the QR frame is shown to it.
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class, request.intent).setup().get();
        showQr(scan, Rides.qrContent(bikeNo));
        // returnTo hands the scanner's result back to the report screen, which must then show the
        // bike number.
        returnTo(report, scan);
        assertEquals(bikeNo, text(report, R.id.tv_bikeno));
    }

    /** 点图片格打开选图页，系统选图返回一张照片 */
    private void pickPhoto(Activity report, RecyclerView grid, int slot) throws Exception {
        tap(grid, slot);
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        // A real 64 by 48 red JPEG is written to the cache, so the upload has an actual file to
        // send.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPicture(report, selector, photo);
    }

    /** 在列表第 position 行上点一下 */
    private void tap(RecyclerView list, int position) {
        // Only rows that are laid out have a view; a missing row fails with its position in the
        // message.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("找不到第 " + position + " 行", row != null);
        tap(list, row);
    }
}
