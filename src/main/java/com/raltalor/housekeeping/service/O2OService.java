/*
 * Static helpers that send requests to the O2O backend through ApiUtils.post and save the results
 * in preferences, files or the local database. initConfig fetches startup configuration and, while
 * the "config" preference is still false, schedules itself again every 3 seconds through mHandler,
 * which reads the shared static mContext. login validates the input, then stores the user objects,
 * userId and logintoken; logout overwrites and clears those same entries. The remaining methods
 * (favourites, cars, balance, addresses, Alipay) each send one request and report back through
 * toasts, preferences or a caller-supplied Handler.
 */
package com.raltalor.housekeeping.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.BuildConfig;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.alipay.AliPayResult;
import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.hand.ResponseCode;
import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.model.Goods;
import com.raltalor.housekeeping.model.LocalUserInfo;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.UserAddressInfo;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.request.ConfigRequestInfo;
import com.raltalor.housekeeping.model.result.BalanceResult;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.CarListResult;
import com.raltalor.housekeeping.model.result.CollectGoodsResult;
import com.raltalor.housekeeping.model.result.CollectSellerResult;
import com.raltalor.housekeeping.model.result.ConfigResultInfo;
import com.raltalor.housekeeping.model.result.UserResultInfo;
import com.raltalor.housekeeping.ui.BaseActivity;
import com.raltalor.housekeeping.ui.CustomDialogFragment;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.OSSUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.app.DeviceUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.FileUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.RegexUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * O2O服务
 */
public class O2OService {
    /**
     * Holds the context from the latest initConfig call so the retry handler can call initConfig
     * again; it is assigned only there.
     */
    static Context mContext;
    /**
     * The what value that getBalance puts on its success message; alipay uses the literal 30
     * instead, so callers must tell the two apart.
     */
    public static final int MESSAGE_OK = 1;

