/*
 * Wraps the app's HTTP calls, one public method per server endpoint. Each such method fills an
 * HttpRequestParams with keys numbered p1_, p2_ and so on (getPics sends none) and passes it to
 * post, together with the endpoint path, the expected response class and whether to add an hmac.
 * post supplies a default UI delegate when none is given, forwards to Http.post and keeps the
 * returned cancel handle. cancelAll later cancels every kept handle, so one ApiHelper should serve
 * one screen or service and cancelAll should run when that owner ends. Login, sendCode and getPics
 * send no hmac; every other endpoint sends one.
 */
package com.obroro.zhipin.http;

import android.content.Context;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.http.core.HttpCancel;
import com.obroro.zhipin.model.AlipayModel;
import com.obroro.zhipin.model.BOderModel;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.CheckReserveModel;
import com.obroro.zhipin.model.CreditHistoryModel;
import com.obroro.zhipin.model.GetPicModel;
import com.obroro.zhipin.model.LockModel;
import com.obroro.zhipin.model.LockStatusModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.MacModel;
import com.obroro.zhipin.model.MsgListModel;
import com.obroro.zhipin.model.MyCouponModel;
import com.obroro.zhipin.model.MyInvitationModel;
import com.obroro.zhipin.model.MyRouteModel;
import com.obroro.zhipin.model.NearbyBikeModel;
import com.obroro.zhipin.model.OrderInfoModel;
import com.obroro.zhipin.model.PriceModel;
import com.obroro.zhipin.model.QueryBankModel;
import com.obroro.zhipin.model.ReserveModel;
import com.obroro.zhipin.model.RideFinishModel;
import com.obroro.zhipin.model.RidingModel;
import com.obroro.zhipin.model.RouteDetailModel;
import com.obroro.zhipin.model.UserImgModel;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.util.Refer;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口调用：每个方法 POST 到自己的路径；登录后的请求带 hmac。
 * 发出的请求记下取消句柄，页面销毁时 cancelAll。
 */
public class ApiHelper extends Http {

    /**
     * Used both for building the default delegate and for Http.post itself.
     */
    protected Context context;
    /**
     * Guarded by its own lock, because post and cancelAll both change it.
     */
    private final List<HttpCancel> cancels = new ArrayList<>();

    public ApiHelper(Context context) {
        this.context = context;
    }

    /**
     * Example: post("/home/User/getUserInfo.html", params, null, msg, true, UserInfoModel.class,
     * cb) builds a DefaultHttpUIDelegate, sends the request with an hmac and records the handle.
     * The response is expected to parse as UserInfoModel.
     */
    protected <T> HttpCancel post(String path, HttpRequestParams params, HttpUIDelegate delegate, String message,
                                  boolean isAddHmac, Class<T> clazz, ApiCallback<T> callback) {
        // 没有界面代理（后台服务）时用默认代理，结果回到应用的 Handler
        if (delegate == null) {
            delegate = new DefaultHttpUIDelegate(context, new Refer<Toast>());
        }
        HttpCancel cancel = Http.post(context, path, params, delegate, message, isAddHmac, clazz, callback);
        // A null handle is not recorded, and the null is returned to the caller as is.
        if (cancel != null) {
            synchronized (cancels) {
                cancels.add(cancel);
            }
        }
        return cancel;
    }

    public void cancelAll() {
        synchronized (cancels) {
            // Cancels in the order the requests were sent. Clearing afterwards lets the same
            // helper start new requests.
            for (HttpCancel cancel : cancels) {
                cancel.cancel();
            }
            cancels.clear();
        }
    }

    /**
     * 登录
     */
    public void Login(String phone, String verificationCode, String appVersion,
                      String deviceName, int source, String sdkVersion,
                      HttpUIDelegate delegate, String message, ApiCallback<LoginModel> callback) {
        // No hmac, since these values are what the login itself sends. source is an int and goes
        // in unconverted.
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Phone", phone);
        params.put("p2_VerificationCode", verificationCode);
        params.put("p3_AppVersion", appVersion);
        params.put("p4_DeviceName", deviceName);
        params.put("p5_Source", source);
        params.put("p6_SDKVersion", sdkVersion);
        post("/home/login/login.html", params, delegate, message, false, LoginModel.class, callback);
    }

