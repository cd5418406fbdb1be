/*
 * Receives GET and POST download requests and hands them to one DownloadImpl built in init from
 * the configfile and configpath init parameters. performDownload takes the file name from a
 * request parameter or the path info, optionally strips blacklisted patterns and drops one leading
 * slash. It then packs the Authorization header, client address, uid and custom field into a
 * Properties for process. When init could not build the DownloadImpl, each request that carries a
 * name gets 204.
 */
package javazoom.download;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import javazoom.download.util.Debug;
import javazoom.download.util.Keys;

/**
 * <p>Title: DownloadServlet</p>
 * <p>Description: Download Servlet.</p>
 */
public class DownloadServlet extends HttpServlet
{
    /**
     * Null until init succeeds with both parameters; stays null when either one is missing.
     */
    private DownloadImpl downloadImpl = null;

    public String checkFilename(String url)
    {
        String name = url.trim();

        // Each pattern in Keys.BLACKLIST is removed completely before the next one is applied.
        if (Keys.BLACKLIST != null)
        {
            for (int i = 0; i < Keys.BLACKLIST.length; i++)
            {
                name = removeAll(name, Keys.BLACKLIST[i]);
            }
        }

        return name;
    }

    public void destroy()
    {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        performDownload(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        performDownload(request, response);
    }

    public void init() throws ServletException
    {
        String configfile = this.getInitParameter("configfile");
        String configpath = this.getInitParameter("configpath");

        if (configpath == null)
        {
            // getRealPath may return null, e.g. when the web application is not unpacked, which
            // then leads to the missing-configpath message.
            configpath = getServletContext().getRealPath("/WEB-INF");
        }

        try
        {
            if ((configfile != null) && (configpath != null))
            {
                downloadImpl = new DownloadImpl(configpath, configfile);
            }
            else
            {
                // Missing parameters are only logged; init still succeeds and later requests get
                // 204.
                if (configfile == null)
                {
                    Debug.getInstance().trace(Debug.PANIC,
                        this.getClass().getName() +
                        ": Please setup configfile init parameter in web.xml");
                }

                if (configpath == null)
                {
                    Debug.getInstance().trace(Debug.PANIC,
                        this.getClass().getName() +
                        ": Please setup configpath init parameter in web.xml");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Parse or I/O errors while loading the configuration make init fail.
            throw new ServletException(e);
        }
    }

    public void performDownload(HttpServletRequest request,
        HttpServletResponse response) throws ServletException, IOException
    {
        String url = request.getParameter(Keys.FILENAMEPARAMETER);

        String uid = request.getParameter(Keys.IDPARAMETER);
        String customfield = request.getParameter(Keys.CUSTOMPARAMETER);

        if (url == null)
        {
            url = request.getPathInfo();
        }

        // A null or empty name ends the request without any status being set here.
        if ((url != null) && !url.equals(""))
        {
            // Clean filename (blacklist)
            String filename = url;

            if (Keys.SECUREFILENAME)
            {
                filename = checkFilename(url);
            }

            // Remove leading '/' character.
            if (filename.startsWith("/"))
            {
                // Only one leading slash is removed, so "//a" becomes "/a".
                filename = filename.substring(1, filename.length());
            }

            Properties httpMeta = new Properties();

            String auth = request.getHeader("Authorization");
            String remoteAddr = request.getRemoteAddr();

            if (auth != null)
            {
                httpMeta.setProperty("Authorization", auth);
            }

            if (remoteAddr != null)
            {
                httpMeta.setProperty("RemoteAddr", remoteAddr);
            }

            // customfield and uid are always set, empty when absent, because process calls equals
            // on them.
            if (customfield == null)
            {
                customfield = "";
            }

            httpMeta.setProperty("customfield", customfield);

            if (uid == null)
            {
                uid = "";
            }

            httpMeta.setProperty("uid", uid);

            if (downloadImpl != null)
            {
                try
                {
                    downloadImpl.process(filename, httpMeta, response);
                }
                catch (IOException e)
                {
                    // IOExceptions from process are logged and not rethrown.
                    Debug.getInstance().trace(Debug.INFO,
                        this.getClass().getName() + " Download Error : " +
                        e.getMessage());
                }
            }
            else
            {
                response.sendError(HttpServletResponse.SC_NO_CONTENT);
            }
        }
    }

    private String removeAll(String text, String pattern)
    {
        String result = text;
        int index;

        // Searches again from the start after every cut, so a cut that forms a new match also gets
        // removed: with pattern "../", "..././x" becomes "../x" and then "x".
        while ((index = result.indexOf(pattern)) != -1)
        {
            if (index == 0)
            {
                result = result.substring(pattern.length(), result.length());
            }
            else
            {
                String head = result.substring(0, index);
                String tail = result.substring(index + pattern.length(), result.length());
                result = head + tail;
            }
        }

        return result;
    }
}
