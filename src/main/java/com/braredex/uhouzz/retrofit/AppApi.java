/*
 * Retrofit interface for the config, country, phone-binding, OSS token, agreement and error-report
 * endpoints. GET calls send the map as query parameters, and POST calls send it as form fields.
 * Each returns a cold RxJava Observable, so no request is sent until it is subscribed.
 */
package com.braredex.uhouzz.retrofit;

import com.braredex.uhouzz.model.CheckPhoneBindingResult;
import com.braredex.uhouzz.model.ConfigResultV2;
import com.braredex.uhouzz.model.CountrysResult;
import com.braredex.uhouzz.model.OssResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 应用配置、OSS 凭证、协议签署、错误上报等接口（ApiClient.apiService / ApiClient.service）
 */
public interface AppApi {

	@GET("api/Config/getConfigV2")
	Observable<ConfigResultV2> getConfig(@QueryMap Map<String, String> params);

	@GET("api/User/checkPhoneBinding")
	Observable<CheckPhoneBindingResult> checkPhoneBinding(@QueryMap Map<String, String> params);

	@GET("api/Config/getCountries")
	Observable<CountrysResult> getCountries(@QueryMap Map<String, String> params);

	/**
	 * 按 alias 取 OSS 上传凭证（data.content 为加密内容）
	 */
	@FormUrlEncoded
	@POST("api/Oss/getToken")
	Observable<OssResult> getOssToken(@FieldMap Map<String, String> params);

	/**
	 * 签署协议（biz_code 为协议编码）
	 */
	@FormUrlEncoded
	@POST("api/Agreement/sign")
	Observable<CheckPhoneBindingResult> signAgreement(@FieldMap Map<String, String> params);

	/**
	 * An Object result means the body is not bound to a typed class, and the Object values in
	 * params are converted to strings before they are sent as form fields.
	 */
	@FormUrlEncoded
	@POST("api/Log/reportError")
	Observable<Object> reportError(@FieldMap Map<String, Object> params);
}
