/*
 * Two-field struct handed to convertStateChange; state and param both start at zero.
 */
package com.torvodex.coreum.meeting.doc;

//c形对象，用作传参
public class COVER_INFO
{
    public COVER_INFO()
    {
        state = 0;
        param = 0;
    }
    public int state;
    public long param;

    public String toString(){
        return "{"+state+","+param+"}";
    }
};
