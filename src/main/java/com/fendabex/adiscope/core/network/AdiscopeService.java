package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.OfferwallRewardedVideoUnitInfo;
import com.fendabex.adiscope.core.model.PreloadInfo;
import com.fendabex.adiscope.core.model.RewardedInterstitialMediaInfo;
import com.fendabex.adiscope.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.CompleteOffer;
import com.fendabex.adiscope.core.model.adv.OfferwallEntryValidationResult;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignDoneResult;
import com.fendabex.adiscope.core.model.offerwallv2.response.InquiryResult;
import com.fendabex.adiscope.core.model.offerwallv2.response.OfferwallItemDetail;
import com.fendabex.adiscope.core.model.offerwallv2.response.OfferwallV2UnitInfo;
import com.fendabex.adiscope.core.model.offerwallv2.response.TabItems;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.nrest.annotation.Body;
import com.fendabex.adiscope.core.nrest.annotation.Field;
import com.fendabex.adiscope.core.nrest.annotation.GET;
import com.fendabex.adiscope.core.nrest.annotation.MultiPart;
import com.fendabex.adiscope.core.nrest.annotation.POST;
import com.fendabex.adiscope.core.nrest.annotation.Part;
import com.fendabex.adiscope.core.nrest.annotation.Path;
import com.fendabex.adiscope.core.nrest.annotation.Query;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.RequestFile;

/** The ad API: session, media and unit settings, stats, rewards and reports. */
public interface AdiscopeService {
    @POST("/v1/session")
    Executor<SessionInit> sessionInit(@Field("mediaId") String mediaId, @Field("udid") String udid,
                                      @Field("adid") String adid, @Field("timestamp") String timestamp,
                                      @Field("signature") String signature, @Field("packageName") String packageName);

    @GET("/v1/media/v3")
    Executor<MediaInfo> getMediaInfoV3();

