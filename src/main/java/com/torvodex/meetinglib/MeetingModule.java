/*
 * Marker type for meeting submodules that adds nothing to the base Module lifecycle.
 */
package com.torvodex.meetinglib;

public interface MeetingModule extends com.torvodex.common.basecommon.Module{

}
