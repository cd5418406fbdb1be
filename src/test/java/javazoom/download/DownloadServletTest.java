/*
 * Starts an embedded Jetty server with DownloadServlet on a free port and checks its HTTP
 * responses: status codes, headers and bodies. The server is backed by a temporary folder of
 * files, a symbolic link, a zip archive, an in-memory H2 table and a generated config.xml. The
 * server, base URL, database connection and client are static, created once in start before any
 * test and released in stop. Tests also read the servlet's Config objects through the Repository
 * singleton in the same JVM. They detect broken transfers by dropping a raw socket mid-download
 * and polling until the file handle or database session is released.
 */
package javazoom.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javazoom.download.util.Config;
import javazoom.download.util.FileInfo;
import javazoom.download.util.Keys;
import javazoom.download.util.Repository;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DownloadServlet in a container, with a config, files, a zip archive and a
 * database table made for the tests.
 */
public class DownloadServletTest
{
    /**
     * As a class rule the folder exists before start runs and is deleted after every test has
     * finished, so all tests share the same files.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Server server;
    private static String base;
    private static Connection db;
    /**
     * One client serves every request, so each test talks to the server over the same connection
     * pool.
     */
    private static HttpClient client = HttpClient.newHttpClient();

    @BeforeClass
    public static void start() throws Exception
    {
        File root = tmp.getRoot();
        write(root, "mimes.xml", "<mimes><mime-mapping><extension>txt</extension>"
            + "<mime-type>text/plain</mime-type></mime-mapping></mimes>");
        write(root, "files/a.txt", "alpha");
        // With no extension this file gets no type from mimes.xml, which the test expects to come
        // out as application/unknown.
        write(root, "files/README", "no extension");
        // A zero-length file, which the servlet answers with 204 rather than 200.
        write(root, "files/empty.txt", "");
        write(root, "files/v1.txt", "first");
        write(root, "files/v2.txt", "second");
        write(root, "other/real.txt", "declared");
        // One file at the top and one in a subfolder tell recursive listing apart from flat
        // listing.
        write(root, "list/a.txt", "listed");
        write(root, "list/sub/b.txt", "deeper");
        // The space in this name checks that download links are URL-encoded.
        write(root, "bean/my file.txt", "spaced");
        // The bean test expects exactly one listed file, so this nested file must not be counted.
        write(root, "bean/sub/deep.txt", "not listed");
        write(root, "downloadroot/default.txt", "default folder");
        // Larger than what the sockets buffer, so a client that quits breaks the transfer.
        byte[] big = new byte[16 << 20];
        // Seed 1 gives the same bytes on every run; the array is 16 << 20 = 16,777,216 bytes.
        new Random(1).nextBytes(big);
        Files.write(new File(root, "files/big.bin").toPath(), big);
        // The link sits inside the files folder but points at mimes.xml in the root above it, so
        // serving it would reach outside the folder.
        Files.createSymbolicLink(new File(root, "files/link.txt").toPath(),
            new File(root, "mimes.xml").toPath());
        // The archive holds a small entry and the large one, and its name lets the zip config with
        // no PATH find it as the default.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "downloadroot.zip")));
        zip.putNextEntry(new ZipEntry("inzip.txt"));
        zip.write("zipped entry".getBytes());
        zip.putNextEntry(new ZipEntry("big.bin"));
        zip.write(big);
        // Closing writes the archive's central directory; without it the zip config could not read
        // the entries.
        zip.close();

        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, so the
        // servlet's own connections to jdbc:h2:mem:downloads see these rows. This connection also
        // counts as one session in sessions().
        db = DriverManager.getConnection("jdbc:h2:mem:downloads;DB_CLOSE_DELAY=-1", "sa", "");
        db.createStatement().execute("CREATE TABLE downloads (name VARCHAR(255), data BLOB)");
        PreparedStatement insert = db.prepareStatement("INSERT INTO downloads VALUES (?, ?)");
        insert.setString(1, "db.txt");
        insert.setBytes(2, "from table".getBytes());
        insert.execute();
        insert.setString(1, "big.bin");
        insert.setBytes(2, big);
        insert.execute();

        String dir = root.getPath();
        String schema = "<schema TABLE=\"downloads\" FILENAMECOLUMN=\"name\" DATACOLUMN=\"data\"/></database>";
        String database = " URL=\"jdbc:h2:mem:downloads\" DRIVER=\"org.h2.Driver\" DBLOGIN=\"sa\" DBPASSWORD=\"\">" + schema;
        // Paths are absolute under the temporary root. The &quot; entities become literal quotes,
        // giving the disposition attachment; filename="a b.txt". Two file elements share the
        // mapping v.txt and differ only by CUSTOM. The database attributes and schema are shared
        // by t-db and t-bad, while t-db-url carries its credentials in the URL instead.
        write(root, "config.xml", "<download LOGLEVEL=\"2\" LOGFOLDER=\"\">"
            + "<folder ID=\"t-folder\" PATH=\"" + dir + "/files\">"
            + "<properties CONTENT-TYPE-FILE=\"mimes.xml\" CONTENT-DISPOSITION=\"inline\"/>"
            + "<file NAME=\"real.txt\" URLMAPPING=\"alias.txt\" CONTENT-TYPE=\"text/x-own\""
            + " CONTENT-DISPOSITION=\"attachment; filename=&quot;a b.txt&quot;\" PATH=\"" + dir + "/other\"/>"
            + "<file NAME=\"a.txt\" URLMAPPING=\"zipped.zip\" ZIP=\"enabled\"/>"
            + "<file NAME=\"a.txt\" URLMAPPING=\"locked.txt\" LOGIN=\"user\" PASSWORD=\"secret\"/>"
            + "<file NAME=\"v1.txt\" URLMAPPING=\"v.txt\" CUSTOM=\"one\"/>"
            + "<file NAME=\"v2.txt\" URLMAPPING=\"v.txt\" CUSTOM=\"two\"/>"
            + "<file NAME=\"big.bin\" URLMAPPING=\"big.zip\" ZIP=\"enabled\"/>"
            + "</folder>"
            + "<folder ID=\"t-limit\" PATH=\"" + dir + "/files\">"
            + "<file NAME=\"a.txt\" URLMAPPING=\"once.txt\" MAXDOWNLOAD=\"1\"/></folder>"
            + "<folder ID=\"t-list\" PATH=\"" + dir + "/list\"/>"
            + "<zip ID=\"t-zip\" PATH=\"" + dir + "/downloadroot.zip\"/>"
            + "<folder ID=\"t-folder-default\"/><zip ID=\"t-zip-default\"/>"
            + "<database ID=\"t-db\"" + database
            + "<database ID=\"t-db-url\" URL=\"jdbc:h2:mem:downloads;USER=sa;PASSWORD=\" DRIVER=\"org.h2.Driver\">" + schema
            + "<database ID=\"t-bad\" IMPL=\"java.lang.String\"" + database
            + "</download>");

        // Port 0 asks for any free port; the one actually bound is read from the connector after
        // start.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = context.addServlet(DownloadServlet.class, "/download/*");
        holder.setInitParameter("configpath", dir);
        holder.setInitParameter("configfile", "config.xml");
        // A load-on-startup order makes the servlet read config.xml when the server starts. Tests
        // that call Repository.getInstance() before any request depend on that.
        holder.setInitOrder(1);
        // A second instance with no init parameters, so it has no config to serve from.
        context.addServlet(DownloadServlet.class, "/unconfigured/*");
        server.setHandler(context);
        server.start();
        // The base URL is built from the connector's bound port.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
        db.close();
    }

