/*
 * Declares the live-broadcast calls as a Retrofit service: each method POSTs its request object as
 * a JSON body, converted by the Gson factory RetrofitBuilder registers, and returns an RxJava
 * Observable of the typed response. An implementation comes from
 * RetrofitBuilder.create(GetLiveService.class), so every call shares that builder's client, base
 * URL and interceptors. Five calls, liveStart, tryLiveStart, getLiveEnd, closeLive and pauseLive,
 * share GetStateRequest as input and GetLiveStartResp as output.
 */
package com.torvodex.common.httpmodule.service;

import com.torvodex.common.httpmodule.entity.request.dbp.GetCallVideoRequest;
import com.torvodex.common.httpmodule.entity.request.dbp.GetLiveListByIdRequest;
import com.torvodex.common.httpmodule.entity.request.dbp.GetLiveListRequest;
import com.torvodex.common.httpmodule.entity.request.dbp.GetLiveMoosNamesRequest;
import com.torvodex.common.httpmodule.entity.request.dbp.GetStateRequest;
import com.torvodex.common.httpmodule.entity.response.dbp.GetCallVideoResp;
import com.torvodex.common.httpmodule.entity.response.dbp.GetCloseSpotsVideoResp;
import com.torvodex.common.httpmodule.entity.response.dbp.GetLiveInfoResp;
import com.torvodex.common.httpmodule.entity.response.dbp.GetLiveListResp;
import com.torvodex.common.httpmodule.entity.response.dbp.GetLiveStartResp;
import com.torvodex.common.httpmodule.entity.response.dbp.GetMoosNameListResp;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths beginning with a slash resolve against the host root and replace any path in the base URL.
 * liveStart's path has no leading slash, so Retrofit appends it to the base URL's path instead.
 * getMoosNameList is the only call here that adds URL query parameters: profileId, sign, from and
 * tokenType go alongside its body, and Retrofit URL-encodes each value and leaves out any that is
 * null.
 */
public interface GetLiveService {

    /**
     * 获取直播列表接口
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/getSubejctPageForDirector.do" )
    Observable<GetLiveListResp> getLiveList(@Body GetLiveListRequest body);

    /**
     * 启动直播
     *
     * @param body
     *
     * @return obj
     */
    @POST( "Moos/exsubject/directStartLive.do" )
    Observable<GetLiveStartResp> liveStart(@Body GetStateRequest body);

    /**
     * 试推直播
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/tryLiveStart.do" )
    Observable<GetLiveStartResp> tryLiveStart(@Body GetStateRequest body);


    /**
     * 试推直播结束接口
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/tryLiveEnd.do" )
    Observable<GetLiveStartResp> getLiveEnd(@Body GetStateRequest body);

    /**
     * 根据课程Id获取直播列表接口
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/getSubjectBySubjectId.do" )
    Observable<GetLiveInfoResp> getLiveInfoBySubjectId(@Body GetLiveListByIdRequest body);


    /**
     * 停止直播
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/closeLive.do" )
    Observable<GetLiveStartResp> closeLive(@Body GetStateRequest body);


    /**
     * 暂停直播
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/pauseLive.do" )
    Observable<GetLiveStartResp> pauseLive(@Body GetStateRequest body);

    /**
     * 获取学校或班级主讲教师名称
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/complex/myManagerMoosList.do" )
    Observable<GetMoosNameListResp> getMoosNameList(@Query( "profileId" ) String profileId, @Query( "sign" ) String sign,
            @Query( "from" ) String from, @Query( "tokenType" ) String tokenType, @Body GetLiveMoosNamesRequest body);

    /**
     * 获取来电等待视频列表
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/playInsertVideo.do" )
    Observable<GetCallVideoResp> getCallWaitingVideo(@Body GetCallVideoRequest body);


    /**
     * 获取结束聊天信息接口
     *
     * @param body
     *
     * @return obj
     */
    @POST( "/Moos/exsubject/endPlayInsertVideo.do" )
    Observable<GetCloseSpotsVideoResp> getCloseSpotsVideo(@Body GetCallVideoRequest body);


}
