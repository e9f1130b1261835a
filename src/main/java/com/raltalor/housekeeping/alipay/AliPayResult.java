/*
 * Splits Alipay's raw payment string into status, result and memo by looking up each key={...}
 * segment. An empty input leaves all three fields null.
 */
package com.raltalor.housekeeping.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析形如 "resultStatus={9000};result={...};memo={...}" 的字符串。
 * resultStatus 为 "9000" 表示支付成功。
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    /**
     * 取出 key={value} 中的 value，没有该项时返回 null
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after ";", so "result" does not match
        // inside "resultStatus".
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = content.indexOf(prefix, start) + prefix.length();
        // The value ends at the next "};". The last segment has no such marker, so its final "}"
        // is used instead, e.g. in "...;memo={ok}" the memo is "ok".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        return end < start ? null : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