    /**
     * 获取登录短信验证码（注册用 p4_Type 2）
     */
    public void sendCode(String phone, String timestamp, String randomCode,
                         HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Phone", phone);
        params.put("p2_Time", timestamp);
        params.put("p3_Random", randomCode);
        // p4_Type is fixed at "1" here, so every call asks for the login code type.
        params.put("p4_Type", "1");
        post("/home/login/sendCode.html", params, delegate, message, false, BaseDTOModel.class, callback);
    }

    /**
     * 绑定银行卡
     */
    public void bindBankCard(String userId, String name, String username, String cardNo,
                             HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        // Keys follow their p-number, not the argument order: cardNo, the fourth argument, is sent
        // as p2_CardNo, and name and username follow as p3 and p4.
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_CardNo", cardNo);
        params.put("p3_Name", name);
        params.put("p4_Username", username);
        post("/home/Profit/addUserBankCard.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 单车价格（每 basetime 分钟 price 张）
     */
    public void getPriceAndBaseTime(String userId, String bikeNo, HttpUIDelegate delegate, ApiCallback<PriceModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_BikeNo", bikeNo);
        // The path comes from Config. An empty message is passed because this method takes no
        // message argument.
        post(Config.GET_PRICE_BASE_TIME, params, delegate, "", true, PriceModel.class, callback);
    }

    /**
     * 首页广告图片
     */
    public void getPics(HttpUIDelegate delegate, ApiCallback<GetPicModel> callback) {
        // Sends an empty parameter set without an hmac, so it works before login.
        post("/home/Index/getPics.html", new HttpRequestParams(), delegate, "", false, GetPicModel.class, callback);
    }

    /**
     * 认证状态与骑行券余额
     */
    public void getUserStatus(String userId, HttpUIDelegate delegate, String message, ApiCallback<UserStatusModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Same single p1_UserId body as getUserInfo; only the path and the response class differ.
        post("/home/User/getUserStatus.html", params, delegate, message, true, UserStatusModel.class, callback);
    }

    /**
     * 个人资料
     */
    public void getUserInfo(String userId, HttpUIDelegate delegate, String message, ApiCallback<UserInfoModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        post("/home/User/getUserInfo.html", params, delegate, message, true, UserInfoModel.class, callback);
    }

    /**
     * 退出登录
     */
    public void LogOut(String userId, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Sent with an hmac, so it needs the signing state of the user who is still logged in.
        post("/home/Login/logout.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 实名认证
     */
    public void getIdVerify(String userId, String realName, String idCard, HttpUIDelegate delegate, String message, ApiCallback<AlipayModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_RealName", realName);
        params.put("p3_IdCard", idCard);
        // The reply is parsed as AlipayModel, not as a plain BaseDTOModel.
        post("/home/User/idVerify.html", params, delegate, message, true, AlipayModel.class, callback);
    }

    /**
     * 按卡号查询开户银行
     */
    public void queryBank(String userId, String cardNo, HttpUIDelegate delegate, String message, ApiCallback<QueryBankModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_CardNo", cardNo);
        // The card number goes under p2_CardNo here, the same key bindBankCard uses.
        post("/home/Profit/queryBank.html", params, delegate, message, true, QueryBankModel.class, callback);
    }

    /**
     * 查询订单支付结果
     */
    public void checkOrder(String userId, String orderNo, HttpUIDelegate delegate, String message, ApiCallback<OrderInfoModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_OrderNo", orderNo);
        // Takes the order number from an earlier order-creating call and returns OrderInfoModel.
        post("/home/Order/checkOrder.html", params, delegate, message, true, OrderInfoModel.class, callback);
    }

    /**
     * 附近单车（WGS-84 坐标）
     */
    public void getNearby(String userId, double latitude, double longitude, HttpUIDelegate delegate, String message, ApiCallback<NearbyBikeModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Latitude and longitude go in as doubles; faultRepair passes its coordinates as strings
        // instead.
        params.put("p2_Latitude", latitude);
        params.put("p3_Longitude", longitude);
        post("/home/Bicycle/getNearby.html", params, delegate, message, true, NearbyBikeModel.class, callback);
    }

    /**
     * 预约单车
     */
    public void reserveBike(String userId, String bikeNo, HttpUIDelegate delegate, String message, ApiCallback<ReserveModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_BikeNo", bikeNo);
        // Returns ReserveModel. Only the user id is needed to cancel or check a reservation
        // afterwards.
        post("/home/Bicycle/reserve.html", params, delegate, message, true, ReserveModel.class, callback);
    }

    /**
     * 取消预约
     */
    public void cancelBook(String userId, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Carries no bike number, so it acts on the user's current reservation.
        post("/home/Bicycle/cancelReserve.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 查询当前预约
     */
    public void checkReserve(String userId, HttpUIDelegate delegate, String message, ApiCallback<CheckReserveModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        post("/home/Bicycle/checkReserve.html", params, delegate, message, true, CheckReserveModel.class, callback);
    }

    /**
     * 骑行中状态
     */
    public void getRiding(String userId, HttpUIDelegate delegate, String message, ApiCallback<RidingModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Takes only the user id; the server decides which ride is current.
        post("/home/Riding/getRiding.html", params, delegate, message, true, RidingModel.class, callback);
    }

    /**
     * 上传骑行位置
     */
    public void sendRidingLocation(String userId, String bikeNo, double latitude, double longitude, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_BikeNo", bikeNo);
        params.put("p3_Latitude", latitude);
        params.put("p4_Longitude", longitude);
        // Coordinates are doubles here, like getNearby.
        post("/home/Riding/uploadLocation.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 单车锁的 MAC、密码和密钥
     */
    public void getMac(String userId, String lockNumber, HttpUIDelegate delegate, String message, ApiCallback<MacModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Denumber", lockNumber);
        // The lockNumber argument is sent under the key p2_Denumber, and the path comes from
        // Config.
        post(Config.GET_BYCYCLE_MAC, params, delegate, message, true, MacModel.class, callback);
    }

    /**
     * 蓝牙开锁授权（扫码内容）
     */
    public void getBlueToothPermision(String userId, String denumber, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Denumber", denumber);
        // The same key p2_Denumber is filled from the denumber argument.
        post(Config.GET_BYCYCLE_PERMISION, params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 创建蓝牙开锁订单
     */
    public void createBluetoothOrder(String userId, String lockNumber, HttpUIDelegate delegate, String message, ApiCallback<BOderModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Denumber", lockNumber);
        // The BOderModel reply holds the order that updateBluetoothOrder and finishOrder later
        // take as orderNumber.
        post(Config.GET_CREATE_B_ORDER, params, delegate, message, true, BOderModel.class, callback);
    }

    /**
     * 蓝牙开锁成功
     */
    public void updateBluetoothOrder(String userId, String orderNumber, String lockNumber, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_LogId", orderNumber);
        params.put("p3_Denumber", lockNumber);
        // orderNumber is sent as p2_LogId and the lock number as p3_Denumber. finishOrder uses the
        // same layout and differs only in its Config path.
        post(Config.UPDATE_B_ORDER, params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 蓝牙关锁结束订单
     */
    public void finishOrder(String userId, String orderNumber, String lockNumber, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_LogId", orderNumber);
        params.put("p3_Denumber", lockNumber);
        // Same three keys as updateBluetoothOrder.
        post(Config.FINISH_B_ORDER, params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 网络开锁（扫码内容）
     */
    public void unlocking(String userId, String url, HttpUIDelegate delegate, String message, ApiCallback<LockModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Url", url);
        // Whatever string the caller passes as url goes as p2_Url, with no change.
        post("/home/Lock/unlock.html", params, delegate, message, true, LockModel.class, callback);
    }

    /**
     * 查询锁状态
     */
    public void checkLock(String userId, String denumber, HttpUIDelegate delegate, String message, ApiCallback<LockStatusModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Denumber", denumber);
        // Both LockModel and LockStatusModel come from lock endpoints; this call needs the
        // denumber, not the URL.
        post("/home/Lock/checkLock.html", params, delegate, message, true, LockStatusModel.class, callback);
    }

    /**
     * 骑行结算结果
     */
    public void rideFinish(String userId, HttpUIDelegate delegate, String message, ApiCallback<RideFinishModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Takes only the user id, like getRiding.
        post("/home/Riding/rideFinish.html", params, delegate, message, true, RideFinishModel.class, callback);
    }

    /**
     * 领取红包
     */
    public void getGift(String userId, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Returns a plain BaseDTOModel, so only the common response fields are read.
        post("/home/Riding/getGift.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 行程详情
     */
    public void getRouteDetail(String userId, String routeId, HttpUIDelegate delegate, String message, ApiCallback<RouteDetailModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_RouteId", routeId);
        // routeId is passed as a string, with no format check.
        post("/home/Route/getRouteDetail.html", params, delegate, message, true, RouteDetailModel.class, callback);
    }

    /**
     * 我的行程，分页
     */
    public void getMyRoute(String userId, int pageIndex, HttpUIDelegate delegate, String message, ApiCallback<MyRouteModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // pageIndex is an int and is sent unchanged; which value is the first page is left to the
        // server.
        params.put("p2_PageIndex", pageIndex);
        post("/home/Route/getMyRoute.html", params, delegate, message, true, MyRouteModel.class, callback);
    }

    /**
     * 我的邀请码
     */
    public void myInvitation(String userId, HttpUIDelegate delegate, String message, ApiCallback<MyInvitationModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // User id only; the reply is MyInvitationModel.
        post("/home/User/myInvitation.html", params, delegate, message, true, MyInvitationModel.class, callback);
    }

    /**
     * 信用历史，type 0 全部 1 负面，分页
     */
    public void myCreditHistory(String userId, String type, int pageIndex, HttpUIDelegate delegate, String message, ApiCallback<CreditHistoryModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // type is a string, so callers pass "0" or "1" and not an int; pageIndex goes as p3.
        params.put("p2_Type", type);
        params.put("p3_PageIndex", pageIndex);
        post("/home/User/creditHistory.html", params, delegate, message, true, CreditHistoryModel.class, callback);
    }

    /**
     * 我的免费骑行券，分页
     */
    public void myCoupon(String userId, int pageIndex, HttpUIDelegate delegate, String message, ApiCallback<MyCouponModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_PageIndex", pageIndex);
        // Paged the same way as getMyRoute, with the page number under p2_PageIndex.
        post("/home/Coupon/myCoupon.html", params, delegate, message, true, MyCouponModel.class, callback);
    }

    /**
     * 兑换码兑换
     */
    public void exchangeCoupon(String userId, String code, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Code", code);
        // The code is sent as typed; the result comes back only as the common response fields.
        post("/home/Coupon/exchange.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 消息列表
     */
    public void getMsg(String userId, HttpUIDelegate delegate, String message, ApiCallback<MsgListModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // Takes no page index, unlike the other list calls.
        post("/home/Message/getMsg.html", params, delegate, message, true, MsgListModel.class, callback);
    }

    /**
     * 故障/违停上报（reportType 2 为违停）
     */
    public void faultRepair(String userId, String bikeNo, String faultTypes, String imgUrls, String note, String reportType, String latitude, String longitude, String extra, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        // Nine keys in p-number order. All values, including the coordinates, are strings supplied
        // by the caller.
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_BikeNo", bikeNo);
        params.put("p3_FaultType", faultTypes);
        params.put("p4_ImgUrl", imgUrls);
        params.put("p5_Note", note);
        params.put("p6_Type", reportType);
        params.put("p7_Latitude", latitude);
        params.put("p8_Longitude", longitude);
        params.put("p9_Extra", extra);
        post("/home/Repair/faultRepair.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 上传头像（Base64）
     */
    public void updateUserImg(String userId, String imageBase64, HttpUIDelegate delegate, String message, ApiCallback<UserImgModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        // The whole encoded image travels as one form value under p2_Image.
        params.put("p2_Image", imageBase64);
        post("/home/User/updateUserImg.html", params, delegate, message, true, UserImgModel.class, callback);
    }

    /**
     * 修改昵称
     */
    public void updateNickname(String userId, String nickname, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Nickname", nickname);
        // The nickname is sent as given; the reply is a plain BaseDTOModel.
        post("/home/User/updateNickname.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }

    /**
     * 上传上报图片（Base64）
     */
    public void updateRepairImg(String userId, String imageBase64, HttpUIDelegate delegate, String message, ApiCallback<UserImgModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_Image", imageBase64);
        // Same body and reply class as updateUserImg; only the path differs.
        post("/home/Repair/uploadImg.html", params, delegate, message, true, UserImgModel.class, callback);
    }
}
