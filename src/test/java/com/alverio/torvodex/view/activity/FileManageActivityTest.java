package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import stubserver.StubServer;

/**
 * Jobs 36-41: the file manager and its cloud, organisation and received file screens, one file's
 * screen and the system avatars, for user 1001 logged in against the stand-in server, whose file
 * server keeps the files in a fresh folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManageActivityTest {

    private static StubServer server;
    private static Path files;

    @BeforeClass
    public static void startServer() throws Exception {
        files = Files.createTempDirectory("stub-server-files");
        Properties settings = Steps.settings();
        settings.setProperty("files", files.toString());
        server = Steps.startServer(settings);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** The app's process ends between tests: its connection closes (the next login would wait for it). */
    @After
    public void closeConnection() throws Exception {
        com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().disconnect();
        Thread.sleep(500);
    }

    /** Job 36 and 37: the hub opens my documents, which lists the file on the server; its search finds it; deleting it removes it there. */
    @Test
    public void myDocumentsListAndDeleteTheServersFile() throws Exception {
        Path doc = seed("pri/doc/1001", "f1_plan.txt");
        login();
        FileManageActivity hub = Robolectric.buildActivity(FileManageActivity.class).setup().get();
        click(hub.findViewById(R.id.tv_cloud_doc));
        Intent open = waitForStart(CloudFileActivity.class, 20);
        assertEquals("doc", open.getStringExtra("file_type"));

        CloudFileActivity cloud = Robolectric.buildActivity(CloudFileActivity.class, open).setup().get();
        AbsListView list = (AbsListView) cloud.findViewById(R.id.lv_received_file);
        waitForText(list, "plan.txt");
        click(cloud.findViewById(R.id.ll_search));
        SearchCloudFileActivity search = Robolectric.buildActivity(SearchCloudFileActivity.class,
                Shadows.shadowOf(cloud).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("plan");
        waitForText((AbsListView) search.findViewById(R.id.lv_search), "plan.txt");
        click(cloud.findViewById(R.id.common_title_right_btn));
        click(row(list, "plan.txt").findViewById(R.id.rl_item));
        click(cloud.findViewById(R.id.tv_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));
        for (int i = 0; i < 100 && Files.exists(doc); i++) {
            tick();
        }
        assertFalse(Files.exists(doc));
    }

    /** Job 38: the organisation's row in the hub opens its files, listed from the server (which holds a seeded one). */
    @Test
    public void organisationFilesAreListedFromTheHub() throws Exception {
        login();
        FileManageActivity hub = Robolectric.buildActivity(FileManageActivity.class).setup().get();
        AbsListView orgs = (AbsListView) hub.findViewById(R.id.lv_org_file_layout);
        waitForText(orgs, "示例科技有限公司");
        View org = row(orgs, "示例科技有限公司");
        click(org.findViewById(R.id.orgfile_item_file));
        Intent open = waitForStart(CloudOrgFileActivity.class, 20);

        CloudOrgFileActivity cloud = Robolectric.buildActivity(CloudOrgFileActivity.class, open).setup().get();
        AbsListView list = (AbsListView) cloud.findViewById(R.id.lv_received_file);
        waitForText(list, "员工手册.txt");
        // downloaded from its screen, 打开文件 asks the system to view it as the text it is (its name is Chinese)
        click(row(list, "员工手册.txt").findViewById(R.id.rl_item));
        FileActivity file = Robolectric.buildActivity(FileActivity.class, waitForStart(FileActivity.class, 20)).setup().get();
        click(file.findViewById(R.id.btn_download_file));
        View openFile = file.findViewById(R.id.btn_download_openfile);
        for (int i = 0; i < 100 && !openFile.isShown(); i++) {
            tick();
        }
        click(openFile);
        assertEquals("text/plain", Shadows.shadowOf(file).getNextStartedActivity().getType());
    }

    /** Job 37, chosen from a chat: the cloud file is sent to 李四 as a file message whose address fetches it. */
    @Test
    public void cloudFileIsSentToTheChat() throws Exception {
        seed("pri/doc/1001", "f6_budget.xls");
        login();
        ChatEntity lisi = new ChatEntity();
        lisi.setConversationId("1001@y/1002@y");
        lisi.setConversationType("chat");
        lisi.setJid("1002@y");
        lisi.setName("李四");
        // as FileManageActivity opens my documents for a chat
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity.class);
        open.putExtra("file_entrance", 0);
        open.putExtra("file_type", "doc");
        open.putExtra("file_choose_chatentity", lisi);
        CloudFileActivity cloud = Robolectric.buildActivity(CloudFileActivity.class, open).setup().get();
        AbsListView list = (AbsListView) cloud.findViewById(R.id.lv_received_file);
        waitForText(list, "budget.xls");
        click(row(list, "budget.xls").findViewById(R.id.rl_item));
        click(cloud.findViewById(R.id.btn_ok));
        // the chat screen sends the file message it is handed
        Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 100)).setup();

        String conversation = stubserver.Store.conversation("1001@y", "1002@y");
        for (int i = 0; i < 100 && server.store.historyOf(conversation).isEmpty(); i++) {
            tick();
        }
        String sent = server.store.historyOf(conversation).get(0).stanza.toString();
        java.util.regex.Matcher address = java.util.regex.Pattern.compile("http://[^\\]<\"']+").matcher(sent.replace("&amp;", "&"));
        assertTrue(sent, address.find());
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(address.group()).openStream(), "UTF-8")) {
            assertEquals("content", in.useDelimiter("\\A").next());
        }
        // sent as it is: my documents still hold it once
        try (java.util.stream.Stream<Path> docs = Files.list(files.resolve("pri/doc/1001"))) {
            assertEquals(1, docs.filter(f -> f.toString().endsWith("_budget.xls")).count());
        }
    }

    /** Job 39: a received file is listed and found by its search; saving it to the cloud's documents uploads it to the file server. */
    @Test
    public void receivedFileIsSavedToMyDocuments() throws Exception {
        login();
        java.io.File received = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
        Files.write(received.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        LocalFile record = new LocalFile();
        record.setFileId("l1");
        record.setFileName("minutes.txt");
        record.setFileSize(received.length());
        record.setLoaclPath(received.getPath());
        record.setTime("2026-12-01 10:00");
        record.setSrcType(1);
        record.setFromOrToDetail("李四");
        LocalFileDaoImp.getInstance(RuntimeEnvironment.getApplication()).addFile(record);
        FileManageActivity hub = Robolectric.buildActivity(FileManageActivity.class).setup().get();
        click(hub.findViewById(R.id.tv_received_file));

        ReceivedFileActivity screen = Robolectric.buildActivity(ReceivedFileActivity.class, waitForStart(ReceivedFileActivity.class, 20)).setup().get();
        AbsListView list = (AbsListView) screen.findViewById(R.id.lv_received_file);
        waitForText(list, "minutes.txt");
        click(screen.findViewById(R.id.ll_search));
        SearchReceivedFileActivity search = Robolectric.buildActivity(SearchReceivedFileActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("minu");
        waitForText((AbsListView) search.findViewById(R.id.lv_search), "minutes.txt");
        click(screen.findViewById(R.id.common_title_right_btn));
        click(row(list, "minutes.txt").findViewById(R.id.rl_item));
        click(screen.findViewById(R.id.tv_save_cloud));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));
        Path docs = files.resolve("pri/doc/1001");
        for (int i = 0; i < 100 && !(Files.isDirectory(docs) && Files.list(docs).anyMatch(f -> f.toString().endsWith("_minutes.txt"))); i++) {
            tick();
        }
        assertTrue(Files.list(docs).anyMatch(f -> f.toString().endsWith("_minutes.txt")));

        // the file's own screen saves it too, and says so once
        click(screen.findViewById(R.id.common_title_right_btn));
        click(row(list, "minutes.txt").findViewById(R.id.rl_item));
        FileActivity file = Robolectric.buildActivity(FileActivity.class, waitForStart(FileActivity.class, 20)).setup().get();
        click(file.findViewById(R.id.tv_save_cloud));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));
        for (int i = 0; i < 100 && toasts(getString(R.string.upload_success)) == 0; i++) {
            tick();
        }
        assertEquals(1, toasts(getString(R.string.upload_success)));
    }

    /** Logs in with the stored file in the user's cloud documents, and taps it there: its screen. */
    private static FileActivity openCloudFile(String stored, String name) throws Exception {
        seed("pri/doc/1001", stored);
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity.class);
        open.putExtra("file_type", "doc");
        CloudFileActivity cloud = Robolectric.buildActivity(CloudFileActivity.class, open).setup().get();
        AbsListView list = (AbsListView) cloud.findViewById(R.id.lv_received_file);
        waitForText(list, name);
        click(row(list, name).findViewById(R.id.rl_item));
        return Robolectric.buildActivity(FileActivity.class, waitForStart(FileActivity.class, 20)).setup().get();
    }

    /** Job 40: a tapped cloud file opens its screen, which downloads it. */
    @Test
    public void cloudFileIsDownloadedFromItsScreen() throws Exception {
        FileActivity screen = openCloudFile("f3_report.txt", "report.txt");
        assertEquals("report.txt", ((TextView) screen.findViewById(R.id.tv_file_name)).getText().toString());
        click(screen.findViewById(R.id.btn_download_file));
        LocalFile saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            tick();
            for (LocalFile f : LocalFileDaoImp.getInstance(RuntimeEnvironment.getApplication()).getAllFilesList()) {
                saved = "report.txt".equals(f.getFileName()) && new java.io.File(f.getLoaclPath()).length() > 0 ? f : saved;
            }
        }
        assertEquals("content", new String(Files.readAllBytes(java.nio.file.Paths.get(saved.getLoaclPath())), StandardCharsets.UTF_8));
        assertEquals(1, toasts(getString(R.string.download_success)));
    }

    /** Job 40: a file whose name has no extension downloads too, and is kept under that name. */
    @Test
    public void cloudFileWithoutAnExtensionIsDownloaded() throws Exception {
        FileActivity screen = openCloudFile("f4_README", "README");
        click(screen.findViewById(R.id.btn_download_file));
        assertEquals(1, toasts(getString(R.string.download_success)));
        boolean kept = false;
        for (LocalFile f : LocalFileDaoImp.getInstance(RuntimeEnvironment.getApplication()).getAllFilesList()) {
            kept |= "README".equals(f.getFileName());
        }
        assertTrue(kept);
    }

    /** How many of the screens' top toasts (dialogs) said text, once the transfer's callbacks are all in. */
    static int toasts(String text) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            tick();
        }
        int count = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) d.findViewById(R.id.tv_top_toast);
            count += title != null && text.equals(title.getText().toString()) ? 1 : 0;
        }
        return count;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Job 41: the system avatars are listed from the file server (the four pictures of its seed), the
     * profile's (type 0) and then a group's (type 1, as GroupSettingActivity opens it), which the app
     * syncs with one tag.
     */
    @Test
    public void systemAvatarsAreListed() throws Exception {
        login();
        for (int type = 0; type < 2; type++) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), HeadSelectActivity.class);
            open.putExtra("type", type);
            open.putExtra("headUrl", "");
            HeadSelectActivity screen = Robolectric.buildActivity(HeadSelectActivity.class, open).setup().get();
            AbsListView grid = (AbsListView) screen.findViewById(R.id.gv_head_select);
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 4); i++) {
                tick();
            }
            assertEquals(4, grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
        }
    }

    /** Offline, the received files list starts with the no-network hint; a file's row drawn in the hint's reused view shows that file and opens it. */
    @Test
    public void receivedFileShowsAndOpensWhileOffline() throws Exception {
        login();
        java.io.File received = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(received.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        LocalFile record = new LocalFile();
        record.setFileId("l2");
        record.setFileName("notes.txt");
        record.setFileSize(received.length());
        record.setLoaclPath(received.getPath());
        record.setTime("2026-12-02 09:00");
        record.setSrcType(1);
        record.setFromOrToDetail("李四");
        LocalFileDaoImp.getInstance(RuntimeEnvironment.getApplication()).addFile(record);
        com.alverio.torvodex.MainApplication.screenFlag = 0;
        try {
            FileManageActivity hub = Robolectric.buildActivity(FileManageActivity.class).setup().get();
            click(hub.findViewById(R.id.tv_received_file));
            ReceivedFileActivity screen = Robolectric.buildActivity(ReceivedFileActivity.class, waitForStart(ReceivedFileActivity.class, 20)).setup().get();
            AbsListView list = (AbsListView) screen.findViewById(R.id.lv_received_file);
            waitForText(list, "notes.txt");
            // as the list does on scrolling: the hint's view is handed back for the first file's row
            View hint = list.getAdapter().getView(0, null, list);
            View row = list.getAdapter().getView(1, hint, list);
            String first = ((LocalFile) list.getAdapter().getItem(0)).getFileName();
            assertEquals(first, ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
            row.findViewById(R.id.rl_item).performClick();
            assertEquals(first, ((LocalFile) waitForStart(FileActivity.class, 20).getSerializableExtra("task_local_file")).getFileName());
        } finally {
            com.alverio.torvodex.MainApplication.screenFlag = 1;
        }
    }

    private static Path seed(String dir, String name) throws Exception {
        Path folder = Files.createDirectories(files.resolve(dir));
        return Files.write(folder.resolve(name), "content".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Logs 1001 in as the user does, having granted the storage permissions the file screens ask for, and waits
     * for the organisations the login fetches: AccountLoginManager.getOrgFromLogin empties the list it replaces,
     * which an open file screen's list shows.
     */
    private static void login() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.util.List<?> before = com.alverio.torvodex.MainApplication.orgList;
        CreateNoticeActivityTest.login();
        for (int i = 0; i < 100 && com.alverio.torvodex.MainApplication.orgList == before; i++) {
            tick();
        }
    }
}
