/*
 * Broadcasts login success to registered LoginListener objects. Listeners live in a static Vector
 * shared by every instance and are added and removed one at a time. notifyLoginSuccess calls each
 * listener in insertion order and logs every step.
 */
package com.torvodex.meetinglib.session;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SdkLoginNotifier {
    /**
     * Vector allows duplicates: a listener added twice is notified twice, and a single remove
     * takes out only its first copy.
     */
    private static Vector<LoginListener> listeners = new Vector();
    private static SdkLoginNotifier instance = new SdkLoginNotifier();
    private Logger logger = Logger.getLogger(SdkLoginNotifier.class);
    public void addLoginListener(LoginListener loginListener) {
        if (listeners == null)
            listeners = new Vector<LoginListener>();
        listeners.add(loginListener);
        logger.info("meetinglog addLisenner  meetingSDKLoginSuccess lisenners .size== " + listeners.size() + ")(lisenner ==" + loginListener.hashCode() + ")" +
                "(lisenners==" + listeners.hashCode() + ")(Thread == " + Thread.currentThread().getId());
    }

    /**
     * Null listeners are ignored, and removal matches by equals.
     */
    public void removeLoginListener(LoginListener loginListener) {
        if (listeners != null && loginListener != null) {
            listeners.remove(loginListener);
            logger.info("meetinglog removeLisenner  meetingSDKLoginSuccess lisenners .size== " + listeners.size() + ")(lisenner ==" + loginListener.hashCode() + ")" +
                    "(lisenners==" + listeners.hashCode() + ")(Thread == " + Thread.currentThread().getId());
        }
    }
    public static SdkLoginNotifier getInstance() {
        if (instance == null){
            instance = new SdkLoginNotifier();
        }
        return instance;
    }
    public void notifyLoginSuccess(){
        logger.info("meetinglog sdk login成功  meetingSDKLoginSuccess lisenners .size== " + listeners.size() + ")(lisenners==" + listeners.hashCode()
                +")(instance=="+instance.hashCode()+")(Thread == " + Thread.currentThread().getId());
        if (listeners != null) {
            // Iterating over a copy lets a listener add or remove listeners from inside
            // onLoginSuccess without breaking the loop.
            for (LoginListener listener : new Vector<LoginListener>(listeners)) {
                logger.info("meetinglog sdk login成功  meetingSDKLoginSuccess  loginLisenner ==" + listener.hashCode());
                listener.onLoginSuccess();
            }
        }
    }

}
