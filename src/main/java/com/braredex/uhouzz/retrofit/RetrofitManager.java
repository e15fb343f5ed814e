/*
 * Singleton that fetches countries, constructing an ApiClient first so apiService exists and
 * matches the current HTTP client before the call.
 */
package com.braredex.uhouzz.retrofit;

import com.braredex.uhouzz.model.CountrysResult;

import java.util.Map;

import io.reactivex.Observable;

/**
 * 国家列表请求
 */
public class RetrofitManager {

    private static final RetrofitManager INSTANCE = new RetrofitManager();

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    public Observable<CountrysResult> getCountries(Map<String, String> params) {
        new ApiClient();
        return ApiClient.apiService.getCountries(params);
    }
}
