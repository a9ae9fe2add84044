/*
 * Robolectric tests that drive the account screens against a server double (server.accounts,
 * server.wallet) using helpers inherited from JobTest. They check both what the screens show and
 * what the server and the local ACache end up holding. Each test builds its start state directly,
 * by creating users with signedIn, editing their fields or clearing cached login keys. It then
 * steps through registration, login, identity check, card binding, review, personal data or
 * settings. App delays are advanced with later and the review timer with server.advanceClock; the
 * private helpers at the end chain the registration flow so that review tests can reuse it.
 */
package com.obroro.zhipin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.zhipin.controller.login.BindCard2Activity_;
import com.obroro.zhipin.controller.login.IdentifyVerify2Activity_;
import com.obroro.zhipin.controller.login.InviteCodeActivity_;
import com.obroro.zhipin.controller.login.Login2Activity_;
import com.obroro.zhipin.controller.login.RegisterActivity_;
import com.obroro.zhipin.controller.login.VerifyFinish2Activity_;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.controller.my.MyCenterActivity_;
import com.obroro.zhipin.controller.my.PersonalDataActivity2_;
import com.obroro.zhipin.controller.my.SettingActiviy_;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.pref.ACache;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账户任务：注册、登录、实名、绑卡、审核、个人资料、设置。 */
public class AccountJobsTest extends JobTest {

    @Test
    public void j1RegisterWithSmsAndInviteCodeLandsInVerification() throws IOException {
        // The inviter is created first so that its invitation code exists; clearing the local
        // login keys then makes the cold start open registration.
        Accounts.User inviter = signedIn("13800000001", 4);
        loggedOut();
        server.accounts.needInviteCode = true;
        MainActivity_ main = startMain();
        // peek leaves the started intent queued for next(main) below.
        waitFor("注册界面", () -> shadowOf(main).peekNextStartedActivity() != null);
        RegisterActivity_ register = next(main);
        // 需要邀请码：邀请码界面随即打开
        InviteCodeActivity_ invite = next(register);
        type(invite, R.id.et_invite_code, inviter.invitation);
        click(invite, R.id.button_next);
        returnTo(register, invite);

        // 错误：10 位手机号，取验证码和下一步都被拒；取验证码的按钮可再点
        type(register, R.id.et_phone, "1390000000");
        click(register, R.id.tv_verify);
        assertEquals("请输入正确的手机号", toast());
        assertTrue(register.findViewById(R.id.tv_verify).isEnabled());
        // A plausible code does not help; the next button still rejects the phone number first.
        type(register, R.id.et_code, "123456");
        click(register, R.id.button_next);
        assertEquals("请输入正确的手机号", toast());
        later(2000); // 被拒后 2 秒内的点击不算

        // 网络不通：取验证码失败，按钮可再点
        type(register, R.id.et_phone, "13900000002");
        offline();
        click(register, R.id.tv_verify);
        // With the network off, waitFor polls until the verify button re-enables, which marks the
        // end of the failed request.
        waitFor("取验证码失败", () -> register.findViewById(R.id.tv_verify).isEnabled());
        online();
        click(register, R.id.tv_verify);
        assertEquals(app.getString(R.string.verify_sucess), toast());
        // Reading the code back from the server double keeps the test independent of any real SMS.
        type(register, R.id.et_code, server.accounts.lastSmsCode("13900000002"));
        // 错误：没有勾选同意协议
        click(register, R.id.button_next);
        assertEquals("请阅读并同意" + app.getString(R.string.user_service_agreement), toast());
        // The missing agreement is caught before any account is created on the server.
        assertEquals(null, server.accounts.byPhone("13900000002"));
        later(2000);
        ((CheckBox) register.findViewById(R.id.cb_accept)).setChecked(true);
        click(register, R.id.button_next);
        waitFor("注册成功", () -> app.getString(R.string.register_scuccess).equals(toast()));

        Activity verify = next(register);
        assertEquals(IdentifyVerify2Activity_.class, verify.getClass());
        Accounts.User user = server.accounts.byPhone("13900000002");
        // A freshly registered user has status 1, and the cache must hold that same user's id and
        // token.
        assertEquals(1, user.status);
        assertEquals(user.id, ACache.get(app).getAsString("user_id"));
        assertEquals(user.token, ACache.get(app).getAsString("access_token"));
        // The inviter's balance equals exactly one inviteReward after the new user entered its
        // code.
        assertEquals(server.accounts.inviteReward, server.wallet.balance(inviter));
    }

