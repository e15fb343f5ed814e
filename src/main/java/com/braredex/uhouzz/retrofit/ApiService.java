/*
 * Declares the app's HTTP endpoints as Retrofit methods for live streaming, IM groups and roles,
 * customer messages, configuration, translation, coupons, certification upload and map lines.
 * Retrofit generates the implementation, and each method returns an RxJava Observable that sends
 * its request when subscribed and emits the body parsed into the declared result type. Parameters
 * are passed as maps: POST methods send them as a form body through @FieldMap, and GET methods as
 * query parameters through @QueryMap. Some methods add the fixed header urlname: rent; the rest
 * carry no @Headers annotation.
 */
package com.braredex.uhouzz.retrofit;

import com.evnora.data.GetArticleFloatLiveBean;
import com.evnora.data.GetGroupTypeResultBean;
import com.evnora.data.ProblemsListsResult;
import com.evnora.data.SetGroupMemberInfoBean;
import com.braredex.uhouzz.model.BargainInfroResult;
import com.braredex.uhouzz.model.BaseData;
import com.braredex.uhouzz.model.ChangeReserveResult;
import com.braredex.uhouzz.model.CheckDeviceIntentResult;
import com.braredex.uhouzz.model.CheckImGroupResult;
import com.braredex.uhouzz.model.CheckLiveResumeStatusResult;
import com.braredex.uhouzz.model.ConfigResult;
import com.braredex.uhouzz.model.FavourableResult;
import com.braredex.uhouzz.model.GetWXCodeUrlResult;
import com.braredex.uhouzz.model.LiveCommentsResult;
import com.braredex.uhouzz.model.LiveConsultResult;
import com.braredex.uhouzz.model.LiveMicOperateResult;
import com.braredex.uhouzz.model.LivePushPullLinkResult;
import com.braredex.uhouzz.model.LiveRePlayCommentsResult;
import com.braredex.uhouzz.model.LiveRoomRecommendResult;
import com.braredex.uhouzz.model.LiveSendGiftResult;
import com.braredex.uhouzz.model.MapPolyResult;
import com.braredex.uhouzz.model.MyMessageResult;
import com.braredex.uhouzz.model.OrderMsgNumResult;
import com.braredex.uhouzz.model.PullStreamListResult;
import com.braredex.uhouzz.model.SendLiveMsgResult;
import com.braredex.uhouzz.model.StreamMixedResult;
import com.braredex.uhouzz.model.TIMSignResult;
import com.braredex.uhouzz.model.TranslationResult;
import com.braredex.uhouzz.model.bean.ImRoleBean;
import com.braredex.uhouzz.model.bean.UpdateCertification;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * Retrofit2 接口
 * 
 */
public interface ApiService {

	@FormUrlEncoded
	@POST("live/CustomerLive/reserve")
	Observable<ChangeReserveResult> reserveCustomerLive(@FieldMap Map<String, String> params);

