/*
 * Constants shared across the app: API result codes, preference keys, server paths, web page names
 * and payment type codes, plus a few mutable static flags. raCodeMsg maps result codes to fallback
 * messages. BaseActivity.dialogApi and toastApi show these when a response carries no message of
 * its own. The static initializer fills the map once.
 */
package com.obroro.zhipin;

import java.util.Map;
import java.util.TreeMap;

public final class Config
{
    public static final String USER_PHONE = "user_phone";
    public static final String USER_ID = "user_id";

    public static final String API_CODE_OK = "10000";
    public static final String API_CODE_USED = "10087";
    public static final String API_PARAMS_ERROR = "10001";
    /**
     * 余额不足
     */
    public static final String API_CODE_LACK_MONEY = "10048";
    /**
     * 单车被预约
     */
    public static final String API_CODE_ORDERED = "10047";

    /**
     * Not final and never set here, so it stays null until some code assigns it.
     */
    public static int[] payItems;

    public static final String PREF_USER = "user";
    public static final String COUPON_SIZE = "coupon_size";

    public static final String USER_INFO = "user_info";
    public static final String USER_INFO_JSON = "USER_INFO_JSON";
    public static final String IS_CHECKED = "IS_CHECKED";
    public static final String IS_CHECKED_SUCCESS = "IS_CHECKED_SUCCESS";
    public static final String FIRST_FLAG = "first";
    public static final String LOGIN_FLAG = "login_flag";
    public static final String BOOK_FLAG = "book_flag";
    public static final String BOOK_NUM = "book_number";
    public static final String DENUMBER = "denumber";
    public static final String RIDING_STATUS = "riding_status";
    public static final String ACCESS_TOKEN = "access_token";
    public static final int SEARCH_ZOOM = 20;
    public static final double MOVE_DISTANCE = 300;
    /**
     * Unlike the constants around it, this field, showMessageMain, p2_LogId and the web page names
     * below are plain static fields that any code can reassign at run time.
     */
    public static boolean showSerch = true;
    public static boolean showMessageMain;

    public static final String WX_ORDER_NO = "wx_order_no";

    public static String p2_LogId = "p2_LogId";

    public static final String BASE_URL = "http://app.bikeshare.example";

    //JSON web地址
    public static final String BASE_WEB_URL = BASE_URL + "/home/Notice/index.html?file=";
    /**
     * BASE_WEB_URL above ends with an empty file= query parameter, so a caller has to append the
     * page name itself.
     */
    public static String CREDIT_STATEMENT = "ScoringRules";
    public static String recharge = "ChargesRules";
    public static String return_deposite_way = "DepositRefund";
    public static String normalIssue = "ParkingList";
    public static String rideIssue = "UnlockedHasCharged";

    public static final int I_DEFAULT_PAGE_COUNT = 20;

    /**
     * 扫码获取单车MAC/KEY
     */
    public static final String GET_BYCYCLE_PERMISION = "/home/Lock/checkOpenAuth.html";
    public static final String GET_CREATE_B_ORDER = "/home/Lock/addLog.html";
    public static final String GET_BYCYCLE_MAC = "/home/Lock/getBicycleInfo.html";
    public static final String UPDATE_B_ORDER = "/home/Lock/upLogByOpen.html";
    public static final String FINISH_B_ORDER = "/home/Lock/upLogByClose.html";
    public static final String GET_PRICE_BASE_TIME = "/home/Lock/getBicyclePrice.html";

    public static final String USER_TREAY = "UserAgreement";
    public static final String ABOUT_QFQ = "AboutUs";
    public static final String PAY_TREAY = "RechargeAgreement";
    public static final String DEPOSITE_INTRODUCE = "DepositRefund";

    /**
     * 获取押金明细
     */
    public static final String GET_DEPOSIT_DETAIL = "/Home/User/refundDetails.html";
    /**
     * 获取余额明细
     */
    public static final String GET_PAY_DETAIL = "/Home/User/rechargeDetails.html";

    /**
     * 获取总费用
     */
    public static final String EXPENSE_DETAIL = "/Home/User/getPayMent.html";

    /**
     * 获取余额充值
     */
    public static final String GET_RECHARGE_AMOUNTS = "/home/User/getReList.html";

    /**蓝牙*/
    public static final String B_KEY = "KEY";
    public static final String B_MAC = "MAC";

    /**
     * Declared final but filled in the static block below, so the reference is fixed while entries
     * can still be added. TreeMap compares keys by natural ordering, so get with a null code
     * throws NullPointerException rather than returning null.
     */
    public static final Map<String, String> raCodeMsg;

    public static final String AlIPAY="1";
    public static final String WXPAY="3";
    public static final String SYSTEM="2";
    public static final String CERTIFICATION="0";

    static
    {
        // Any code that is absent from the map makes get return null, and the callers in
        // BaseActivity then show no message at all.
        raCodeMsg = new TreeMap<>();
        raCodeMsg.put("10010", "发送失败");
    }

    /**
     * This is a compile-time constant, so its value is copied into every class that reads it, and
     * changing it means rebuilding those classes too.
     */
    public static final boolean showLog = false;
}
