/*
 * Declares Retrofit calls under the StarGateWay, StarVideo and Moos/complex path prefixes, each a
 * POST returning an RxJava Observable that RetrofitBuilder.create(RequestService.class) implements
 * on the shared client. Request bodies are turned into JSON by the Gson converter RetrofitBuilder
 * registers. Most responses arrive wrapped in APIResult: it is typed for getValidCode,
 * getLinkCode, getClass, getClassMember and getSchool, and raw for releaseLinkCode,
 * sendMoosClassDoing, sendMoosSchoolDoing, exitClass and modifyClassMember. getMoosSchools,
 * getMoosClasses and getMoosClassMembs return their own response classes instead.
 */
package com.torvodex.common.httpmodule.service;

import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.entity.request.ExitClassReq;
import com.torvodex.common.httpmodule.entity.request.GetClassMemberReq;
import com.torvodex.common.httpmodule.entity.request.GetClassReq;
import com.torvodex.common.httpmodule.entity.request.GetLinkCodeRequest;
import com.torvodex.common.httpmodule.entity.request.GetMoosClassMembsReq;
import com.torvodex.common.httpmodule.entity.request.GetMoosClassesReq;
import com.torvodex.common.httpmodule.entity.request.GetMoosSchoolsReq;
import com.torvodex.common.httpmodule.entity.request.GetSchoolReq;
import com.torvodex.common.httpmodule.entity.request.ModifyMemberWithClassReq;
import com.torvodex.common.httpmodule.entity.request.ReleaseLinkCodeRequest;
import com.torvodex.common.httpmodule.entity.request.SendMoosJoinClassReq;
import com.torvodex.common.httpmodule.entity.request.SendMoosJoinSchoolReq;
import com.torvodex.common.httpmodule.entity.response.ClassInfo;
import com.torvodex.common.httpmodule.entity.response.ClassMemberInfo;
import com.torvodex.common.httpmodule.entity.response.GetLinkCodeResp;
import com.torvodex.common.httpmodule.entity.response.GetMoosClassMembsResp;
import com.torvodex.common.httpmodule.entity.response.GetMoosClassesResp;
import com.torvodex.common.httpmodule.entity.response.GetMoosSchoolsResp;
import com.torvodex.common.httpmodule.entity.response.MoosInfo;
import com.torvodex.common.httpmodule.entity.response.ValidCode;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * All ten Moos/complex methods take the same four query parameters, sign, code, from and
 * tokenType, plus a request body; Retrofit URL-encodes each value and leaves out any that is null.
 * getValidCode sends jid as its only query parameter and declares no body, so Retrofit posts an
 * empty body. getLinkCode and releaseLinkCode carry only a body. Every path starts with a slash,
 * so it resolves against the host root and replaces any path given in the base URL.
 */
public interface RequestService {


    /**
     * 获取用户验证
     */
    @POST( "/StarGateWay/authToken/getValidCode.do" )
    Observable<APIResult<ValidCode>> getValidCode(@Query( "jid" ) String jid);

    /**
     * 获取投屏码
     *
     * @param body 创建码
     */
    @POST( "/StarVideo/screenproject/createCode.do" )
    Observable<APIResult<GetLinkCodeResp>> getLinkCode(@Body GetLinkCodeRequest body);

    /**
     * 释放投屏码
     *
     * @param body 释放码
     */
    @POST( "/StarVideo/screenproject/releaseCode.do" )
    Observable<APIResult> releaseLinkCode(@Body ReleaseLinkCodeRequest body);

    /**
     * 获取多终端接口
     */
    @POST( "/Moos/complex/getClass.do" )
    Observable<APIResult<ClassInfo>> getClass(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetClassReq body);


    /**
     * 获取多终端学校班级接口
     */
    @POST( "/Moos/complex/getSchoolsOfProfile.do" )
    Observable<GetMoosSchoolsResp> getMoosSchools(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetMoosSchoolsReq body);


    /**
     * 获取多终端班级信息接口
     */
    @POST( "/Moos/complex/getClassesOfProfile.do" )
    Observable<GetMoosClassesResp> getMoosClasses(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetMoosClassesReq body);


    /**
     * 获取多终端班级教师接口
     */
    @POST( "/Moos/complex/getClassMembers.do" )
    Observable<GetMoosClassMembsResp> getMoosClassMembs(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetMoosClassMembsReq body);

    /**
     * 获取多终端一个班级成员角色接口
     */
    @POST( "/Moos/complex/getClassMember.do" )
    Observable<APIResult<ClassMemberInfo>> getClassMember(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetClassMemberReq body);

    /**
     * 获取学校信息接口
     */
    @POST( "/Moos/complex/getSchool.do" )
    Observable<APIResult<MoosInfo>> getSchool(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body GetSchoolReq body);


    /**
     * 申请加入班级
     */
    @POST( "/Moos/complex/applyJoinClassAudit.do" )
    Observable<APIResult> sendMoosClassDoing(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body SendMoosJoinClassReq body);


    /**
     * 加入学校
     */
    @POST( "/Moos/complex/applyJoinSchoolAudit.do" )
    Observable<APIResult> sendMoosSchoolDoing(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
            @Query( "tokenType" ) String tokenType, @Body SendMoosJoinSchoolReq body);

    /**
     * 退出班级
     */
    @POST( "/Moos/complex/removeClassMember.do" )
    Observable<APIResult> exitClass(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
                                @Query( "tokenType" ) String tokenType, @Body ExitClassReq body);

    /**
     * 修改班级成员
     */
    @POST( "/Moos/complex/modifyClassMember.do" )
    Observable<APIResult> modifyClassMember(@Query( "sign" ) String sign, @Query( "code" ) String code, @Query( "from" ) String from,
                                @Query( "tokenType" ) String tokenType, @Body ModifyMemberWithClassReq body);

}
