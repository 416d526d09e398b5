package com.torvodex.coreum.meeting.screenshare;

/**
 * One mark drawn on a shared screen, handed through to the screen-share listeners as the SDK
 * gives it.
 */
public class MarkData {
}
