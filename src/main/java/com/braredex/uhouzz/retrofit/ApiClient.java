/*
 * Builds Retrofit services over the shared OkHttp client and publishes them in static fields,
 * which stay null until the first ApiClient is constructed. Every construction reruns build. A
 * rebuild happens only when HttpClientHelper hands back a different client instance than the last
 * build used, so repeated construction is cheap. The base URL is read once at class load.
 */
package com.braredex.uhouzz.retrofit;

import com.braredex.uhouzz.https.HttpClientHelper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口入口：new ApiClient() 后使用静态字段。
 * 接口地址取系统属性 uhouzz.api.base（默认本机 http://localhost:8765/）。
 */
public class ApiClient {

    public static String baseUrl = withSlash(System.getProperty("uhouzz.api.base", "http://localhost:8765/"));

    public static ApiService favourableApi;
    public static AppApi apiService;
    public static AppApi service;
    public static UserApi userApi;

    /** 上次建 Retrofit 用的 client；HttpClientHelper.reset() 换了 client 后重建 */
    private static OkHttpClient builtWith;

    public ApiClient() {
        build();
    }

    /**
     * Synchronized, so two threads constructing at the same time build only once per client.
     */
    private static synchronized void build() {
        OkHttpClient client = HttpClientHelper.getClient();
        if (client == builtWith) {
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        favourableApi = retrofit.create(ApiService.class);
        apiService = retrofit.create(AppApi.class);
        // An alias of apiService, the same instance under a second name.
        service = apiService;
        userApi = retrofit.create(UserApi.class);
        builtWith = client;
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so for example x/api becomes
     * x/api/.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
