/*
 * Keeps local tables of moos schools, their classes and class members in step with the server
 * through RxJava chains, and also sends one-shot requests to leave a class, rename a member or
 * report class and school activity. Each request first gets a ValidCodeEntity for a jid from
 * ValidCodeManager and passes its sign and valid code, with a constant "0", to RequestService.
 * List requests send an etag stored per school list, per school's classes or per class's members,
 * apply each item's update code (-1 delete, 0 or 1 upsert) to the DAOs and store the new etag.
 * Most failures other than valid-code errors fall back to local rows. The four load methods chain
 * schools, classes, members and person profiles, keep their Subscription in a field that is
 * cancelled before a rerun and in destroy(), retry through RxSchedulers.retryWithValidCode, work
 * on the io scheduler and deliver on the main thread.
 */
package com.alverio.torvodex.protocol.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.exception.ValidCodeException;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.RxSchedulers;
import com.alverio.torvodex.util.ToastUtil;
import com.torvodex.common.httpmodule.HttpManager;
import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.entity.request.ExitClassReq;
import com.torvodex.common.httpmodule.entity.request.GetClassMemberReq;
import com.torvodex.common.httpmodule.entity.request.GetClassReq;
import com.torvodex.common.httpmodule.entity.request.GetMoosClassMembsReq;
import com.torvodex.common.httpmodule.entity.request.GetMoosClassesReq;
import com.torvodex.common.httpmodule.entity.request.GetMoosSchoolsReq;
import com.torvodex.common.httpmodule.entity.request.GetSchoolReq;
import com.torvodex.common.httpmodule.entity.request.ModifyMemberWithClassReq;
import com.torvodex.common.httpmodule.entity.request.SendMoosJoinClassReq;
import com.torvodex.common.httpmodule.entity.request.SendMoosJoinSchoolReq;
import com.torvodex.common.httpmodule.entity.response.ClassInfo;
import com.torvodex.common.httpmodule.entity.response.ClassMemberInfo;
import com.torvodex.common.httpmodule.entity.response.GetMoosClassMembsResp;
import com.torvodex.common.httpmodule.entity.response.GetMoosClassesResp;
import com.torvodex.common.httpmodule.entity.response.GetMoosSchoolsResp;
import com.torvodex.common.httpmodule.entity.response.MoosInfo;
import com.torvodex.common.httpmodule.service.RequestService;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.response.IsSameOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Eager singleton shared by the whole app, so the Subscription fields act as per-process slots: a
 * second call to the same load method cancels the first.
 */
public class MoosHttpManager {
    /**
     * Created when the class loads, so the RequestService is built once, before any caller runs.
     */
    private static MoosHttpManager instance = new MoosHttpManager();
    private RequestService requestService;

    private Logger logger = Logger.getLogger(MoosHttpManager.class);

    /**
     * Callback for the public methods; each method picks what it passes, such as "" for a full
     * sync, true or false for a school load, null on some failures, or an APIResult or Throwable
     * for the update requests.
     */
    public interface OnResultListener<T> {
        void onResult(T t);
    }

    private MoosHttpManager() {
        requestService = HttpManager.createRequestService();
    }

    public static MoosHttpManager getInstance() {
        return instance;
    }

    /**
     * Cancels a previous chain only if it exists and is still live; a null field (first call) is
     * skipped, so callers can pass any Subscription field without checking it.
     */
    private void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /*--------------------------  全量同步数据  -------------------------*/

    private Subscription mLoadAllsubscribe;

