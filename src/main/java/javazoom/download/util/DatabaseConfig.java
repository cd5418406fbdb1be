package javazoom.download.util;

import java.util.Properties;
import java.util.Vector;

/**
 * Database specific representation of a group of files. Used sor storing JDBC
 * config info.
 *
 *
 */

public class DatabaseConfig extends Config {

	/**
	 * JDBC Url.
	 */
	private String url = null;

	/**
	 * JDBC driver.
	 */
	private String driver = null;

	/**
	 * JDBC Login/Password
	 */
	private Properties credentials = null;

	/**
	 * JDBC Schema file info
	 */
	private Properties schema = null;

	/**
	 * DownloadDatabaseSource implementation to use. By default :
	 * javazoom.download.DownloadDatabaseSource.
	 */
	private String implementation = null;

	/**
	 * Constructor.
	 */
	public DatabaseConfig()
	{
		super();
		driver = null;
		credentials = null;
		schema = null;
	}

	/**
	 * Get JDBC Login & Password
	 * @return
	 */
	public Properties getCredentials()
	{
		return credentials;
	}

	/**
	 * Get JDBC Driver.
	 * @return
	 */
	public String getDriver()
	{
		return driver;
	}

	/**
	 * Get DownloadSource implementation to use.
	 * @return
	 */
	public String getImplementation()
	{
		return implementation;
	}

	/**
	 * Get JDBC Schema info.
	 * @return
	 */
	public Properties getSchema()
	{
		return schema;
	}

	/**
	 * Get JDBC URL.
	 * @return
	 */
	public String getUrl()
	{
		return url;
	}

	/*
	 * (non-Javadoc)
	 * @see javazoom.download.util.Config#listFiles(boolean)
	 */
	public Vector listFiles(boolean refresh)
	{
		// Without a download source the stored list is returned as is; with one, its result
		// replaces the stored list, and a null result turns into an empty vector through getFiles.
		if (this.getDownloadSource() != null)
			setFiles(this.getDownloadSource().listFiles(this, refresh));
		return getFiles();
	}

	/**
	 * Set JDBC login & password.
	 * @param credentials
	 */
	public void setCredentials(Properties credentials)
	{
		// ConfigHandler fills this with the keys Keys.DBUSER and Keys.DBPASSWORD.
		this.credentials = credentials;
	}

	/**
	 * Set JDBC driver.
	 * @param driver
	 */
	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	/**
	 * Set DownloadSource implementation to use.
	 * @param implementation
	 */
	public void setImplementation(String implementation)
	{
		this.implementation = implementation;
	}

	/**
	 * Set JDBC Schema info for javazoom.download.DownloadDatabaseSource
	 * @param schema
	 */
	public void setSchema(Properties schema)
	{
		this.schema = schema;
	}

	/**
	 * Set JDBC URL.
	 * @param url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
}
