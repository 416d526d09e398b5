/*
 * Command contract: a named action with key-value params, sent with an OperationCallback.
 */
package com.torvodex.meetinglib;

import com.torvodex.meetinglib.session.OperationCallback;

public interface SessionCommand{
     String getCommandName();
     void send(OperationCallback callback);
     void setParam(String key,Object obj);
     Object getParam(String key);
     String getAction();
 }
