/*
 * Runs the meeting SDK's lifecycle as one singleton Module. initial builds the listeners, loads
 * MeetingConfig from the ClientManager, initialises the native UniversalPlatform once and
 * registers event dispatchers, then loads the session, audio, video and screen-share modules by
 * reflection and initialises them. start, stop and destroy are then passed to those modules in
 * load order. The login listener ties the XMPP login state to the platform's login and connect
 * status, and the stanza listener forwards the XML of each received IQ to the platform. initial
 * must run before start, because start registers listeners that initial creates.
 */
package com.torvodex.meetinglib;

import android.content.Context;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.coreum.CUMSetting;
import com.torvodex.coreum.UniversalPlatform;
import com.torvodex.coreum.meeting.MeetingRecordManager;
import com.torvodex.coreum.meeting.VideoCallManager;
import com.torvodex.coreum.meeting.boxmate.BoxmateManager;
import com.torvodex.meetinglib.audio.AudioModuleDefault;
import com.torvodex.meetinglib.screenshare.ScreenShareModuleDefault;
import com.torvodex.meetinglib.session.SdkLoginNotifier;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.AccountInfo2;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.meetinglib.video.VideoModuleDefault;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.meeting.MeetingAPI;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.SystemConfigAPI;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jivesoftware.smack.packet.IQ;

public class MeetingManager implements com.torvodex.common.basecommon.Module {
    private static MeetingManager instance = new MeetingManager();
    final Logger logger = Logger.getLogger(MeetingManager.class.getName());
    /**
     * Keyed by implementation class name, the same string getClassName returns. Being a
     * LinkedHashMap, it keeps the load order (session, audio, video, screen share) for every
     * lifecycle pass.
     */
    private Map<String, MeetingModule> modules;
    private MeetingConfig config;
    private ModuleAPI.OnGetStanzaListener stanzalListener;
    private LoginManager.LoginStatusListener loginStatusListener;
    private String moduleName = "MeetingSDK";
    private Context context;
    private ClassLoader loader;
    ClientManager cManager;

    /**
     * Guards UniversalPlatform.initialize, so a repeated initial call skips it but still registers
     * the dispatchers again.
     */
    boolean isInitSdk;

    private MeetingManager() {
    }

    public static MeetingManager getInstance() {
        if (instance == null) {
            instance = new MeetingManager();
        }
        return instance;
    }

    /**
     * Returns null for WORDSHARE and WORDMANAGER, which map to no class, and for any module whose
     * loading or initialisation failed. A null argument throws in getClassName.
     */
    public MeetingModule getMeetingModule(MeetingModules module) {
        String className = getClassName(module);
        return modules.get(className);
    }

    public MeetingConfig getConfig() {
        return config;
    }

