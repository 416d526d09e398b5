/*
 * Callbacks from the document display module about in-page animation redraws and completion.
 */
package com.torvodex.coreum.meeting.doc;

public interface IDocDisplayListener {
    /* 页内动画播放完成 */
    void    onFinishPPTAnimation();

    /* 页内动画需要更新UI */
    void    onUpdatePPTAnimation();
}
