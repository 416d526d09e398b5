/*
 * Holds one process-wide authorization code entity in memory and hands it out as an Observable,
 * refreshing it from the server only when the cached copy has expired. getValidCode emits the
 * cached entity after a 50 ms delay and then falls back to the network source. takeFirst keeps the
 * first entity whose expiry is still in the future. The network path mutates the same cached
 * object, setting the code, the expiry and an MD5 sign, so getValue, destroy and invalide all act
 * on what later callers receive.
 */
package com.alverio.torvodex.protocol.http;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.RxSchedulers;
import com.torvodex.common.httpmodule.HttpManager;
import com.torvodex.common.httpmodule.entity.response.ValidCode;
import com.torvodex.common.httpmodule.service.RequestService;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ValidCodeManager {

    private static ValidCodeManager instance = new ValidCodeManager();

    private Logger logger = Logger.getLogger(ValidCodeManager.class);

    private RequestService request = HttpManager.createRequestService();

    private ValidCodeEntity validCodeEntity = new ValidCodeEntity();//本地缓存的鉴权码

    private ValidCodeManager() {
    }


    public static ValidCodeManager getInstance() {
        return instance;
    }


    /**
     * Uses the current person's JID, or an empty user id when no person is set.
     */
    public Observable<ValidCodeEntity> getValidCode() {
        PersonInfo person = MainApplication.currentPerson;
        String jid = person != null ? person.getJid() : "";
        return getValidCode(jid);
    }

    //从网络获取鉴权码
    public Observable<ValidCodeEntity> getValidCodeByNet(String userId) {
        return request.getValidCode(userId)
                .compose(RxSchedulers.<ValidCode>applySchedulers())
                .map(new Func1<ValidCode, ValidCodeEntity>() {
                    @Override
                    public ValidCodeEntity call(ValidCode validCode) {
                        Calendar c = Calendar.getInstance();
                        // The server's expireTime is read as a millisecond duration added to now,
                        // so "7200000" gives an expiry two hours ahead. A non-numeric value makes
                        // parseLong throw, which errors the stream.
                        c.setTimeInMillis(new Date().getTime() + Long.parseLong(validCode.getExpireTime()));
                        Date currentTime = c.getTime();
                        // The field starts non-null and is only replaced in the else branch, so
                        // normally the existing cached object is updated in place rather than
                        // swapped.
                        if (validCodeEntity != null) {
                            validCodeEntity.setValidCode(validCode.getValidToken());
                            validCodeEntity.setExpireTime(currentTime);
                        } else
                            validCodeEntity = new ValidCodeEntity(validCode.getValidToken(), currentTime);

                        //生成sign
                        String tag = GeneralManager.getTOKEN() + validCodeEntity.getValidCode();
                        // The sign is the uppercase hex MD5 of TOKEN followed by the code, or null
                        // if hashing fails.
                        String sign = MD5Util.md5sumStr(tag);
                        validCodeEntity.setSign(sign);
                        logger.info("鉴权码 : 网络获取 " + validCodeEntity);
                        return validCodeEntity;
                    }
                });
    }

    /**
     * synchronized only covers assembling the chain; the emissions happen later, on subscription.
     * concat subscribes to the network source only after the cached one completes, and takeFirst
     * unsubscribes on its first match, so a still-valid cache avoids the request. Observable.just
     * captures the field's value at call time, which may be null.
     */
    public synchronized Observable<ValidCodeEntity> getValidCode(String userId) {
        return Observable
                .concat(Observable.just(validCodeEntity).doOnNext(new Action1<ValidCodeEntity>() {
                    @Override
                    public void call(ValidCodeEntity entity) {
                        logger.info("鉴权码 : 本地内存 " + entity);
                    }
                }).delay(50L, TimeUnit.MILLISECONDS), getValidCodeByNet(userId))
                .takeFirst(new Func1<ValidCodeEntity, Boolean>() {
                    @Override
                    public Boolean call(ValidCodeEntity e) {
                        String msg = "";
                        if (e != null) {
                            long expiredTime = e.getExpireTime() != null ? e.getExpireTime().getTime() : 0;
                            // Validity depends only on time. A missing expiry counts as 0 and is
                            // therefore always expired, and the code string itself is not checked.
                            boolean flag = (expiredTime - System.currentTimeMillis()) > 0;
                            if (flag) {
                                logger.info("鉴权码 : 有效 -" + e.getValidCode());
                                return true;
                            } else {
                                logger.info("鉴权码 : 过期 - " + e.getValidCode());
                            }
                        }
                        msg = e != null ? e.getValidCode() : "鉴权码未初始化...";
                        logger.info("鉴权码 : " + msg);
                        return false;
                    }
                });
    }


    public ValidCodeEntity getValue() {
        if (validCodeEntity == null) {
            logger.info("鉴权码 --- 未初始化....");
        }
        return validCodeEntity;
    }

    /**
     * Setting the expiry to now makes the next getValidCode check fail, because the 50 ms delay
     * means the current time has already passed it. That forces a network fetch.
     */
    public void destroy() {
        if (validCodeEntity != null) {
            validCodeEntity.setSign("");
            validCodeEntity.setValidCode("");
            validCodeEntity.setExpireTime(new Date());
        }
    }

    /**
     * Only the code and sign are overwritten and the expiry is left alone, so the time check in
     * getValidCode still accepts this entity until its old expiry passes.
     */
    public void invalide() {
        if (validCodeEntity != null) {
            logger.info("主动设置鉴权码失效");
            validCodeEntity.setValidCode("0f020896ca5d4ebdadd67e310ecb27ed");
            validCodeEntity.setSign("8A9275CE5355C143DBB985BA9C67D9F0");
        }
    }

}
