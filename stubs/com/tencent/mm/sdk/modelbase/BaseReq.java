// Stand-in for WeChat billing: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** Kind of request; 5 for a payment. */
    public abstract int getType();
}
