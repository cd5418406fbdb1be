package javazoom.download.util;

import java.util.Vector;

/**
 * Folder specific representation of a group of files.
 *
 *
 */

public class FolderConfig extends Config
{
	/**
	 * Folder to list and download.
	 */
	private String path = null;


	/**
	 * Get Folder path.
	 * @return
	 */
	public String getPath()
	{
		return path;
	}

	/*
	 * (non-Javadoc)
	 * @see javazoom.download.util.Config#listFiles(boolean)
	 */
	public Vector listFiles(boolean refresh)
	{
		// Without a download source the stored list is returned unchanged; with one, its result
		// replaces the stored list.
		if (this.getDownloadSource() != null)
			setFiles(this.getDownloadSource().listFiles(this, refresh));
		return getFiles();		
	}

	/**
	 * Set path to list/download.
	 * @param path
	 */
	public void setPath(String path)
	{
        this.path = path;
	}
}