    @Test
    public void folderFileInPathAndQueryForm() throws Exception
    {
        // The path form: the file name follows the servlet path and the config is chosen by id.
        HttpResponse<byte[]> response = get("/download/a.txt?id=t-folder");
        assertEquals(200, response.statusCode());
        assertEquals("alpha", new String(response.body()));
        assertEquals("text/plain", header(response, "Content-Type"));
        // Five bytes, the length of "alpha".
        assertEquals("5", header(response, "Content-Length"));
        // The folder's disposition "inline" names no file, so the servlet appends the file name
        // itself.
        assertEquals("inline;filename=a.txt", header(response, "Content-Disposition"));
        assertEquals("alpha", new String(get("/download?name=a.txt&id=t-folder").body()));
        assertEquals("application/unknown", header(get("/download/README?id=t-folder"), "Content-Type"));
        // A folder with no PATH serves downloadroot beside the config.
        assertEquals("default folder", new String(get("/download/default.txt?id=t-folder-default").body()));
        File big = new File(tmp.getRoot(), "files/big.bin");
        abort("/download/big.bin?id=t-folder");
        // After the client drops, the servlet must release big.bin; the check polls because the
        // server notices the broken socket some time later.
        assertTrue(eventually(() -> !isOpen(big)));
    }

    @Test
    public void folderErrors() throws Exception
    {
        // This is the live Vector of the config, read before the failing requests so its size can
        // be compared afterwards.
        Vector files = Repository.getInstance().get("t-folder").getFiles();
        int listed = files.size();
        // An unknown config id gives 404 with a message naming the id.
        HttpResponse<byte[]> unknown = get("/download/a.txt?id=nope");
        assertEquals(404, unknown.statusCode());
        assertTrue(new String(unknown.body()).contains("Config nope not found"));
        assertEquals(404, get("/download/missing.txt?id=t-folder").statusCode());
        // The empty file is found but has no content, so 204.
        assertEquals(204, get("/download/empty.txt?id=t-folder").statusCode());
        // "../mimes.xml" becomes "mimes.xml", which the folder does not hold.
        assertEquals(404, get("/download?name=../mimes.xml&id=t-folder").statusCode());
        // A link inside the folder that leads outside it.
        assertEquals(404, get("/download/link.txt?id=t-folder").statusCode());
        // The servlet without configuration answers 204 even for a name that exists under
        // /download.
        assertEquals(204, get("/unconfigured/a.txt?id=t-folder").statusCode());
        // Names that are not served are not kept.
        assertEquals(listed, files.size());
    }

