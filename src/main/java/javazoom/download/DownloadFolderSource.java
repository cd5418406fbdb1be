package javazoom.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javazoom.download.util.Config;
import javazoom.download.util.FileInfo;
import javazoom.download.util.FolderConfig;
import javazoom.download.util.Keys;

/**
 * FileSource implementation for folder.
 * It could be used to download files (stored in the file system),
 * optionally zip compressed.
 */
public class DownloadFolderSource extends DownloadSource
{
	public static int BUFFERSIZE = 4096;

	public DownloadFolderSource(Properties meta)
	{
		super(meta);
	}

	/** 
	 * Download file from file system.
	 * @see javazoom.download.DownloadSource#download(FileInfo, OutputStream)
	 */
	public void download(FileInfo finfo,OutputStream os) throws IOException
	{
		String fname = finfo.getPath()+File.separatorChar+finfo.getFilename();
		// Zip download is not enable
		if (!finfo.isZipEnabled())
		{
			BufferedInputStream datain = new BufferedInputStream(new FileInputStream(fname));
			try
			{
				int readed = 0;
				// Download file
				byte[] buffer = new byte[BUFFERSIZE];
				while ((readed = datain.read(buffer)) != -1)
				{
					os.write(buffer, 0, readed);
				}
				// Both branches close os.
				os.flush();
				os.close();
			}
			finally
			{
				// The file is closed even when the transfer fails.
				datain.close();
			}
		}
		else
		{
			BufferedInputStream datain = new BufferedInputStream(new FileInputStream(fname));
			try
			{
				int readed = 0;
				// Download file
				byte[] buffer = new byte[BUFFERSIZE];
				// Prepare the zip stream
				ZipOutputStream zipout = new ZipOutputStream(os);
				// The entry is named by the relative filename, e.g. "sub/a.txt", so the zip keeps the
				// subfolder.
				zipout.putNextEntry(new ZipEntry(finfo.getFilename()));
				while ((readed = datain.read(buffer)) != -1)
				{
					zipout.write(buffer, 0, readed);
				}
				zipout.closeEntry();
				zipout.flush();
				zipout.close();
			}
			finally
			{
				datain.close();
			}
		}
	}

	/** 
	* Get file length from file system.
	* @see javazoom.download.DownloadSource#getDataLength(FileInfo)
	 */
	public int getDataLength(FileInfo finfo)
	{
		// Check if you can download this file and get size
		File download = new File(finfo.getPath()+File.separatorChar+finfo.getFilename());
		// Returns -1 when the file is missing or unreadable.
		if (!download.exists())
			return -1;
		if (!download.canRead())
			return -1;
		// Narrowed to int, so files past Integer.MAX_VALUE bytes wrap.
		int length = (int)download.length();
		return length;
	}

