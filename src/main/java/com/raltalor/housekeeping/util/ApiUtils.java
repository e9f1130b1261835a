/*
 * Sends form-encoded POST calls to the backend and turns the JSON reply into a caller-chosen
 * class. post gathers the stored session values and the parameters, encoded as JSON, into a form
 * map, then queues an ApiRequest. Volley calls getParams to encode the body, parseNetworkResponse
 * on a worker thread to build the result, and deliverResponse to hand the result to the listener.
 * Decoding problems reach the error listener as a ParseError, through the same path as network
 * failures.
 */
package com.raltalor.housekeeping.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：以表单 POST 提交 token、key、logintoken 和 data（参数的 JSON），
 * 返回的 JSON 解析为指定的结果类。
 */
public final class ApiUtils {
    /**
     * One Gson instance serves both directions: it encodes the data parameter and decodes every
     * reply.
     */
    private static final Gson GSON = new Gson();

    private ApiUtils() {
    }

    /**
     * @param data        参数，Map 或对象，可为 null（提交 "{}"）
     * @param resultClass 结果类，为 null 时按 BaseResult 解析
     */
    public static <T> void post(Context context, String url, Object data, Class<T> resultClass,
                                Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
        // A stored value that is absent is sent as an empty string rather than left out, so all
        // four fields are always in the form.
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("token", PreferenceUtils.getValue(context, "token", ""));
        params.put("key", PreferenceUtils.getValue(context, "key", ""));
        params.put("logintoken", PreferenceUtils.getValue(context, "logintoken", ""));
        // A map such as {content=hi} becomes {"content":"hi"}; other objects are serialized field
        // by field.
        params.put("data", data == null ? "{}" : GSON.toJson(data));
        RequestManager.addRequest(new ApiRequest<T>(url, params, resultClass, listener, errorListener), context);
    }

    private static class ApiRequest<T> extends Request<T> {
        private final Map<String, String> mParams;
        private final Class<T> mResultClass;
        private final Response.Listener<? super T> mListener;

        ApiRequest(String url, Map<String, String> params, Class<T> resultClass,
                   Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            mParams = params;
            mResultClass = resultClass;
            mListener = listener;
            // 同一地址的 POST 参数各不相同，结果不能走缓存
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() {
            return mParams;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body bytes are decoded with the charset named in the response headers,
                // falling back to UTF-8 when none is given.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // When resultClass is null, the reply is decoded as a BaseResult.
                Object result = GSON.fromJson(json, mResultClass == null ? BaseResult.class : mResultClass);
                return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both kinds of decoding failure become a ParseError, so callers handle a single
                // error path.
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this only after a successful parse; errors go to the error listener
            // passed to the constructor instead.
            mListener.onResponse(response);
        }
    }
}
