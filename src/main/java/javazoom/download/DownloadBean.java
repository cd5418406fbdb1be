package javazoom.download;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import javazoom.download.util.Config;
import javazoom.download.util.Debug;
import javazoom.download.util.FileInfo;
import javazoom.download.util.FolderConfig;
import javazoom.download.util.Keys;
import javazoom.download.util.Repository;

public class DownloadBean implements Serializable
{
	private Config config = null;
	private boolean encodeUrl;
	private boolean standardLink;
	private String virtualPath = null;

	/**
	 * Constructor
	 */
	public DownloadBean()
	{
		standardLink = false;
		encodeUrl = true;
		Debug.getInstance().trace(Debug.DEBUG,getClass().getName()+": DownloadBean instancied");
	}

	/**
	 * Escape a string for URL parameter
	 * @param toEncode : String to be encoded
	 * @return escaped string
	 */
	public String encode(String toEncode)
	{
		if (!encodeUrl)
		  return toEncode;
		// URLEncoder uses form encoding, where a space becomes '+' and a literal '+' becomes %2B.
		// Each '+' token is turned into %20, which yields path-style spaces, so "my file.txt"
		// gives "my+file.txt" and then "my%20file.txt".
		String result = URLEncoder.encode(toEncode);
		StringTokenizer st = new StringTokenizer(result,"+",true);
		String encoded = "";
		// With no token at all, the encoder output is returned unchanged.
		if (st.hasMoreTokens())
		{
			int count = st.countTokens();
			for (int i=0;i<count;i++)
			{
				String val = st.nextToken();
				if (val.equals("+"))
          encoded = encoded + "%20";
         else
          encoded = encoded + val;
			}
		}
		else
			encoded = result;
		return encoded;
	}

	/**
	 * Give current folder configuration
	 * @return Config
	 */
	public Config getConfig()
	{
		return config;
	}

	/**
	 * Build url parameter to download and filename
	 * @param fname
	 * @return url parameter
	 */
	public String getDownloadLink(String fname)
	{
		// Build string link
		StringBuffer sblink = new StringBuffer();
		if (virtualPath != null)
			sblink.append(virtualPath);
		// Standard form is "?<filename param>=name[&<id param>=id]". Path form is "/name[?<id
		// param>=id]", e.g. "/dl/a%20b.zip?<id param>=x".
		if (standardLink)
		{
			// Standard download.<type>
			sblink.append("?").append(Keys.FILENAMEPARAMETER);
			sblink.append("=").append(encode(fname));
			// The id is appended only for a non-empty config id. '&' is used because '?' already
			// opened the query.
			if ((config != null)&&(config.getId()!=null)&&(!config.getId().equals("")))
			  sblink.append("&").append(Keys.IDPARAMETER).append("=").append(encode(config.getId()));
		}
		else
		{
			// Alternative virtual path download.<type>/<fname>
			sblink.append("/").append(encode(fname));
			if ((config != null)&&(config.getId()!=null)&&(!config.getId().equals("")))
			  sblink.append("?").append(Keys.IDPARAMETER).append("=").append(encode(config.getId()));
		}
		return sblink.toString();
	}

	/**
	 * Return FileInfo for internal use points to urlMapping
   * @param urlMapping maps to internal filename
	 * @return the relative file info
	 */
	public FileInfo getFileInfo(String urlMapping)
	{
	  FileInfo fileinfo = null;
	  // Check configuration reference
	  if (config == null)
	  {
	    return null;
	  }
	  if (config.getFiles() == null)
	  {
	    return null;
	  }
    for (int i = 0; i < config.getFiles().size(); i++)
    {
      FileInfo fi = (FileInfo) config.getFiles().elementAt(i);
      if (fi.getUrlMapping().equals(urlMapping))
      {
        fileinfo = fi;
        break;
      }
    }
    return fileinfo;
	}

  /**
   * Return max download allowed for the file pointed by urlMapping
   * @param urlMapping maps to internal filename
   * @return max download
   */
  public int getMaxDownload(String urlMapping)
  {
    // 0 is returned both for an unknown mapping and for a stored 0.
    FileInfo fi = getFileInfo(urlMapping);
    if (fi != null)
    {
      return fi.getMaxDownload();
    }
    return 0;
  }

	/**
	 * Return Total download increment for user/file download combination
	 * @param urlMapping
	 * @return total downloaded
	 */
	public int getTotalDownload(String urlMapping)
	{
	  FileInfo fi = getFileInfo(urlMapping);
	  if (fi != null)
	  {
	    return fi.getTotalDownload();
	  }
	  return 0;
	}

	/**
	 * Return Total incomplete download increment for user/file download combination
	 * @param urlMapping
	 * @return total downloaded
	 */
	public int getTotalIncompleteDownload(String urlMapping)
	{
	  FileInfo fi = getFileInfo(urlMapping);
	  if (fi != null)
	  {
	    return fi.getTotalIncompleteDownload();
	  }
	  return 0;
	}

	public String getVirtualPath()
	{
		return virtualPath;
	}
	
	
	/**
	 * Register a config as folder to download
	 * using properties for Files security (autorised files + perm)
	 * @param id : config id (transmitted with download url)
	 * @param title  folder title
	 * @param folder : folder 
	 * @param props : properties to configure filter, security and zip download.
	 * @return Config : configuration
	 */
	public Config registerFolderConfig(String id, String title, String folder, Properties props)
	{
		Repository repos = Repository.getInstance();
		Config conf = repos.get(id);
		// Does it exist already ?
		if (conf == null)
		{
			conf = new FolderConfig();
			conf.setId(id);
			((FolderConfig) conf).setPath(folder);
			DownloadSource folderSource = new DownloadFolderSource(new Properties());
			conf.setDownloadSource(folderSource);
			// A null props is replaced so that setProperties never receives null, and the default
			// mimes are used.
			if (props == null)
			{
				props = new Properties();
				conf.setMimes(repos.getDefaultMimes());
			}
			else
			{
				// The mime file path joins PATH and CONTENT-TYPE-FILE. Every separator is first
				// turned into '/' and then into the platform one, so "conf\mimes.txt" becomes
				// "conf/mimes.txt" on Unix.
				if ((props.containsKey("PATH"))&&(props.containsKey("CONTENT-TYPE-FILE")))
				{
					Properties filemimes = repos.getMimes((props.getProperty("PATH")+File.separatorChar+props.getProperty("CONTENT-TYPE-FILE"))
																				 .replace('\\','/')
																				 .replace('/',File.separatorChar));
					if (filemimes != null)
					{
						conf.setMimes(filemimes);
					}
				}
				else
					conf.setMimes(repos.getDefaultMimes());
			}
			conf.setDescription(title);
			conf.setProperties(props);
			// Top-level files only (no recursion) are listed before the config is added to the
			// repository.
			conf.listFiles(false);
			repos.add(conf);
		}
		config = conf;
		return config;
	}

	/**
	 * Set config
	 * @param config
	 */
	public void setConfig(Config config)
	{
		this.config = config;
	}

	/**
	 * Set EncodeUrl
	 * @param encodeUrl
	 */
	public void setEncodeUrl(boolean encodeUrl)
	{
		this.encodeUrl = encodeUrl;
	}

	/**
	 * Set standardLink
	 * @param standardLink
	 */
	public void setStandardLink(boolean standardLink)
	{
		this.standardLink = standardLink;
	}

	public void setVirtualPath(String virtualPath)
	{
		this.virtualPath = virtualPath;
	}
}
