/*
 * Holds the meeting library's enumerations, each pairing a constant with an int or string code.
 * Every enum offers getValue for the code and a static lookup that maps a code back to its
 * constant with a switch. The lookups return null for a code they do not know. The string-keyed
 * lookups throw NullPointerException when given null, as any Java switch on a null String does.
 */
package com.torvodex.meetinglib;

/**
 * desc   : 一些参数及其事件类型
 */
public class MeetingSets {
    /**
     * Codes run from 0 to 4 in declaration order, and getVideoStatus reverses getValue over that
     * range.
     */
    public enum VideoStatus{
        VIDEO_STATUS_UNKNOWN(0), VIDEO_STATUS_NULL(1), VIDEO_STATUS_CLOSE(2), VIDEO_STATUS_OPEN(3), VIDEO_STATUS_OPENING(4);
        int value;
        private VideoStatus(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        /**
         * For example, getVideoStatus(3) gives VIDEO_STATUS_OPEN, while 5 or -1 fall through the
         * switch to null, so callers must check the result before using it.
         */
        public static VideoStatus getVideoStatus(int value) {
            switch (value){
                case 0:
                    return VIDEO_STATUS_UNKNOWN;
                case 1:
                    return VIDEO_STATUS_NULL;
                case 2:
                    return VIDEO_STATUS_CLOSE;
                case 3:
                    return VIDEO_STATUS_OPEN;
                case 4:
                    return VIDEO_STATUS_OPENING;
            }
            return null;
        }
    }

    /**
     * Same layout as VideoStatus, with a sixth state, AUDIO_STATUS_ACCEPTING, coded 5.
     */
    public enum MicStatus{
        AUDIO_STATUS_UNKNOWN(0), AUDIO_STATUS_NULL(1), AUDIO_STATUS_CLOSE(2), AUDIO_STATUS_OPEN(3), AUDIO_STATUS_OPENING(4), AUDIO_STATUS_ACCEPTING(5);
        int value;
        private MicStatus(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        /**
         * Accepts 0 to 5; any other int returns null.
         */
        public static MicStatus getMicStatus(int value) {
            switch (value){
                case 0:
                    return AUDIO_STATUS_UNKNOWN;
                case 1:
                    return AUDIO_STATUS_NULL;
                case 2:
                    return AUDIO_STATUS_CLOSE;
                case 3:
                    return AUDIO_STATUS_OPEN;
                case 4:
                    return AUDIO_STATUS_OPENING;
                case 5:
                    return AUDIO_STATUS_ACCEPTING;
            }
            return null;
        }
    }


    /**
     * Login states coded 0 to 5 in declaration order.
     */
    public enum MLoginStatus{
        CUM_LOGIN_STATUS_EMPTY(0), CUM_LOGIN_STATUS_ING(1), CUM_LOGIN_STATUS_SUCCESS(2), CUM_LOGIN_STATUS_LOGOUING(3), CUM_LOGIN_STATUS_STOPING(4), CUM_LOGIN_STATUS_DROPPED(5);
        int value;
        private MLoginStatus(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        /**
         * Shares its name with MStatus.getMStatus but returns an MLoginStatus, so only the
         * enclosing enum tells the two calls apart.
         */
        public static MLoginStatus getMStatus(int value) {
            switch (value){
                case 0:
                    return CUM_LOGIN_STATUS_EMPTY;
                case 1:
                    return CUM_LOGIN_STATUS_ING;
                case 2:
                    return CUM_LOGIN_STATUS_SUCCESS;
                case 3:
                    return CUM_LOGIN_STATUS_LOGOUING;
                case 4:
                    return CUM_LOGIN_STATUS_STOPING;
                case 5:
                    return CUM_LOGIN_STATUS_DROPPED;
            }
            return null;
        }
    }

    public enum MStatus{
        /**
         * Declaration order differs from code order: LOADED is 1 and UNLOADING is 2. For those
         * two, ordinal() and getValue() disagree, and only getValue gives the code.
         */
        LOADING(0),UNLOADING(2),LOADED(1);
        int value;
        private MStatus(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        /**
         * Looks up by code, not by ordinal, so getMStatus(1) returns LOADED even though LOADED is
         * declared third.
         */
        public static MStatus getMStatus(int value) {
            switch (value){
                case 0:
                    return LOADING;
                case 1:
                    return LOADED;
                case 2:
                    return UNLOADING;
            }
            return null;
        }
    }

    public enum EType{
        /**
         * Codes are lower-case strings, and getEType matches them exactly and case-sensitively, so
         * "Audio" returns null.
         */
        AUDIO("audio"),VIDEO("video"),PHONE("phone");
        String value;
        private EType(String v) {
            this.value = v;
        }
        public String getValue() {
            return value;
        }
        public static EType getEType(String value) {
            switch (value){
                case "audio":
                    return AUDIO;
                case "video":
                    return VIDEO;
                case "phone":
                    return PHONE;
            }
            return null;
        }
    }

