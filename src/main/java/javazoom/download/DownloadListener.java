package javazoom.download;

import javazoom.download.util.Config;

/**
 * This interface is used for Configuration listener.
 */
public interface DownloadListener
{
    /**
     * Called when the files of a configuration were updated.
     * @param config
     */
    void update(Config config);

    /**
     * Called when a file not known before was added to a configuration.
     * @param filename
     */
    void updateFilename(String filename);
}
