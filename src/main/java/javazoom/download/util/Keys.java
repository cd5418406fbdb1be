package javazoom.download.util;

/**
 * Utility class to store keywords and constants used by Download4J.
 *
 *
 */

public class Keys
{
    /**
     * Download4J Realm.
     */
    public static String REALM = "Download4J Realm";

    /**
     * Default content-type.
     */
    public static String DEFAULTCONTENTTYPE = "application/unknown";

    /**
     * ZIP file content-type.
     */
    public static String ZIPCONTENTTYPE = "application/zip";

    /**
     * Default content-disposition.
     */
    public static String DEFAULTCONTENTDISPOSITION = "";

    /**
     * Logfile name
     */
    public static String LOGFILENAME = "download4j";

    /**
     * Logfile extension
     */
    public static String LOGFILEEXTENSION = ".log";

    /**
     * Logfile date format. Default: -yyyy-MM-dd_HH-mm
     */
    public static String LOGFILEDATEFORMAT = "-yyyy-MM-dd_HH-mm";

    /**
     * Unknown download source.
     */
    public static int UNKNOWN = -1;

    /**
     * Folder based download source.
     */
    public static int FOLDER = 0;

    /**
     * Zip file based download source.
     */
    public static int ZIP = 1;

    /**
     * Database based download source.
     */
    public static int DATABASE = 2;

    /**
     * name parameter when used as servlet.
     */
    public static String FILENAMEPARAMETER = "name";

    /**
     * id parameter of servlet.
     */
    public static String IDPARAMETER = "id";

    /**
     * custom parameter of servlet.
     */
    public static String CUSTOMPARAMETER = "custom";

    /**
     * Enable or disable checking filename specified with FILENAMEPARAMETER.
     */
    public static boolean SECUREFILENAME = true;

    /**
     * Decide what link may not be followed.
     */
    public static String[] BLACKLIST = { "%", ";", ".." };

    /**
     * Mimes.xml by default
     */
    public static String DEFAULTMIMESTYPE = "mimes-type.xml";

    /**
     * Default DownloadSource implementation to use. (ie hardcoded)
     */
    public static String DEFAULTIMPL = "javazoom.download.DownloadDatabaseSource";
    
    /**
     *  Database login
     */
    public static String DBUSER = "user";

    /**
     * Database password
     */
    public static String DBPASSWORD = "password";

    /**
     * Defaut config folder if not specified
     */
    public static String DEFAULTFOLDERDOWNLOADROOT = "downloadroot";

    /**
     * Defaut zip config if not specified
     */
    public static String DEFAULTZIPDOWNLOADROOT = "downloadroot.zip";

}
