package com.torvodex.common.httpmodule.entity.request;

/**
 * Answers an application to join a class: doing is the answer, thread the application.
 */
public class SendMoosJoinClassReq {
    private boolean doing;
    private String thread;
    private String profileId;

    public SendMoosJoinClassReq(boolean doing, String thread, String profileId) {
        this.doing = doing;
        this.thread = thread;
        this.profileId = profileId;
    }
}
