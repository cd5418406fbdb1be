/*
 * Turns a request for a named file into an HTTP download. The constructor parses the XML
 * configuration and sets up logging. It then gives each configuration in the shared Repository a
 * DownloadSource chosen by its type, plus its MIME table. process finds the Config by uid, takes
 * the file from that config's list or builds a FileInfo from config defaults, checks Basic
 * credentials and the download limit, picks headers, streams the data through the config's source
 * and reports the outcome to the config's counters. The constructor must finish before process
 * runs, because each config's source and mimes are set there.
 */
package javazoom.download;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import javazoom.download.util.Base64;
import javazoom.download.util.Config;
import javazoom.download.util.ConfigHandler;
import javazoom.download.util.DatabaseConfig;
import javazoom.download.util.Debug;
import javazoom.download.util.FileInfo;
import javazoom.download.util.FolderConfig;
import javazoom.download.util.Keys;
import javazoom.download.util.Repository;
import javazoom.download.util.ZipConfig;

import org.xml.sax.SAXException;

/**
 * Serves downloads through the DownloadSource attached to each
 * configuration (folder, zip archive or database).
 */
public class DownloadImpl
{
    /**
     * Shared singleton holding the configurations by uid; the constructor walks all of them and
     * process looks one up per request.
     */
    private Repository repository = null;

    /**
     * Main constructor.
     */
    public DownloadImpl(String configPath, String configFile) throws
        SAXException, ParserConfigurationException, IOException
    {
        repository = Repository.getInstance();
        // Paths are normalised in two steps: backslashes become slashes, then slashes become the
        // platform separator, so a mixed "conf\sub/a.xml" ends up using only File.separatorChar.
        configFile = configFile.replace('\\', '/').replace('/',
            File.separatorChar);
        configPath = configPath.replace('\\', '/').replace('/',
            File.separatorChar);
        String configFilePath = configPath + File.separatorChar + configFile;

        // Load configuration
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        ConfigHandler handler = new ConfigHandler(configPath);
        // Parsing is synchronous, so the handler values read below, such as log level and log
        // folder, are complete once parse returns.
        parser.parse(new File(configFilePath), handler);
        // Sets Debug log level.
        Debug debug = Debug.getInstance();
        debug.setLogLevel(handler.getLogLevel());

        String folder = handler.getLogFolder();

        // Without a log folder no file writer is set. The file name is the folder, a fixed prefix,
        // the current date in the configured pattern and the extension, normalised like the paths
        // above.
        if (folder != null)
        {
            debug.setFileWriter((folder + "/" + Keys.LOGFILENAME +
                (new SimpleDateFormat(Keys.LOGFILEDATEFORMAT)).format(new Date())
                + Keys.LOGFILEEXTENSION).replace('\\', '/').replace('/',
                File.separatorChar));

        }

        // Set Download source (database,folder)
        Map map = repository.getAll();
        Iterator iterator = map.keySet().iterator();

        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            Config config = (Config) map.get(key);
            DownloadSource source = null;

            // Folder and zip sources start with empty meta; only database sources get settings
            // passed in through createDatabaseSource.
            if (config instanceof FolderConfig)
            {
                source = new DownloadFolderSource(new Properties());
            }
            else if (config instanceof ZipConfig)
            {
                source = new DownloadZipSource(new Properties());
            }
            else if (config instanceof DatabaseConfig)
            {
                // Load Database implementation
                try
                {
                    String implClassName = ((DatabaseConfig) config).getImplementation();
                    source = createDatabaseSource(implClassName,
                        (DatabaseConfig) config);
                    log(Debug.INFO, implClassName + " loaded");
                }
                catch (Exception e)
                {
                    // A failed database load is logged and not rethrown. The source stays null and
                    // is still set on the config, so later requests for it get -1 from
                    // getDataLength and end in 404.
                    log(Debug.PANIC, e.getMessage());
                }
            }

            config.setDownloadSource(source);

            // Setup content-type file
            String path = config.getProperties().getProperty("PATH") +
                File.separatorChar +
                config.getProperties().getProperty(
                    "CONTENT-TYPE-FILE");
            path = path.replace('\\', '/').replace('/', File.separatorChar);

            // Update mimes map
            Properties mime = repository.getMimes(path);

            if (mime != null)
            {
                config.setMimes(mime);
            }

            // Update file listener (GUI)
            config.notifyListeners();
        }