    @Override
    public void initial(Context context, ClientManager cManager) {
        // loggedIn belongs to this listener object, so it persists across reconnects and is
        // cleared only by a disconnect with code 1 or by logout.
        loginStatusListener = new LoginManager.LoginStatusListener() {
            boolean loggedIn=false;

            @Override
            public void onConnected() {

            }

            @Override
            public synchronized void onLoginSuccess(int isRegUser) {
                logger.info("androidTest:login success" + isRegUser);
                if (isRegUser == 1 && loggedIn) {
                    try {
                        UniversalPlatform.updateConnectStatus(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isRegUser == 0 || (isRegUser == 1 && !loggedIn)) {
                    // Reached on isRegUser 0, or on a first success with 1; other values do
                    // nothing. loggedIn is set only once the platform login has returned, so if
                    // that attempt throws, the next success with 1 tries the full login again.
                    try {
                        // The account is built from the configured JID, and its name and JID then
                        // overwrite the session config, so later readers see the account's values.
                        AccountInfo2 account = MeetingUtils.getInstance().createAccount(MeetingUtils.AccountType.JID, config.getSessionConfig().getJid());
                        logger.info("androidTest:" + account.toString());
                        config.getSessionConfig().setNickname(account.getName());
                        config.getSessionConfig().setJid(account.getJid());
                        // Logs in with the account's full JID; the setJid call just above stores
                        // only the bare form in the config.
                        UniversalPlatform.login(account.getFullJid(), account.getName(), account.getToken());
                        loggedIn = true;
                        logger.info("androidTest:video sdk loging   jid == " + account.getFullJid() + ")(getName == " + account.getName() + ")");
                        // Reached only when the platform login call returned without throwing.
                        SdkLoginNotifier.getInstance().notifyLoginSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public synchronized void onLoginFailed(LoginManager.LoginError error, String message) {
                logger.info("androidTest:onLoginFailed");
            }

            @Override
            public synchronized void onDisconnect(int code) {
                logger.info("androidTest:onDisconnect");
               // Code 1 ends the platform session and clears loggedIn, so the next success logs in
               // fully. Codes 0 and 2 only mark the platform disconnected and keep loggedIn, so a
               // later success with 1 just reconnects. Other codes change nothing.
               if(code== 1) {
                   loggedIn=false;
                   UniversalPlatform.updateConnectStatus(false);
                   UniversalPlatform.logout();
                }else if(code==0||code==2){
                   UniversalPlatform.updateConnectStatus(false);
               }
            }

            @Override
            public synchronized void onLogout(String reason) {
                logger.info("androidTest:onLogout");
                // Same teardown as a disconnect with code 1.
                loggedIn=false;
                UniversalPlatform.updateConnectStatus(false);
                UniversalPlatform.logout();
            }

        };
        this.stanzalListener = new ModuleAPI.OnGetStanzaListener() {

            @Override
            public synchronized void onGetStanza(IQ iq) {
                logger.info("androidTest:iq back:" + iq.toXML());
                UniversalPlatform.handleXml(iq.toXML().toString());
            }

        };
        modules = new LinkedHashMap<String, MeetingModule>();
        this.cManager = cManager;
        // config is assigned two lines below, before initialMeetingSdk reads the app key and
        // resource through getConfig.
        MeetingConfig.getInstance().initial(cManager);
        this.context = context;
        config = MeetingConfig.getInstance();
        initialMeetingSdk();
        // Uses the context class loader of the thread that calls initial to resolve the module
        // classes.
        loader = Thread.currentThread().getContextClassLoader();
        // Must come before initialModules, which only walks the modules that loading managed to
        // put in the map.
        loadModules();
        initialModules();
    }

    @Override
    public void start() {
        startModules();
        // Listeners are added after the modules start, so login and IQ events reach the platform
        // only once the modules are running.
        LoginManager.getInstance().addLoginStatusListeners(loginStatusListener);
        MeetingAPI.getInstance().addGetStanzaListener(stanzalListener);
        SystemConfigAPI.getInstance().addGetStanzaListener(stanzalListener);
    }

    @Override
    public void stop() {
        // Listeners are removed before the modules stop, so no further events arrive while they
        // shut down.
        LoginManager.getInstance().removeLoginStatusListeners(loginStatusListener);
        MeetingAPI.getInstance().removeGetStanzaListener(stanzalListener);
        SystemConfigAPI.getInstance().removeGetStanzaListener(stanzalListener);
        stopModules();
    }

    @Override
    public void destroy() {
        destroyModules();
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    private void loadModules() {
        loadModule(SessionModuleDefault.class.getName());
        loadModule(AudioModuleDefault.class.getName());
        loadModule(VideoModuleDefault.class.getName());
        loadModule(ScreenShareModuleDefault.class.getName());

    }

    /**
     * Each class must offer a public static no-argument getInstance that returns a MeetingModule.
     * Any failure (missing class or method, wrong type) is printed, and that module is then absent
     * from the map.
     */
    private void loadModule(String className) {
        try {
            Class modClass = loader.loadClass(className);
            Method method = modClass.getMethod("getInstance");
            // A null target works because getInstance is static.
            MeetingModule module = (MeetingModule) method.invoke(null);
            modules.put(className, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialModules() {
        Iterator<MeetingModule> iterator = modules.values().iterator();
        while (iterator.hasNext()) {
            MeetingModule module = iterator.next();
            try {
                // Modules get a null Context, not the one this manager keeps. A module that throws
                // is removed through the iterator, which is the permitted way to remove entries
                // while iterating.
                module.initial(null, cManager);
            } catch (Exception e) {
                e.printStackTrace();
                iterator.remove();
            }
        }
    }

    private void startModules() {
        // A module whose start throws is stopped and destroyed at once but stays in the map, so
        // later stop and destroy passes reach it again.
        for (MeetingModule module : modules.values()) {
            try {
                module.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (module != null) {
                    module.stop();
                    module.destroy();
                }
            }
        }
    }

    private void stopModules() {
        // Each stop is caught separately, so one failure does not keep the rest from stopping.
        for (MeetingModule module : modules.values()) {
            try {
                module.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void destroyModules() {
        Iterator<MeetingModule> iterator = modules.values().iterator();
        // Destroys and removes modules in order. An exception ends the whole loop and leaves the
        // failing module and all later ones in the map.
        try {
            while (iterator.hasNext()) {
                iterator.next().destroy();
                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getClassName(MeetingModules module) {
        if (module.equals(MeetingModules.VIDEO)) {
            return VideoModuleDefault.class.getName();
        } else if (module.equals(MeetingModules.AUDIO)) {
            return AudioModuleDefault.class.getName();
        }else if(module.equals(MeetingModules.SESSION)){
            return SessionModuleDefault.class.getName();
        }else if(module.equals(MeetingModules.WORDSHARE)){
            return null;
        }else if(module.equals(MeetingModules.WORDMANAGER)){
            return null;
        }else if(module.equals(MeetingModules.SCREENSHARE)){
            return ScreenShareModuleDefault.class.getName();
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    private void initialMeetingSdk() {

        // A new MeetingClient is built on every call but handed to the platform only on the first.
        MeetingClient client = new MeetingClient(this);
        CUMSetting setting = new CUMSetting();
        setting.appKey = getConfig().getSessionConfig().getAppKey();
        // Needs a non-null resource in the session config; it defaults to ANDROID.
        setting.clientType = getConfig().getSessionConfig().getResource().getSdkInt();
        // Gives the platform a private app directory named CoreUM for user data; Android's getDir
        // creates it if it is absent.
        setting.userdataDirectory = context.getDir("CoreUM", Context.MODE_PRIVATE).toString();

        if (!isInitSdk) {
            UniversalPlatform.initialize(context, "confkit", client, setting);
            isInitSdk = true;
        }

        com.torvodex.coreum.meeting.MeetingManager.setListener(SDKMeetingEventDispatcher.getInstance());
        VideoCallManager.setVideoCallListener(VideoCallListenerDispatcher.getInstance());
        MeetingRecordManager.setMeetingRecordListener(MeetingRecordListenerDispatcher.getInstance());
        // The Boxmate listener is registered only when the resource value equals "tv", ignoring
        // case.
        if (config != null && config.getSessionConfig().getResource() != null && "tv".equalsIgnoreCase(config.getSessionConfig().getResource().getValue())){
            BoxmateManager.setListener(BoxmateListenerDispatcher.getInstance());
        }
    }

    /**
     * The values are the strings getMeetingModules accepts. That lookup is case-sensitive and
     * returns null for unknown text, while a null string throws because a switch on a String calls
     * hashCode.
     */
    public enum MeetingModules {
        VIDEO("video"),
        AUDIO("audio"),
        SESSION("session"),
        WORDSHARE("wordShare"),
        WORDMANAGER("wordManager"),
        SCREENSHARE("screenShare");
        private String value;

        MeetingModules(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
        public static MeetingModules getMeetingModules(String value){
            switch (value){
                case "video":
                    return VIDEO;
                case "audio":
                    return AUDIO;
                case "session":
                    return SESSION;
                case "wordShare":
                    return WORDSHARE;
                case "wordManager":
                    return WORDMANAGER;
                case "screenShare":
                    return SCREENSHARE;
                default:
                    return null;
            }
        }
    }
}
