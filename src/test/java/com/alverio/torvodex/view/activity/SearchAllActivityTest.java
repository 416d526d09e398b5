/*
 * Logs in and waits for the local people store to hold a match, then uses the contacts tab's
 * search screen twice. A name that exists must show up in the result list; a term with no match
 * must hide the list and show the no-result text. The server is started once for the class and
 * stopped after it.
 */
package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;

import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 71: the contacts tab's search finds a person by name on the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void aNameTypedAndSearchedListsThePerson() throws Exception {
        // Steps.login gives back the main screen; the loop after it polls up to 200 rounds until
        // the local person store returns at least one match for 王五.
        IndexActivity index = Steps.login("13800000001");
        // the search looks in the colleagues the login's organisation sync stores
        for (int i = 0; i < 200 && com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp.getInstance(index).searchWithLimit("王五", 1).isEmpty(); i++) {
            Steps.tick();
        }
        click(index.findViewById(R.id.activity_main_contact_layout));
        Fragment contacts = index.getSupportFragmentManager().findFragmentByTag("contactFragment");
        click(contacts.getView().findViewById(R.id.ll_search));
        // The search entry in the contact fragment starts SearchAllActivity, which is caught and
        // built from its intent.
        SearchAllActivity search = Robolectric.buildActivity(SearchAllActivity.class, waitForStart(SearchAllActivity.class, 20)).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        keyword.setText("王五");
        // The search editor action starts the search the way the keyboard key would, and the list
        // must then show the name.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search.findViewById(R.id.lv_search), "王五");
        // a term nobody matches: no rows, the no-result text
        keyword.setText("无此人");
        // the key starts no server search while the last one is unanswered; the new word's local search lists no 王五
        for (int i = 0; i < 200 && (search.isSearched || Steps.texts(search.findViewById(R.id.lv_search)).contains("王五")); i++) {
            Steps.tick();
        }
        // This second search is only sent once the loop above has seen isSearched cleared and 王五
        // gone from the list.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to 200 rounds for tv_empty to show; after that the list must be GONE, not just
        // empty, and the text must be the no-result string.
        for (int i = 0; i < 200 && search.findViewById(R.id.tv_empty).getVisibility() != android.view.View.VISIBLE; i++) {
            Steps.tick();
        }
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(android.view.View.GONE, search.findViewById(R.id.lv_search).getVisibility());
        assertEquals("没有找到相关结果", ((android.widget.TextView) search.findViewById(R.id.tv_empty)).getText().toString());
    }
}
