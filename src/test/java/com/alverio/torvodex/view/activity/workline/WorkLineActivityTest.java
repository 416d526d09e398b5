/*
 * Checks that WorkLineActivity fills its list from posts already in the phone's store. A current
 * account and MainApplication.currentPerson are set, two posts are written through WorkLineDaoImp,
 * and the activity is only created and started before its list is read, so what shows comes from
 * the store.
 */
package com.alverio.torvodex.view.activity.workline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alverio.torvodex.MainApplication;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 47: the work circle lists the stored posts, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WorkLineActivityTest {

	/**
	 * Builds a post published by 1002@y whose content wraps the words in a single section;
	 * dataFlag is set to 1 on every post built here.
	 */
	private static WorkLine post(String circleId, String time, String words) {
		WorkLine post = new WorkLine();
		post.setCircleId(circleId);
		post.setCreateime(time);
		post.setPublicjid("1002@y");
		post.setWords(words);
		post.setContent("<sections><s type=\"0\">" + words + "</s></sections>");
		post.setDataFlag(1);
		return post;
	}

	@Test
	public void listsStoredPostsNewestFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		com.alverio.torvodex.Steps.initialize();
		AccountInfo account = new AccountInfo();
		account.setUserName("13800000001");
		account.setJid("1001@y");
		account.setProfileId("1001");
		account.setIsCurrentAccount(true);
		AccountInfoDaoImpl.getInstance(context).setCurrentAccount(account);
		PersonInfo me = new PersonInfo();
		me.setJid("1001@y");
		me.setName("李四");
		MainApplication.currentPerson = me;
		List<WorkLine> posts = new ArrayList<WorkLine>();
		// Circle 101 has the later creation time, so with newest first it must be the first data
		// row.
		posts.add(post("100", "2026-12-01 10:00:00", "早上好"));
		posts.add(post("101", "2026-12-02 10:00:00", "周报"));
		WorkLineDaoImp.getInstance(context).batchWithCircleId(posts);

		// MineFragment starts the screen without extras.
		// Created and started only: the stored page goes into the list before any server refresh.
		WorkLineActivity activity = Robolectric.buildActivity(WorkLineActivity.class).create().start().get();
		// Idling the main looper runs the work posted during create and start before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.worker_line_list);
		// Header and footer views are subtracted so only data rows count; the two stored posts
		// must give 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("101", ((WorkLine) list.getAdapter().getItem(list.getHeaderViewsCount())).getCircleId());
	}
}
