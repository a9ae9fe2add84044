/*
 * Submits a user's bank card binding as a signed POST. Callers can use the full bindBankCard
 * directly. Or they can set the user id, delegate, progress message and callback through the
 * setters, then call the three-argument form, which reads those fields. Any field left unset is
 * passed on as null.
 */
package com.obroro.zhipin.http;

import android.content.Context;

import com.obroro.zhipin.http.interfaces.IBindBankHelper;
import com.obroro.zhipin.model.BaseDTOModel;

public class BindBankCardHelper extends ApiHelper implements IBindBankHelper{

    private String userId;
    private ApiCallback<BaseDTOModel> callback;
    private HttpUIDelegate delegate;
    private String process;

    public BindBankCardHelper(Context context) {
        super(context);
    }

    @Override
    public void bindBankCard(String userId, String name, String username, String cardNo, HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_UserId", userId);
        params.put("p2_CardNo", cardNo);
        params.put("p3_Name", name);
        params.put("p4_Username", username);
        // isAddHmac is true, so before sending, an hmac field is added when a stored access token
        // exists.
        post("/home/Profit/addUserBankCard.html", params, delegate, message, true, BaseDTOModel.class, callback);
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCallback(ApiCallback<BaseDTOModel> callback) {
        this.callback = callback;
    }
    public void setDelegate(HttpUIDelegate delegate) {
        this.delegate = delegate;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    /**
     * Argument order differs from the full form: name goes before username there, so the swap here
     * is intentional in the call.
     */
    @Override
    public void bindBankCard(String username, String cardNo, String name) {
        bindBankCard(userId,name, username,cardNo, delegate,process, callback);
    }

}