    public enum MeetingMode{
        /**
         * Codes use camel case, such as "wordShare" and "screenShare", and must be given in that
         * exact form.
         */
        VIDEO("video"),WORDSHARE("wordShare"),SCREENSHARE("screenShare");

        private String value;
        MeetingMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * getMeetingMode("wordShare") returns WORDSHARE, while "wordshare" or any other spelling
         * returns null.
         */
        public static MeetingMode getMeetingMode(String value) {
            switch (value){
                case "video":
                    return VIDEO;
                case "wordShare":
                    return WORDSHARE;
                case "screenShare":
                    return SCREENSHARE;
            }
            return null;
        }

    }

    /**
     * Each constant carries its event name as its code. Constant names do not always match their
     * codes letter for letter, so events coming from outside should be resolved through
     * getSessionEvent with the code string.
     */
    public enum SessionEvent{
        CREATEEVENT("createEvent"),CLOSEEVENT("closeEvent"),ENTEREVENT("enterEvent"),QUITEVENT("quitEvent"),
        INVITEEVENT("inviteEvent"),CANCELINVITEEVENT("cancelInviteEvent"),ACCEPTINVITEEVENT("acceptInviteEvent"),REJECTINVITEEVENT("rejectInviteEvent"),KICKOUTEVENT("kickOutEvent"),UPDATEVIDEOWALLEVENT("updateVideoWallEvent"),
        UPDATEMEMBERCAMERADATAEVENT("updateMemberCameraDataEvent"),AUDIOCOMMANDEVENT("audioCommandEvent"),VEDIOCOMMANDEVENT("vedioCommandEvent"),MEMBERSTATUSCHANGEEVNET("memberStatusChangeEvent"),REQUESTMEMBERSELECTEVENT("requestMemberSelectEvent"),MODECHANGEEVNET("modeChangeEvent");
        private String value;
        SessionEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Covers all sixteen codes. The case order differs from the declaration order, but each
         * code maps back to the constant that carries it, and an unknown name returns null.
         */
        public static SessionEvent getSessionEvent(String value) {
            switch (value){
                case "createEvent":
                    return CREATEEVENT;
                case "closeEvent":
                    return CLOSEEVENT;
                case "enterEvent":
                    return ENTEREVENT;
                case "quitEvent":
                    return QUITEVENT;
                case "inviteEvent":
                    return INVITEEVENT;
                case "acceptInviteEvent":
                    return ACCEPTINVITEEVENT;
                case "cancelInviteEvent":
                    return CANCELINVITEEVENT;
                case "rejectInviteEvent":
                    return REJECTINVITEEVENT;
                case "updateVideoWallEvent":
                    return UPDATEVIDEOWALLEVENT;
                case "kickOutEvent":
                    return KICKOUTEVENT;
                case "updateMemberCameraDataEvent":
                    return UPDATEMEMBERCAMERADATAEVENT;
                case "modeChangeEvent":
                    return MODECHANGEEVNET;
                case "vedioCommandEvent":
                    return VEDIOCOMMANDEVENT;
                case "audioCommandEvent":
                    return AUDIOCOMMANDEVENT;
                case "memberStatusChangeEvent":
                    return MEMBERSTATUSCHANGEEVNET;
                case "requestMemberSelectEvent":
                    return REQUESTMEMBERSELECTEVENT;
            }
            return null;
        }
    }

    public enum Role{
        /**
         * HOST is declared first but coded 1, and MEMBER is coded 0, so ordinal() cannot stand in
         * for getValue().
         */
        HOST(1),MEMBER(0);

        int value;
        Role(int value) {
            this.value = value;
        }

