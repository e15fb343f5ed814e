package com.braredex.uhouzz.utils;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.ZZApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报渠道等接口共用的应用与设备参数。
 */
public class ApiParamsBuilder {

    public static Map<String, String> build() {
        ZZApplication app = ZZApplication.getInstance();
        Map<String, String> params = new HashMap<>(10);
        params.put("channel", app.channel);
        params.put("device_id", app.deviceId);
        params.put("device_model", app.deviceModel);
        params.put("system_version", app.systemVersion);
        params.put("app_version", AppConfig.appVersionName);
        params.put("platform", app.getPlatformId());
        return params;
    }
}
