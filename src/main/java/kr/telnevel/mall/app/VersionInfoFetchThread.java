/*
 * Fetches version info JSON from one URL on its own thread and passes the parsed object to
 * handleVersionResponse of the callback, which the constructor requires to be a
 * VersionJsonHandler. A non-200 status, a network error or a body that is not a JSON object leads
 * to a call with null. The callback runs on this background thread.
 */
package kr.telnevel.mall.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionInfoFetchThread extends Thread
{
    public final String url;
    public final UpdateChecker.UpdateCheckCallback callback;

    public VersionInfoFetchThread(String url, VersionJsonHandler helper)
    {
        super();
        this.url = url;
        this.callback = helper;
    }

    @Override public final void run()
    {
        StringBuilder metaData = new StringBuilder();
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(10000);
            // Each timeout is 10 seconds, so an unreachable server leads to the null callback
            // instead of blocking the thread.
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1024);
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are rejoined with "\n" before the text is parsed as one JSON object.
                    metaData.append(line + "\n");
                }
                reader.close();

                JSONObject jObject = new JSONObject(metaData.toString());
                callback.handleVersionResponse(jObject);
            }
            else
            {
                callback.handleVersionResponse(null);
            }
        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
            callback.handleVersionResponse(null);
        }
        finally
        {
            // Also closes the reader's stream when reading failed
            if (connection != null) connection.disconnect();
        }
    }
}