        public static Role getRole(int value) {
            switch (value){
                case 0:
                    return MEMBER;
                case 1:
                    return HOST;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RejectType{
        /**
         * Codes 0 to 2 in declaration order; getRejectType returns null for any other value.
         */
        IGNORE(0), REJECT(1), TIMEOUT(2);

        int value;
        private RejectType(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }

        public static RejectType getRejectType(int value) {
            switch (value){
                case 0:
                    return IGNORE;
                case 1:
                    return REJECT;
                case 2:
                    return TIMEOUT;
            }
            return null;
        }
    }

    public enum MResource{
        /**
         * String codes are case-sensitive, for example "iOS" and "pc_win", and TVBOX carries "tv".
         */
        IOS("iOS"),ANDROID("android"),TVBOX("tv"),PC_WIN("pc_win"),WEB("web"),JST("jst");
        String value;
        private MResource(String v) {
            this.value = v;
        }
        public String getValue() {
            return value;
        }
        public static MResource getMResource(String value) {
            switch (value){
                case "iOS":
                    return IOS;
                case "web":
                    return WEB;
                case "android":
                    return ANDROID;
                case "tv":
                    return TVBOX;
                case "pc_win":
                    return PC_WIN;
                case "jst":
                    return JST;
            }
            return null;
        }
        /**
         * Switches on the string code to return an int: iOS gives 3, android 2, pc_win 1, web 0,
         * and both tv and jst give 4, so the result cannot tell those two apart. The trailing 0 is
         * reached only when the value matches no case.
         */
        public int getSdkInt() {
            switch (value){
                case "iOS":
                    return 3;
                case "web":
                    return 0;
                case "android":
                    return 2;
                case "tv":
                    return 4;
                case "pc_win":
                    return 1;
                case "jst":
                    return 4;
            }
            return 0;
        }
    }

    public enum MicTestStatus{
        /**
         * Codes 0 to 3 in declaration order; getMicTestStatus returns null for values outside that
         * range.
         */
        MIC_TEST_NULL(0), MIC_TEST_RECORD(1), MIC_TEST_PLAY(2), MIC_TEST_RECORD_PLAY(3);

        int value;
        private MicTestStatus(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }

        public static MicTestStatus getMicTestStatus(int value) {
            switch (value){
                case 0:
                    return MIC_TEST_NULL;
                case 1:
                    return MIC_TEST_RECORD;
                case 2:
                    return MIC_TEST_PLAY;
                case 3:
                    return MIC_TEST_RECORD_PLAY;
            }
            return null;
        }
    }

    /**
     * Two modes coded 0 and 1; getScreenShareMode returns null for any other int.
     */
    public enum ScreenShareMode{
        //会议中共享？自由表达
        BMBSTAGE_MEETING(0), BMBSTAGE_UNMEETING(1);

        int value;
        ScreenShareMode(int v){
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        public static ScreenShareMode getScreenShareMode(int value){
            switch (value){
                case 0:
                    return BMBSTAGE_MEETING;
                case 1:
                    return BMBSTAGE_UNMEETING;
            }
            return null;
        }
    }

    public enum CommandType{
        /**
         * Codes are the command names "selectMember" and "memberCall", and CommandFactory builds a
         * command only for these two types.
         */
        SELECTMEMBER("selectMember"),MEMBERCALL("memberCall");
        String value;
        private CommandType(String v) {
            this.value = v;
        }
        public String getValue() {
            return value;
        }
        /**
         * Takes the command name as its key and returns null for an unknown name. That null must
         * not be passed on to CommandFactory.createCommand, which calls equals on its type.
         */
        public static CommandType getCommandType(String key) {
            switch (key){
                case "selectMember":
                    return SELECTMEMBER;
                case "memberCall":
                    return MEMBERCALL;
            }
            return null;
        }
    }

    public enum MainVideoMode{
        /**
         * VMANAGER_LOCK is 0 and VSPEAKER_TRACK is 1; any other int maps to null.
         */
        VMANAGER_LOCK(0), VSPEAKER_TRACK(1);

        int value;
        private MainVideoMode(int v) {
            this.value = v;
        }
        public int getValue() {
            return value;
        }
        public static MainVideoMode getMainVideoMode(int value) {
            switch (value){
                case 0:
                    return VMANAGER_LOCK;
                case 1:
                    return VSPEAKER_TRACK;
            }
            return null;
        }
    }

    public enum IncrementTag{
        /**
         * Codes are digit strings that do not follow declaration order: add is "0", modify "1",
         * delete "2" and invaliable "3".
         */
        add("0"), delete("2"), modify("1"), invaliable("3");

        String value;
        private IncrementTag(String v) {
            this.value = v;
        }
        public String getValue() {
            return value;
        }
        /**
         * Matches the string exactly, so "1" gives modify, while " 1" or "01" give null.
         */
        public static IncrementTag getIncrementTag(String value) {
            switch (value){
                case "0":
                    return add;
                case "1":
                    return modify;
                case "2":
                    return delete;
                case "3":
                    return invaliable;
            }
            return null;
        }
    }

    /**
     * 会议result结果状态枚举
     */
    public enum Status{
        /**
         * Codes 0 to 2 in declaration order; getStatus maps any other int to null.
         */
        CUM_MEETING_END(0), CUM_MEETING_RUNNING(1), CUM_MEETING_NOTSTART(2);

        int value;
        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Status getStatus(int value) {
            switch (value){
                case 0:
                    return CUM_MEETING_END;
                case 1:
                    return CUM_MEETING_RUNNING;
                case 2:
                    return CUM_MEETING_NOTSTART;
            }
            return null;
        }
    }

    /**
     * 会议结束原因枚举
     */
    public enum ExitReason{
        /**
         * Codes 0 to 2 in declaration order; getExitReason maps any other int to null.
         */
        CUM_EXIT_REASON_OK(0), CUM_EXIT_REASON_OFFLINE(1), CUM_EXIT_REASON_REENTER_ERROR(2);

        int value;
        ExitReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ExitReason getExitReason(int value) {
            switch (value){
                case 0:
                    return CUM_EXIT_REASON_OK;
                case 1:
                    return CUM_EXIT_REASON_OFFLINE;
                case 2:
                    return CUM_EXIT_REASON_REENTER_ERROR;
            }
            return null;
        }
    }
}
