/*
 * Carries the device and app details sent with a configuration request, all set at construction.
 */
package com.raltalor.housekeeping.model.request;

import java.io.Serializable;

public class ConfigRequestInfo implements Serializable {
    private static final long serialVersionUID = -3032795558842183665L;
    public String systemInfo;
    public String deviceType;
    public String systemVersion;
    public float appVersion;

    public ConfigRequestInfo(String systemInfo, String deviceType, String systemVersion, float appVersion) {
        this.systemInfo = systemInfo;
        this.deviceType = deviceType;
        this.systemVersion = systemVersion;
        this.appVersion = appVersion;
    }
}
