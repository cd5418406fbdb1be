/*
 * Deploys the webapp under src/main/webapp through its web.xml on a free port. It then requests
 * hello.txt from the config with id files and checks the status, body and content type. The server
 * is stopped in finally even when an assertion fails.
 */
package javazoom.download;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The webapp of src/main/webapp deployed through its web.xml.
 */
public class WebappTest
{
    @Test
    public void startsAndServesTheSampleFile() throws Exception
    {
        Server server = new Server(0);
        // The webapp path is relative, so it is resolved against the working directory, which must
        // be the project root.
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        try
        {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/download/hello.txt?id=files")).build(),
                HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            assertEquals("Hello from the download root.\n", response.body());
            assertEquals("text/plain", response.headers().firstValue("Content-Type").get());
        }
        finally
        {
            server.stop();
        }
    }
}
