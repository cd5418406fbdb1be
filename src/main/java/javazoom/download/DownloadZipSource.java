/*
 * Serves entries of a zip archive: the FileInfo path names the archive and its filename names the
 * entry. getDataLength reports the entry's uncompressed size or -1. download copies the entry
 * bytes to the stream, either as stored or, when zip is enabled, rewrapped in a fresh one-entry
 * zip. listFiles merges the archive's file entries into the config's file list. Each call opens
 * and closes its own ZipFile, so no archive handle is kept between calls.
 */
package javazoom.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javazoom.download.util.Config;
import javazoom.download.util.Debug;
import javazoom.download.util.FileInfo;
import javazoom.download.util.Keys;
import javazoom.download.util.ZipConfig;

/**
 * <p>Title: DownloadZipSource</p>
 * <p>Description: DownloadZipSource for Zip archive.</p>
 */
public class DownloadZipSource extends DownloadSource
{
    /**
     * BUFFSIZE of download.
     */
    public static int BUFFERSIZE = 4096;

    /**
     * Main constructor.
     * @param meta
     */
    public DownloadZipSource(Properties meta)
    {
        // This class never reads meta; every path comes from the FileInfo or Config of each call.
        super(meta);
    }

    public void download(FileInfo fileInfo, OutputStream os)
        throws IOException
    {
        String zipPath = fileInfo.getPath();
        // The archive is opened for each call and closed in the finally block whatever the
        // outcome.
        ZipFile zipFile = new ZipFile(zipPath);       

        try
        {
            // The raw branch copies the entry's uncompressed bytes in BUFFERSIZE chunks, then
            // closes the caller's stream.
            if (!fileInfo.isZipEnabled())
            {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipFile.getEntry(
                            fileInfo.getFilename())));
                int bytesRead = 0;
                byte[] buff = new byte[BUFFERSIZE];

                while ((bytesRead = bis.read(buff)) != -1)
                {
                    os.write(buff, 0, bytesRead);
                }

                os.flush();
                os.close();
                bis.close();
            }
            else
            {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipFile.getEntry(
                            fileInfo.getFilename())));
                int bytesRead = 0;
                byte[] buff = new byte[BUFFERSIZE];
                // The zip branch writes a new archive holding one entry named like the source
                // entry, e.g. "docs/a.txt". Closing the ZipOutputStream finishes the archive and
                // also closes the caller's stream.
                ZipOutputStream zos = new ZipOutputStream(os);
                zos.putNextEntry(new ZipEntry(fileInfo.getFilename()));

                while ((bytesRead = bis.read(buff)) != -1)
                {
                    zos.write(buff, 0, bytesRead);
                }

                zos.closeEntry();
                zos.flush();
                zos.close();
                bis.close();
            }
        }
        finally
        {
            // Closing the archive also closes the entry stream when the transfer fails.
            zipFile.close();
        }
    }

    /**
     * Returns data length for this file.
     * @param fileInfo
     * @return length
     */
    public int getDataLength(FileInfo fileInfo)
    {
        // -1 for a missing or unreadable archive, a missing entry, or any error while opening it;
        // process turns all of these into 404.
        File zip = new File(fileInfo.getPath());

        if (!zip.exists())
        {
            return -1;
        }
        else
        {
            if (!zip.canRead())
            {
                return -1;
            }
        }

        // Open Zip
        try
        {
            ZipFile zipFile = new ZipFile(zip);
            ZipEntry zipEntry = zipFile.getEntry(fileInfo.getFilename());
            zipFile.close();

            if (zipEntry != null)
            {
                // getSize is the uncompressed size, or -1 when the archive does not record it; the
                // long is cast to int.
                return (int) zipEntry.getSize();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Lists the entries of the zip archive as FileInfo.
     * @return A Vector of FileInfo.
     */
    public Vector listFiles(Config config, boolean recurse)
    {
        // Adds to the config's own vector in place and returns it; if the archive cannot be
        // opened, the vector comes back unchanged.
        ZipConfig zipConfig = (ZipConfig) config;
        Vector files = zipConfig.getFiles();
        ZipFile zipFile = null;

        try
        {
            zipFile = new ZipFile(new File(zipConfig.getPath()));
        }
        catch (ZipException e)
        {
            Debug.getInstance().trace(Debug.INFO,
                "Cannot list Zip archive : " + e.getMessage());
        }
        catch (IOException e)
        {
            Debug.getInstance().trace(Debug.INFO,
                "Cannot list Zip archive : " + e.getMessage());
        }

        if (zipFile != null)
        {
            Enumeration entries = zipFile.entries();

            if (entries != null)
            {
                while (entries.hasMoreElements())
                {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    // Directory entries are skipped, so only file entries become FileInfo objects.
                    if ((zipEntry != null) && !zipEntry.isDirectory())
                    {
                        String filename = zipEntry.getName();
                        long length = zipEntry.getSize();
                        Properties cfgMeta = zipConfig.getProperties();
                        // Content type
                        String contentType = zipConfig.getMimes().getProperty(FileInfo.getExtension(
                                    filename));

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

                        if ((zipprop != null) &&
                                zipprop.equalsIgnoreCase("enabled"))
                        {
                            zipEnabled = true;
                        }

                        // With zip enabled the type is the zip type, whatever the extension.
                        if (zipEnabled)
                        {
                            contentType = Keys.ZIPCONTENTTYPE;
                        }

                        // Add FileInfo
                        boolean jump = false;

                        // An entry already listed under the same filename is updated rather than
                        // duplicated. A missing type is filled, a missing disposition gets the
                        // global default instead of the config's value, and the size is refreshed.
                        for (int i = 0; i < files.size(); i++)
                        {
                            FileInfo file = (FileInfo) files.elementAt(i);

                            if (file.getFilename().equals(filename))
                            {
                                if (file.getContentType() == null)
                                {
                                    file.setContentType(contentType);
                                }

                                if (file.getContentDisposition() == null)
                                {
                                    file.setContentDisposition(Keys.DEFAULTCONTENTDISPOSITION);
                                }

                                file.setSize(length);
                                jump = true;

                                break;
                            }
                        }

                        if (!jump)
                        {
                            // New entries use the archive path, the entry name in both name
                            // positions, the config's LOGIN and PASSWORD, and an empty custom
                            // field.
                            FileInfo fileInfo = new FileInfo(zipConfig.getPath(),
                                    filename, filename, contentType, dispo,
                                    zipEnabled, -1, cfgMeta.getProperty("LOGIN"),
                                    cfgMeta.getProperty("PASSWORD"), "");
                            fileInfo.setSize(length);
                            files.addElement(fileInfo);
                        }
                    }
                }
            }
            try
            {
                // Reached only when the archive was opened; a failure to close it is logged.
                zipFile.close();
            }
            catch (IOException e)
            {
                Debug.getInstance().trace(Debug.INFO,
                    "Cannot list Zip archive : " + e.getMessage());
            }
        }

        return files;
    }
}