    @GET("/v1/video/units/{unitId}/status")
    Executor<UnitStatus> getVideoUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);

    @GET("/v1/offerwall/units/{unitId}/status")
    Executor<UnitStatus> getOfferwallUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);

    @GET("/v1/ri/units/{unitId}/status")
    Executor<UnitStatus> getRewardedInterstitialUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);

    @GET("/v1/video/units/{unitId}")
    Executor<UnitInfo> getUnitInfo(@Path("unitId") String unitId, @Query("version") String version,
                                   @Query("proxyMode") String proxyMode, @Query("userId") String userId,
                                   @Query("rcp") String rewardedCheckParam);

    @GET("/v1/offerwall/video/units/{unitId}")
    Executor<OfferwallRewardedVideoUnitInfo> getOfferwallRVUnitInfo(@Path("unitId") String unitId, @Query("version") String version,
                                                                    @Query("proxyMode") String proxyMode, @Query("userId") String userId,
                                                                    @Query("rcp") String rewardedCheckParam);

    @GET("/v1/video/preload")
    Executor<PreloadInfo> getMultiPreloadUnitInfo();

    @POST("/v1/video/units/{unitId}/view")
    Executor<Void> postVideoStatsView(@Path("unitId") String unitId, @Field("network") String network,
                                      @Field("instanceName") String instanceName, @Field("userId") String userId,
                                      @Field("traceId") String traceId);

    @GET("/v1/interstitial/units/{unitId}")
    Executor<InterstitialInfo> getIntersitialInfo(@Path("unitId") String unitId, @Query("version") String version,
                                                  @Query("proxyMode") String proxyMode, @Query("userId") String userId);

    @POST("/v1/interstitial/units/{unitId}/view")
    Executor<Void> postInterstitialStatsView(@Path("unitId") String unitId, @Field("network") String network,
                                             @Field("userId") String userId, @Field("traceId") String traceId);

    @GET("/v1/ri/units/{unitId}")
    Executor<RewardedInterstitialUnitInfo> getRewardedInterstitialUnitInfo(@Path("unitId") String unitId, @Query("version") String version,
                                                                           @Query("proxyMode") String proxyMode, @Query("userId") String userId,
                                                                           @Query("rcp") String rewardedCheckParam);

    @GET("/v1/ri/media")
    Executor<RewardedInterstitialMediaInfo> getRewardedInterstitialMediaInfo();

    @POST("/v1/ri/units/{unitId}/reward")
    Executor<Void> postRequestRewardedInterstitialReward(@Path("unitId") String unitId, @Field("network") String network,
                                                         @Field("instanceName") String instanceName, @Field("token") String token,
                                                         @Field("userId") String userId);

    @POST("/v1/ri/units/{unitId}/view")
    Executor<Void> postRewardedInterstitialStatsView(@Path("unitId") String unitId, @Field("network") String network,
                                                     @Field("instanceName") String instanceName, @Field("userId") String userId,
                                                     @Field("traceId") String traceId);

    @POST("/v1/reward")
    Executor<Void> postRequestReward(@Field("userId") String userId, @Field("unitId") String unitId,
                                     @Field("adId") String adId, @Field("rewardName") String rewardName,
                                     @Field("rewardQuantity") String rewardQuantity, @Field("extra") String extra,
                                     @Field("priceOption") String priceOption);

    @POST("/v1/video/reward")
    Executor<Void> postRequestReward(@Field("userId") String userId, @Field("unitId") String unitId,
                                     @Field("adId") String adId, @Field("rewardName") String rewardName,
                                     @Field("rewardQuantity") String rewardQuantity, @Field("extra") String extra,
                                     @Field("priceOption") String priceOption, @Field("video") boolean video);

    @POST("/v1/reports")
    Executor<Void> postAnalyticsReport(@Body AnalyticsReport report);

    @POST("/v1/reports/{type}")
    Executor<Void> postSeparateReport(@Path("type") String type, @Body AnalyticsReport report);

    @GET("/v1/offerwall/units/{unitId}")
    Executor<OfferwallUnitInfo> getOfferwallUnitInfo(@Path("unitId") String unitId, @Query("proxyMode") String proxyMode,
                                                     @Query("userId") String userId);

    @GET("/v1/offerwall/history")
    Executor<UserHistory> getUserHistory(@Query("userId") String userId);

    @GET("/v1/offerwall/sponsorships")
    Executor<Sponsorship> getSponsorshipList(@Query("userId") String userId, @Query("excludeAdTypes") String excludeAdTypes);

    @GET("/v1/offerwall/campaigns")
    Executor<OfferwallInfo> getOfferwallList(@Query("userId") String userId, @Query("excludeAdTypes") String excludeAdTypes);

    @POST("/v1/offerwall/validation")
    Executor<OfferwallEntryValidationResult> postValidateClient(@Field("userId") String userId, @Field("restricted") boolean restricted,
                                                                @Field("model") String model, @Field("installer") String installer);

    @POST("/v2/offerwall/sponsorships/{itemId}/validation")
    Executor<SponsorshipValidateItem> sponsorshipValidateItemV2(@Path("itemId") int itemId, @Field("creativesId") int creativesId,
                                                                @Field("userId") String userId);

    @POST("/v1/offerwall/inquiry")
    Executor<Void> requestInquiry(@Field("campaignKey") String campaignKey, @Field("campaignName") String campaignName,
                                  @Field("network") String network, @Field("userName") String userName,
                                  @Field("content") String content, @Field("email") String email,
                                  @Field("userId") String userId, @Field("eventId") String eventId,
                                  @Field("phoneNumber") String phoneNumber, @Field("participateDate") String participateDate,
                                  @Field("groupId") String groupId, @Field("movieId") String movieId,
                                  @Field("traceId") String traceId, @Field("orderNumber") String orderNumber);

    @POST("/v2/offerwall/tabs/{tab}/items")
    Executor<TabItems> postOfferwallV2TabItems(@Path("tab") String tab, @Field("userId") String userId,
                                               @Field("onlyTab") boolean onlyTab, @Field("withCarousel") boolean withCarousel,
                                               @Field("recentKeys") String recentKeys, @Field("curationKeys") String curationKeys,
                                               @Field("orderType") String orderType, @Field("pageKeys") String pageKeys,
                                               @Field("size") int size);

    @POST("/v2/offerwall/items/{groupId}")
    Executor<OfferwallItemDetail> postOfferwallV2ItemDetail(@Path("groupId") int groupId, @Field("campaignKey") String campaignKey,
                                                            @Field("userId") String userId, @Field("network") String network);

    @POST("/v2/offerwall/items/{groupId}/complete")
    Executor<CompleteOffer> requestComplete(@Field("userId") String userId, @Field("network") String network,
                                            @Field("campaignKey") String campaignKey, @Path("groupId") int groupId);

    @GET("/v2/offerwall/join")
    Executor<OfferwallLandingInfo> getRequestJoin(@Query("userId") String userId, @Query("campaignKey") String campaignKey,
                                                  @Query("network") String network, @Query("groupId") int groupId,
                                                  @Query("rcp") String rewardedCheckParam, @Query("offerwallVersion") String offerwallVersion,
                                                  @Query("adCategory") String adCategory, @Query("adSubType") String adSubType,
                                                  @Query("inventory") String inventory, @Query("rank") int rank,
                                                  @Query("tabStation") String tabStation, @Query("orderType") String orderType);

    @POST("/v2/offerwall/items/{groupId}/done")
    Executor<CampaignDoneResult> postCampaignDoneResult(@Path("groupId") int groupId, @Field("campaignKey") String campaignKey,
                                                        @Field("userId") String userId, @Field("package") String packageParam);

    @MultiPart
    @POST("/v2/offerwall/inquiry")
    Executor<InquiryResult> requestInquiryWithFile(@Part("campaignKey") String campaignKey, @Part("campaignName") String campaignName,
                                                   @Part("network") String network, @Part("userName") String userName,
                                                   @Part("content") String content, @Part("email") String email,
                                                   @Part("userId") String userId, @Part("eventId") String eventId,
                                                   @Part("phoneNumber") String phoneNumber, @Part("participateDate") String participateDate,
                                                   @Part("groupId") String groupId, @Part("movieId") String movieId,
                                                   @Part("traceId") String traceId, @Part("orderNumber") String orderNumber,
                                                   @Part(value = "file", filename = "screenshot.jpg", contentType = "image/jpeg") RequestFile file);

    @GET("/v2/offerwall/units/{unitId}")
    Executor<OfferwallV2UnitInfo> getOfferwallV2UnitInfo(@Path("unitId") String unitId, @Query("proxyMode") String proxyMode,
                                                         @Query("userId") String userId);
}
