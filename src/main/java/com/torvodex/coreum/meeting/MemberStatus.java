package com.torvodex.coreum.meeting;

/**
 * The presence state of one member that MemberStatusManager.queryStatus reports, as the SDK gives
 * it.
 */
public class MemberStatus {
}
