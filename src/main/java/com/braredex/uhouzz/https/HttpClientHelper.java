package com.braredex.uhouzz.https;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.PersistentCookieStore;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.bean.LoginData;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 接口共用的 OkHttpClient。服务端下发的 Cookie 存入 PersistentCookieStore（ZZApplication#syncCookies
 * 再同步给 WebView），请求时带上这些 Cookie 以及登录凭证和语言。
 */
public class HttpClientHelper {

    private static OkHttpClient client;

    public static synchronized void init() {
        if (client == null) {
            client = build();
        }
    }

    /**
     * 重建 client（登录后、回到前台时），旧连接不再复用
     */
    public static synchronized void reset() {
        client = build();
    }

    public static synchronized OkHttpClient getClient() {
        init();
        return client;
    }

    private static OkHttpClient build() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cookieJar(new AppCookieJar(new PersistentCookieStore(ZZApplication.getInstance())))
                .build();
    }

    private static class AppCookieJar implements CookieJar {

        private final PersistentCookieStore store;

        AppCookieJar(PersistentCookieStore store) {
            this.store = store;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie c : cookies) {
                HttpCookie cookie = new HttpCookie(c.name(), c.value());
                cookie.setDomain(c.domain());
                cookie.setPath(c.path());
                cookie.setSecure(c.secure());
                cookie.setMaxAge(c.persistent() ? Math.max(0, (c.expiresAt() - System.currentTimeMillis()) / 1000) : -1);
                store.add(url.uri(), cookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (HttpCookie c : store.getCookies()) {
                if (c.getDomain() == null) continue;
                Cookie cookie = new Cookie.Builder()
                        .name(c.getName())
                        .value(c.getValue())
                        .domain(c.getDomain().replaceFirst("^\\.", ""))
                        .path(c.getPath() != null ? c.getPath() : "/")
                        .build();
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            LoginData loginData = ZZApplication.getInstance().getLoginData();
            if (loginData != null && loginData.uhouzz_token != null) {
                result.add(hostCookie(url, "Authorization", loginData.uhouzz_token));
            }
            result.add(hostCookie(url, "language", AppConfig.isChinese ? "zh-cn" : "en-us"));
            return result;
        }

        private static Cookie hostCookie(HttpUrl url, String name, String value) {
            return new Cookie.Builder().name(name).value(value).hostOnlyDomain(url.host()).build();
        }
    }
}
