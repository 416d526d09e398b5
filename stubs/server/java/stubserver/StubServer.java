/*
 * Stand-in company server (stubs/server): not part of the app. Starts the XMPP and HTTP sides on
 * the ports of server.properties (0 = a free port) with the seed data of data.txt and an emptied
 * file store holding the seed's system avatars.
 * Run: java -cp target/test-classes stubserver.StubServer [stubs/server/server.properties]
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.Properties;

public class StubServer {
    public final Store store;
    public final XmppServer xmpp;
    public final HttpSide http;
    public final int xmppPort, httpPort;

    public StubServer(Properties p) throws IOException {
        String host = p.getProperty("host", "127.0.0.1");
        store = Store.load(Paths.get(p.getProperty("data", "stubs/server/data.txt")), p.getProperty("domain", "y"));
        xmpp = new XmppServer(store, p);
        xmppPort = xmpp.start(host, Integer.parseInt(p.getProperty("xmppPort", "0")));
        Path files = Paths.get(p.getProperty("files", "target/stub-server-files"));
        seedFiles(files, Paths.get(p.getProperty("avatars", "stubs/server/avatars")), Paths.get(p.getProperty("seed-files", "stubs/server/files")));
        http = new HttpSide(store, host, files);
        http.xmppPort = xmppPort;
        httpPort = http.start(Integer.parseInt(p.getProperty("httpPort", "0")));
        store.httpBase = "http://" + host + ":" + httpPort;
    }

    /**
     * Each start begins from the seed: the file store emptied, then the system avatars (category
     * sys, for users and groups) copied in from the avatars folder, as the file server keeps files,
     * and the seeded files (an organisation's folders: no client uploads there) copied as they lie.
     */
    static void seedFiles(Path files, Path avatars, Path seeded) throws IOException {
        if (Files.isDirectory(files)) {
            try (Stream<Path> all = Files.walk(files)) {
                for (Path f : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(f);
                }
            }
        }
        int id = 0;
        try (Stream<Path> pictures = Files.isDirectory(avatars) ? Files.list(avatars).sorted() : Stream.empty()) {
            for (Path picture : (Iterable<Path>) pictures::iterator) {
                id++;
                for (String type : new String[] {"avatar", "mucAvatar"}) {
                    Path dir = Files.createDirectories(files.resolve("sys").resolve(type).resolve("all"));
                    Files.copy(picture, dir.resolve(id + "_" + picture.getFileName()));
                }
            }
        }
        try (Stream<Path> all = Files.isDirectory(seeded) ? Files.walk(seeded).sorted() : Stream.empty()) {
            for (Path f : (Iterable<Path>) all::iterator) {
                if (Files.isRegularFile(f)) {
                    Files.copy(f, Files.createDirectories(files.resolve(seeded.relativize(f.getParent()).toString())).resolve(f.getFileName()));
                }
            }
        }
    }

    public void stop() throws IOException {
        xmpp.stop();
        http.stop();
    }

    public static Properties settings(String file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(settings(args.length > 0 ? args[0] : "stubs/server/server.properties"));
        System.out.println("stand-in server: xmpp " + s.xmppPort + ", http " + s.httpPort);
    }
}
