package javazoom.download.util;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Mimes.xml definition file. It handles mime definition like : 
   <mime-mapping>
        <extension>pdf</extension>
        <mime-type>application/pdf</mime-type>
    </mime-mapping>
 */

public class MimeHandler extends DefaultHandler
{
    /**
     * Mimes.xml extension definition property
     */
    private boolean inExtension = false;

    /**
     * Mimes.xml mime type definition property
     */
    private boolean inMimeType = false;
    
    /**
     * Current extension definition
     */
    private String extension = null;

    /**
     * Current mymt type definition
     */
    private String mimeType = null;


    /**
     * All mime.xml definition
     */
    private Properties mimes = null;

    /**
     * Constructor and initialize default properties.
     */
    public MimeHandler()
    {
    	mimes = new Properties();
    }



    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
    {
        if (inExtension)
        {
            // SAX may deliver an element's text in several chunks, so chunks are appended rather
            // than assigned.
            extension = extension + new String(ch, start, length);
        }
        else if (inMimeType)
        {
            mimeType =  mimeType + new String(ch, start, length);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument()
    {
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName)
    {
        if (qName.equalsIgnoreCase("extension"))
        {
            // Clearing the flags at the end tag keeps whitespace between elements out of the
            // values.
            inExtension = false;
        }
        else if (qName.equalsIgnoreCase("mime-type"))
        {
            inMimeType = false;
        }
        else if (qName.equalsIgnoreCase("mime-mapping"))
        {
            // Stored at the closing tag with the extension as key, e.g. "pdf" maps to
            // "application/pdf"; a later mapping for the same extension overwrites it.
            mimes.setProperty(extension,mimeType);
        }
    }

    /**
     * Get all mime type defined in "mimes.xml"
     * @return Properties mimes for  extension : mime-types
     */
    public Properties getMimes()
    {
    	return mimes;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument()
    {
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
    {
        if (qName.equalsIgnoreCase("extension"))
        {
            inExtension = true;
            // Reset at each start tag so text from the previous mapping does not carry over.
            extension = "";
        }
        else if (qName.equalsIgnoreCase("mime-type"))
        {
            inMimeType = true;
            mimeType = "";
        }
    }
}
