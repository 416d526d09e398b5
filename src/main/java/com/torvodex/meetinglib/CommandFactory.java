/*
 * Builds session commands from a command type. SELECTMEMBER and MEMBERCALL each map to one command
 * class bound to a conference and a target user. Every entry of the params map is then copied onto
 * the new command through setParam. A single instance, created eagerly, is shared through
 * getInstance.
 */
package com.torvodex.meetinglib;

import com.torvodex.meetinglib.session.MemberCallCommand;
import com.torvodex.meetinglib.session.SelectMemberCommand;

import java.util.Map;

/**
 * 命令指令工厂类
 */
public class CommandFactory{
    public static CommandFactory instance = new CommandFactory();
    private CommandFactory(){}
    public static CommandFactory getInstance(){
        return instance;
    }

    public SessionCommand createCommand(MeetingSets.CommandType type,
                                        String conferenceId,
                                        String toUserId,
                                        Map<String, Object> params) {
        // Stays null for any type without a branch; params are then never read and null is
        // returned. type must be non-null, and so must params when the type is known.
        SessionCommand command = null;
        if(type.equals(MeetingSets.CommandType.SELECTMEMBER)){
            command = new SelectMemberCommand(conferenceId,toUserId);
        }else if(type.equals(MeetingSets.CommandType.MEMBERCALL)){
            command = new MemberCallCommand(conferenceId,toUserId);
        }
        if(command != null) {
            for (Map.Entry<String, Object> entryNode : params.entrySet()) {
                command.setParam(entryNode.getKey(),entryNode.getValue());
            }
        }
        return command;
    }
}
