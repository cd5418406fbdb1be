/*
 * Serves files kept as blobs in one database table, whose name, the filename and data columns, the
 * JDBC URL and the login all come from the meta properties. The download, getDataLength and
 * listFiles methods each open their own connection, run one prepared query and release the result
 * set, statement and connection through the three close helpers. listFiles merges the table rows
 * into the config's FileInfo vector. download streams the blob whose row matches a FileInfo
 * filename, either raw or as a one-entry zip.
 */
package javazoom.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javazoom.download.util.Config;
import javazoom.download.util.DatabaseConfig;
import javazoom.download.util.Debug;
import javazoom.download.util.FileInfo;
import javazoom.download.util.Keys;

/**
 * FileSource implementation from Database.
 * It could be used to download files (from any database)
 */
public class DownloadDatabaseSource extends DownloadSource
{
	/**
	 * Size of each chunk copied in download; it is public, static and not final, so changing it
	 * affects every instance.
	 */
	public static int BUFFERSIZE = 4096;

	public DownloadDatabaseSource(Properties meta)
	{
		super(meta);
		// Instanciate driver
		try
		{
			// Loading the DRIVER class lets DriverManager.getConnection find it later; a missing
			// class is only logged, so the problem surfaces as an SQLException on first use.
			Class.forName(getMeta().getProperty("DRIVER"));
		}
		catch (ClassNotFoundException cnfex)
		{
			logMessage(Debug.PANIC,"Class not found : "+cnfex.getMessage());
		}
	}

	/**
	 * The three close helpers accept null and log an SQLException at INFO instead of throwing, so
	 * finally blocks can call them after a partial setup without hiding the first error.
	 */
	private void closeConnection(Connection con)
	{
		try
		{
			if (con != null)
				con.close();		
		}
		catch (SQLException sqlex)
		{
			logMessage(Debug.INFO,"Cannot close connection : "+sqlex.getMessage());			
		}
	}

	private void closeResultSet(ResultSet rs)
	{
		try
		{
			if (rs != null)
				rs.close();
		}
	  catch (SQLException sqlex)
	  {
	    logMessage(Debug.INFO,"Cannot close resultset : "+sqlex.getMessage());
	  }
	}

