/*
 * Handles a notification tap with no layout: it takes the ChatEntity stored under MEETING_DATA
 * from the launching intent, passes it to MeetingHelper2.sendChatEntity and finishes at once.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.content.Intent;
import android.os.Bundle;

import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

/**
 * 点击通知栏进行查看数据类型，再进行处理
 */
public class MeetingNoticeInToActivity  extends BaseActivity {

    /**
     * Extra key for a serializable ChatEntity; if the extra is absent, entity is null and that
     * null is what gets forwarded.
     */
    public  static String  MEETING_DATA="meeting_data";
    private ChatEntity  entity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        MeetingHelper2.sendChatEntity(entity);
        finish();
    }

    private void initIntent() {
        Intent intent = getIntent();
        entity= (ChatEntity) intent.getSerializableExtra(MEETING_DATA);
    }


}
