package com.torvodex.common.httpmodule.entity.request;

/**
 * Answers an application to join a school: doing is the answer, thread the application.
 */
public class SendMoosJoinSchoolReq {
    private boolean doing;
    private String thread;
    private String profileId;

    public SendMoosJoinSchoolReq(boolean doing, String thread, String profileId) {
        this.doing = doing;
        this.thread = thread;
        this.profileId = profileId;
    }
}
