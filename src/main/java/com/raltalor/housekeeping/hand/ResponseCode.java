/*
 * Ties server result codes to user messages: 0 for success, plus two login failures (not logged in
 * and expired token).
 */
package com.raltalor.housekeeping.hand;

/**
 * 接口返回码
 */
public enum ResponseCode {
    SUCCESS(0, "成功"), ERROR_UNLOGIN(99996, "您还没有登录，请先登录"), ERROR_TOKEN(99997, "登录已失效，请重新登录");
    public int code;
    public String msg;

    ResponseCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
