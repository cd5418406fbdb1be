package javazoom.download.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Repository of download configurations. Repository is a singleton Used by
 * DownloadServlet to find download configuration.
 *
 *
 */

public class Repository {

    /**
     * Singleton instance.
     */
    private static Repository instance = null;

    /**
     * List of configuration.
     */
    private TreeMap configs = null;

    /**
     * Download4J config XML file path.
     */
    private String xmlConf = null;

    /**
     * Constructor.
     */
    private Repository()
    {
        // A TreeMap keeps configs sorted by ID, so getAll iterates and getFirstId picks in
        // ascending ID order.
        configs = new TreeMap();
    }

    /**
     * Add a Config object in repository.
     *
     * @param config Config to store.
     */
    public void add(Config config)
    {
        // A null config is ignored.
        if (config != null)
            configs.put(config.getId(), config);
    }

    /**
     * Returns the Config object corresponding to this ID.
     *
     * @param id Config unique ID.
     * @return Config.
     */
    public Config get(String id)
    {
        // An unknown ID gives null.
        return (Config) configs.get(id);
    }

    /**
     * Return config list.
     *
     * @return All Config stored.
     */
    public Map getAll()
    {
        // Returns the live map, so changes through it affect the repository.
        return configs;
    }

    /**
     * Define default mapping for mime type an corresponding file extension.
     */
    public Properties getDefaultMimes()
    {
        // Reads default mapping file.
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream("javazoom/download/resource/" + Keys.DEFAULTMIMESTYPE);
        MimeHandler mh = new MimeHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Features must be set before newSAXParser, since only parsers created afterwards pick
        // them up.
        disableExternalEntities(factory);
        try
        {
	        SAXParser saxParser = factory.newSAXParser();
	        saxParser.parse(is, mh);
        } catch (ParserConfigurationException pce)
        {
            // Parse failures are only traced at DEBUG level; the caller still gets whatever
            // mappings were read before the failure, possibly none.
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + pce.getMessage());
        } catch (SAXException se)
        {
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + se.getMessage());
        } catch (IOException ie)
        {
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + ie.getMessage());
        }
        return mh.getMimes();
    }

    /**
     * Get first ID key in repository
     *
     * @return
     */
    public String getFirstId()
    {
        String id = null;
        Iterator it = configs.keySet().iterator();
        // null when the repository is empty.
        if (it.hasNext())
            id = (String) it.next();
        return id;
    }

    /**
     * Get singleton instance.
     *
     * @return Repository.
     */
    public static synchronized Repository getInstance()
    {
        if (instance == null)
            instance = new Repository();
        return instance;
    }

    /**
     * Define default mapping for mime type an corresponding file extension. Add
     * properties from an external XML file like Mimes.xml
     */
    public Properties getMimes(String body)
    {
        MimeHandler mh = new MimeHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        disableExternalEntities(factory);
        try {
	        SAXParser saxParser = factory.newSAXParser();
	        // body is treated as a file path, not XML text.
	        saxParser.parse(new File(body), mh);
        } catch (ParserConfigurationException pce)
        {
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + pce.getMessage());
        } catch (SAXException se)
        {
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + se.getMessage());
        } catch (IOException ie)
        {
            Debug.getInstance().trace(Debug.DEBUG, "Cannot get DefaultMimes : " + ie.getMessage());
        }
        return mh.getMimes();
    }

    /**
     * Turn off external entity and external DTD resolution where the parser supports it.
     */
    private static void disableExternalEntities(SAXParserFactory factory)
    {
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (int i = 0; i < features.length; i++)
        {
            try
            {
                // Each feature is set on its own, so one the parser rejects does not stop the
                // others from being applied.
                factory.setFeature(features[i], false);
            } catch (Exception e)
            {
                // Feature not supported by this parser.
            }
        }
    }
 
    /**
     * Get Download4J config XML file.
     *
     * @return
     */
    public String getXmlConf()
    {
        return xmlConf;
    }

    /**
     * Remove a Config in repository.
     *
     * @param id
     */
    public void remove(String id)
    {
        configs.remove(id);
    }

    /**
     * Set Download4J config XML file.
     *
     * @param xmlConf
     */
    public void setXmlConf(String xmlConf)
    {
        this.xmlConf = xmlConf;
    }
    
}
