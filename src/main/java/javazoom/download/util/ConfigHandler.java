package javazoom.download.util;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Config.xml file. Used by Repository to initialize download
 * source.
 *
 */

public class ConfigHandler extends DefaultHandler {

	/**
	 * Debugging/logfile log level.
	 */
	private int logLevel = 0;

	/**
	 * Debugging/logfile log folder.
	 */
	private String logFolder = null;

	/**
	 * Config file path.
	 */
	private String xmlConfPath = null;

	/**
	 * Config currently being parsed.
	 */
	private Config config = null;

	/**
	 * Repository instance
	 */
	private Repository repository = null;


	/**
	 * Constructor.
	 *
	 * @param xmlConf
	 */
	public ConfigHandler(String xmlConf)
	{
		// Every handler writes its path into the one shared Repository, so the most recently built
		// handler's path is the one it reports.
		this.xmlConfPath = xmlConf;
		repository = Repository.getInstance();
		repository.setXmlConf(xmlConf);
	}

	/*
	 * Parser callbacks.
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName)
	{
	}

	/**
	 * Get logfile/Debug log folder.
	 * @return
	 */
	public String getLogFolder()
	{
		return logFolder;
	}

	/**
	 * Get Debug log level.
	 * @return
	 */
	public int getLogLevel()
	{
		return logLevel;
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
		// Get general debug level.
		if (qName.equalsIgnoreCase("download"))
		{
			logFolder = attributes.getValue("LOGFOLDER");
			// An empty LOGFOLDER falls back to the config path; an absent one stays null.
			if ((logFolder != null) && logFolder.equals("")) logFolder = xmlConfPath;
			String level = attributes.getValue("LOGLEVEL");
			// An absent or empty LOGLEVEL keeps the current level, and a non-numeric one resets it
			// to 0.
			if ((level != null) && (!level.equals("")))
			{
				try
				{
					logLevel = Integer.parseInt(level);
				}
				catch (NumberFormatException nfe)
				{
					logLevel = 0;
				}
			}
		}
		// Folder based download.
		else if (qName.equalsIgnoreCase("folder"))
		{
			// Each folder, zip or database element becomes the current config; later schema,
			// properties and file elements attach to the most recent one.
			config = new FolderConfig();
			Vector files = new Vector();
			String path = attributes.getValue("PATH");
			if ((path == null) || path.equals(""))
				path = xmlConfPath + "/" + Keys.DEFAULTFOLDERDOWNLOADROOT; 
			// Both slash kinds become the platform separator, e.g. "a\b/c" turns into "a/b/c" on
			// Unix and "a\b\c" on Windows.
			path = path.replace('\\', '/').replace('/', File.separatorChar);
			((FolderConfig) config).setPath(path);
			config.setFiles(files);
			String id = attributes.getValue("ID");
			if (id != null)
				config.setId(id);
			String description = attributes.getValue("DESC");
			if (description != null)
				config.setDescription(description);
			// Repository keys configs by ID, so a repeated ID replaces the earlier config.
			repository.add(config);
		}
		// Zip based download.
		else if (qName.equalsIgnoreCase("zip"))
		{
			config = new ZipConfig();
			Vector files = new Vector();
			String path = attributes.getValue("PATH");
			// An absent or empty PATH gets the default downloadroot.zip next to the config file.
			if ((path == null) || path.equals(""))
			path = xmlConfPath + "/" + Keys.DEFAULTZIPDOWNLOADROOT;
			path = path.replace('\\', '/').replace('/', File.separatorChar);
			((ZipConfig) config).setPath(path);
			config.setFiles(files);
			String id = attributes.getValue("ID");
			if (id != null)
				config.setId(id);
			String description = attributes.getValue("DESC");
			if (description != null)
				config.setDescription(description);
			repository.add(config);
		}
		// Table based download.
		else if (qName.equalsIgnoreCase("database"))
		{
			config = new DatabaseConfig();
			Vector files = new Vector();
			config.setFiles(files);
			((DatabaseConfig) config).setUrl(attributes.getValue("URL"));
			((DatabaseConfig) config).setDriver(attributes.getValue("DRIVER"));
			Properties credential = new Properties();
			// Credentials are stored under Keys.DBUSER and Keys.DBPASSWORD, not under the XML
			// attribute names; an absent attribute stays absent.
			if (attributes.getValue("DBLOGIN") != null)
				credential.setProperty(Keys.DBUSER, attributes.getValue("DBLOGIN"));
			if (attributes.getValue("DBPASSWORD") != null)
				credential.setProperty(Keys.DBPASSWORD, attributes.getValue("DBPASSWORD"));
			((DatabaseConfig) config).setCredentials(credential);
			String implementation = attributes.getValue("IMPL");
			if ((implementation == null) || (implementation.equals("")))
				implementation = Keys.DEFAULTIMPL;
			((DatabaseConfig) config).setImplementation(implementation);
			String id = attributes.getValue("ID");
			if (id != null)
				config.setId(id);
			String description = attributes.getValue("DESC");
			if (description != null)
				config.setDescription(description);
			repository.add(config);
		}
		else if (qName.equalsIgnoreCase("schema"))
		{
			// Every attribute is copied under its own name into the schema of the most recent
			// database element.
			Properties prop = new Properties();
			int length = attributes.getLength();
			for (int i = 0; i < length; i++)
			{
				prop.setProperty(attributes.getQName(i), attributes.getValue(i));
			}
			((DatabaseConfig) config).setSchema(prop);
		}
		// Properties
		else if (qName.equalsIgnoreCase("properties"))
		{
			Properties prop = new Properties();
			int length = attributes.getLength();
			for (int i = 0; i < length; i++)
			{
				prop.setProperty(attributes.getQName(i), attributes.getValue(i));
			}
			// define default folder value ie.. PATH=ConfigPath
			String path = prop.getProperty("PATH");
			// Each properties element replaces the config's properties as a whole rather than
			// merging with earlier ones.
			if (path == null || path.equals(""))
			{ 
				prop.setProperty("PATH", xmlConfPath);
			}
			config.setProperties(prop);
		}
		// There are some files in config folder.
		else if (qName.equalsIgnoreCase("file"))
		{
			String name = attributes.getValue("NAME");
			String path = attributes.getValue("PATH");
			// Path order: the file's own PATH, then the enclosing folder or zip path, otherwise
			// "".
			if ((path != null) && (!path.equals("")))
				path = path.replace('\\', '/').replace('/', File.separatorChar);
			else if (config instanceof FolderConfig)
				path = ((FolderConfig) config).getPath();
			else if (config instanceof ZipConfig)
				path = ((ZipConfig) config).getPath();
			else
				path = "";
			
			String urlMapping = attributes.getValue("URLMAPPING");
            // With no URLMAPPING the file is exposed under its NAME.
            if ((urlMapping == null) || (urlMapping.equals("")))
                urlMapping = name;
            
			String contentType = attributes.getValue("CONTENT-TYPE");
			String contentDisposition = attributes.getValue("CONTENT-DISPOSITION");
			boolean zip = false;
			// A ZIP attribute on the file wins, and any value other than "enabled" turns zipping
			// off even if the config enables it.
			if (attributes.getValue("ZIP") != null)
			{
				if (attributes.getValue("ZIP").equalsIgnoreCase("enabled"))
					zip = true;
				else
					zip = false;
			}
			// If we don't have ZIP specific value then we can concatenate Config and FileInfo value.
			else
			{
				Properties prop = config.getProperties();
				String zipconf = prop.getProperty("ZIP");
				if ((zipconf != null) && (zipconf.equalsIgnoreCase("enabled")))
					zip=true;
			}
			// -1 when MAXDOWNLOAD is absent or empty; a non-numeric value throws
			// NumberFormatException out of this callback.
			int maxDownload = -1;
			String max = attributes.getValue("MAXDOWNLOAD");
			if ((max != null) && (!max.equals("")))
				maxDownload = Integer.parseInt(max);
			// LOGIN and PASSWORD fall back to config properties only when the attribute is absent,
			// so a properties element must come before the file elements that inherit from it; an
			// empty attribute stays empty.
			String login =attributes.getValue("LOGIN");
			// Check if we have common value for Folder or Zip element.
			if (login == null)
			{
				Properties prop = config.getProperties();
				login = prop.getProperty("LOGIN");
			}
			String password = attributes.getValue("PASSWORD");
			// Check if we have common value for Folder or Zip element.
			if (password == null)
			{
				Properties prop = config.getProperties();
				password = prop.getProperty("PASSWORD");
			}			
			String custom = attributes.getValue("CUSTOM");
			if (custom == null) custom = "";
			FileInfo file = new FileInfo(path, name, urlMapping, contentType, contentDisposition, zip, maxDownload, login, password, custom);
			// Files are appended to the current config in document order.
			config.getFiles().addElement(file);
		}
	}

	/**
	 * Get config file path.
	 * @return
	 */
	public String getConfigPath()
	{
		return xmlConfPath;
	}

	/**
	 * Get Repository instance.
	 * @return
	 */
	public Repository getRepository()
	{
		return repository;
	}

	/**
	 * Get the last parsed config.
	 * @return
	 */
	public Config getConfig()
	{
		return config;
	}
}
