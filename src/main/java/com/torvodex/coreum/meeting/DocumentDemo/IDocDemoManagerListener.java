/*
 * Single callback handing over the handler of a newly created demo document.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public interface IDocDemoManagerListener {
    public void onCreate(DocDemoHandler doc);
}
