package javazoom.download.util;

import java.io.Serializable;

/**
 * A downloadable file of a Config: where it is read from, how it is sent,
 * who may get it and how often it was downloaded.
 *
 *
 */

public class FileInfo implements Serializable {

	/**
	 * Folder or zip archive holding the file (null for a database).
	 */
	private String path = null;

	/**
	 * File name inside the path.
	 */
	private String filename = null;

	/**
	 * Name the file is requested under.
	 */
	private String urlMapping = null;

	private String contentType = null;

	private String contentDisposition = null;

	/**
	 * Send the file zipped on the fly.
	 */
	private boolean zipEnabled = false;

	/**
	 * Complete downloads allowed, 0 or less for no limit.
	 */
	private int maxDownload = -1;

	/**
	 * HTTP Basic credentials, none when empty.
	 */
	private String login = null;

	private String password = null;

	/**
	 * Picks one of the files sharing an URL mapping.
	 */
	private String customField = null;

	private long size = -1;

	private int totalDownload = 0;

	private int totalIncompleteDownload = 0;

	/**
	 * Constructor.
	 */
	public FileInfo(String path, String filename, String urlMapping, String contentType,
		String contentDisposition, boolean zipEnabled, int maxDownload, String login,
		String password, String customField)
	{
		this.path = path;
		this.filename = filename;
		this.urlMapping = urlMapping;
		this.contentType = contentType;
		this.contentDisposition = contentDisposition;
		this.zipEnabled = zipEnabled;
		this.maxDownload = maxDownload;
		this.login = login;
		this.password = password;
		this.customField = customField;
	}

	/**
	 * Count a complete download.
	 */
	public synchronized void addDownload()
	{
		totalDownload++;
	}

	/**
	 * Count a broken download.
	 */
	public synchronized void addIncompleteDownload()
	{
		totalIncompleteDownload++;
	}

	public String getContentDisposition()
	{
		return contentDisposition;
	}

	/**
	 * Get the whole Content-Disposition header when the disposition names the
	 * file already, e.g. attachment; filename="a b.pdf".
	 * @return header or null
	 */
	public String getContentDispositionHeader()
	{
		if ((contentDisposition != null) && (contentDisposition.indexOf("filename") != -1))
			return contentDisposition;
		return null;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getCustomField()
	{
		return customField;
	}

	/**
	 * Get the extension of a file name: "pdf" for "docs/a.b.pdf", "" for none.
	 * @param name
	 * @return extension
	 */
	public static String getExtension(String name)
	{
		String last = name.substring(name.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		if (dot == -1)
			return "";
		return last.substring(dot + 1);
	}

	public String getFilename()
	{
		return filename;
	}

	public String getLogin()
	{
		return login;
	}

	public int getMaxDownload()
	{
		return maxDownload;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPath()
	{
		return path;
	}

	public synchronized int getTotalDownload()
	{
		return totalDownload;
	}

	public synchronized int getTotalIncompleteDownload()
	{
		return totalIncompleteDownload;
	}

	public String getUrlMapping()
	{
		return urlMapping;
	}

	public boolean isZipEnabled()
	{
		return zipEnabled;
	}

	public void setContentDisposition(String contentDisposition)
	{
		this.contentDisposition = contentDisposition;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