	/** 
	* Get the list of file from the file system.
	* @see javazoom.download.DownloadSource#listFiles(Config, boolean)
	 */
	public Vector listFiles(Config config,boolean recurse)
	{
		// Retrieve the files from the config
		FolderConfig folderconfig = (FolderConfig)config;
		Vector files = folderconfig.getFiles();
		// Retrieve the folder to list and recurse if needed
		File fname = new File(folderconfig.getPath());
		if (fname.isDirectory())
		{
			if (fname.canRead())
			{
				Vector folcont = new Vector();
				recurseList(fname,folcont,recurse);
				if (folcont !=null)
				{
					// Update/Add fileinfo
					for (int i=0;i<folcont.size();i++)
					{
						File filefound = (File) folcont.elementAt(i);
						if (filefound.isFile())
						{
							String recursedfname = filefound.getPath();
							// Important : filename in fileinfo is not path+filename
							// Else it will be possible to download from servlet
							// a file outside folder: http://.../download.folder/../conf/mycriticalfile
							// If upper folder matches also a download config !!!
							recursedfname = recursedfname.substring(folderconfig.getPath().length()+1,recursedfname.length());
							// Names are stored with '/', matching URL form on every platform.
							recursedfname = recursedfname.replace(File.separatorChar,'/');
							long length = filefound.length();
							// Get MIME Type
							Properties props = folderconfig.getProperties();
							String contenttype = folderconfig.getMimes().getProperty(FileInfo.getExtension(recursedfname));
							if (contenttype == null)
								contenttype = Keys.DEFAULTCONTENTTYPE;
							String contentdisp = props.getProperty("CONTENT-DISPOSITION"); 
							if (contentdisp == null)
								contentdisp = "";
							boolean zip = false;
							String zipenabled = props.getProperty("ZIP");
							if ((zipenabled != null)&&(zipenabled.equalsIgnoreCase("enabled")))
								zip = true;
							if (zip)
								contenttype = Keys.ZIPCONTENTTYPE;
							// Update fileinfo
							boolean found = false;
							for (int x=0;x<files.size();x++)
							{
								FileInfo fi = (FileInfo) files.elementAt(x);
								if (fi.getFilename().equals(recursedfname))
								{
									found = true;
									if (fi.getContentType() == null)
										fi.setContentType(contenttype);
									if (fi.getContentDisposition()==null)
										// CONTENT-DISPOSITON is required here.
										fi.setContentDisposition(Keys.DEFAULTCONTENTDISPOSITION);
									fi.setSize(length);
									break;
								}
							}
							// Add fileinfo
							if ((!found)||(files.size()==0))
							{
								String zipname = recursedfname;
								if (zip)
								{
									int dot = zipname.lastIndexOf(".");
									if (dot!=-1)
								  	zipname = zipname.substring(0,dot)+".zip";
									else
										zipname = zipname + ".zip";
								}
								FileInfo fi = new FileInfo(folderconfig.getPath(),
														   recursedfname,
														   zipname,
														   contenttype,
														   contentdisp,zip,-1,
														   props.getProperty("LOGIN"),
														   props.getProperty("PASSWORD"),"");
								fi.setSize(length);
								files.addElement(fi);
							}
						}
					}
					// Remove fileinfo
					for (int x=0;x<files.size();x++)
					{
						FileInfo fi = (FileInfo) files.elementAt(x);
						boolean found = false;
						// Look for the fileinfo among the folder contents
						for (int i=0;i<folcont.size();i++)
						{
							File filefound = (File) folcont.elementAt(i);
							if (filefound.isFile())
							{
								// The name must be built exactly as in the add loop above, or
								// every entry would be removed.
								String recursedfname = filefound.getPath();
								// Important : filename in fileinfo is not path+filename
								// Else it will be possible to download from servlet
								// a file outside folder: http://.../download.folder/../conf/mycriticalfile
								// If upper folder matches also a download config !!!
								recursedfname = recursedfname.substring(folderconfig.getPath().length()+1,recursedfname.length());
								recursedfname = recursedfname.replace(File.separatorChar,'/');
								if (recursedfname.equals(fi.getFilename()))
								{
									found = true;
									break;
								}
							}
						}
						if (!found)
						{
							files.remove(fi);
							// Removal shifts later elements left, so x is stepped back to check
							// the element now in slot x.
							x--;
						}
					}// end remove fileinfo
				}//endif folder contents available
			}// endif diectory can be read
		}// endif folder is a directory
		return files;
	}

	/**
	 * Recurse folder to find files
	 * @param fname
	 * @param folcont
	 * @param recurse
	 */
	public void recurseList(File fname, Vector folcont, boolean recurse)
	{
		// listFiles gives null for an unreadable directory, which is skipped. Directories are
		// descended only when recurse is set, and entries that are neither file nor directory are
		// ignored.
		File[] lst = fname.listFiles();
		if (lst != null)
		{
			for (int i=0;i<lst.length;i++)
			{
				if (lst[i].isFile())
				{
					folcont.add(lst[i]);
				}
				else if ((lst[i].isDirectory())&&(recurse))
				{
					recurseList(lst[i],folcont,recurse);
				}
			}
		}
	}
}
