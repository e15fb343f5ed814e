package com.braredex.uhouzz.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ZZApplication;

import java.util.UUID;

/**
 * 设备信息。设备 id 为 ANDROID_ID，取不到时为首次生成并存入 SPUtils 的 UUID。
 */
public class DeviceInfoUtils {

    private static String deviceModel = "";
    private static String deviceBrand = "";
    private static String systemVersion = "";

    /** 启动时读一次 Build 信息（不涉及隐私数据） */
    public static void init() {
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        systemVersion = Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        return getDeviceId(ZZApplication.getInstance());
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils2.isBlank(id)) {
            return id;
        }
        id = SPUtils.getInstance().getString("device_uuid", "");
        if (StringUtils2.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.getInstance().put("device_uuid", id);
        }
        return id;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getDeviceBrand() {
        return deviceBrand;
    }

    public static String getSystemVersion() {
        return systemVersion;
    }
}
