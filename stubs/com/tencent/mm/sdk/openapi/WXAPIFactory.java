// Stand-in for WeChat billing: makes the link to a WeChat that answers every payment as not paid (ERR_USER_CANCEL), unless a test's own call WXAPIFactory.setTestAnswer(errCode) set the answer for the next payment.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * No WeChat exists here. sendReq(PayReq) records the request and answers the way WeChat does: it
 * starts the app's result activity, named &lt;package name&gt;.wxapi.WXPayEntryActivity, with the
 * answer in the intent's extras; that activity's handleIntent hands a PayResp to its
 * IWXAPIEventHandler.onResp. The answer is ERR_USER_CANCEL (-2, not paid); a test that needs a
 * paid order calls setTestAnswer(BaseResp.ErrCode.ERR_OK) before paying, which answers the next
 * payment only.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPI";
    private static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_errstr";
    private static final String EXTRA_TRANSACTION = "wxapi_transaction";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepayid";

    private static Integer testAnswer;
    private static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    /** For tests only: the error code answering the next payment (null: not paid). */
    public static synchronized void setTestAnswer(Integer errCode) {
        testAnswer = errCode;
    }

    /** The last request sent through any link, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    private static synchronized int takeAnswer() {
        Integer answer = testAnswer;
        testAnswer = null;
        return answer != null ? answer : BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    private static synchronized void record(BaseReq req) {
        lastRequest = req;
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            record(req);
            if (!(req instanceof PayReq)) {
                return true;
            }
            int errCode = takeAnswer();
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? "" : errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : "支付失败");
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no WeChat result activity " + intent.getComponent(), e);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)
                    || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != PayReq.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