    /**
     * 加载所有的慕校数据
     *
     * @param listener 不参与中间线程，调用该接口的方法需注意
     */
    public void loadAllMoosInfos(final Context context, final OnResultListener<String> listener) {
        logger.info("加载慕校全量数据： 开始");
        // With no logged-in person the method returns without calling the listener, so the caller
        // gets no callback at all in this case.
        if (MainApplication.currentPerson == null) {
            logger.info("MainApplication.currentPerson is NULL");
            return;
        }
        // The "/android" resource suffix is part of the jid used for every valid-code lookup,
        // request and retry in this chain.
        final String jid = MainApplication.currentPerson.getJid() + "/android";

        // Cancels an earlier full sync still in flight so that two runs never write the same
        // tables at once.
        unsubscribe(mLoadAllsubscribe);
        // The emitted valid code string is not used below; this step only gates the chain, so a
        // failure to get a code stops it before any school request.
        mLoadAllsubscribe = getValidCode()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.info("加载慕校全量数据： 1 鉴权码失败 " + throwable);
                    }
                })
                .flatMap(new Func1<String, Observable<MoosSchoolInfo>>() {
                    @Override
                    public Observable<MoosSchoolInfo> call(String s) {
                        logger.info("加载慕校全量数据： 2 慕校列表 ");
                        // Each school's class request is merged by flatMap, so classes of
                        // different schools can arrive interleaved rather than school by school.
                        return getMoosSchoolListObservable(context, jid);
                    }
                })
                .flatMap(new Func1<MoosSchoolInfo, Observable<MoosClassInfo>>() {
                    @Override
                    public Observable<MoosClassInfo> call(MoosSchoolInfo moosSchoolInfo) {
                        logger.info("加载慕校全量数据： 3 获取慕校：" + moosSchoolInfo.getSchoolId() + " 班级信息");
                        String schoolId = moosSchoolInfo.getSchoolId();
                        return getMoosClassBySchoolIdObservable(schoolId, jid, context);
                    }
                })
                .flatMap(new Func1<MoosClassInfo, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(MoosClassInfo moosClassInfo) {
                        final String classId = moosClassInfo.getClassId();
                        logger.info("加载慕校全量数据： 4 获取班级：" + moosClassInfo.getClassId() + " 成功信息");
                        return getMoosMemberInfoObservable(classId, jid, context);
                    }
                })
                .toList()
                .flatMap(new Func1<List<MoosMemberInfo>, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(List<MoosMemberInfo> classMemberInfos) {
                        //获取用户信息
                        List<UserInfo> userInfos = new ArrayList<>();
                        for (MoosMemberInfo member : classMemberInfos) {
                            final UserInfo userInfo = new UserInfo();
                            userInfo.setEtag("");
                            // Long.parseLong throws NumberFormatException for a null or
                            // non-numeric profile id, which turns into an error of the whole
                            // chain.
                            userInfo.setProfileId(Long.parseLong(member.getProfileId()));
                            userInfos.add(userInfo);
                        }

                        logger.info("加载慕校全量数据： 5 更新本地个人信息");

                        // Every batch list that arrives maps to a fresh Observable.from of the
                        // whole member list. With 250 members there are 3 batches, so 750 onNext
                        // calls follow. With no members the merge is empty and the chain just
                        // completes.
                        return Observable.merge(getUserObservables(userInfos, context)).flatMap(new Func1<List<PersonInfo>, Observable<MoosMemberInfo>>() {
                            @Override
                            public Observable<MoosMemberInfo> call(List<PersonInfo> personInfos) {
                                return Observable.from(classMemberInfos);
                            }
                        });
                    }
                })
                .retryWhen(RxSchedulers.retryWithValidCode(jid, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MoosMemberInfo>() {
                    @Override
                    public void onCompleted() {
                        // The listener hears only about success; onError below only logs, so a
                        // failed full sync gives the caller no callback.
                        if (listener != null) {
                            listener.onResult("");
                        }
                        logger.info("加载慕校全量数据： 6 成功");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.info("加载慕校全量数据： 6 失败 " + throwable.getMessage());
                    }

                    @Override
                    public void onNext(MoosMemberInfo moosMemberInfo) {
                        // Called once per emitted member, which can be several times per member,
                        // as worked out at the merge above.
                        logger.info("classMember: " + moosMemberInfo.getName());
                    }
                });

    }

    @NonNull
    private ArrayList<Observable<List<PersonInfo>>> getUserObservables(List<UserInfo> userInfos, final Context context) {
        // Splits profile requests into batches of 100. For 250 users, requestTimes is 250 / 100 =
        // 2, plus 1 for the remainder 50, giving slices [0,100), [100,200) and [200,250). For
        // exactly 200 there are two full slices, and for 0 users the list is empty.
        int totalCount = userInfos.size();
        int requestCount = 100;
        int requestTimes = totalCount / requestCount;
        if (totalCount % requestCount != 0) {
            requestTimes++;
        }

        ArrayList<Observable<List<PersonInfo>>> personObInfos = new ArrayList<>();
        for (int i = 0; i < requestTimes; i++) {
            int start = i * requestCount;
            int end = start + requestCount;
            // Only the last slice is cut to totalCount, so it can be shorter than 100; for an
            // exact multiple this gives the same end as start + 100.
            if (i == requestTimes - 1) {
                end = totalCount;
            }
            // subList returns a view backed by userInfos, so that list must not change size while
            // the batch observables still use it.
            List<UserInfo> subUserInfos = userInfos.subList(start, end);
            Observable<List<PersonInfo>> personObInfo = getListPersonInfoObservable(subUserInfos, context);
            personObInfos.add(personObInfo);
        }
        return personObInfos;
    }

    /**
     * Linear search by jid over a list returned by the DAO; null when the list is null or empty or
     * no entry matches. The key must be non-null, since equals is called on it.
     */
    private PersonInfo getPerson(String key, List<PersonInfo> map) {
        PersonInfo personInfo = null;
        if (map != null && map.size() != 0) {

            for (PersonInfo info : map) {
                if (key.equals(info.getJid())) {
                    return info;
                }
            }
        }
        return personInfo;
    }

    @NonNull
    private Observable<List<PersonInfo>> getListPersonInfoObservable(List<UserInfo> subUserInfos, final Context context) {
        logger.info("个人信息数据 请求：" + subUserInfos);
        return getUserInfo(subUserInfos, context)
                .map(new Func1<UserInfoResponse, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> call(UserInfoResponse userInfoResponse) {
                        logger.info("个人信息数据 响应：" + userInfoResponse);
                        return userInfoResponse.getNewUserInfos();
                    }
                })
                .map(new Func1<List<UserInfo>, List<PersonInfo>>() {
                    @Override
                    public List<PersonInfo> call(List<UserInfo> userInfos) {
                        ArrayList<PersonInfo> personInfos = new ArrayList<>();
                        // Jids are gathered first so the DAO is asked once for the whole batch
                        // instead of once per user.
                        ArrayList<String> jids = new ArrayList<>();
                        for (UserInfo userInfo : userInfos) {
                            jids.add(userInfo.getJid());
                        }

                        try {
                            List<PersonInfo> allPersonInfo = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllPersonInfoByJids(jids);
                            for (UserInfo userInfo : userInfos) {
                                String jid = userInfo.getJid();

                                // Reusing the stored object keeps its other fields as they were,
                                // so only the fields set below change when it is saved.
                                PersonInfo personInfo = getPerson(jid, allPersonInfo);
                                if (personInfo == null) {
                                    personInfo = new PersonInfo();
                                }

                                personInfo.setName(userInfo.getName());
                                personInfo.setJid(userInfo.getJid());
                                personInfo.setProfileId(userInfo.getProfileId());
                                personInfo.setHeadIconUrl(userInfo.getAvatar());
                                personInfo.setTel(userInfo.getPhoneNum());
                                personInfo.setType(userInfo.getType());
                                personInfo.setNameSortKey1(userInfo.getNameSortKey1());
                                personInfo.setNameSortKey2(userInfo.getNameSortKey2());
                                personInfo.setActived(userInfo.getActived());
                                // Every person written through this path is flagged as a moos
                                // contact.
                                personInfo.setMoos(1);
                                personInfos.add(personInfo);
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        return personInfos;
                    }
                })
                .flatMap(new Func1<List<PersonInfo>, Observable<List<PersonInfo>>>() {
                    @Override
                    public Observable<List<PersonInfo>> call(final List<PersonInfo> persons) {
                        ArrayList<String> otherProfileIds = new ArrayList<>();
                        for (PersonInfo personInfo : persons) {
                            otherProfileIds.add(String.valueOf(personInfo.getProfileId()));
                        }
                        return isSameOrg(otherProfileIds).map(new Func1<List<IsSameOrgResponse>, List<PersonInfo>>() {
                            @Override
                            public List<PersonInfo> call(List<IsSameOrgResponse> isSameOrgResponses) {
                                // null is the isSameOrg failure signal; persons then pass through
                                // with no onlymoos change rather than failing the batch.
                                if (isSameOrgResponses == null) {
                                    return persons;
                                }
                                for (PersonInfo person : persons) {
                                    long profileId = person.getProfileId();
                                    for (IsSameOrgResponse isSameOrgResponse : isSameOrgResponses) {
                                        // A person gets onlymoos 1 only when a response for the
                                        // same profile id says isSame is false; everyone else
                                        // keeps the value they already had.
                                        if (isSameOrgResponse.getProfileId1().equals(profileId)) {
                                            if (!isSameOrgResponse.isSame()) {
                                                person.setOnlymoos(1);
                                            }
                                        }
                                    }
                                }
                                return persons;
                            }
                        });
                    }
                })
                .doOnNext(new Action1<List<PersonInfo>>() {
                    @Override
                    public void call(List<PersonInfo> personInfos) {
                        try {
                            PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).updateWithProfileId(personInfos, null, null);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Incremental fetch of one class's members; on success it emits only the members listed in the
     * response, including those marked deleted, so a response with no entries emits nothing for
     * the class.
     */
    private Observable<MoosMemberInfo> getMoosMemberInfoObservable(final String classId, final String jid, final Context context) {
        logger.info("班级中成员数据 请求：" + classId);
        return ValidCodeManager.getInstance().getValidCode(jid)
                .flatMap(new Func1<ValidCodeEntity, Observable<GetMoosClassMembsResp>>() {
                    @Override
                    public Observable<GetMoosClassMembsResp> call(ValidCodeEntity validCodeEntity) {
                        // The etag is read inside the flatMap, so every resubscription by
                        // retryWhen sends the etag stored at that moment, not the one from the
                        // first try.
                        String moosMemberEtag = getMoosMemberEtag(classId);
                        return requestService.getMoosClassMembs(
                                validCodeEntity.getSign(), validCodeEntity.getValidCode(),
                                jid, "0", new GetMoosClassMembsReq(classId, moosMemberEtag));
                    }
                })
                .flatMap(new Func1<GetMoosClassMembsResp, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(final GetMoosClassMembsResp getMoosClassMembsResp) {
                        logger.info("班级中成员数据 请求：" + "成功" + getMoosClassMembsResp);
                        List<MoosMemberInfo> moosMemberInfos = getMoosMemberInfoList(getMoosClassMembsResp, context, classId);
                        logger.info("班级中成员数据 请求：" + "成功后更新本地数据");
                        return Observable.from(moosMemberInfos);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(Throwable throwable) {

                        // Valid-code errors are passed on unchanged so the outer retryWhen can get
                        // a new code; hiding them behind local data would stop that refresh.
                        if (ValidCodeException.isValidCodeException(throwable)) {
                            logger.info("内存中鉴权码正常，但无法与服务器进行匹配");
                            return Observable.error(throwable);
                        }

                        logger.info("班级中成员数据 请求：" + "异常 " + throwable.getMessage());
                        try {
                            List<MoosMemberInfo> memberInfoList = MoosMembInfoDaoImp.getInstance(context).getAllMemberByClassId(classId);
                            logger.info("班级中成员数据 请求：" + "尝试读取本地数据 - " + memberInfoList);
                            // An empty local list counts as no data, so the original network error
                            // is passed on instead of an empty completion.
                            if (memberInfoList != null && memberInfoList.size() == 0) {
                                return Observable.error(throwable);
                            }
                            // Local rows stand in for the failed request, so the chain goes on
                            // with whatever members were stored earlier.
                            return Observable.from(memberInfoList);
                        } catch (Throwable throwable1) {
                            logger.info("班级中成员数据 请求：" + "尝试读取本地数据异常 " + throwable1.getMessage());
                            return Observable.error(throwable1);
                        }
                    }
                });
    }

    @NonNull
    private Observable<MoosClassInfo> getMoosClassBySchoolIdObservable(final String schoolId, final String jid, final Context context) {
        logger.info("开始增量拉取慕校班级列表信息...SchoolId=>" + schoolId);
        return ValidCodeManager.getInstance().getValidCode(jid)
                .flatMap(new Func1<ValidCodeEntity, Observable<GetMoosClassesResp>>() {
                    @Override
                    public Observable<GetMoosClassesResp> call(ValidCodeEntity validCodeEntity) {
                        // 获取班级列表
                        String etag = getMoosClassEtag(schoolId);
                        // The profile id is read when the request is built, so it follows whoever
                        // is the current person at that moment.
                        String profileId = String.valueOf(MainApplication.currentPerson.getProfileId());
                        return requestService.getMoosClasses(validCodeEntity.getSign(), validCodeEntity.getValidCode(), jid, "0", new GetMoosClassesReq(etag, schoolId, profileId));
                    }
                })
                .flatMap(new Func1<GetMoosClassesResp, Observable<MoosClassInfo>>() {
                    @Override
                    public Observable<MoosClassInfo> call(GetMoosClassesResp getMoosClassesResp) {
                        logger.info("增量拉取慕校班级列表信息成功！SchoolId=>" + schoolId);
                        // If getMoosClassInfo fails inside, it returns an empty list and this
                        // school yields no classes without any error.
                        return Observable.from(getMoosClassInfo(getMoosClassesResp, context, schoolId));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<MoosClassInfo>>() {
                    @Override
                    public Observable<MoosClassInfo> call(Throwable throwable) {

                        if (ValidCodeException.isValidCodeException(throwable)) {
                            logger.info("内存中鉴权码正常，但无法与服务器进行匹配");
                            return Observable.error(throwable);
                        }

                        logger.info("增量拉取慕校班级列表信息失败？" + "throwable:" + (throwable == null ? "null" : throwable.getMessage()));
                        try {
                            // Unlike the school and member fallbacks, an empty local class list
                            // here completes quietly with no classes instead of passing on the
                            // error.
                            return Observable.from(MoosClassInfoDaoImp.getInstance(context).getAllClassBySchoolId(schoolId));
                        } catch (Throwable throwable1) {
                            return Observable.error(throwable1);
                        }
                    }
                })
                .doOnNext(new Action1<MoosClassInfo>() {

                    @Override
                    public void call(MoosClassInfo moosClassInfo) {
                        // 再次更新所有班级信息
                        String classId = moosClassInfo.getClassId();
                        logger.info("开始全量拉取慕校班级信息...ClassId=>" + classId);
                        // Starts a separate getClass request for each class and does not wait for
                        // it; its Subscription is not stored, so destroy() cannot cancel it, and
                        // its errors are only logged without affecting this chain.
                        getMoosClassByClassIdObservable(classId, jid, context).subscribe(new Action1<ClassInfo>() {
                            @Override
                            public void call(ClassInfo classInfo) {
                                logger.info("开始全量拉取慕校班级信息...ClassId=> 成功" + classInfo);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logger.info("开始全量拉取慕校班级信息...ClassId=> 异常" + throwable.getMessage());
                            }
                        });

                    }
                });
    }

    @NonNull
    private Observable<ClassInfo> getMoosClassByClassIdObservable(final String classId, final String jid, final Context context) {
        return ValidCodeManager.getInstance().getValidCode(jid)
                .flatMap(new Func1<ValidCodeEntity, Observable<ClassInfo>>() {
                    @Override
                    public Observable<ClassInfo> call(ValidCodeEntity validCodeEntity) {
                        // RxSchedulers.handleResult turns the API response into the ClassInfo that
                        // the next step reads.
                        return requestService.getClass(validCodeEntity.getSign(), validCodeEntity.getValidCode(), jid, "0", new GetClassReq(classId))
                                .compose(RxSchedulers.handleResult());
                    }
                })
                .doOnNext(new Action1<ClassInfo>() {
                    @Override
                    public void call(ClassInfo classInfo) {
                        logger.info("全量拉取慕校班级信息成功！ClassId=>" + classId);
                        try {
                            MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(context);
                            MoosClassInfo moosClassInfo = new MoosClassInfo();
                            moosClassInfo.setSchoolId(classInfo.getSchoolId());
                            moosClassInfo.setClassId(classInfo.getClassId());
                            moosClassInfo.setCount(classInfo.getCount());
                            moosClassInfo.setName(classInfo.getName());
                            moosClassInfoDaoImp.updateWithClass(moosClassInfo);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @NonNull
    private Observable<MoosSchoolInfo> getMoosSchoolListObservable(final Context context, final String jid) {
        logger.info("慕校列表 请求： 开始 " + jid);
        return ValidCodeManager.getInstance().getValidCode(jid)
                .flatMap(new Func1<ValidCodeEntity, Observable<GetMoosSchoolsResp>>() {
                    @Override
                    public Observable<GetMoosSchoolsResp> call(ValidCodeEntity validCodeEntity) {
                        // A single etag key covers the whole school list, unlike classes and
                        // members, which are keyed per school and per class.
                        String etag = getMoosSchoolEtag();
                        return requestService.getMoosSchools(validCodeEntity.getSign(), validCodeEntity.getValidCode(), jid, "0", new GetMoosSchoolsReq(String.valueOf(MainApplication.currentPerson.getProfileId()), etag));
                    }
                })
                .flatMap(new Func1<GetMoosSchoolsResp, Observable<MoosSchoolInfo>>() {
                    @Override
                    public Observable<MoosSchoolInfo> call(final GetMoosSchoolsResp getMoosSchoolsResp) {

                        logger.info("慕校列表 请求 ： 成功 " + getMoosSchoolsResp);

                        // Writes the changes, broadcasts upserts and reads all local schools back
                        // in one call.
                        List<MoosSchoolInfo> allSchool = getMoosSchoolInfoFromDao(getMoosSchoolsResp, context);


                        return Observable.from(allSchool);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<MoosSchoolInfo>>() {
                    @Override
                    public Observable<MoosSchoolInfo> call(Throwable throwable) {
                        if (ValidCodeException.isValidCodeException(throwable)) {
                            logger.info("内存中鉴权码正常，但无法与服务器进行匹配");
                            return Observable.error(throwable);
                        }

                        logger.info("慕校列表 请求 ： 失败 " + (throwable == null ? "null" : throwable.getMessage()));
                        try {
                            List<MoosSchoolInfo> allSchool = MoosSchoolInfoDaoImp.getInstance(context).getAllSchool();
                            // Each local school is wrapped in its own observable and merged; for
                            // an empty table obs stays empty and the original error goes on, so a
                            // full sync fails when neither server nor disk has schools.
                            List<Observable<MoosSchoolInfo>> obs = new ArrayList<>();
                            for (MoosSchoolInfo school : allSchool) {
                                obs.add(Observable.just(school));
                            }
                            logger.info("慕校列表 请求 ： 尝试读取本地数据 " + allSchool);
                            if (obs.size() == 0) {
                                return Observable.error(throwable);
                            } else {
                                return Observable.merge(obs);
                            }
                        } catch (Throwable throwable1) {
                            logger.info("慕校列表 请求 ： 读取本地 异常 " + throwable1);
                            return Observable.error(throwable1);
                        }
                    }
                })
                .doOnNext(new Action1<MoosSchoolInfo>() {
                    @Override
                    public void call(final MoosSchoolInfo moosSchoolInfo) {

                        //全量更新学校信息
                        String schoolId = moosSchoolInfo.getSchoolId();
                        logger.info("开始全量拉取慕校信息...SchoolId=>" + schoolId);
                        // A fire-and-forget detail request per emitted school, the same pattern as
                        // the per-class fetch: not stored, not cancelled by destroy(), and its
                        // errors only logged.
                        getMoosSchoolObservable(schoolId, jid, context).subscribe(new Action1<MoosInfo>() {
                            @Override
                            public void call(MoosInfo moosInfo) {
                                logger.info("开始全量拉取慕校信息...SchoolId=> 成功" + moosInfo);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logger.info("开始全量拉取慕校信息...SchoolId=> 异常" + throwable.getMessage());
                            }
                        });
                    }
                });
    }

    @NonNull
    private Observable<MoosInfo> getMoosSchoolObservable(final String schoolId, final String jid, final Context context) {
        logger.info("慕校信息 请求：" + schoolId);
        return ValidCodeManager.getInstance().getValidCode(jid)
                .flatMap(new Func1<ValidCodeEntity, Observable<MoosInfo>>() {
                    @Override
                    public Observable<MoosInfo> call(ValidCodeEntity validCodeEntity) {
                        return requestService.getSchool(validCodeEntity.getSign(), validCodeEntity.getValidCode(), jid, "0", new GetSchoolReq(schoolId))
                                .compose(RxSchedulers.handleResult());
                    }
                })
                .doOnNext(new Action1<MoosInfo>() {
                    @Override
                    public void call(MoosInfo moosInfo) {

                        logger.info("慕校信息 请求：成功 并更新本地数据" + moosInfo);
                        try {
                            MoosSchoolInfoDaoImp moosSchoolInfoDaoImp = MoosSchoolInfoDaoImp.getInstance(context);
                            MoosSchoolInfo moosSchoolInfo = new MoosSchoolInfo();
                            moosSchoolInfo.setStatus(moosInfo.getStatus());
                            moosSchoolInfo.setLiveServiceStatus(moosInfo.getLiveServiceStatus());
                            moosSchoolInfo.setImageUrl(moosInfo.getImageUrl());
                            moosSchoolInfo.setType(moosInfo.getType());
                            moosSchoolInfo.setOrgId(moosInfo.getOrgId());
                            moosSchoolInfo.setSchoolId(moosInfo.getSchoolId());
                            moosSchoolInfo.setName(moosInfo.getName());
                            moosSchoolInfo.setIntroduction(moosInfo.getIntroduction());
                            moosSchoolInfoDaoImp.updateWithSchool(moosSchoolInfo);

                            if (moosSchoolInfo != null) {
                                logger.info("moosnotice 慕校 " + moosSchoolInfo.getName());
                                List<MoosSchoolInfo> moosSchoolInfos = new ArrayList<>();
                                moosSchoolInfos.add(moosSchoolInfo);
                                // Listeners get a one-element list; the two null arguments are
                                // passed as they stand.
                                BroadcastSender.sendMoosSchoolChange(moosSchoolInfos, null, null, context);
                            }
                        } catch (Throwable e) {
                            logger.info("慕校信息 请求：成功 更新本地数据异常 " + e);
                        }
                    }
                });
    }


    /*--------------------------  是否是同一个机构  -------------------------*/

    private Observable<Boolean> isSameOrg(String otherProfileId) {
        // Single-id form of the list query: a null or empty answer reads as false, and otherwise
        // the first entry's isSame is the result.
        ArrayList<String> profileIds = new ArrayList<>();
        profileIds.add(otherProfileId);
        return isSameOrg(profileIds).map(new Func1<List<IsSameOrgResponse>, Boolean>() {
            @Override
            public Boolean call(List<IsSameOrgResponse> isSameOrgResponses) {
                if (isSameOrgResponses != null && isSameOrgResponses.size() > 0) {
                    return isSameOrgResponses.get(0).isSame();
                }
                return false;
            }
        });
    }

    private Observable<List<IsSameOrgResponse>> isSameOrg(final List<String> otherProfileIds) {
        // Turns the callback-based InteractService call into an Observable that emits once and
        // completes. BackpressureMode.NONE is used since at most one item is emitted.
        return Observable.create(new Action1<Emitter<List<IsSameOrgResponse>>>() {
            @Override
            public void call(final Emitter<List<IsSameOrgResponse>> emitter) {

                InteractService.isSameOrg(GeneralManager.getAccount(), otherProfileIds, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean result, Object obj) {
                        if (result) {
                            List<IsSameOrgResponse> rets = (List<IsSameOrgResponse>) obj;
                            emitter.onNext(rets);
                            emitter.onCompleted();
                        } else {
                            // Failure is sent as a null item, not as onError, so callers can treat
                            // it as "unknown" and go on with the batch.
                            emitter.onNext(null);
                            emitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /*--------------------------  获取用户信息  -------------------------*/

    private Observable<UserInfoResponse> getUserInfo(final List<UserInfo> userInfos, final Context context) {
        // Bridges the user-info callback into an Observable. Unlike isSameOrg, a failure or a null
        // result becomes onError, which fails this batch and, through merge, the whole profile
        // step.
        return Observable.create(new Action1<Emitter<UserInfoResponse>>() {
            @Override
            public void call(final Emitter<UserInfoResponse> emitter) {
                // This request uses the plain jid of the current person, without the "/android"
                // suffix that the valid-code lookups use.
                InteractService.getUserInfoNoBroad(
                        MainApplication.currentPerson.getJid(),
                        GeneralManager.getServiceGroup(), userInfos, context,
                        new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean result, Object obj) {
                                if (result && obj != null) {
                                    UserInfoResponse userInfoResponse = ((UserInfoResponse) obj);
                                    emitter.onNext(userInfoResponse);
                                    emitter.onCompleted();
                                } else {
                                    emitter.onError(new RuntimeException("获取用户信息失败"));
                                }
                            }
                        });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /*--------------------------  增量同步数据  -------------------------*/

    private String getMoosMemberEtag(String classId) {
        // Reads the member etag stored under GET_MOOS_MEMBER + classId; returns "" when none is
        // stored or when the account exceptions are thrown.
        String eTag = "";
        try {
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            Etag etag = etagDaoImp.getEtag(etagDaoImp.GET_MOOS_MEMBER + classId);
            if (etag != null) {
                eTag = etag.getValue();
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return eTag;
    }

    @NonNull
    private List<MoosClassInfo> getMoosClassInfo(GetMoosClassesResp getMoosClassesResp, Context context, String schoolId) {
        // Applies an incremental class response for one school: it applies each class's update
        // code, stores the new etag, then reads back every local class of the school.
        List<MoosClassInfo> allSchool = new ArrayList<>();
        // Any Throwable below is swallowed; a failure before the read-back leaves allSchool as the
        // empty list it was set to, so callers cannot tell a failure from a school without
        // classes.
        try {
            MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(context);
            MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(context);
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);

            List<ClassInfo> tempClassInfos = getMoosClassesResp.getClassInfos();
            String etag = getMoosClassesResp.getEtag();

            List<MoosClassInfo> classInfos = new ArrayList<>();
            List<ClassInfo> delClass = new ArrayList<>();
            List<MoosMemberInfo> deleteMemberInfo = new ArrayList<>();
            List<MoosSchoolInfo> updateSchool = new ArrayList<>();

            for (ClassInfo classInfo : tempClassInfos) {
                MoosClassInfo moosClassInfo = new MoosClassInfo();
                moosClassInfo.setSchoolId(classInfo.getSchoolId());
                moosClassInfo.setClassId(classInfo.getClassId());
                moosClassInfo.setCount(classInfo.getCount());
                moosClassInfo.setName(classInfo.getName());

                // Codes other than -1, 0 and 1 change nothing locally, but the class is still
                // added to classInfos.
                switch (classInfo.getUpdate()) {
                    case -1:
                        logger.info("moosnotice  班级删除了  class== " + classInfo.getName());

                        // Member rows go first, then the class row, so no members remain for a
                        // class id that is gone.
                        moosMembInfoDaoImp.deleteByClassId(classInfo.getClassId());
                        moosClassInfoDaoImp.deleteById(classInfo.getSchoolId(), classInfo.getClassId());

                        Etag deletedEtag = new Etag();
                        // The key is built from the school id, so deleting one class removes the
                        // etag for the whole school's class list.
                        deletedEtag.setKey(etagDaoImp.GET_MOOS_CLASS + classInfo.getSchoolId());
                        etagDaoImp.deleteEtag(deletedEtag);
                        delClass.add(classInfo);

                        break;
                    case 0:
                    case 1:
                        moosClassInfoDaoImp.updateWithClass(moosClassInfo);
                        break;
                }
                classInfos.add(moosClassInfo);
            }

            // The class-list etag is stored under GET_MOOS_CLASS + schoolId after every update
            // code is applied, when schoolId is non-empty and no class was deleted, even if the
            // etag in the response is empty.
            if (!TextUtils.isEmpty(schoolId) && delClass.isEmpty()) {
                Etag etag1 = new Etag();
                etag1.setKey(etagDaoImp.GET_MOOS_CLASS + schoolId);
                etag1.setValue(etag);
                etagDaoImp.updateEtag(etag1);
            }

            allSchool = moosClassInfoDaoImp.getAllClassBySchoolId(schoolId);
        } catch (Throwable e) {
        }
        return allSchool;
    }

    private String getMoosClassEtag(String schoolId) {
        // Reads the class-list etag stored under GET_MOOS_CLASS + schoolId; returns "" when none
        // is stored or on the account exceptions.
        String eTag = "";
        try {
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            Etag etag = etagDaoImp.getEtag(etagDaoImp.GET_MOOS_CLASS + schoolId);
            if (etag != null) {
                eTag = etag.getValue();
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return eTag;
    }

    private String getMoosSchoolEtag() {
        // Reads the one etag stored for the school list; returns "" when none is stored or on the
        // account exceptions.
        String eTag = "";
        try {
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            Etag etag = etagDaoImp.getEtag(etagDaoImp.GET_MOOS_SCHOOL);
            if (etag != null) {
                eTag = etag.getValue();
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        logger.info("moosnotice  etag == " + eTag);
        return eTag;
    }

    @NonNull
    private List<MoosSchoolInfo> getMoosSchoolInfoFromDao(GetMoosSchoolsResp getMoosSchoolsResp, Context context) {
        // Applies an incremental school response: it applies each school's update code, stores the
        // etag, then reads back all local schools. Exceptions are swallowed, and the result stays
        // null if the failure happens before the final read.
        List<MoosSchoolInfo> allSchool = null;
        try {
            MoosSchoolInfoDaoImp moosSchoolInfoDaoImp = MoosSchoolInfoDaoImp.getInstance(context);
            MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(context);
            MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(context);
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);

            String etag = getMoosSchoolsResp.getEtag();

            List<MoosInfo> moosInfos = getMoosSchoolsResp.getMoosInfos();
            List<MoosSchoolInfo> schoolInfos = new ArrayList<>();

            for (MoosInfo moosInfo : moosInfos) {
                MoosSchoolInfo moosSchoolInfo = new MoosSchoolInfo();
                moosSchoolInfo.setOrgId(moosInfo.getOrgId());
                moosSchoolInfo.setName(moosInfo.getName());
                moosSchoolInfo.setIntroduction(moosInfo.getIntroduction());
                moosSchoolInfo.setStatus(moosInfo.getStatus());
                moosSchoolInfo.setImageUrl(moosInfo.getImageUrl());
                moosSchoolInfo.setType(moosInfo.getType());
                moosSchoolInfo.setSchoolId(moosInfo.getSchoolId());
                moosSchoolInfo.setLiveServiceStatus(moosInfo.getLiveServiceStatus());
                // Codes other than -1, 0 and 1 leave the tables untouched but the school is still
                // collected.
                switch (moosInfo.getUpdate()) {
                    case -1://删除
                        logger.info("moosnotice 慕校删除了  moosInfo== " + moosInfo.getName());

                        // Members, then classes, then the school itself are removed, so no child
                        // rows outlive the deleted school.
                        moosMembInfoDaoImp.deleteBySchoolId(moosInfo.getSchoolId());
                        moosClassInfoDaoImp.deleteByShoolId(moosInfo.getSchoolId());
                        moosSchoolInfoDaoImp.deleteById(moosInfo.getSchoolId());
                        break;
                    case 0://新增
                    case 1://更新
                        moosSchoolInfoDaoImp.updateWithSchool(moosSchoolInfo);
                        if (moosSchoolInfo != null) {
                            logger.info("moosnotice 慕校 " + moosSchoolInfo.getName());
                            List<MoosSchoolInfo> moosSchoolInfos = new ArrayList<>();
                            moosSchoolInfos.add(moosSchoolInfo);
                            // Each added or updated school is broadcast alone, so a response with
                            // three changes sends three broadcasts; deletions send none here.
                            BroadcastSender.sendMoosSchoolChange(moosSchoolInfos, null, null, context);
                        }
                        break;
                }
                schoolInfos.add(moosSchoolInfo);
            }

            // Unlike the class and member etags, this one is stored only when non-empty, and it is
            // stored even when schools were deleted in this response.
            if (!TextUtils.isEmpty(etag)) {
                Etag etag1 = new Etag();
                etag1.setKey(etagDaoImp.GET_MOOS_SCHOOL);
                etag1.setValue(etag);
                etagDaoImp.updateEtag(etag1);
            }

            allSchool = moosSchoolInfoDaoImp.getAllSchool();
        } catch (Throwable e) {
        }
        return allSchool;
    }

    /*--------------------------  加载某个班级下的成员信息  -------------------------*/

    public void loadMoosClassesById(final String schoolId, final Context context, final OnResultListener<Boolean> listener) {
        // Loads one school: full school info first, then its class list, then each class's
        // members, for a caller that needs a single school refreshed.
        logger.info("加载慕校中班级数据： 请求开始");
        final String jid = MainApplication.currentPerson.getJid() + "/android";

        // Shares no slot with the full sync, so a full sync and a single-school load can run at
        // the same time.
        unsubscribe(mLoadClassSubscription);
        mLoadClassSubscription = getValidCode()
                .flatMap(new Func1<String, Observable<MoosInfo>>() {
                    @Override
                    public Observable<MoosInfo> call(String s) {
                        logger.info("加载慕校中班级数据： 请求 慕校信息 " + schoolId);
                        // Emits at most one MoosInfo, so the class list below is requested once;
                        // this step has no local fallback, so its failure goes straight to retry
                        // and onError.
                        return getMoosSchoolObservable(schoolId, jid, context);
                    }
                })
                .flatMap(new Func1<MoosInfo, Observable<MoosClassInfo>>() {
                    @Override
                    public Observable<MoosClassInfo> call(MoosInfo moosInfo) {
                        logger.info("加载慕校中班级数据： 请求 慕校 " + schoolId + " 班级列表信息");
                        return getMoosClassBySchoolIdObservable(schoolId, jid, context);
                    }
                })
                .flatMap(new Func1<MoosClassInfo, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(MoosClassInfo moosClassInfo) {
                        logger.info("加载慕校中班级数据： 请求 班级 " + moosClassInfo.getClassId() + " 成员信息");
                        return getMoosMemberInfoObservable(moosClassInfo.getClassId(), jid, context);
                    }
                })
                .retryWhen(RxSchedulers.retryWithValidCode(jid, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MoosMemberInfo>() {
                    @Override
                    public void onCompleted() {
                        logger.info("加载慕校中班级数据： 请求 成功 ");
                        if (listener != null) {
                            // Completion means every class's members were fetched or taken from
                            // local rows; the emitted members are ignored by onNext.
                            listener.onResult(true);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.info("加载慕校中班级数据： 请求 异常 " + throwable);
                        if (listener != null) {
                            // Called after retries are used up, so the caller sees false once per
                            // failed load.
                            listener.onResult(false);
                        }
                    }

                    @Override
                    public void onNext(MoosMemberInfo moosMemberInfos) {

                    }
                });
    }

    @NonNull
    private List<MoosMemberInfo> getMoosMemberInfoList(GetMoosClassMembsResp getMoosClassMembsResp, Context context, String classId) {
        List<MoosMemberInfo> allSchool = new ArrayList<>();
        // Any Throwable is swallowed and the members collected so far are returned; the caller
        // cannot tell that from a smaller response.
        try {
            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);
            MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(context);

            List<ClassMemberInfo> classMemberInfos = getMoosClassMembsResp.getClassMemberInfos();
            String etag = getMoosClassMembsResp.getEtag();

            List<ClassMemberInfo> delMember = new ArrayList<>();
            List<PersonInfo> delPersonsByMember = new ArrayList<>();
            List<MoosMemberInfo> deleteMemberInfo = new ArrayList<>();

            for (ClassMemberInfo classMemberInfo : classMemberInfos) {
                MoosMemberInfo moosMemberInfo = new MoosMemberInfo();
                moosMemberInfo.setName(classMemberInfo.getName());
                moosMemberInfo.setPyName(classMemberInfo.getPyName());
                moosMemberInfo.setPyjcName(classMemberInfo.getPyjcName());
                moosMemberInfo.setClassId(classMemberInfo.getClassId());
                moosMemberInfo.setSchoolId(classMemberInfo.getSchoolId());
                moosMemberInfo.setRole(classMemberInfo.getRole());
                moosMemberInfo.setProfileId(classMemberInfo.getProfileId());
                moosMemberInfo.setClassMemberId(classMemberInfo.getClassMemberId());
                moosMemberInfo.setMemberId(classMemberInfo.getMemberId());
                // Codes other than -1, 0 and 1 change nothing locally, but the member is still
                // returned.
                switch (classMemberInfo.getUpdate()) {
                    case -1:// 删除
                        logger.info("moosnotice  删除成员  moosMember== " + moosMemberInfo.getName());
                        deleteMemberInfo.add(moosMemberInfo);

                        // The deleted member is also kept in deleteMemberInfo so its profile id
                        // can be handled after the loop.
                        moosMembInfoDaoImp.deleteById(moosMemberInfo);

                        // This removes the stored member etag of that class, and the new one is
                        // not stored. After any deletion, the next request sends an empty etag.
                        Etag etag1 = new Etag();
                        etag1.setKey(etagDaoImp.GET_MOOS_MEMBER + moosMemberInfo.getClassId());
                        etagDaoImp.deleteEtag(etag1);

                        break;
                    case 0://新增
                    case 1://更新
                        moosMembInfoDaoImp.updateWithMember(moosMemberInfo);
                        break;
                }
                allSchool.add(moosMemberInfo);
            }

            //这里是用来标记班级中的班级成员是否发生变化的
            if (!TextUtils.isEmpty(classId) && deleteMemberInfo.isEmpty()) {
                Etag etag2 = new Etag();
                etag2.setKey(etagDaoImp.GET_MOOS_MEMBER + classId);
                etag2.setValue(etag);
                etagDaoImp.updateEtag(etag2);
            }

            // A Set removes repeated ids; two deleted entries for profile "42" give a set with one
            // element, so initPersonInfoByDeleteMoos sees each profile once.
            if (deleteMemberInfo != null && deleteMemberInfo.size() > 0) {
                Set<String> deleteSet = new HashSet<String>();
                for (MoosMemberInfo moosMemberInfo : deleteMemberInfo) {
                    deleteSet.add(moosMemberInfo.getProfileId());
                }
                PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).initPersonInfoByDeleteMoos(deleteSet);
            }
        } catch (Throwable e) {
        }
        return allSchool;
    }

    /**
     * Refreshes one class: it stores fresh class details, fetches its members, loads their
     * profiles, then passes the full member list to the listener once. The listener must be
     * non-null, since both outcomes call it unchecked.
     */
    public void loadMoosMembersById(String classId, Context context, OnResultListener<List<MoosMemberInfo>> listener) {
        logger.info("加载班级中成员信息 请求");
        unsubscribe(mLoadMemberByIdsubscribe);
        // This "/android" jid serves only the retry policy; the inner requests below use the
        // current person's plain jid.
        final String jid = MainApplication.currentPerson.getJid() + "/android";

        mLoadMemberByIdsubscribe = getValidCode()
                .flatMap(new Func1<String, Observable<ClassInfo>>() {
                    @Override
                    public Observable<ClassInfo> call(String s) {
                        logger.info("加载班级中成员信息 请求班级信息 " + classId);
                        // The class fetch also writes the class row before the members are
                        // requested.
                        return getMoosClassByClassIdObservable(classId, MainApplication.currentPerson.getJid(), context);
                    }
                })
                .flatMap(new Func1<ClassInfo, Observable<MoosMemberInfo>>() {
                    @Override
                    public Observable<MoosMemberInfo> call(ClassInfo moosClassInfo) {
                        logger.info("加载班级中成员信息 请求班级成员 " + classId);
                        return getMoosMemberInfoObservable(moosClassInfo.getClassId(), MainApplication.currentPerson.getJid(), context);
                    }
                })
                .toList()
                .flatMap(new Func1<List<MoosMemberInfo>, Observable<List<MoosMemberInfo>>>() {
                    @Override
                    public Observable<List<MoosMemberInfo>> call(final List<MoosMemberInfo> classMemberInfos) {
                        //获取用户信息
                        List<UserInfo> userInfos = new ArrayList<>();
                        for (MoosMemberInfo member : classMemberInfos) {
                            final UserInfo userInfo = new UserInfo();
                            userInfo.setEtag("");
                            userInfo.setProfileId(Long.parseLong(member.getProfileId()));
                            userInfos.add(userInfo);
                        }
                        // Unlike the full sync, toList here waits for every profile batch, so 250
                        // members in 3 batches still produce one emission. With no members the
                        // merge is empty, toList gives an empty list, and the listener gets an
                        // empty list.
                        return Observable.merge(getUserObservables(userInfos, context)).toList().flatMap(new Func1<List<List<PersonInfo>>, Observable<List<MoosMemberInfo>>>() {
                            @Override
                            public Observable<List<MoosMemberInfo>> call(List<List<PersonInfo>> personInfos) {
                                return Observable.just(classMemberInfos);
                            }
                        });
                    }
                })
                .retryWhen(RxSchedulers.retryWithValidCode(jid, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MoosMemberInfo>>() {
                    @Override
                    public void call(List<MoosMemberInfo> moosMemberInfos) {
                        logger.info("加载班级中成员信息 成功 ");
                        listener.onResult(moosMemberInfos);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.info("加载班级中成员信息 异常 " + throwable);
                        // null tells the caller that the load failed after the retries; no partial
                        // list is passed.
                        listener.onResult(null);
                    }
                });

    }

    private Subscription mLoadMembersubscribe;
    private Subscription mLoadMemberByIdsubscribe;

    /**
     * Fetches one class member by classMemberId and stores it. The listener gets the
     * MoosMemberInfo or null and must be non-null. If getting the DAO throws one of the account
     * exceptions, nothing is sent and the listener is never called.
     */
    public void loadMoosMember(String classMemberId, final Context context, final OnResultListener listener) {
        try {
            final MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(context);
            final String jid = MainApplication.currentPerson.getJid() + "/android";
            logger.info("加载班级中成员信息 请求");
            unsubscribe(mLoadMembersubscribe);
            mLoadMembersubscribe = ValidCodeManager.getInstance().getValidCode(jid)
                    .flatMap(new Func1<ValidCodeEntity, Observable<ClassMemberInfo>>() {
                        @Override
                        public Observable<ClassMemberInfo> call(ValidCodeEntity validCodeEntity) {
                            logger.info("加载班级中成员信息 请求： 班级中成员");
                            // handleResult turns the API response into the ClassMemberInfo mapped
                            // below.
                            return requestService.getClassMember(validCodeEntity.getSign(), validCodeEntity.getValidCode(), jid, "0", new GetClassMemberReq(classMemberId))
                                    .compose(RxSchedulers.handleResult());
                        }
                    })
                    .map(new Func1<ClassMemberInfo, MoosMemberInfo>() {
                        @Override
                        public MoosMemberInfo call(ClassMemberInfo classMemberInfo) {
                            List<MoosMemberInfo> moosMemberInfos = new ArrayList<>();
                            // This mapping sets fewer fields than the incremental member path; the
                            // pinyin names are not set here.
                            MoosMemberInfo moosMemberInfo = new MoosMemberInfo();
                            moosMemberInfo.setName(classMemberInfo.getName());
                            moosMemberInfo.setClassId(classMemberInfo.getClassId());
                            moosMemberInfo.setSchoolId(classMemberInfo.getSchoolId());
                            moosMemberInfo.setRole(classMemberInfo.getRole());
                            moosMemberInfo.setProfileId(classMemberInfo.getProfileId());
                            moosMemberInfo.setClassMemberId(classMemberInfo.getClassMemberId());
                            moosMemberInfo.setMemberId(classMemberInfo.getMemberId());
                            moosMemberInfos.add(moosMemberInfo);
                            // The DAO is called from the io thread inside map, so storing finishes
                            // before the listener sees the member.
                            moosMembInfoDaoImp.updateWithMemberId(moosMemberInfos, null, null);
                            return moosMemberInfo;
                        }
                    })
                    .retryWhen(RxSchedulers.retryWithValidCode(jid, 2))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MoosMemberInfo>() {
                        @Override
                        public void call(MoosMemberInfo moosMemberInfo) {
                            logger.info("加载班级中成员信息 请求： 成功");
                            listener.onResult(moosMemberInfo);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            listener.onResult(null);
                            logger.info("加载班级中成员信息 请求： 异常");
                            // The same toast is shown on the main thread for every error, whatever
                            // its cause.
                            ToastUtil.getInstance(context).show("鉴权失败");
                        }
                    });
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /*--------------------------  其他  -------------------------*/

    public Observable<ValidCodeEntity> getValidCode(String jid) {
        // Public pass-through to ValidCodeManager for callers outside this class that need a sign
        // and valid code for a given jid.
        return ValidCodeManager.getInstance().getValidCode(jid);
    }

    private Observable<String> getValidCode() {
        // Builds the "/android" jid from the current person on each call, so it throws if nobody
        // is logged in.
        final String jid = MainApplication.currentPerson.getJid() + "/android";
        return getValidCode(jid).map(new Func1<ValidCodeEntity, String>() {
            @Override
            public String call(ValidCodeEntity validCodeEntity) {
                return validCodeEntity.getValidCode();
            }
        });
    }

    /**
     * 退班
     */
    public void exitClass(final String classMemberId, final OnResultListener listener) {
        if (TextUtils.isEmpty(classMemberId)) {
            // An empty id is rejected right away on the calling thread, before any valid-code
            // lookup.
            if (listener != null) {
                listener.onResult(new Throwable("param can't be null"));
            }
            return;
        }
        // Uses GeneralManager's user jid, not the current person's "/android" jid used by the load
        // chains.
        ValidCodeManager.getInstance().getValidCode(GeneralManager.getUserJid()).flatMap(new Func1<ValidCodeEntity, Observable<APIResult>>() {
            @Override
            public Observable<APIResult> call(ValidCodeEntity validCodeEntity) {
                GeneralManager.getTOKEN();
                String sign = validCodeEntity.getSign();
                return requestService.exitClass(sign, validCodeEntity.getValidCode(), GeneralManager.getUserJid(), "0", new ExitClassReq(classMemberId));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        if (listener != null) {
                            listener.onResult(apiResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(throwable);
                        }
                    }
                });
    }

    /**
     * Sends a nickname change for a class member. Only classMemberId, name and profileId are
     * checked for emptiness before the request; results arrive as an APIResult or a Throwable, the
     * same way as in exitClass.
     */
    public void modifyMemberClassNickName(final String operProfileId, final String name, final String classMemberId, final String profileId, final OnResultListener listener) {
        if (TextUtils.isEmpty(classMemberId) || TextUtils.isEmpty(name) || TextUtils.isEmpty(profileId)) {
            if (listener != null) {
                listener.onResult(new Throwable("param can't be null"));
            }
            return;
        }
        ValidCodeManager.getInstance().getValidCode(GeneralManager.getUserJid()).flatMap(new Func1<ValidCodeEntity, Observable<APIResult>>() {
            @Override
            public Observable<APIResult> call(ValidCodeEntity validCodeEntity) {
                GeneralManager.getTOKEN();
                String sign = validCodeEntity.getSign();
                return requestService.modifyClassMember(sign, validCodeEntity.getValidCode(), GeneralManager.getUserJid(), "0", new ModifyMemberWithClassReq(operProfileId, name, classMemberId, profileId));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        if (listener != null) {
                            listener.onResult(apiResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(throwable);
                        }
                    }
                });
    }

    /**
     * Cancels only the four stored load subscriptions; fire-and-forget requests already started
     * keep running. The singleton stays usable, and later calls start new chains.
     */
    public void destroy() {
        unsubscribe(mLoadAllsubscribe);
        unsubscribe(mLoadClassSubscription);
        unsubscribe(mLoadMembersubscribe);
        unsubscribe(mLoadMemberByIdsubscribe);
    }

    private Subscription mLoadClassSubscription;

    /**
     * Reports a class activity state with the given thread value and the current person's profile
     * id. Both the result and any error are dropped, so the caller learns nothing.
     */
    public void sendMoosClassDoing(boolean doing, String thread) {
        ValidCodeManager.getInstance().getValidCode(GeneralManager.getUserJid()).flatMap(new Func1<ValidCodeEntity, Observable<APIResult>>() {
            @Override
            public Observable<APIResult> call(ValidCodeEntity validCodeEntity) {
                String sign = validCodeEntity.getSign();

                if (MainApplication.currentPerson == null) {
                    return null;
                }

                return requestService.sendMoosClassDoing(sign, validCodeEntity.getValidCode(), GeneralManager.getUserJid(), "0", new SendMoosJoinClassReq(doing, thread, MainApplication.currentPerson.getProfileId() + ""));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Same as sendMoosClassDoing but for a school, using the school request type; results and
     * errors are likewise ignored.
     */
    public void sendMoosSchoolDoing(boolean doing, String thread) {
        ValidCodeManager.getInstance().getValidCode(GeneralManager.getUserJid()).flatMap(new Func1<ValidCodeEntity, Observable<APIResult>>() {
            @Override
            public Observable<APIResult> call(ValidCodeEntity validCodeEntity) {
                String sign = validCodeEntity.getSign();

                if (MainApplication.currentPerson == null) {
                    return null;
                }

                return requestService.sendMoosSchoolDoing(sign, validCodeEntity.getValidCode(), GeneralManager.getUserJid(), "0", new SendMoosJoinSchoolReq(doing, thread, MainApplication.currentPerson.getProfileId() + ""));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
