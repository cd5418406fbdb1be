package javazoom.download.util;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import javazoom.download.DownloadListener;
import javazoom.download.DownloadSource;

/**
 * Abstract representation of a downloadable group of files. Config object are
 * created by concrete DownloadSource. Objects are stored in the Repository.
 *
 *
 */

public abstract class Config implements Serializable {

	/**
	 * List of FileInfo object.
	 */
	private Vector files = null;

	/**
	 * Config ID unique key
	 */
	private String id = null;

	/**
	 * Config description.
	 */
	private String description = null;

	/**
	 *  Config repository.
	 */
	private DownloadSource downloadSource = null;

	/**
	 *  Mime Types matching.
	 */
	private Properties mimes = null;

	/**
	 *  Config specific properties like PATH download, DBLOGIN, DBPASSWORD...
	 */
	private Properties properties = null;

	/**
	 * List of DownloadListeners (GUI).
	 */
	private Vector listeners = null;

	/**
	 * Config object constructor.
	 */
	public Config()
	{
		files = null;
		id = null;
		description = null;
		downloadSource = null;
		mimes = null;
		// The listener vector is the only collection created eagerly, so the listener methods
		// never meet a null list; the other fields stay null until set or first read.
		listeners = new Vector();
	}

	/**
	 * Add a download process listener.
	 *
	 * @param listener
	 */
	public void addListener(DownloadListener listener)
	{
		// A listener already in the list is ignored, so it is added and given the current state
		// only once.
		if (!this.listeners.contains(listener))
		{
			this.listeners.add(listener);
			// The new listener is told of this config right away, after it has joined the list.
			listener.update(this);
		}
	}

	/**
	 * Get description.
	 *
	 * @return String
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Get download repository.
	 *
	 * @return DownloadSource
	 */
	public DownloadSource getDownloadSource()
	{
		return this.downloadSource;
	}

	/**
	 * Get file list. These files are available on server side.
	 *
	 * @return Vector
	 */
	public Vector getFiles()
	{
		// Created on first read, so callers always get a non-null vector; elements added to it
		// stay here until setFiles replaces the vector.
		if (this.files == null)
			this.files = new Vector();
		return this.files;
	}

	/**
	 * Get Config unique ID.
	 *
	 * @return String
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Get listeners vector.
	 *
	 * @return Vector
	 */
	public Vector getListeners()
	{
		return listeners;
	}

	/**
	 * Get mapping MimeType => Extension
	 *
	 * @return Properties
	 */
	public Properties getMimes()
	{
		// Same lazy creation as getFiles; getProperties below follows the same rule.
		if (mimes == null)
			mimes = new Properties();
		return mimes;
	}

	/**
	 * Get properties like PATH download, DBLOGIN, DBPASSWORD ...
	 *
	 * @return Properties
	 */
	public Properties getProperties()
	{
		if (properties == null)
			properties = new Properties();
		return properties;
	}

	/**
	 * Get list of available files for download.
	 *
	 * @param refresh force repository to list files for download
	 * @return Vector
	 */
	public abstract Vector listFiles(boolean refresh);

	/**
	 * Get file list. These files are available and NOT deleted on server side.
	 *
	 * @return Vector
	 */
	public Vector listFiles()
	{
		return this.listFiles(false);
	}

	/**
	 * Notify listener that FileInfo download succeed, updates counters.
	 *
	 * @param file FileInfo
	 * @param ok boolean
	 */
	public void notifyCounters(FileInfo file, boolean ok)
	{
		// Counters change before listeners are told, so listeners are notified after the FileInfo
		// is updated.
		if (ok) file.addDownload();
		else file.addIncompleteDownload();
		Vector listeners = getListeners();
		for (int i = 0; i < listeners.size(); i++)
		{
			DownloadListener listener = (DownloadListener) listeners.elementAt(i);
			listener.updateFilename(file.getFilename()); // Sounds like a bad design.
		}
	}

	/**
	 * Notify listeners that download config changed.
	 */
	public void notifyListeners()
	{
		// Updates Listeners
		Vector listeners = getListeners();
		for (int i = 0; i < listeners.size(); i++)
		{
			DownloadListener listener = (DownloadListener) listeners.elementAt(i);
			listener.update(this);
		}
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener DownloadListener
	 */
	public void removeListener(DownloadListener listener)
	{
		// Removing a listener that was never added leaves the list unchanged.
		this.listeners.remove(listener);
	}

	/**
	 * Set description.
	 *
	 * @param description String
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Set download repository.
	 *
	 * @param source DownloadSource
	 */
	public void setDownloadSource(DownloadSource source)
	{
        this.downloadSource = source;
	}

	/**
	 * Set file list.
	 *
	 * @param files Vector
	 */
	public void setFiles(Vector files)
	{
		this.files = files;
	}

	/**
	 * Set unique download config id.
	 *
	 * @param id String
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Map MimeType matching.
	 *
	 * @param mimes Properties
	 */
	public void setMimes(Properties mimes)
	{
		this.mimes = mimes;
	}

	/**
	 * Set specific config properties like PATH download, DBLOGIN, DBPASSWORD ...
	 *
	 * @param properties Properties
	 */
	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}
}