    @Test
    public void declaredFileWithItsOwnTypeDispositionAndPath() throws Exception
    {
        // The alias mapping serves real.txt from the file element's own PATH, not from the
        // folder's.
        HttpResponse<byte[]> response = get("/download/alias.txt?id=t-folder");
        assertEquals("declared", new String(response.body()));
        assertEquals("text/x-own", header(response, "Content-Type"));
        // This disposition already contains "filename", so it is sent whole instead of having the
        // name appended.
        assertEquals("attachment; filename=\"a b.txt\"", header(response, "Content-Disposition"));
    }

    @Test
    public void zipOnTheFly() throws Exception
    {
        HttpResponse<byte[]> response = get("/download/zipped.zip?id=t-folder");
        assertEquals("application/zip", header(response, "Content-Type"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()));
        // The on-the-fly zip holds one entry named after the source file, not after the mapping.
        assertEquals("a.txt", zip.getNextEntry().getName());
        assertEquals("alpha", new String(zip.readAllBytes()));
        File big = new File(tmp.getRoot(), "files/big.bin");
        // The same release check as for the plain file, with the zip stream in between.
        abort("/download/big.zip?id=t-folder");
        assertTrue(eventually(() -> !isOpen(big)));
    }

    @Test
    public void zipArchiveEntry() throws Exception
    {
        assertEquals("zipped entry", new String(get("/download/inzip.txt?id=t-zip").body()));
        assertEquals(404, get("/download/nothere.txt?id=t-zip").statusCode());
        // A zip with no PATH serves downloadroot.zip beside the config.
        assertEquals("zipped entry", new String(get("/download/inzip.txt?id=t-zip-default").body()));
        File archive = new File(tmp.getRoot(), "downloadroot.zip");
        abort("/download/big.bin?id=t-zip");
        // For an archive entry, the open handle is the archive itself.
        assertTrue(eventually(() -> !isOpen(archive)));
    }

    @Test
    public void databaseBlob() throws Exception
    {
        assertEquals("from table", new String(get("/download/db.txt?id=t-db").body()));
        assertEquals(404, get("/download/nothere.txt?id=t-db").statusCode());
        // IMPL that is not a DownloadSource is refused.
        assertEquals(404, get("/download/db.txt?id=t-bad").statusCode());
        // No DBLOGIN or DBPASSWORD: the URL holds the credentials.
        assertEquals("from table", new String(get("/download/db.txt?id=t-db-url").body()));
        // The big.bin row is a 16 MiB blob, so the client quits while it is still being sent.
        abort("/download/big.bin?id=t-db");
        // Only the test's own connection stays open.
        assertTrue(eventually(() -> sessions() == 1));
    }

    @Test
    public void basicLogin() throws Exception
    {
        HttpResponse<byte[]> none = get("/download/locked.txt?id=t-folder");
        assertEquals(401, none.statusCode());
        // The challenge must name Keys.REALM so a browser can show the prompt.
        assertEquals("BASIC realm=\"" + Keys.REALM + "\"", header(none, "WWW-Authenticate"));
        assertEquals(401, get("/download/locked.txt?id=t-folder", "Authorization", basic("user:wrong")).statusCode());
        // "%%%" is not Base64, so decoding yields no credentials and the answer is still 401.
        assertEquals(401, get("/download/locked.txt?id=t-folder", "Authorization", "Basic %%%").statusCode());
        HttpResponse<byte[]> right = get("/download/locked.txt?id=t-folder", "Authorization", basic("user:secret"));
        assertEquals("alpha", new String(right.body()));
    }

