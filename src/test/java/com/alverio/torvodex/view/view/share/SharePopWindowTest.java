/*
 * Opens the web-page screen with a rich-text page in its intent and presses the title-bar share
 * button. It then taps entries in the popup's target list. The entry at position 3 must raise the
 * expected not-installed toast. The entry at position 0 must start ForwardSelectActivity with the
 * page as a serialized list of chat messages. The tap helper creates and binds a view holder
 * itself, so each tap runs the adapter's own click listener for that position.
 */
package com.alverio.torvodex.view.view.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.ForwardSelectActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 73: a web page's share window; WeChat is not installed here (the Umeng share stand-in), and
 * "share to a contact" hands the page as a rich-text message to the contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopWindowTest {

    @Test
    public void aPageIsSharedToAContactAndWeChatIsNotInstalled() {
        RichTextMsg page = new RichTextMsg();
        page.setTitle("周报");
        page.setUrl("http://127.0.0.1/report");
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1/report").putExtra("richTextMsg", page)).setup().get();
        // Each press shows a new popup, and the shadow application hands back the most recently
        // shown one, so the list is looked up after the click.
        web.findViewById(R.id.common_title_right_btn).performClick();
        RecyclerView targets = (RecyclerView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerview);

        tap(targets, 3);
        assertEquals("尚未安装微信,请先安装微信", ShadowToast.getTextOfLatestToast());

        // The share window is opened again, and its list is looked up anew for the second tap.
        web.findViewById(R.id.common_title_right_btn).performClick();
        targets = (RecyclerView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerview);
        tap(targets, 0);
        // getNextStartedActivity returns null if the tap started nothing, and the next line would
        // then fail with an exception rather than an assertion.
        Intent forward = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(ForwardSelectActivity.class.getName(), forward.getComponent().getClassName());
        // The extra is cast unchecked to a list of ChatMsg, and only the first element's type is
        // checked.
        List<ChatMsg> sent = (List<ChatMsg>) forward.getSerializableExtra("chat_msg_data");
        assertEquals(5, sent.get(0).getType());
    }

    /** Taps the item at position as the list shows it (the adapter's own view and click listener). */
    private static void tap(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding the holder directly means the tap does not depend on the
        // RecyclerView having laid out any children.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }
}
