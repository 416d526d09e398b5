package com.alverio.torvodex.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's part of the device and its own data (README "Start"): permission prompts, the
 * gallery, camera and file pickers, the microphone, the network, broadcasts, the phone book, the
 * SMS inbox, other apps sharing into this one, and web pages. What the machine can't do is printed.
 */
public final class Device {
    private final AppRunner runner;
    /** What the app asked of the system since the last print: other apps' activities, with their data. */
    final List<String> asked = new ArrayList<>();
    /** The steps file's folder: {@code pick} and {@code send} name files relative to it. */
    Path dir;
    boolean killed;
    /** The last request for a result that only another app could answer (gallery, camera, chooser, crop). */
    private Intent pending;
    private AppRunner.Entry pendingStarter;
    private int pendingCode;
    /** The permission prompt shown, and the activity whose request it answers. */
    Intent prompt;
    AppRunner.Entry promptStarter;
    /** The page each WebView shows (its last loaded URL that is not a script run in the page). */
    static final Map<WebView, String> loaded = new WeakHashMap<>();

    Device(AppRunner runner) {
        this.runner = runner;
    }

    void begin(Path dir) throws IOException {
        this.dir = dir;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        System.setSecurityManager(new ExitTrap());
        ProxySelector.setDefault(new Outage());
    }