	private void closeStatement(PreparedStatement stmt)
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
	  catch (SQLException sqlex)
	  {
	    logMessage(Debug.INFO,"Cannot close statement : "+sqlex.getMessage());
	  }
	}

	/** 
	 * Download data from database.
	 * @see javazoom.download.DownloadSource#download(FileInfo, OutputStream)
	 */
	public void download(FileInfo finfo,OutputStream os) throws IOException
	{
		String table = this.getMeta().getProperty("TABLE");
		String fnamecolumn = this.getMeta().getProperty("FILENAMECOLUMN");
		String datacolumn = this.getMeta().getProperty("DATACOLUMN");
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		InputStream is = null;
		try
		{
			conn = DriverManager.getConnection(getMeta().getProperty("URL"),getMeta().getProperty("DBLOGIN"),getMeta().getProperty("DBPASSWORD"));
			// Only the filename is bound as a parameter; the table and column names are
			// concatenated from meta.
			stmt = conn.prepareStatement("SELECT "+datacolumn+" FROM "+table+" WHERE "+fnamecolumn+"= ?");
			stmt.setString(1, finfo.getFilename());
			rs = stmt.executeQuery();
			// When several rows match, the stream of the last non-null blob wins; with no row or
			// only null blobs, is stays null and nothing is written to os.
			while (rs.next())
			{
				Blob ablob = rs.getBlob(datacolumn);
				if (ablob != null)
					is = ablob.getBinaryStream();
			}
		}
    catch (SQLException sqlex)
    {
    	// The finally block below is not reached from here, so resources are released before the
    	// SQLException is rethrown as the IOException the signature allows.
    	closeResultSet(rs);
    	closeStatement(stmt);
    	closeConnection(conn);
    	throw new IOException(sqlex.getMessage());
    }
		// Close all database entities, also when the transfer fails
		try
		{
			// Is there a file to download ?
			if (is != null)
			{
				// No zip required
				if (!finfo.isZipEnabled())
				{
					BufferedInputStream datain = new BufferedInputStream(is);
					int readed = 0;
					byte[] buffer = new byte[BUFFERSIZE];
					while ((readed = datain.read(buffer)) != -1)
					{
						os.write(buffer, 0, readed);
					}
					os.flush();
					// The caller's stream is closed here, so nothing can be written to it after
					// download returns.
					os.close();
					datain.close();								
				}
				// Zip required
				else
				{
					BufferedInputStream datain = new BufferedInputStream(is);
					int readed = 0;
					byte[] buffer = new byte[BUFFERSIZE];
					// Prepare the zip stream
					ZipOutputStream zipout = new ZipOutputStream(os);
					// Add a zip entry named after the file
					zipout.putNextEntry(new ZipEntry(finfo.getFilename()));
					while ((readed = datain.read(buffer)) != -1)
					{
						zipout.write(buffer, 0, readed);
					}
					zipout.closeEntry();
					zipout.flush();
					zipout.close();
					datain.close();							
				}
			}
			// The result set and statement are closed only after the blob stream has been read,
			// since that stream belongs to the open row; the finally closes them again without
			// effect and then the connection.
			rs.close();
			stmt.close();
		}
		catch (SQLException sqlex)
		{
			throw new IOException(sqlex.getMessage());
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(conn);
		}	
	}

	/** 
	* Get file length from database.
	* @see javazoom.download.DownloadSource#getDataLength(FileInfo)
	 */
	public int getDataLength(FileInfo finfo)
	{
		String table = this.getMeta().getProperty("TABLE");
		String fnamecolumn = this.getMeta().getProperty("FILENAMECOLUMN");
		String datacolumn = this.getMeta().getProperty("DATACOLUMN");
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			conn = DriverManager.getConnection(getMeta().getProperty("URL"),getMeta().getProperty("DBLOGIN"),getMeta().getProperty("DBPASSWORD"));
			stmt = conn.prepareStatement("SELECT "+datacolumn+" FROM "+table+" WHERE "+fnamecolumn+"= ?");
			stmt.setString(1, finfo.getFilename());
			rs = stmt.executeQuery();
			// A result of -1 means no matching row or only null blobs, the same value the folder
			// source returns for a missing or unreadable file.
			int size = -1;
			while (rs.next())
			{
				Blob ablob = rs.getBlob(datacolumn);
				if (ablob != null)
					size = (int)ablob.length();
			}
			return size;
		}
		catch (SQLException sqlex)
		{
			// Query errors are logged at PANIC and reported as -1 instead of being thrown.
			logMessage(Debug.PANIC,sqlex.getMessage());
			return -1;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	/** 
	* Get the list of files from the database.
	* @see javazoom.download.DownloadSource#listFiles(Config, boolean)
	 */
	public Vector listFiles(Config config,boolean recurse)
	{
		DatabaseConfig dbconfig = (DatabaseConfig)config;
		// This is the config's own vector: it is modified in place and returned, so new entries
		// remain in the config.
		Vector files = dbconfig.getFiles();
		String table = this.getMeta().getProperty("TABLE");
		String fnamecolumn = this.getMeta().getProperty("FILENAMECOLUMN");
		String datacolumn = this.getMeta().getProperty("DATACOLUMN");
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			conn = DriverManager.getConnection(getMeta().getProperty("URL"),getMeta().getProperty("DBLOGIN"),getMeta().getProperty("DBPASSWORD"));
			stmt = conn.prepareStatement("SELECT "+fnamecolumn+", "+datacolumn+" FROM "+table);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				long length = -1;
				String filename = rs.getString(fnamecolumn);
				Blob ablob = rs.getBlob(datacolumn);
				if (ablob != null)
					length = (int)ablob.length();
				Properties props = dbconfig.getProperties();
				// The MIME type comes from the extension lookup, or the default when none is
				// found; when ZIP is "enabled" in any case, the zip type replaces it.
				String contenttype = dbconfig.getMimes().getProperty(FileInfo.getExtension(filename));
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
				boolean found = false;
				// Update existing fileinfo
				for (int i=0;i<files.size();i++)
				{
					FileInfo fi = (FileInfo) files.elementAt(i);
					// A matching entry keeps any content type and disposition it already has; only
					// its size is refreshed.
					if (fi.getFilename().equals(filename))
					{
						found = true;
						if (fi.getContentType() == null)
							fi.setContentType(contenttype);
						if (fi.getContentDisposition()==null)
							fi.setContentDisposition(Keys.DEFAULTCONTENTDISPOSITION);						
						fi.setSize(length);
						break;
					}
				}
				// Add new fileinfo into the vector
				if ((!found)||(files.size()==0))
				{
					// The zip name swaps the last extension, e.g. "a.tar.gz" becomes "a.tar.zip"
					// and "readme" becomes "readme.zip".
					String zipname = filename;
					if (zip)
					{
						int dot = zipname.lastIndexOf(".");
						if (dot!=-1)
							zipname = zipname.substring(0,dot)+".zip";
						else
							zipname = zipname + ".zip";
					}
					// The folder source passes its folder path as the first argument; here it is
					// null because the data is read from the table by filename.
					FileInfo fi = new FileInfo(null,
							   filename,
							   zipname,
							   contenttype,
							   contentdisp,zip,-1,
							   props.getProperty("LOGIN"),
							   props.getProperty("PASSWORD"),"");
					fi.setSize(length);
					files.addElement(fi);
				}
			}// End while
      return files;
		}
		catch (SQLException sqlex)
		{
			logMessage(Debug.PANIC,sqlex.getMessage());
			// On failure the vector is returned holding whatever rows were merged before the
			// error.
			return files;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(conn);
		}
	}
	/**
	 * @param level
	 * @param msg
	 */
	private void logMessage(int level,String msg)
	{
		Debug.getInstance().trace(level,getClass().getName()+": "+msg);		
	}

}