    @Test
    public void j2LogInWithSmsCodeShowsTheMapLoggedIn() {
        signedIn("13800000003", 4);
        loggedOut();
        // A controller, rather than startMain, lets the test pause the main screen while login is
        // in front and resume it afterwards, as a real return would.
        ActivityController<MainActivity_> controller = mainController();
        MainActivity_ main = controller.get();
        // 冷启动未登录先到注册；已注册的用户返回地图
        waitFor("注册界面", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity register = next(main);
        click(register, R.id.iv_back);
        // Backing out of registration leaves the map with the login button shown for a logged-out
        // user.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());

        click(main, R.id.btn_login);
        Login2Activity_ login = next(main);
        controller.pause();
        type(login, R.id.et_phone, "13800000003");
        click(login, R.id.tv_verify);
        assertEquals(app.getString(R.string.verify_sucess), toast());

        // 错误：未填验证码
        click(login, R.id.button_next);
        assertEquals("请输入验证码", toast());

        type(login, R.id.et_code, server.accounts.lastSmsCode("13800000003"));
        click(login, R.id.button_next);
        waitFor("登录成功", () -> app.getString(R.string.success_login).equals(toast()));
        later(2000);
        // The login screen is expected to be finishing only after the two-second advance.
        assertTrue(login.isFinishing());
        returnTo(main, login);
        controller.resume();
        settle();
        // After resume, the logged-in map hides the login button and shows the reserve button.
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_reserve).getVisibility());
        assertEquals(server.accounts.byPhone("13800000003").token, ACache.get(app).getAsString("access_token"));
    }

    @Test
    public void j3IdentityVerificationMovesTheUserOnToTheBankCard() {
        signedIn("13800000004", 1);
        MainActivity_ main = startMain();
        // 启动引导：未实名，提示后 2 秒打开实名认证
        assertEquals(app.getString(R.string.not_request_authentication), toast());
        later(2000);
        IdentifyVerify2Activity_ identify = next(main);
        type(identify, R.id.et_realname, "王小明");

        // 错误：身份证号少一位，被拒并清空
        type(identify, R.id.et_idcard, "11010519900307123");
        click(identify, R.id.btn_confirm);
        assertEquals(app.getString(R.string.incorrect_idcard), toast());
        assertEquals("", text(identify, R.id.et_idcard));

        // ADULT_ID passes the checksum and carries a 1990 birth date.
        type(identify, R.id.et_idcard, ADULT_ID);
        click(identify, R.id.btn_confirm);
        waitFor("认证完成", identify::isFinishing);
        // Result code 15 marks a successful identity check; server status moves from 1 to 2 and
        // the real name is stored.
        assertEquals(15, shadowOf(identify).getResultCode());
        Accounts.User user = server.accounts.byPhone("13800000004");
        assertEquals(2, user.status);
        assertEquals("王小明", user.realName);
    }

    @Test
    public void j4BindBankCardLooksUpTheBankAndMovesOnToReview() throws InterruptedException {
        // verified fills in the server record so that a status-2 user looks like one who has
        // finished the identity check.
        verified(signedIn("13800000005", 2));
        ActivityController<MainActivity_> controller = mainController();
        MainActivity_ main = controller.get();
        assertEquals(app.getString(R.string.not_request_bind_bank), toast());
        later(2000);
        BindCard2Activity_ bind = next(main);
        controller.pause();
        type(bind, R.id.et_phone, CARD);
        // 停止输入 500 ms 后查开户行（应用按真实时间判断）
        Thread.sleep(500);
        later(500);
        // The expected bank name is what the server double's lookup returns for CARD.
        waitFor("开户行", () -> "中国工商银行".equals(((TextView) bind.findViewById(R.id.tv_bank)).getText().toString()));

        // 错误：未填持卡人
        click(bind, R.id.btn_confirm);
        assertEquals(app.getString(R.string.empty_bank_user_name), toast());

        type(bind, R.id.et_name, "王小明");
        click(bind, R.id.btn_confirm);
        waitFor("绑卡完成", bind::isFinishing);
        returnTo(main, bind);
        Accounts.User user = server.accounts.byPhone("13800000005");
        // Binding moves status from 2 to 3 and stores the card number as typed.
        assertEquals(3, user.status);
        assertEquals(CARD, user.cardNo);
        // 绑卡后首页打开审核界面（和随即关闭的登录界面）
        assertEquals(Login2Activity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(VerifyFinish2Activity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j5ReviewIsCheckedThenApprovedAndGoesToMain() {
        verified(signedIn("13800000006", 2));
        ActivityController<MainActivity_> controller = mainController();
        MainActivity_ main = controller.get();
        later(2000);
        Activity bind = next(main);
        controller.pause();
        // 跳过绑卡
        assertTrue(textView(bind, app.getString(R.string.skip_bank_card)).performClick());
        waitFor("跳过绑卡", bind::isFinishing);
        returnTo(main, bind);

        // 首页同时打开审核界面和登录界面，已登录时登录界面随即关闭
        assertEquals(Login2Activity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        VerifyFinish2Activity_ verify = next(main);
        TextView status = (TextView) verify.findViewById(R.id.tv_check_status);
        // The text only has to begin with the checking message; the assertion message prints the
        // actual text on failure.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(app.getString(R.string.status_checking)));
        // Moving the server clock past reviewSeconds makes the next refresh report approval
        // without real waiting.
        server.advanceClock(server.accounts.reviewSeconds * 1000);
        click(verify, R.id.btn_refresh_status);
        assertEquals(app.getString(R.string.status_check_success), status.getText().toString());
        assertEquals(app.getString(R.string.go_to_main), text(verify, R.id.btn_complete));
        click(verify, R.id.btn_complete);
        // Result code 12 goes with the go-to-main button; main then stays open and
        // IS_CHECKED_SUCCESS is cached as "true".
        assertEquals(12, shadowOf(verify).getResultCode());
        returnTo(main, verify);
        controller.resume();
        settle();
        assertTrue(!main.isFinishing());
        assertEquals("true", ACache.get(app).getAsString("IS_CHECKED_SUCCESS"));
    }

    @Test
    public void j5ReviewRejectedSendsTheUserToRegisterAgain() {
        // 已提交审核；身份证显示未满 16 周岁，替身的审核规则驳回
        Accounts.User user = signedIn("13800000007", 3);
        user.realName = "王小明";
        // MINOR_ID also passes the checksum, so the rejection comes from the birth date and not
        // from a malformed number.
        user.idCard = MINOR_ID;
        MainActivity_ main = startMain();
        VerifyFinish2Activity_ verify = next(main);
        assertEquals(app.getString(R.string.status_check_failed), text(verify, R.id.tv_check_status));
        click(verify, R.id.btn_complete);
        // Result code 10 follows a failed review; the cached token is then gone and registration
        // opens again.
        assertEquals(10, shadowOf(verify).getResultCode());
        returnTo(main, verify);
        // 清除登录信息，重新注册
        assertEquals(null, ACache.get(app).getAsString("access_token"));
        waitFor("注册界面", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J1、J5：从登录界面去注册，实名、跳过绑卡，审核通过后"进入首页"，登录界面随之关闭，回到地图 */
    @Test
    public void j5RegisteredFromTheLoginScreenAndApprovedGoesBackToTheMap() {
        // No user exists beforehand, so the test backs out of registration, logs in from the map
        // and then registers from the login screen.
        ActivityController<MainActivity_> controller = mainController();
        MainActivity_ main = controller.get();
        waitFor("注册界面", () -> shadowOf(main).peekNextStartedActivity() != null);
        click(next(main), R.id.iv_back);
        click(main, R.id.btn_login);
        Login2Activity_ login = next(main);
        controller.pause();
        click(login, R.id.bt_go_register);
        waitFor("注册界面", () -> shadowOf(login).peekNextStartedActivity() != null);
        RegisterActivity_ register = next(login);
        VerifyFinish2Activity_ verify = review(register, "13900000020", ADULT_ID);
        assertEquals(app.getString(R.string.go_to_main), text(verify, R.id.btn_complete));
        click(verify, R.id.btn_complete);
        returnTo(register, verify);
        returnTo(login, register);
        // Login ends with the same result code 12 that the approved review screen used.
        assertEquals(12, shadowOf(login).getResultCode());
        returnTo(main, login);
        controller.resume();
        settle();
        assertFalse(main.isFinishing());
    }

    /** J5：审核被驳回，在同一注册界面"重新注册"，同一手机号取新验证码再注册，回到实名认证 */
    @Test
    public void j5RejectedUserRegistersAgainWithTheSamePhone() {
        MainActivity_ main = startMain();
        waitFor("注册界面", () -> shadowOf(main).peekNextStartedActivity() != null);
        RegisterActivity_ register = next(main);
        VerifyFinish2Activity_ verify = review(register, "13900000021", MINOR_ID);
        assertEquals(app.getString(R.string.status_check_failed), text(verify, R.id.tv_check_status));
        click(verify, R.id.btn_complete);
        returnTo(register, verify);
        // Returning from a rejected review empties the phone field on the same registration
        // screen.
        assertEquals("", text(register, R.id.et_phone));
        later(60000); // 上一个验证码的倒计时
        registerOn(register, "13900000021");
        // Registering again with the same phone puts the server status back to 1.
        assertEquals(1, server.accounts.byPhone("13900000021").status);
    }

    /** 我的：审核在用户打开应用后被驳回，点头像打开审核未通过的界面 */
    @Test
    public void aUserRejectedMeanwhileTapsThePhotoInMyCentreAndSeesTheReview() {
        Accounts.User user = verified(signedIn("13800000012", 2));
        MainActivity_ main = startMain();
        user.status = 5;
        MyCenterActivity_ center = myCenter(main);
        click(center, R.id.iv_photo);
        waitFor("审核界面", () -> shadowOf(center).peekNextStartedActivity() != null);
        VerifyFinish2Activity_ verify = next(center);
        assertEquals(app.getString(R.string.status_check_failed), text(verify, R.id.tv_check_status));
    }

    /** J21 昵称：点昵称一栏输入新昵称；空的不提交；改好后我的重新加载并显示它 */
    @Test
    public void j21NicknameIsSetAndMyCentreShowsIt() {
        Accounts.User user = verified(signedIn("13800000013", 4));
        MyCenterActivity_ center = myCenter(startMain());
        click(center, R.id.iv_photo);
        PersonalDataActivity2_ personal = next(center);
        click(personal, R.id.layout_nickname);
        nickname("  ");
        // Whitespace-only input is not submitted, so the server nickname stays null.
        assertNull(user.nickname);
        click(personal, R.id.layout_nickname);
        nickname("小明");
        waitFor("昵称", () -> "小明".equals(text(personal, R.id.tv_nickname)));
        assertEquals("小明", user.nickname);
        click(personal, R.id.iv_back);
        // Result code 16 on leaving personal data is followed by the centre showing the new name.
        assertEquals(16, shadowOf(personal).getResultCode());
        returnTo(center, personal);
        waitFor("我的", () -> "小明".equals(text(center, R.id.tv_nickname)));
    }

    @Test
    public void j21PersonalDataIsShownAndANewAvatarIsUploaded() throws Exception {
        Accounts.User user = verified(signedIn("13800000008", 4));
        user.cardNo = CARD;
        user.bankName = "中国工商银行";
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        click(center, R.id.iv_photo);
        PersonalDataActivity2_ personal = next(center);
        assertEquals("13800000008", text(personal, R.id.tv_phone));
        // With no nickname the screen shows 未填写. The ID keeps its first and last four characters
        // with ten stars between; the card keeps its first five and last four.
        assertEquals("未填写", text(personal, R.id.tv_nickname));
        assertEquals("1101**********1239", text(personal, R.id.tv_identity_card));
        assertEquals("62220**********0128(中国工商银行)", text(personal, R.id.tv_bank_card));

        // 选一张新头像并上传
        File picture = new File(app.getCacheDir(), "avatar.png");
        // A 64×64 PNG in the app cache serves as the picked file; try-with-resources closes it
        // before the upload starts.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(personal, R.id.layout_photo);
        pickPicture(personal, next(personal), picture);
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        // The upload must both set imageUrl on the user and leave an image stored under that URL.
        assertTrue(user.imageUrl != null && server.accounts.image(user.imageUrl) != null);
        click(personal, R.id.iv_back);
        assertEquals(16, shadowOf(personal).getResultCode());
    }

    @Test
    public void j22SettingsOpenPagesDialAndLogOut() {
        signedIn("13800000009", 4);
        MainActivity_ main = startMain();
        MyCenterActivity_ center = myCenter(main);
        click(center, R.id.iv_setting);
        SettingActiviy_ settings = next(center);

        click(settings, R.id.layout_use_treaty);
        UserGuideActivity_ page = next(settings);
        assertEquals(app.getString(R.string.user_treay), text(page, R.id.tv_title));
        // Both pages load URLs ending in a file parameter that names the document.
        assertTrue(servedUrl(page).endsWith("file=UserAgreement"));
        click(settings, R.id.layout_about_camel);
        page = next(settings);
        assertTrue(servedUrl(page).endsWith("file=AboutUs"));

        click(settings, R.id.layout_contact_us);
        // The dialog must be confirmed before the dial intent, not a direct call, starts with the
        // service number.
        confirmDialog();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.service_phone), dial.getDataString());

        click(settings, R.id.btn_logout);
        confirmDialog();
        waitFor("退出成功", () -> "退出成功".equals(toast()));
        assertTrue(settings.isFinishing());
        // Logout clears the token both on the device and on the server.
        assertEquals(null, ACache.get(app).getAsString("access_token"));
        assertEquals(null, server.accounts.byPhone("13800000009").token);

        // 错误：已退出时再退出
        click(center, R.id.iv_setting);
        settings = next(center);
        click(settings, R.id.btn_logout);
        // With no token left, a second logout is refused with a toast.
        assertEquals("当前无法退出", toast());
    }

    // ---------- 辅助 ----------

    private static final String ADULT_ID = "110105199003071239";
    /**
     * Both IDs end in a valid GB 11643 check character (weighted sums 190 and 150 give '9' and
     * '5') and differ in birth year, 1990 versus 2015.
     */
    private static final String MINOR_ID = "110105201503071235";
    /**
     * The card number for which the server double's lookup gives 中国工商银行.
     */
    private static final String CARD = "6222021234567890128";

    /** 替身中该用户已通过实名（成年） */
    private static Accounts.User verified(Accounts.User user) {
        // Edits the server record directly; no identity screen is involved.
        user.realName = "王小明";
        user.idCard = ADULT_ID;
        return user;
    }

    /** 在注册界面用新的验证码注册 phone，实名认证界面随即打开 */
    private IdentifyVerify2Activity_ registerOn(RegisterActivity_ register, String phone) {
        type(register, R.id.et_phone, phone);
        // Each call requests a fresh code, so lastSmsCode returns this attempt's code. This is why
        // the re-registration test first waits out the previous countdown.
        click(register, R.id.tv_verify);
        type(register, R.id.et_code, server.accounts.lastSmsCode(phone));
        ((CheckBox) register.findViewById(R.id.cb_accept)).setChecked(true);
        click(register, R.id.button_next);
        waitFor("实名认证", () -> shadowOf(register).peekNextStartedActivity() != null);
        return next(register);
    }

    /** 在注册界面注册 phone，实名（idCard）、跳过绑卡，等到审核有了结果：返回审核界面 */
    private VerifyFinish2Activity_ review(RegisterActivity_ register, String phone, String idCard) {
        IdentifyVerify2Activity_ identify = registerOn(register, phone);
        type(identify, R.id.et_realname, "王小明");
        type(identify, R.id.et_idcard, idCard);
        click(identify, R.id.btn_confirm);
        waitFor("认证完成", identify::isFinishing);
        returnTo(register, identify);
        BindCard2Activity_ bind = next(register);
        assertTrue(textView(bind, app.getString(R.string.skip_bank_card)).performClick());
        waitFor("跳过绑卡", bind::isFinishing);
        returnTo(register, bind);
        VerifyFinish2Activity_ verify = next(register);
        // Advancing past the review period lets one refresh show the final result, which depends
        // on the ID number used.
        server.advanceClock(server.accounts.reviewSeconds * 1000);
        click(verify, R.id.btn_refresh_status);
        return verify;
    }

    /** 在最近弹出的输入框里填 name，点确定 */
    private void nickname(String name) {
        // Assumes the nickname dialog is the latest one and that its custom view is the EditText
        // itself.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        settle();
    }

    /** 界面上显示该文字的控件（没有 id 的） */
    private static TextView textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Requiring exactly one match makes a duplicate text fail the test instead of clicking the
        // wrong view.
        assertEquals(1, found.size());
        return (TextView) found.get(0);
    }

    /** 本机没有登录信息（已注册的用户退出后） */
    private void loggedOut() {
        ACache cache = ACache.get(app);
        // Removes only local cache keys; the server record is not touched here.
        for (String key : new String[]{"user_id", "user_phone", "access_token", "IS_CHECKED", "IS_CHECKED_SUCCESS"}) {
            cache.remove(key);
        }
    }
}
