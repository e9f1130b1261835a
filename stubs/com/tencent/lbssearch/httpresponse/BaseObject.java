// Working replacement of the Tencent place search (local place table): base of every search answer, with its status.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    /** 0 when the search succeeded; otherwise the reason is in message. */
    public int status;
    public String message;

    public boolean isStatusOk() {
        return status == 0;
    }
}