        log(Debug.DEBUG, "DownloadImpl initialized successfully");
    }

    /**
     * Returns -1 when login or password is null or empty, meaning the file needs no credentials.
     * Returns 0 when the decoded value matches both, and 1 otherwise, including when the header is
     * missing. The value must already be stripped of its "Basic " prefix. Example: a decoded
     * "user:pw" splits on ':' into "user" and "pw", and login "user" with password "pw" gives 0.
     * StringTokenizer skips empty parts, so ":pw" yields usr "pw" and no password, giving 1.
     */
    public int checkAuth(String authorization, String login, String password)
    {
        if ((login != null) && !login.equals("") && (password != null) &&
                !password.equals(""))
        {
            String usr = null;
            String pwd = null;

            if ((authorization != null) && !authorization.equals(""))
            {
                // Decoded bytes become text with the platform default charset.
                String authString = new String(Base64.decode(authorization));
                StringTokenizer tokenizer = new StringTokenizer(authString, ":");

                if (tokenizer.hasMoreTokens())
                {
                    usr = tokenizer.nextToken();
                }

                if (tokenizer.hasMoreTokens())
                {
                    pwd = tokenizer.nextToken();
                }

                if ((usr != null) && usr.equals(login) && (pwd != null) &&
                        pwd.equals(password))
                {
                    return 0;
                }
            }

            return 1;
        }

        return -1;
    }

    public int checkAuth(String authorization, FileInfo info)
    {
        return this.checkAuth(authorization, info.getLogin(),
            info.getPassword());
    }

    public void download(FileInfo fileInfo, OutputStream os, Config config)
        throws IOException
    {
        // With no source nothing is written, so the response gets no body from this call.
        DownloadSource source = config.getDownloadSource();

        if (source != null)
        {
            source.download(fileInfo, os);
        }
    }

    /**
     * Returns data length for this file.
     * @param fileInfo
     * @param config
     * @return length
     */
    public int getDataLength(FileInfo fileInfo, Config config)
    {
        DownloadSource source = config.getDownloadSource();

        // -1 when the config has no source; process treats any negative length as not found.
        if (source == null)
        {
            return -1;
        }

        return source.getDataLength(fileInfo);
    }

    /*
     * @parameter className Database implementation class name.
     */
    private DownloadSource createDatabaseSource(String className,
        DatabaseConfig dbConfig) throws Exception
    {
        // A null class name yields no source rather than an error. Only classes whose direct
        // superclass is DownloadSource pass; a class extending another DownloadSource subclass
        // fails this check and throws.
        if (className != null)
        {
            Class cl = Class.forName(className);
            Class superClass = cl.getSuperclass();

            if (superClass.getName().equals("javazoom.download.DownloadSource"))
            {
                // meta carries the config schema plus DRIVER and URL. DBLOGIN and DBPASSWORD are
                // added only when the credentials hold them, because Properties.setProperty
                // rejects null values.
                Properties meta = new Properties();
                meta.putAll(dbConfig.getSchema());
                meta.setProperty("DRIVER", dbConfig.getDriver());
                meta.setProperty("URL", dbConfig.getUrl());
                Properties credentials = dbConfig.getCredentials();
                if (credentials.getProperty(Keys.DBUSER) != null)
                    meta.setProperty("DBLOGIN", credentials.getProperty(Keys.DBUSER));
                if (credentials.getProperty(Keys.DBPASSWORD) != null)
                    meta.setProperty("DBPASSWORD", credentials.getProperty(Keys.DBPASSWORD));

                Class[] parameterTypes = new Class[1];
                parameterTypes[0] = Properties.class;

                // The class needs a public constructor taking one Properties; getConstructor
                // throws otherwise, and the constructor above logs that failure.
                Constructor constructor = cl.getConstructor(parameterTypes);
                Object[] arguments = new Object[1];
                arguments[0] = meta;

                return (DownloadSource) constructor.newInstance(arguments);
            }
            else
            {
                throw new Exception("Wrong super class : " + className);
            }
        }

        return null;
    }

    /**
     * Expects httpMeta as built by performDownload, where customfield and uid are always present
     * and Authorization and RemoteAddr may be absent. Each early exit sends an error status and
     * returns.
     */
    public void process(String url, Properties httpMeta,
        HttpServletResponse response) throws IOException
    {
        FileInfo fileInfo = null;
        String auth = httpMeta.getProperty("Authorization");
        String remoteAddr = httpMeta.getProperty("RemoteAddr");
        String customField = httpMeta.getProperty("customfield");
        String uid = httpMeta.getProperty("uid");
        Config config = repository.get(uid);

        if (config == null)
        {
            log(Debug.INFO, "Config " + uid + " not found");
            response.sendError(HttpServletResponse.SC_NOT_FOUND,
                "Config " + uid + " not found");

            return;
        }

        // Look up the requested file in this config.
        Vector files = config.getFiles();

        // The first entry whose URL mapping equals the name wins. An empty customfield matches any
        // such entry; otherwise the entry's custom field must match too.
        for (int i = 0; i < files.size(); i++)
        {
            FileInfo file = (FileInfo) files.elementAt(i);

            if (file.getUrlMapping().equals(url))
            {
                if (customField.equals(""))
                {
                    fileInfo = file;

                    break;
                }
                else if (file.getCustomField().equals(customField))
                {
                    fileInfo = file;

                    break;
                }
            }
        }

        // Recorded before fileInfo is replaced below, so only names not yet in the list get added
        // once served.
        boolean listed = (fileInfo != null);

        if (fileInfo == null)
        {
            // Unlisted names get a FileInfo built from config defaults: the MIME type by extension
            // or the default type, CONTENT-DISPOSITION or empty, ZIP equal to "enabled" in any
            // case, and the config-wide LOGIN and PASSWORD.
            Properties cfgMeta = config.getProperties();

            // Initialize FileInfo.
            String contentType = config.getMimes().getProperty(FileInfo.getExtension(
                    url));

            if (contentType == null)
            {
                contentType = Keys.DEFAULTCONTENTTYPE;
            }

            String dispo = cfgMeta.getProperty("CONTENT-DISPOSITION");

            if (dispo == null)
            {
                dispo = "";
            }

            boolean zipEnabled = false;
            String zipprop = cfgMeta.getProperty("ZIP");

            if ((zipprop != null) && zipprop.equalsIgnoreCase("enabled"))
            {
                zipEnabled = true;
            }

            String path = null;

            // Only folder and zip configs yield a path; for other configs it stays null.
            if (config instanceof FolderConfig)
            {
                path = ((FolderConfig) config).getPath();
            }
            else if (config instanceof ZipConfig)
            {
                path = ((ZipConfig) config).getPath();
            }

            // The containment check runs only for unlisted names in folder configs that have a
            // path; listed entries never reach it.
            if ((config instanceof FolderConfig) && (path != null) &&
                    !isInsideFolder(path, url))
            {
                log(Debug.INFO, "Download " + url + " refused : outside of folder [" +
                    remoteAddr + "]");
                response.sendError(HttpServletResponse.SC_NOT_FOUND);

                return;
            }

            // Default values (MimesType,ContentDisposition,ZipEnabled) 
            fileInfo = new FileInfo(path, url, url, contentType, dispo,
                    zipEnabled, -1, cfgMeta.getProperty("LOGIN"),
                    cfgMeta.getProperty("PASSWORD"), customField);
        }

        // Check Authorization process.
        String realm = fileInfo.getFilename();

        // Removes the scheme by keeping the text after the last space, so "Basic abc" becomes
        // "abc".
        if ((auth != null) && auth.toLowerCase().startsWith("basic"))
        {
            auth = auth.substring(auth.lastIndexOf(" ") + 1, auth.length());
        }

        int res = this.checkAuth(auth, fileInfo);

        // -1 means no credentials are needed and the request goes on. 0 is logged and goes on. 1
        // asks the client for Basic credentials with a 401.
        if (res != -1)
        {
            log(Debug.INFO, "WWW-Authenticate for " + realm + " [" +
                remoteAddr + "]");

            if (res == 1)
            {
                response.setHeader("WWW-Authenticate",
                    "BASIC realm=\"" + Keys.REALM + "\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);

                return;
            }
        }

        // File's downloads limit check.
        if ((fileInfo.getMaxDownload() > 0) &&
                (fileInfo.getTotalDownload() >= fileInfo.getMaxDownload()))
        {
            // A maximum of zero or less means unlimited. With a maximum of 5, the request that
            // finds a total of 5 gets a 403.
            response.sendError(HttpServletResponse.SC_FORBIDDEN,
                "Downloads limit reached");

            return;
        }

        // Listed entries may carry no type or disposition. The type then falls back to the MIME
        // type for the file name's extension and then to the default. A zip-enabled file always
        // goes out with the zip type, overriding both.
        String fContentType = fileInfo.getContentType();
        String fDispo = fileInfo.getContentDisposition();

        // Set the content type based on its file ext
        if (fContentType == null)
        {
            fContentType = config.getMimes().getProperty(FileInfo.getExtension(
                        realm));

            if (fContentType == null)
            {
                fContentType = Keys.DEFAULTCONTENTTYPE;
            }
        }

        if (fDispo == null)
        {
            fDispo = Keys.DEFAULTCONTENTDISPOSITION;
        }

        // Zip activated.
        if (fileInfo.isZipEnabled())
        {
            fContentType = Keys.ZIPCONTENTTYPE;
        }

        // Data length decides between download, empty response and not found.
        int length = getDataLength(fileInfo, config);

        // A positive length streams the file, zero sends 204, and a negative length (missing,
        // unreadable or no source) sends 404.
        if (length > 0)
        {
            // A name the config does not hold yet is kept, for its counters, once it is served.
            if (!listed)
            {
                // Adding to the config's own vector means later requests find the name as listed
                // and its counters accumulate.
                files.addElement(fileInfo);
            }

            try
            {
                String xLength = "" + length;
                response.setContentType(fContentType);
                // A header stored on the FileInfo wins. Otherwise a non-empty disposition gets
                // ";filename=" plus the URL mapping, e.g. "attachment;filename=docs/a.pdf".
                if (fileInfo.getContentDispositionHeader() != null)
                {
					response.setHeader("Content-Disposition", fileInfo.getContentDispositionHeader());
                }
				else
                {
					if ((fDispo != null) && !fDispo.equals(""))
					{
						response.setHeader("Content-Disposition",
								fDispo + ";filename=" + fileInfo.getUrlMapping());
					}
				}

                // The size of zipped output is unknown until it is compressed, so Content-Length
                // is set only for raw transfers and the log shows a placeholder instead.
                if (!(fileInfo.isZipEnabled()))
                {
                    response.setContentLength(length);
                }
                else
                {
                    xLength = "- zipped on the fly - ???";
                }

                log(Debug.INFO,
                    "Start downloading : " + realm + " " + xLength +
                    " bytes (" + fContentType + ") " + fDispo);
                download(fileInfo, response.getOutputStream(), config);
                // Success is reported to the counters only after the whole stream was written.
                config.notifyCounters(fileInfo, true);
                log(Debug.INFO,
                    "Download successfull [" + fileInfo.getTotalDownload() +
                    "] : " + realm);
            }
            catch (IOException e)
            {
                // Raised when the transfer fails, e.g. the client quits early.
                log(Debug.INFO,
                    "Download " + realm + " cancelled : " + e.getMessage());
                config.notifyCounters(fileInfo, false);
            }
        }
        else if (length == 0)
        {
            response.sendError(HttpServletResponse.SC_NO_CONTENT);
        }
        else
        {
            log(Debug.DEBUG,
                "Download " + realm + " failed : Not exist or not readable");
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static boolean isInsideFolder(String folder, String name)
        throws IOException
    {
        // Compares canonical paths, which resolve ".." and symbolic links. Example: folder
        // "/data/files" and name "../etc/x" give "/data/etc/x", which is not under "/data/files/",
        // so the result is false. The added trailing separator keeps "/data/files2/x" from
        // matching "/data/files". An empty folder resolves both paths against the working
        // directory.
        String basePath = new File(folder).getCanonicalPath();
        File target = (folder.length() == 0) ? new File(name)
                                             : new File(folder, name);
        String targetPath = target.getCanonicalPath();

        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }

        return targetPath.startsWith(basePath);
    }

    private void log(int level, String msg)
    {
        // Prefixes each message with the class name before passing it to the shared Debug
        // instance.
        Debug.getInstance().trace(level,
            this.getClass().getName() + ": " + msg);
    }
}