    void step(String step, String args) throws Exception {
        String[] p = args.split("\\s+");
        Context app = RuntimeEnvironment.getApplication();
        switch (step) {
            case "grant":
            case "deny":
                permissions(step.equals("grant"));
                break;
            case "pick":
                pick(dir.resolve(args).toFile());
                break;
            case "net":
                net(p[0].equals("on"));
                break;
            case "broadcast": {
                // extras as the sender types them: key=text, key=int:N, key=long:N, key=bool:true|false
                Intent intent = new Intent(p[0]);
                for (int i = 1; i < p.length; i++) {
                    String key = p[i].substring(0, p[i].indexOf('='));
                    String value = p[i].substring(p[i].indexOf('=') + 1);
                    if (value.startsWith("int:")) {
                        intent.putExtra(key, Integer.parseInt(value.substring(4)));
                    } else if (value.startsWith("long:")) {
                        intent.putExtra(key, Long.parseLong(value.substring(5)));
                    } else if (value.startsWith("bool:")) {
                        intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
                app.sendBroadcast(intent);
                break;
            }
            case "push":
                push(args);
                break;
            case "phonebook":
                PhoneBook.add(args.substring(0, args.lastIndexOf(' ')).trim(), p[p.length - 1]);
                app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
                break;
            case "photo":
                // a picture taken earlier: in the device's pictures folder, which its media store lists
                Files.copy(dir.resolve(args), new File(app.getExternalFilesDir(null), dir.resolve(args).toFile().getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                break;
            case "typesms": {
                String code = null;
                for (Map<String, String> sms : AppRunner.server.store.records("sms")) {
                    code = p[1].equals(sms.get("mobile")) ? sms.get("vc") : code;
                }
                if (code == null) {
                    throw new IllegalStateException("no SMS came to " + p[1]);
                }
                // typed as `type` types: in place of what the field held (a code of boxes emptied first, a digit a box)
                AppRunner.type(runner.touched(p[0]), code);
                break;
            }
            case "send":
                send(p);
                break;
            case "js":
                js(p);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step + " " + args);
        }
    }

    static EditText emptyBox(View v) {
        if (v instanceof EditText && ((EditText) v).length() == 0) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = emptyBox(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The app's pending permission prompt answered with allow or deny, as the system's prompt does: its result
     * goes back through the activity's dispatch (to the activity or the fragment that asked), which ends the request.
     */
    private void permissions(boolean allow) {
        if (prompt == null || !runner.stack.contains(promptStarter)) {
            throw new IllegalStateException("no permission is asked for on " + runner.top().getClass().getSimpleName());
        }
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        Intent request = prompt;
        prompt = null;
        Shadows.shadowOf(promptStarter.controller.get()).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** An activity the app asked for that is another app's: noted, and kept when it is to answer a picture or a file. */
    void ask(Intent intent, AppRunner.Entry starter, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            asked.add("permission prompt: " + String.join(", ", intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                    + " (grant or deny)");
            prompt = intent;
            promptStarter = starter;
            return;
        }
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder said = new StringBuilder(String.valueOf(intent.getAction()));
        if (inner != intent) {
            said.append(" of ").append(inner.getAction());
        }
        for (Intent i : new Intent[] {inner}) {
            if (i.getData() != null) {
                said.append(' ').append(i.getData());
            }
            if (i.getType() != null) {
                said.append(" (").append(i.getType()).append(')');
            }
            if (i.getExtras() != null) {
                for (String key : i.getExtras().keySet()) {
                    said.append(' ').append(key).append('=').append(i.getExtras().get(key));
                }
            }
        }
        if (requestCode >= 0 && starter != null) {
            pending = inner;
            pendingStarter = starter;
            pendingCode = requestCode;
            said.append(" (waits for a result: pick <file>)");
        }
        asked.add(said.toString());
    }

    /**
     * The file a user picks answers the pending request: the camera or a crop writes it to the output
     * the app gave; the gallery and file pickers return it.
     */
    private void pick(File file) throws IOException {
        if (pending == null) {
            throw new IllegalStateException("the app asks for no picture or file");
        }
        if (!file.isFile()) {
            throw new IllegalStateException("no file " + file);
        }
        Intent data = new Intent();
        Uri output = pending.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            File written = output.getScheme().equals("file") ? storage(output.getPath()) : providedFile(output);
            try (OutputStream out = written != null ? new FileOutputStream(written) : resolver.openOutputStream(output)) {
                Files.copy(file.toPath(), out);
            }
            if (output.getScheme().equals("file")) {
                // the device's content resolver serves that file: address from where it lies
                Shadows.shadowOf(resolver).registerInputStreamSupplier(output, () -> {
                    try {
                        return new java.io.FileInputStream(written);
                    } catch (java.io.FileNotFoundException gone) {
                        return null;
                    }
                });
            }
            data.setData(output);
        } else {
            // the picker hands over a copy in the device's pictures, as a gallery's file
            File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), file.getName());
            Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            data.setData(Uri.fromFile(copy));
        }
        Intent request = pending;
        pending = null;
        if (runner.stack.contains(pendingStarter)) {
            Shadows.shadowOf(pendingStarter.controller.get()).receiveResult(request, Activity.RESULT_OK, data);
        }
    }

    /** Where a path lies on the device: /sdcard (a phone's link to its shared storage) in its external storage directory. */
    static File storage(String path) {
        return path.startsWith("/sdcard/") ? new File(android.os.Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length())) : new File(path);
    }

    /** The file that the app's FileProvider grants under that address (what the camera opens and writes), else null. */
    private static File providedFile(Uri uri) {
        Context app = RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo info = app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (info == null || !info.name.equals(android.support.v4.content.FileProvider.class.getName())) {
            return null;
        }
        Object paths = ReflectionHelpers.callStaticMethod(android.support.v4.content.FileProvider.class, "getPathStrategy",
                ReflectionHelpers.ClassParameter.from(Context.class, app), ReflectionHelpers.ClassParameter.from(String.class, uri.getAuthority()));
        return ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ReflectionHelpers.ClassParameter.from(Uri.class, uri));
    }

    /**
     * The network goes or comes: the connectivity state and broadcast change. Going, it closes the app's open
     * sockets (its XMPP connection, its HTTP client's idle ones), and until it comes back each connect the app
     * makes fails ({@link Outage}); the stand-in server and the peers' phones, on their own networks, go on.
     */
    private void net(boolean on) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        Outage.off = !on;
        if (!on) {
            closeSocket();
            okhttp3.OkHttpClient http = com.torvodex.common.httpmodule.retrofit.RetrofitBuilder.get().okHttpClient();
            if (http != null) {
                http.connectionPool().evictAll();
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** Another app shares text or files into this one (ACTION_SEND, or ACTION_SEND_MULTIPLE for several files). */
    private void send(String[] p) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType(p[0]);
        if (p[0].startsWith("text/") && !dir.resolve(p[1]).toFile().isFile()) {
            share.putExtra(Intent.EXTRA_TEXT, String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length)));
        } else if (p.length == 2) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dir.resolve(p[1]).toFile()));
        } else {
            ArrayList<Uri> files = new ArrayList<>();
            for (int i = 1; i < p.length; i++) {
                files.add(Uri.fromFile(dir.resolve(p[i]).toFile()));
            }
            share.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        Intent own = AppRunner.own(share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (own == null) {
            throw new IllegalStateException("the app takes no " + share.getAction() + " of " + p[0]);
        }
        runner.launch(own, null, -1);
    }

    /** A page the app loads in a WebView reports its progress up to 100 % and then its end, through the app's clients. */
    void loadPages(Activity top) {
        List<WebView> webs = new ArrayList<>();
        for (View window : Screen.windows(top)) {
            webViews(window, webs);
        }
        for (WebView web : webs) {
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:") && !url.equals(scripts.put(web, url))
                    && !url.startsWith("javascript:(function(){if(window.")) {
                pageGot.add(url.substring("javascript:".length()));  // the app calls the page (not a bridge's injection)
            }
            if (url != null && !url.startsWith("javascript:") && !url.equals(loaded.get(web))) {
                loaded.put(web, url);
                if (Shadows.shadowOf(web).getWebViewClient() != null) {
                    Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                }
                if (Shadows.shadowOf(web).getWebChromeClient() != null) {
                    for (int progress = 10; progress <= 100; progress += 30) {
                        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
                    }
                }
                if (Shadows.shadowOf(web).getWebViewClient() != null) {
                    Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
                }
            }
        }
    }

    private static void webViews(View v, List<WebView> webs) {
        if (v instanceof WebView) {
            webs.add((WebView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            webViews(((ViewGroup) v).getChildAt(i), webs);
        }
    }

    /** The page calls the app's JavaScript interface: object, method, string arguments (numbers where the method takes them). */
    private void js(String[] p) throws Exception {
        List<WebView> webs = new ArrayList<>();
        for (View window : Screen.windows(runner.top())) {
            webViews(window, webs);
        }
        for (WebView web : webs) {
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface(p[0]);
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(p[1]) && m.getParameterCount() == p.length - 2) {
                    Object[] args = new Object[p.length - 2];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> t = m.getParameterTypes()[i];
                        args[i] = t == int.class ? (Object) Integer.parseInt(p[i + 2]) : t == boolean.class ? (Object) Boolean.parseBoolean(p[i + 2]) : p[i + 2];
                    }
                    // a page's calls come on the WebView's own thread
                    Thread bridgeThread = new Thread(() -> {
                        try {
                            Object back = m.invoke(bridge, args);
                            if (m.getReturnType() != void.class) {
                                pageGot.add(p[0] + "." + p[1] + " returned " + back);  // what the page's script receives
                            }
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace(System.out);
                        }
                    }, "JavaBridge");
                    bridgeThread.start();
                    bridgeThread.join();
                    return;
                }
            }
        }
        // an object the page's chrome client injects (InjectedChromeClient): the page's script calls it through
        // prompt("<object>:" + JSON {method, args}), which the WebView hands to onJsPrompt on the main thread
        org.json.JSONArray args = new org.json.JSONArray();
        for (int i = 2; i < p.length; i++) {
            args.put(p[i].matches("-?\\d+(\\.\\d+)?|true|false") ? new org.json.JSONTokener(p[i]).nextValue() : p[i]);
        }
        String message = p[0] + ":" + new org.json.JSONObject().put("method", p[1]).put("args", args);
        for (WebView web : webs) {
            android.webkit.WebChromeClient chrome = Shadows.shadowOf(web).getWebChromeClient();
            android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> { });
            if (chrome != null && chrome.onJsPrompt(web, loaded.get(web), message, "", result)) {
                String back = result.getStringResult();
                org.json.JSONObject reply = back != null && back.startsWith("{") ? new org.json.JSONObject(back) : null;
                pageGot.add(p[0] + "." + p[1] + " returned " + (reply != null && reply.has("result") ? reply.get("result") : back));
                return;
            }
        }
        throw new IllegalStateException("no page on screen has " + p[0] + "." + p[1]);
    }

    /** The last script the app ran in each page (loadUrl of javascript:), printed once. */
    private final Map<WebView, String> scripts = new WeakHashMap<>();
    /** Scripts the app ran in a page since the last print: what the page receives. */
    private final List<String> pageGot = new ArrayList<>();

    /**
     * The push service's custom message reaches the app as the Umeng push SDK hands it over: a message
     * (msg_id, display_type custom, body.custom the text) in the "body" extra of an intent for the app's
     * UmengMessageService, whose work the system runs on a worker thread (the SDK's JobIntentService).
     */
    private void push(String custom) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String id = "u" + System.currentTimeMillis();
        org.json.JSONObject message = new org.json.JSONObject().put("msg_id", id).put("display_type", "custom")
                .put("body", new org.json.JSONObject().put("custom", custom));
        Intent intent = new Intent().setClass(app, com.alverio.torvodex.push.umeng.UMengPushIntentService.class)
                .putExtra("body", message.toString()).putExtra("id", id).putExtra("task_id", "");
        org.robolectric.android.controller.ServiceController<com.alverio.torvodex.push.umeng.UMengPushIntentService> service =
                Robolectric.buildService(com.alverio.torvodex.push.umeng.UMengPushIntentService.class, intent).create();
        Thread work = new Thread(() -> service.get().onMessage(service.get(), intent), "UMJobIntentService");
        work.start();
        work.join();
        service.destroy();
    }

    /** Server push tokens printed so far (a user's newest replaces the one before). */
    private final java.util.Set<Map<String, String>> tokens = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The app's running services last printed. */
    private final java.util.Set<String> running = new java.util.TreeSet<>();

    /**
     * What changed since the last print, as the run shows it: the app's services that started or stopped
     * (as the activity manager lists them), what a page got (a bridge call's return, a script the app ran
     * in it), what the speaker played, and each push token that the server stored.
     */
    void print() {
        StringBuilder sb = new StringBuilder();
        java.util.Set<String> now = new java.util.TreeSet<>();
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            now.add(info.service.getShortClassName());
        }
        for (String name : now) {
            if (!running.contains(name)) {
                sb.append("  [service started] ").append(name).append('\n');
            }
        }
        for (String name : running) {
            if (!now.contains(name)) {
                sb.append("  [service stopped] ").append(name).append('\n');
            }
        }
        running.clear();
        running.addAll(now);
        for (String script : pageGot) {
            sb.append("  [page got] ").append(script).append('\n');
        }
        pageGot.clear();
        for (String sound : played) {
            sb.append("  [speaker] plays ").append(sound).append('\n');
        }
        played.clear();
        synchronized (AppRunner.server.store) {
            for (Map<String, String> token : AppRunner.server.store.records("token.star")) {
                if (tokens.add(token)) {
                    sb.append("  [server stored] push token of ").append(token.get("profileId")).append(": ").append(token.get("xml")).append('\n');
                }
            }
        }
        System.out.print(sb);
    }

    /** Each tick: a System.exit the app called ends its process. */
    void tick() {
        if (ExitTrap.exited && !killed) {
            ExitTrap.exited = false;
            kill();
        }
    }

    /**
     * The app's process ends: activities and services go with no callbacks; the next restart makes a
     * new Application. Static fields, the app's open connection among them, stay: Robolectric keeps one class loader.
     */
    void kill() {
        killed = true;
        runner.endProcess();
    }

    /** The app's open connection to its server loses its socket, as when the network goes. */
    private static void closeSocket() {
        Object connection = ReflectionHelpers.getField(com.torvodex.umtv.simplexmpp.protocol.XmppManager.getInstance(), "connection");
        Socket socket = connection == null ? null : ReflectionHelpers.getField(connection, "socket");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // closed already
        }
    }

    /**
     * The device's network as the app's connects meet it: while it is off, each socket the app opens (XMPP, HTTP)
     * is sent through a proxy address that nobody answers, so its connect is refused. A connect made by a peer's
     * phone (a Peers step, not the app's main looper inside one; a peer's upload, which the app's upload pool
     * runs) goes on directly, as on the peer's own network.
     */
    static final class Outage extends ProxySelector {
        static volatile boolean off;
        /** A peer's upload is under way (peer-file): the upload pool's connects are the peer's. */
        static volatile boolean peerUpload;
        private final ProxySelector before = ProxySelector.getDefault();
        private final Proxy nowhere;

        Outage() throws IOException {
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                nowhere = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), closed.getLocalPort()));
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (off && !peers()) {
                return java.util.Collections.singletonList(nowhere);
            }
            return before == null ? java.util.Collections.singletonList(Proxy.NO_PROXY) : before.select(uri);
        }

        private static boolean peers() {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getClassName().equals("android.os.Handler") || e.getClassName().equals(AppRunner.class.getName())) {
                    return false;
                }
                if (e.getClassName().equals(Peers.class.getName()) || peerUpload && e.getClassName().startsWith("com.loopj.")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (before != null && !address.equals(nowhere.address())) {
                before.connectFailed(uri, address, e);
            }
        }
    }

    /** A new process for the app: the Application is created anew (its onCreate runs on a fresh instance). */
    void newProcess() throws Exception {
        killed = false;
        android.app.Application old = RuntimeEnvironment.getApplication();
        android.app.Application fresh = old.getClass().getDeclaredConstructor().newInstance();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        RuntimeEnvironment.setApplicationSupplier(() -> fresh);
        ReflectionHelpers.setField(android.app.ActivityThread.currentActivityThread(), "mInitialApplication", fresh);
        fresh.onCreate();
    }

    /** System.exit from the app ends the app's process, not the device's host. */
    static final class ExitTrap extends SecurityManager {
        static volatile boolean exited;

        @Override
        public void checkExit(int status) {
            if (Thread.currentThread().getStackTrace().length > 0 && calledByApp()) {
                exited = true;
                throw new SecurityException("the app's process ends (System.exit " + status + ")");
            }
        }

        private static boolean calledByApp() {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getClassName().startsWith("com.alverio.torvodex.") && !e.getClassName().startsWith("com.alverio.torvodex.start.")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void checkPermission(java.security.Permission perm) {
            // the host allows everything else
        }
    }

    /** The microphone records: a started MediaRecorder writes an AMR file to its output, frames of silence for as long as it records. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = android.os.SystemClock.uptimeMillis();
            record("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), false);
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // a frame of 12.2 kbit/s (its header 0x3c, 31 bytes) for each 20 ms recorded
            byte[] frames = new byte[(int) (android.os.SystemClock.uptimeMillis() - started) / 20 * 32];
            for (int i = 0; i < frames.length; i += 32) {
                frames[i] = 0x3c;
            }
            record(frames, true);
        }

        private void record(byte[] bytes, boolean append) {
            if (getOutputPath() != null) {
                try (OutputStream out = new FileOutputStream(getOutputPath(), append)) {
                    out.write(bytes);
                } catch (IOException e) {
                    System.out.println("(the recording could not be written: " + e + ")");
                }
            }
        }
    }

    /** The length of an AMR file as a player reads it: 20 ms a frame, each frame's size by its mode; -1 if it is not one. */
    static int amrMillis(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        if (!new String(b, 0, Math.min(6, b.length), java.nio.charset.StandardCharsets.US_ASCII).equals("#!AMR\n")) {
            return -1;
        }
        int millis = 0;
        for (int i = 6; i < b.length; i += 1 + new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0}[b[i] >> 3 & 15]) {
            millis += 20;
        }
        return millis;
    }

    /** What the speaker played since the last print: each sound (a file by its name, a raw sound by its resource name) with its length. */
    public static final List<String> played = new ArrayList<>();

    /**
     * The speaker: it plays an AMR file as long as its frames last, and a looping sound one loop at a time until it is stopped, as a
     * device's player does. Robolectric's player posts a loop's next event twice (from the loop's restart and again after the event),
     * so the events doubled each loop and a ringing screen stalled the run; an event posted again replaces its pending copy.
     */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            int millis = new File(path).isFile() ? amrMillis(new File(path)) : -1;
            if (millis >= 0) {
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo(millis, 0));
            }
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            Uri source = Uri.parse(ReflectionHelpers.getField(getDataSource(), "dataSource"));
            played.add(("android.resource".equals(source.getScheme()) ? RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(Integer.parseInt(source.getLastPathSegment())) : source.getLastPathSegment()) + " (" + getDurationRaw() + " ms)");
        }

        @Override
        public void postEventDelayed(MediaEvent e, long delay) {
            getHandler().removeMessages(MEDIA_EVENT, e);
            super.postEventDelayed(e, delay);
        }
    }

    /** Each notification posted since the last print, in the order posted (one posted again under its id, an update, too): its tag|id and the notification (read and written under its lock). */
    public static final List<Map.Entry<String, Notification>> posted = new ArrayList<>();

    /** The notification manager: as Robolectric's, which keeps only the last post under an id, and each post is kept for the next print. */
    @Implements(NotificationManager.class)
    public static class NotificationShade extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // the post and its record at once: a print (Screen) reads the shown ones and the posts under this lock
            synchronized (posted) {
                super.notify(tag, id, notification);
                posted.add(new java.util.AbstractMap.SimpleEntry<>(tag + "|" + id, notification));
            }
        }
    }

    /** A provider of the device's own data that the app only reads. */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone book served under the contacts provider's authority, as on a device: one data table, read through its usual URIs, by an app granted READ_CONTACTS. */
    public static class PhoneBook extends ReadOnlyProvider {
        private static SQLiteDatabase db;
        private static int contacts;

        static synchronized SQLiteDatabase db() {
            if (db == null) {
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT,"
                        + " display_name TEXT, photo_id INTEGER, has_phone_number INTEGER, data1 TEXT, data2 TEXT, data3 TEXT,"
                        + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data15 BLOB,"
                        + " starred INTEGER DEFAULT 0, lookup TEXT, version INTEGER DEFAULT 1)");
            }
            return db;
        }

        /** A contact with a name and a mobile number. */
        public static synchronized void add(String name, String phone) {
            int id = ++contacts;
            ContentValues row = new ContentValues();
            row.put("contact_id", id);
            row.put("raw_contact_id", id);
            row.put("display_name", name);
            row.put("photo_id", 0);
            row.put("has_phone_number", 1);
            row.put("lookup", "l" + id);
            row.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            row.put("data1", name);
            db().insert("data", null, row);
            row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put("data1", phone);
            row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            db().insert("data", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // as a device's contacts provider (its read permission): only an app granted READ_CONTACTS reads it
            if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading the contacts provider (" + uri + ") requires android.permission.READ_CONTACTS");
            }
            List<String> path = uri.getPathSegments();
            String table = path.isEmpty() ? "data" : path.get(0);
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            if (table.equals("contacts")) {
                q.setTables("(SELECT contact_id AS _id, display_name, photo_id, has_phone_number, lookup, starred FROM data GROUP BY contact_id)");
            } else if (table.equals("raw_contacts")) {
                q.setTables("(SELECT raw_contact_id AS _id, contact_id, display_name, version FROM data GROUP BY raw_contact_id)");
            } else if (path.size() > 1 && path.get(1).equals("phones")) {
                q.setTables("(SELECT * FROM data WHERE mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')");
                path = path.subList(1, path.size());
            } else {
                q.setTables("data");
            }
            if (path.size() > 1 && path.get(1).matches("\\d+")) {
                selection = selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
                List<String> all = new ArrayList<>(args == null ? new ArrayList<>() : java.util.Arrays.asList(args));
                all.add(path.get(1));
                args = all.toArray(new String[0]);
            }
            return q.query(db(), projection, selection, args, null, null, sort);
        }
    }
    /**
     * The device's media store of pictures (an album lists them): the jpeg and png files in the
     * device's pictures folder, where {@code pick} leaves its copies, newest first.
     */
    public static class Pictures extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor out = new android.database.MatrixCursor(new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            File[] files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles();
            List<File> pictures = new ArrayList<>();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().matches("(?i).*\\.(jpe?g|png)")) {
                    pictures.add(f);
                }
            }
            pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : pictures) {
                out.addRow(new Object[] {out.getCount() + 1, f.getAbsolutePath(), f.length(),
                        f.getName().toLowerCase().endsWith("png") ? "image/png" : "image/jpeg", f.lastModified() / 1000});
            }
            return out;
        }
    }
}
