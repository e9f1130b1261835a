package com.raltalor.housekeeping.model.result;

import java.io.Serializable;

/**
 * 接口返回结果的公共部分：code 为 0 表示成功，msg 为提示信息，token/key 为服务端下发的凭证。
 * 子类再加上各自的 data 字段。
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = -1837463826349018341L;
    public int code;
    public String msg;
    public String token;
    public String key;
}
