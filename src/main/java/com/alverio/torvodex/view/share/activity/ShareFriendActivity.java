/*
 * Reads the ChatMsg list and file type from the starting Intent, then passes both on twice: to the
 * ContactListFragment placed in fl_share_friend and, on a tap of the search box, to
 * SearchShareFriendActivity. The activity stays registered with MainApplication while it exists.
 */
package com.alverio.torvodex.view.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseFragmentActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares the messages handed over by ShareSendActivity (ShareSendActivity.CHATMSGS, "type_file")
 * with one of the user's friends: the contact list in forward mode, where tapping a friend asks
 * to send them; the search box searches the friends (SearchShareFriendActivity, tag_share 1).
 */
public class ShareFriendActivity extends BaseFragmentActivity {

	private final List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	private int typeFile;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
		Intent intent = getIntent();
		// Anything other than a List, including a missing extra, leaves chatMsgList empty; the
		// elements are taken as ChatMsg without a check.
		Object msgs = intent.getSerializableExtra(ShareSendActivity.CHATMSGS);
		if (msgs instanceof List) {
			chatMsgList.addAll((List<ChatMsg>) msgs);
		}
		// -1 is passed on when the extra is missing.
		typeFile = intent.getIntExtra("type_file", -1);

		((TextView) findViewById(R.id.common_title_middle_text)).setText("分享给好友");
		findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.overrideSlideLeft(ShareFriendActivity.this);
			}
		});
		findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent search = new Intent(ShareFriendActivity.this, SearchShareFriendActivity.class);
				search.putExtra("tag_share", 1);
				search.putExtra("type", 1);
				search.putExtra("type_file", typeFile);
				// chatMsgList is an ArrayList, which is Serializable, so this cast holds.
				search.putExtra("chatMsg", (Serializable) chatMsgList);
				startActivity(search);
				CommonUtils.overrideSlideIn(ShareFriendActivity.this);
			}
		});
		// On recreation the FragmentManager restores the fragment itself, so adding it again would
		// stack a second contact list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_share_friend, ContactListFragment.getInstance(false, true, chatMsgList, true, typeFile, 7))
					.commit();
		}
		// Added here and removed in onDestroy, so MainApplication holds this activity only while
		// it exists.
		MainApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}
}