    @Test
    public void downloadLimitAndCounters() throws Exception
    {
        Config config = Repository.getInstance().get("t-limit");
        final List<String> told = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // Listener calls may come after the response is sent, so the latch waits for them. Its
        // countDown and await also make the added name visible to this thread.
        config.addListener(new Listener()
        {
            public void updateFilename(String filename)
            {
                told.add(filename);
                done.countDown();
            }
        });
        assertEquals(200, get("/download/once.txt?id=t-limit").statusCode());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The listener receives the file name, a.txt, not the mapping once.txt.
        assertEquals("[a.txt]", told.toString());
        HttpResponse<byte[]> refused = get("/download/once.txt?id=t-limit");
        // MAXDOWNLOAD is 1, so the complete first download uses up the limit held in the shared
        // Config.
        assertEquals(403, refused.statusCode());
        assertTrue(new String(refused.body()).contains("Downloads limit reached"));
    }

    @Test
    public void customVariants() throws Exception
    {
        // The two variants are asked in reverse of their declared order. A lookup that took the
        // first file mapped to v.txt would fail the first assertion.
        assertEquals("second", new String(get("/download/v.txt?id=t-folder&custom=two").body()));
        assertEquals("first", new String(get("/download/v.txt?id=t-folder&custom=one").body()));
    }

    @Test
    public void logFileInConfigFolder() throws Exception
    {
        // The log name is Keys.LOGFILENAME, a dash, something more, then .log. Exactly one such
        // file must sit in the config folder, since LOGFOLDER is empty.
        File[] logs = tmp.getRoot().listFiles((dir, name) -> name.startsWith(Keys.LOGFILENAME + "-") && name.endsWith(".log"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("DownloadImpl initialized successfully"));
    }

    @Test
    public void beanListsFolderAndBuildsLinks() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("PATH", tmp.getRoot().getPath());
        props.setProperty("CONTENT-TYPE-FILE", "mimes.xml");
        DownloadBean bean = new DownloadBean();
        // Registers a folder config for the bean folder, using the root as PATH so that mimes.xml
        // can be found there.
        bean.registerFolderConfig("t-bean", "Bean folder", tmp.getRoot().getPath() + "/bean", props);
        Vector files = bean.getConfig().getFiles();
        // Only "my file.txt" is listed; sub/deep.txt is not included.
        assertEquals(1, files.size());
        assertEquals("text/plain", bean.getFileInfo("my file.txt").getContentType());
        // No MAXDOWNLOAD was set, so the value is -1, meaning no limit.
        assertEquals(-1, bean.getMaxDownload("my file.txt"));

        bean.setVirtualPath("/download");
        String link = bean.getDownloadLink("my file.txt");
        // The space becomes %20 and the config id is appended as a query parameter.
        assertEquals("/download/my%20file.txt?id=t-bean", link);
        final CountDownLatch done = new CountDownLatch(1);
        bean.getConfig().addListener(new Listener()
        {
            public void updateFilename(String filename)
            {
                done.countDown();
            }
        });
        // The bean's link is requested from the running servlet, which serves the newly registered
        // config.
        assertEquals("spaced", new String(get(link).body()));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The counters are read only after the listener fired, so the complete download has been
        // counted by then.
        assertEquals(1, bean.getTotalDownload("my file.txt"));
        assertEquals(0, bean.getTotalIncompleteDownload("my file.txt"));
        bean.setStandardLink(true);
        // The standard form puts the name in a query parameter instead of the path.
        assertEquals("/download?name=my%20file.txt&id=t-bean", bean.getDownloadLink("my file.txt"));

        // No props: the default mime list of the class path.
        bean.registerFolderConfig("t-bean-default", "Default mimes", tmp.getRoot().getPath() + "/bean", null);
        // After this registration the bean answers from the new config, so the type must come from
        // the class path list.
        assertEquals("text/plain", bean.getFileInfo("my file.txt").getContentType());
        Properties zip = new Properties();
        zip.setProperty("ZIP", "enabled");
        bean.registerFolderConfig("t-bean-zip", "Zipped", tmp.getRoot().getPath() + "/bean", zip);
        // With ZIP enabled, each file is listed under its name with .zip, so the .txt name is no
        // longer known.
        assertNull(bean.getFileInfo("my file.txt"));
        assertTrue(bean.getFileInfo("my file.zip").isZipEnabled());
    }

