/*
 * Mutable holder for a page index, an action index and a frame count, passed to native display
 * calls that either read it (setAnimationStatus) or receive values in it (getAnimationStatus,
 * getAnimationImage). All three fields start at zero, so a default-built instance names page 0,
 * action 0 and 0 frames until a setter or native call changes them.
 */
package com.torvodex.coreum.meeting.doc;

public class AnimationStatus {
    private long  idPage            = 0;
    private long  idAction          = 0;
    private long  animationFrames   = 0;


    public AnimationStatus() {

    }
    public AnimationStatus(long idPage,long idAction,long animationFrames){
        this.idPage = idPage;
        this.idAction = idAction;
        this.animationFrames = animationFrames;
    }
    public long getIdPage() {
        return idPage;
    }

    public void setIdPage(long idPage) {
        this.idPage = idPage;
    }

    public long getIdAction() {
        return idAction;
    }

    public void setIdAction(long idAction) {
        this.idAction = idAction;
    }

    public long getAnimationFrames() {
        return animationFrames;
    }

    public void setAnimationFrames(long animationFrames) {
        this.animationFrames = animationFrames;
    }

    @Override
    public String toString() {
        return "AnimationStatus{" +
                "idPage=" + idPage +
                ", idAction=" + idAction +
                ", animationFrames=" + animationFrames +
                '}';
    }
}
