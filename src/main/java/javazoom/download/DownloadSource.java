package javazoom.download;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import javazoom.download.util.Config;
import javazoom.download.util.FileInfo;

/**
 * <p>Title: DownloadSource</p>
 * <p>Description: Base class for sources of downloadable files.</p>
 */
public abstract class DownloadSource implements Serializable
{
    /**
     * Meta stores all parameters (folder path, database schema ...).
     */
    private Properties meta = null;

    /**
     * Main constructor.
     * @param meta
     */
    public DownloadSource(Properties meta)
    {
        this.meta = meta;
    }

    /**
     * Download a file into an OutputStream.
     * @param fileInfo
     * @param os
     */
    abstract public void download(FileInfo fileInfo, OutputStream os)
        throws IOException;

    /**
     * Returns data length for this file.
     * @param fileInfo
     * @return length
     */
    abstract public int getDataLength(FileInfo fileInfo);

    public Properties getMeta()
    {
        return meta;
    }

    /**
     * Lists the files of the given configuration.
     * @return A Vector of FileInfo.
     */
    public abstract Vector listFiles(Config config, boolean recurse);
}