    @Test
    public void configListingAndListeners() throws Exception
    {
        Config list = Repository.getInstance().get("t-list");
        final int[] updates = new int[1];
        Listener listener = new Listener()
        {
            public void update(Config config)
            {
                updates[0]++;
            }
        };
        // Adding a listener calls its update once right away, so the count is 1 before any
        // explicit notify.
        list.addListener(listener);
        assertEquals(1, updates[0]);
        // Recursive listing gives names relative to the folder, such as sub/b.txt.
        assertEquals("[a.txt, sub/b.txt]", names(list.listFiles(true)));
        assertEquals("[a.txt]", names(list.listFiles(false)));
        new File(tmp.getRoot(), "list/a.txt").delete();
        // Listing reads the disk each time, so the deleted file is gone at once.
        assertEquals("[]", names(list.listFiles(false)));
        list.notifyListeners();
        assertEquals(2, updates[0]);
        list.removeListener(listener);
        list.notifyListeners();
        // After removal, notifying no longer reaches the listener and the count stays 2.
        assertEquals(2, updates[0]);

        // Archive entries are listed like files; names() sorts them, so entry order does not
        // matter.
        assertEquals("[big.bin, inzip.txt]", names(Repository.getInstance().get("t-zip").listFiles(false)));
        Config table = Repository.getInstance().get("t-db");
        assertEquals("[big.bin, db.txt]", names(table.listFiles(false)));
        // Whichever row comes first, the counter assertions below hold for it.
        FileInfo row = (FileInfo) table.getFiles().elementAt(0);
        // false counts a broken download: only the incomplete counter rises.
        table.notifyCounters(row, false);
        assertEquals(1, row.getTotalIncompleteDownload());
        assertEquals(0, row.getTotalDownload());
    }

    /**
     * Headers are passed as alternating names and values, as HttpRequest.Builder.headers takes
     * them, and only when at least one pair is given.
     */
    private static HttpResponse<byte[]> get(String path, String... headers) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (headers.length > 0)
            request.headers(headers);
        // Bodies are kept as bytes so zip and binary responses can be checked.
        return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Reads the start of a download, then quits.
     */
    private static void abort(String path) throws Exception
    {
        // A raw socket rather than the client, so the connection can be dropped right after the
        // first bytes arrive.
        Socket socket = new Socket("localhost", URI.create(base).getPort());
        // HTTP/1.1 needs the Host header; the blank line ends the request.
        socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes());
        // The read blocks until the server has begun sending, so the close below breaks a transfer
        // that is under way.
        socket.getInputStream().read(new byte[1024]);
        socket.close();
    }

    private static boolean eventually(Callable<Boolean> check) throws Exception
    {
        // Up to 50 tries 100 ms apart, about five seconds. The condition is checked once more for
        // the result, so it must be safe to call again.
        for (int i = 0; i < 50 && !check.call(); i++)
            Thread.sleep(100);
        return check.call();
    }

    private static boolean isOpen(File file) throws Exception
    {
        // On Linux, each entry in /proc/self/fd is a link to whatever that descriptor of this JVM
        // has open.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            try
            {
                // The canonical path is compared because the temporary folder may be reached
                // through a link.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()))
                    return true;
            }
            catch (IOException closed)
            {
            }
        }
        return false;
    }

    private static int sessions() throws Exception
    {
        // H2 lists every open session on this database here; the test's own connection is one of
        // them.
        java.sql.ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        count.next();
        return count.getInt(1);
    }

    private static String header(HttpResponse<byte[]> response, String name)
    {
        // An absent header gives null, so a comparison with an expected value fails instead of
        // throwing.
        return response.headers().firstValue(name).orElse(null);
    }

    private static String basic(String credentials)
    {
        // Builds the Basic scheme value from "user:password" with the standard Base64 encoder.
        return "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes());
    }

    private static String names(Vector files)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++)
            names.add(((FileInfo) files.elementAt(i)).getFilename());
        // Sorting makes the result independent of the order a config lists its files in.
        java.util.Collections.sort(names);
        return names.toString();
    }

    private static void write(File root, String name, String text) throws Exception
    {
        File file = new File(root, name);
        // Creates parent folders so nested names such as list/sub/b.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * A DownloadListener that ignores what a test does not override.
     */
    private static class Listener implements DownloadListener
    {
        /**
         * Empty so a test overrides only the call it checks.
         */
        public void update(Config config)
        {
        }

        public void updateFilename(String filename)
        {
        }
    }
}
