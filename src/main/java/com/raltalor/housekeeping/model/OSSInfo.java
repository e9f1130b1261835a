/*
 * Serializable set of string fields with no logic: access id and key, host, callback, bucket and
 * url, each null until set.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * OSS的info信息
 */
public class OSSInfo implements Serializable {
  private static final long serialVersionUID = -2366554981144763198L;
  public String access_id;
  public String access_key;
  public String host;
  public String callback;
  public String bucket;
  public String url;
}
