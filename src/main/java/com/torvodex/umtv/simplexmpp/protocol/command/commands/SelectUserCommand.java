package com.torvodex.umtv.simplexmpp.protocol.command.commands;

/**
 * The user-select command: a meeting device (oper-id, e.g. a TV) asks this user to pick the
 * members of the meeting meeting-id.
 */
public class SelectUserCommand extends CommandItem {

    public static final String NAME = "user-select";

    public String getMeetingId() {
        Params params = getParamsMap().get("meeting-id");
        return params == null ? null : params.getValue();
    }

    public String getOperator() {
        Params params = getParamsMap().get("oper-id");
        return params == null ? null : params.getValue();
    }
}