    /**
     * Handles the delayed message 0 that initConfig posts. Example: offline at launch, then
     * message 0 after 3000 ms, then initConfig runs again and either sends the request or posts
     * another delayed message.
     */
    static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Drops any other pending message 0, so several scheduled retries collapse into this
            // single one.
            mHandler.removeMessages(0);
            // A retry whose earlier request has since succeeded does nothing, because success sets
            // this flag to true.
            if (!PreferenceUtils.getValue(mContext, "config", false)) {
                initConfig(mContext);
            }
        }
    };

    /**
     * 程序启动，初始化配置
     * @param context
     */
    public static void initConfig(final Context context) {
        // Stored before the network check so the handler has a context for the retry even when
        // this call makes no request.
        mContext = context;
        if (!NetworkUtils.isNetworkAvaiable(context)) {
            //如果无网络，3秒后连接
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            // Identifies the device to the server by device id, the platform string, the OS
            // release and the app's versionCode.
            ConfigRequestInfo configRequestInfo = new ConfigRequestInfo(
                    DeviceUtils.getDeviceId(context), "android", Build.VERSION.RELEASE,
                    DeviceUtils.getPackageInfo(context).versionCode);
            ApiUtils.post(context, "http://api.o2o.example/wap/v1/app.init", configRequestInfo, ConfigResultInfo.class,
                    new Response.Listener<ConfigResultInfo>() {
                        @Override
                        public void onResponse(final ConfigResultInfo response) {
                            // The database, file and preference writes run on a new thread rather
                            // than on the thread that delivers the Volley response.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // With a null response or null data nothing is written and the
                                    // "config" flag stays false.
                                    if (response != null && response.data != null) {
                                        // An empty or missing city list leaves the city table
                                        // untouched by this call.
                                        if (!ArraysUtils.isEmpty(response.data.citys)) {
                                            O2ODBUtils.addCity(context, response.data.citys);
                                        }
                                        if (!ArraysUtils.isEmpty(response.data.payments)) {
                                            // The whole data object is written to the "config"
                                            // file only when it carries at least one payment
                                            // method.
                                            FileUtils.writeObjectFile(context, "config", response.data);
                                        }
                                        PreferenceUtils.setValue(context, "service_tel", response.data.serviceTel);
                                        // Marks initialisation as done; the handler and the error
                                        // listener both read this flag to decide whether to retry.
                                        PreferenceUtils.setValue(context, "config", true);
                                        // token and key come from the top level of the response,
                                        // not from data.
                                        PreferenceUtils.setValue(context, "token", response.token);
                                        PreferenceUtils.setValue(context, "key", response.key);
                                        PreferenceUtils.setObject(context,response.data);
                                        PreferenceUtils.setObject(context, response.data.oss);
                                        // Runs last, after the oss settings object has been
                                        // stored.
                                        OSSUtils.init(context);
                                    }
                                }
                            }).start();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a request failure the 3-second retry is scheduled only if no earlier call
                    // has already stored a configuration.
                    if (!PreferenceUtils.getValue(context, "config", false)) {
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                    }
                }
            });
        }
    }

    /**
     * 注销登录
     * @param context
     */
    public static void logout(final Context context) {
        // 先带着 logintoken 通知服务端结束登录，再清除本地登录信息
        ApiUtils.post(context, "http://api.o2o.example/wap/v1/user.logout", null, BaseResult.class,
                new Response.Listener() {
                    // Both listeners ignore the outcome, so local sign-out happens whether or not
                    // the server call succeeds.
                    @Override
                    public void onResponse(Object response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // These clears run right after the post call returns, without waiting for either listener.
        PreferenceUtils.clearSettings(context, LocalUserInfo.class.getName());
        PreferenceUtils.clearSettings(context, UserInfo.class.getName());
        PreferenceUtils.clearSettings(context, PointInfo.class.getName());
        PreferenceUtils.clearSettings(context, UserResultInfo.class.getName());
        PreferenceUtils.clearSettings(context, LocalUserInfo.class.getName());
        PreferenceUtils.clearSettings(context, UserAddressInfo.class.getName());
        // Overwrites the values that login stored with an empty token and a userId of 0.
        PreferenceUtils.setValue(context, "logintoken", "");
        PreferenceUtils.setValue(context, "userId", 0);
        //删除默认车辆信息
        PreferenceUtils.clearSettings(context, Car.class.getName());
        // Also clears the settings stored under the "logintoken" name, in addition to resetting
        // the value above.
        PreferenceUtils.clearSettings(context, "logintoken");
    }

    /**
     * 服务商品收藏/取消收藏
     * @param context
     * @param good
     */
    public static void collectGood(final Context context, final Goods good) {
        // Toggles the favourite: iscollect == 1 means the goods are already collected, so the
        // delete endpoint is used; any other value, e.g. 0, uses create.
        Map<String, String> data = new HashMap<>();
        data.put("goodsId", String.valueOf(good.id));
        String url = "http://api.o2o.example/wap/v1/collect.goods.create";
        if (good.iscollect == 1) {
            url = "http://api.o2o.example/wap/v1/collect.goods.delete";
        }
        ApiUtils.post(context, url, data, CollectGoodsResult.class,
                new Response.Listener<CollectGoodsResult>() {
                    @Override
                    public void onResponse(CollectGoodsResult response) {
                        // On success the server's message is shown when it is non-empty; on
                        // failure only the not-logged-in code leads to the login redirect, and
                        // other codes get nothing further here.
                        if (O2OUtils.checkResponse(context, response)) {
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtils.show(context, response.msg);
                            }
                        } else {
                            if (response.code == ResponseCode.ERROR_UNLOGIN.code) {
                                //重新登录
                                O2OUtils.redirectLogin(context);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or transport failures get a generic error toast.
                ToastUtils.show(context, R.string.msg_error);
            }
        });
    }

    /**
     * 收藏技师
     * @param context
     * @param staffId
     * @param collect
     */
    public static void  collectStaff(final Context context, int staffId, final boolean collect) {
        // Unlike collectGood, the caller passes the desired state: true creates the favourite and
        // false deletes it.
        Map<String, String> data = new HashMap<>();
        data.put("staffId", String.valueOf(staffId));
        String url = "http://api.o2o.example/wap/v1/collect.staff.create";
        if (!collect) {
            url = "http://api.o2o.example/wap/v1/collect.staff.delete";
        }
        ApiUtils.post(context, url, data, CollectSellerResult.class,
                new Response.Listener<CollectSellerResult>() {
                    @Override
                    public void onResponse(CollectSellerResult response) {
                        if (O2OUtils.checkResponse(context, response)) {
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtils.show(context, response.msg);
                            }
                        } else {
                            if (response.code == ResponseCode.ERROR_UNLOGIN.code) {
                                //重新登录
                                O2OUtils.redirectLogin(context);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	ToastUtils.show(context, R.string.msg_error);
            }
        });
    }

    /**
     * 获取车辆信息
     * @param context
     */
    public static void getCarList(final Context context) {
        // When offline, no request is made and the stored default car stays as it is.
        if (NetworkUtils.isNetworkAvaiable(context)) {
            ApiUtils.post(context, "http://api.o2o.example/wap/v1/vehicle.lists", null, CarListResult.class,
                    new Response.Listener<CarListResult>() {
                        @Override
                        public void onResponse(CarListResult response) {
                            if (O2OUtils.checkResponse(context, response)) {
                                // The first car in the list becomes the default; an empty or
                                // missing list passes null, which clears the stored car.
                                if (!ArraysUtils.isEmpty(response.data)) {
                                    O2OService.saveDefaultCar(context, response.data.get(0));
                                } else {
                                    O2OService.saveDefaultCar(context, null);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                // Request errors are ignored, keeping whatever default car is already stored.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * 保存默认车辆信息
     * @param context
     * @param car
     */
    public static void saveDefaultCar(final Context context, final Car car) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a car with status 1 is saved; null or any other status, e.g. 0, removes the
                // stored Car.
                if (car != null && car.status == 1) {
                    PreferenceUtils.setObject(context.getApplicationContext(), car);
                } else {
                    PreferenceUtils.clearSettings(context, Car.class.getName());
                }
            }
        }).run();
    }

    /**
     * 登录处理
     * @param context
     */
    public static void login(final Context applicationContext, final BaseActivity context,
                             FragmentManager fragmentManager,
                             final EditText mMobileEditText,
                             final EditText mCodeEditText) {
        // Validation comes first: the mobile number, then the code or password. Each failure shows
        // a toast, focuses the field and returns before any request is sent.
        AppUtils.hideSoftInput(context);
        if (!RegexUtils.isValidMobileNo(mMobileEditText.getText().toString())) {
            ToastUtils.show(context, R.string.label_legal_mobile);
            mMobileEditText.requestFocus();
            // Puts the cursor at the end of the rejected text.
            mMobileEditText.setSelection(mMobileEditText.getText().length());
        } else {
            // LoginQuikActivity means verification-code login; any other activity is treated as
            // password login, which also picks the request key and endpoint below.
            if (context instanceof LoginQuikActivity) {
                if (BuildConfig.isXiuge) {
                    // Pattern.matches must match the whole input, so this accepts exactly four
                    // digits: "1234" passes, "12345" and "12a4" fail. BuildConfig.isXiuge chooses
                    // between 4 and 6 digits.
                    if (!Pattern.matches("\\d{4}$", mCodeEditText.getText().toString())) {
                        ToastUtils.show(context, R.string.label_four_identify);
                        mCodeEditText.requestFocus();
                        mCodeEditText.setSelection(mCodeEditText.getText().length());
                        return;
                    }
                } else {
                    if (!Pattern.matches("\\d{6}$", mCodeEditText.getText().toString())) {
                        ToastUtils.show(context, R.string.label_six_identify);
                        mCodeEditText.requestFocus();
                        mCodeEditText.setSelection(mCodeEditText.getText().length());
                        return;
                    }
                }
            } else {
                // Password length must lie in 6 to 20 inclusive, e.g. 5 characters fail and 20
                // pass; empty input gets its own message.
                if (mCodeEditText.length() == 0) {
                    ToastUtils.show(context, R.string.hint_password);
                    mCodeEditText.requestFocus();
                    return;
                } else if (mCodeEditText.length() < 6 || mCodeEditText.length() > 20) {
                    ToastUtils.show(context, R.string.label_six_twenty_identify);
                    mCodeEditText.setSelection(mCodeEditText.length());
                    mCodeEditText.requestFocus();
                    return;
                }
            }
            // Input that passes validation while offline gets only a network-error toast, and no
            // loading dialog is shown.
            if (NetworkUtils.isNetworkAvaiable(context)) {
                // The loading dialog is dismissed in both the success and the error listener.
                CustomDialogFragment.show(fragmentManager, R.string.msg_loading_login, LoginQuikActivity.class.getName());
                Map<String, String> map = new HashMap<String, String>(2);
                map.put("mobile", mMobileEditText.getText().toString());
                // The code field is sent as "verifyCode" for code login and as "pwd" for password
                // login.
                map.put(context instanceof LoginQuikActivity ? "verifyCode" : "pwd", mCodeEditText.getText().toString());
                ApiUtils.post(context,
                        context instanceof LoginQuikActivity ?
                                "https://api.o2o.example/wap/v1/user.login" : "https://api.o2o.example/wap/v1/user.pwdlogin",
                        map, UserResultInfo.class,
                        new Response.Listener<UserResultInfo>() {
                            @Override
                            public void onResponse(UserResultInfo response) {
                                CustomDialogFragment.dismissDialog();
                                // With data present, the result and its user are stored, then
                                // userId, the push alias and the top-level token, and finally the
                                // activity is finished. Null data shows the fail toast and keeps
                                // the screen open.
                                if (O2OUtils.checkResponse(context, response)) {
                                    if (response.data != null) {
                                        ToastUtils.show(context, R.string.label_loging_success);
                                        PreferenceUtils.setObject(context, response.data);
                                        PreferenceUtils.setObject(context, response.data.user);
                                        PreferenceUtils.setValue(context, "userId", response.data.user.id);
                                        // The alias is set with the application context passed in,
                                        // not the activity.
                                        JpAlias(applicationContext, response.data.user.id);
                                        PreferenceUtils.setValue(context, "logintoken", response.token);
                                        context.finishActivity();
                                    } else {
                                        ToastUtils.show(context, R.string.label_login_fail);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(context, R.string.label_login_fail);
                    }
                });
            } else {
                ToastUtils.show(context, R.string.msg_error_network);
            }
        }
    }

    /**
     * 获取最新账户余额
     * @param applicationContext
     */
    public static void getBalance(final Context applicationContext, final Handler handler) {
        // When offline, nothing is sent and the handler receives no message.
        if (NetworkUtils.isNetworkAvaiable(applicationContext)) {
            ApiUtils.post(applicationContext, "http://api.o2o.example/wap/v1/user.getbalance", null, BalanceResult.class,
                    new Response.Listener<BalanceResult>() {
                        @Override
                        public void onResponse(BalanceResult balanceResult) {
                            if (O2OUtils.checkResponse(applicationContext, balanceResult)) {
                                // Reads the stored UserInfo, replaces only its balance and saves
                                // it back; missing data sets the balance to "0".
                                UserInfo user = PreferenceUtils.getObject(applicationContext, UserInfo.class);
                                user.balance = balanceResult.data != null
                                        ? balanceResult.data.balance : "0";
                                PreferenceUtils.setObject(applicationContext, user);
                                Message msg = new Message();
                                msg.what = MESSAGE_OK;
                                msg.obj = user.balance;
                                // The handler receives MESSAGE_OK with the balance string as obj.
                                handler.sendMessage(msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, so the handler is never notified of a failure.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        }
    }

    /**
     * Jpush标识
     * @param context
     * @param id
     */
    private static void JpAlias(final Context context, int id) {
        // Ids of 0 or below register no alias; id 42 becomes alias "buyer_42". The result callback
        // ignores the outcome.
        if (id > 0) {
            JPushInterface.setAlias(context, "buyer_" + id, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                }
            });
        }
    }

    /**
     * 支付宝支付
     * @param activity
     * @param handler
     * @param orderInfo
     */
    public static void alipay(final Activity activity, final Handler handler,  final String orderInfo) {
        // The pay call returns a result string, which is wrapped in AliPayResult and posted to the
        // caller's handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo);

                Message msg = new Message();
                // The caller's handler must recognise what == 30 as the payment result.
                msg.what = 30;
                msg.obj = new AliPayResult(result);
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 更新地址
     * @param context
     * @param isDel true删除 false 设置为默认
     * @param addressId
     */
    public static void addressUpdate(final Context context, final boolean isDel, final int addressId) {
        // isDel picks the delete or the set-default endpoint; both send the same "addressId"
        // field. When offline, nothing happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvaiable(context)) {
                    Map<String, String> map = new HashMap<String, String>(1);
                    map.put("addressId", String.valueOf(addressId));
                    ApiUtils.post(context, isDel ? "http://api.o2o.example/wap/v1/user.address.delete"
                            : "http://api.o2o.example/wap/v1/user.address.setdefault", map, BaseResult.class,
                            new Response.Listener<BaseResult>() {
                                @Override
                                public void onResponse(BaseResult response) {
                                    // Success and server-side errors are handled by checkResponse
                                    // only; nothing else is updated here.
                                    O2OUtils.checkResponse(context, response);
                                }
                            },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The failure toast matches the attempted action: delete or
                            // set-default.
                            ToastUtils.show(context, isDel ? R.string.msg_error_del : R.string.msg_error_default);
                        }
                    });
                }
            }
        }).run();
    }
}