	/**
	 * Each map entry becomes a query parameter, so {a=1, b=2} yields ?a=1&b=2 in the map's
	 * iteration order, and a null value makes Retrofit throw.
	 */
	@Headers("urlname:rent")
	@GET("live/Stream/operation")
	Observable<LivePushPullLinkResult> operateStream(@QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("live/TencentIm/genSig")
	Observable<TIMSignResult> genTencentImSig(@FieldMap Map<String, String> params);

	/**
	 * With Object values, each value is sent as its toString() text, so an Integer 3 goes out as
	 * 3.
	 */
	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/CustomerMessage/notifyMessages")
	Observable<MyMessageResult> notifyMessages(@FieldMap Map<String, Object> params);

	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/Translate/getTranslation")
	Observable<TranslationResult> getTranslation(@FieldMap Map<String, String> params);

	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/CustomerMessage/supplierReplyMessage")
	Observable<FavourableResult> replySupplierMessage(@FieldMap Map<String, Object> params);

	/**
	 * Same path and header as getLiveComments; the two differ only in the class the response is
	 * parsed into.
	 */
	@Headers("urlname:rent")
	@GET("live/Stream/getComments")
	Observable<LiveRePlayCommentsResult> getReplayComments(@QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("live/Stream/getLiveFloat")
	Observable<GetArticleFloatLiveBean> getLiveFloat(@FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("live/Stream/mixed")
	Observable<StreamMixedResult> mixStream(@FieldMap Map<String, String> params);

	@Headers("urlname:rent")
	@GET("api/houseSearchV5/detail")
	Observable<LiveRoomRecommendResult> getHouseDetail(@QueryMap Map<String, String> params);

	/**
	 * A GET, so the comment and its other parameters travel URL-encoded in the query string rather
	 * than in a body.
	 */
	@Headers("urlname:rent")
	@GET("live/Stream/comment")
	Observable<SendLiveMsgResult> sendLiveComment(@QueryMap Map<String, String> params);

	@GET("api/Uim/problemsLists")
	Observable<ProblemsListsResult> getProblemsLists(@QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("api/Config/getInfo")
	Observable<ConfigResult> getConfigInfo(@FieldMap Map<String, String> params);

	/**
	 * Produces the CheckDeviceIntentResult model; no urlname header is declared for it.
	 */
	@GET("api/Config/checkDeviceIntent")
	Observable<CheckDeviceIntentResult> checkDeviceIntent(@QueryMap Map<String, String> params);

	@GET("api/intentHouse/checkImGroup")
	Observable<CheckImGroupResult> checkImGroup(@QueryMap Map<String, String> params);

	/**
	 * Only the BaseData fields are read from the delete reply.
	 */
	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/CustomerMessage/delMessage")
	Observable<BaseData> deleteMessage(@FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("live/Stream/getAccPullList")
	Observable<PullStreamListResult> getPullStreamList(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("api/Uim/setGroupMemberInfo")
	Observable<SetGroupMemberInfoBean> setGroupMemberInfo(@FieldMap Map<String, String> params);

	@Headers("urlname:rent")
	@GET("live/Stream/consult")
	Observable<LiveConsultResult> getLiveConsult(@QueryMap Map<String,String> params);

	/**
	 * Declared as Object, so the body is not bound to a model class and callers get the
	 * converter's generic structure.
	 */
	@GET("live/CustomerLive/recordLog")
	Observable<Object> recordLiveLog(@QueryMap Map<String, Object> params);

	@GET("api/Uim/getGroupInfo")
	Observable<GetGroupTypeResultBean> getGroupInfo(@QueryMap Map<String, String> params);

	@Headers("urlname:rent")
	@Multipart
	@POST("api/Rent/upload_certification")
	Observable<UpdateCertification> uploadCertification(@Part okhttp3.MultipartBody.Part file);

	@FormUrlEncoded
	@POST("live/Stream/getResumeStatus")
	Observable<CheckLiveResumeStatusResult> getLiveResumeStatus(@FieldMap Map<String, String> params);


	@Headers("urlname:rent")
	@GET("api/CustomerMessage/messageV2")
	Observable<OrderMsgNumResult> getOrderMessageNum(@QueryMap Map<String, String> params);

	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/CustomerMessage/hotHouseMessage")
	Observable<FavourableResult> getHotHouseMessages(@FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("api/User/role")
	Observable<ImRoleBean> getImRole(@FieldMap Map<String, Object> params);

	@Headers("urlname:rent")
	@GET("live/Stream/getComments")
	Observable<LiveCommentsResult> getLiveComments(@QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("live/Stream/micOperate")
	Observable<LiveMicOperateResult> operateLiveMic(@FieldMap Map<String, String> params);

	/**
	 * Object values, as in notifyMessages, are sent through toString().
	 */
	@FormUrlEncoded
	@POST("live/Gift/giving")
	Observable<LiveSendGiftResult> sendGift(@FieldMap Map<String, Object> params);

	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/wechat/getwxacode")
	Observable<GetWXCodeUrlResult> getWxAcodeUrl(@FieldMap Map<String, String> params);

	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/CustomerMessage/orderMessages")
	Observable<MyMessageResult> getOrderMessages(@FieldMap Map<String, Object> params);


	@Headers("urlname:rent")
	@FormUrlEncoded
	@POST("api/AidCoupon/getMeCoupon")
	Observable<BargainInfroResult> getMyCoupon(@FieldMap Map<String, String> params);

	/**
	 * Plain GET with no urlname header; every map value must be non-null.
	 */
	@GET("api/House/getPolylineInfo")
	Observable<MapPolyResult> getPolylineInfo(@QueryMap Map<String, String> params);
}
