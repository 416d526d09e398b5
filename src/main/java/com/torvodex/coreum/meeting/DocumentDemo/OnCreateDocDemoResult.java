/*
 * Callbacks for one createDocDemo request: stage updates, the new handler, or failure reason and
 * message.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public interface OnCreateDocDemoResult {
    public void onStatusChange(CreateDocDemoStatus status);

    public void onSuccess(DocDemoHandler doc);

    public void onFailure(int reson, String msg);
}
