/*
 * Fetches the splash JSON from one URL on its own thread and passes the parsed object to the
 * callback, which the constructor requires to be a SplashJsonHandler. A non-200 status, a network
 * error or a body that is not a JSON object leads to a call with null instead. The callback runs
 * on this background thread.
 */
package kr.telnevel.mall.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashInfoFetchThread extends Thread
{
    public final String url;
    public final SplashImageLoader.JsonCallback callback;

    public SplashInfoFetchThread(String url, SplashJsonHandler helper)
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
            // Each of the two timeouts is 10 seconds, so an unreachable or stalled server ends in
            // the null callback instead of blocking the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1024);
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are rejoined with "\n" so the body parses the same as it was sent,
                    // apart from its line endings.
                    metaData.append(line + "\n");
                }
                reader.close();

                JSONObject jObject = new JSONObject(metaData.toString());
                callback.handleResponse(jObject);
            }
            else
            {
                callback.handleResponse(null);
            }
        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
            callback.handleResponse(null);
        }
        finally
        {
            // Also closes the reader's stream when reading failed
            if (connection != null) connection.disconnect();
        }
    }
}
