package com.braredex.uhouzz.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.braredex.uhouzz.AppConfig;

import java.util.Locale;

/**
 * 应用语言："zh-cn"、"en-us" 这类语言标签。
 */
public class ContextUtils {

    /** 应用级 Resources（Application 里取的文字）用 AppConfig.language */
    public static void init(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.forLanguageTag(AppConfig.language));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** 返回按 language 配置的 Context，供 attachBaseContext 使用 */
    public static Context updateLanguage(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(config);
    }
}
