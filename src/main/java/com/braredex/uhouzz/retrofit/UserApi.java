/*
 * Retrofit interface for user endpoints: the GET calls send the map as query parameters and
 * uploadChannel sends form fields. getUserBaseInfo takes Object values, which are converted to
 * strings for the query.
 */
package com.braredex.uhouzz.retrofit;

import com.braredex.uhouzz.model.CheckAliAuthResult;
import com.braredex.uhouzz.model.UserBaseInfor;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 用户相关接口（ApiClient.userApi）
 */
public interface UserApi {

	@GET("api/User/checkAliAuth")
	Observable<CheckAliAuthResult> checkAliAuth(@QueryMap Map<String, String> params);

	/**
	 * data_type 决定返回哪部分资料（realNameCertified / live）
	 */
	@GET("api/User/getBaseInfo")
	Observable<UserBaseInfor> getUserBaseInfo(@QueryMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("api/User/uploadChannel")
	Observable<Object> uploadChannel(@FieldMap Map<String, String> params);
}
