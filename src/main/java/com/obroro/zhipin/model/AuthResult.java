/*
 * Reads the map that an Alipay auth call returns. The constructor copies three raw entries, then
 * splits result into key=value pairs to pick out two codes. A null map leaves every field null.
 */
package com.obroro.zhipin.model;

import java.util.Map;

/**
 * 支付宝 authV2 的返回：resultStatus，以及 result 串（k=v&...）中的 result_code、auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result != null) {
            // Example: result_code="200"&auth_code="A1" with removeBrackets true gives resultCode
            // 200 and authCode A1. Pairs without '=' are skipped.
            for (String pair : result.split("&")) {
                int i = pair.indexOf('=');
                if (i < 0) {
                    continue;
                }
                String value = pair.substring(i + 1);
                // The length check keeps a value made of a single quote character from reaching
                // substring(1, 0), which would throw.
                if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                if (pair.startsWith("result_code=")) {
                    resultCode = value;
                } else if (pair.startsWith("auth_code=")) {
                    authCode = value;
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo
                + "}; result={" + result + "}";
    }
}
