/*
 * Each instance carries one request's params and listener: BelnoVexManager.send sets them and then
 * starts one inner task on the shared thread pool. The tasks are inner classes, so they read
 * params, listener and context from that instance, and some override complete to store part of the
 * answer before the listener hears it. ObjectListener receives the answer's data object;
 * NetworkDeviceListener receives the token id string.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One request to the push server: params are posted as a form to the endpoint below the server
 * address (the push_server_url setting), and the server's JSON answer {"code", "message",
 * "tokenId", "data"} goes to the listener. Codes 200, 201 and 504 complete; any other code, or
 * no answer, is an error.
 */
public final class NetworkUtility {
    /**
     * Error code for no connection, reported before any request is made.
     */
    public static final String NO_NETWORK = "-1";

    public final Context context;
    /**
     * The shared AsyncTask thread pool, so several requests can run at once.
     */
    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * True from onPreExecute to onPostExecute of a task started on this instance.
     */
    public boolean isRunning = false;
    public HashMap<Object, Object> params;
    /**
     * Object because it may be either listener type; RequestTask.complete casts it to
     * ObjectListener and TokenRequestTask.complete to NetworkDeviceListener, so it must match the
     * task.
     */
    public Object listener;

    public NetworkUtility(Context context) {
        this.context = context;
    }

    public final void setListener(Object listener) {
        this.listener = listener;
    }

    public static void notifyNoNetwork(Object listener) {
        notifyError(listener, NO_NETWORK, "네트워크에 연결되어 있지 않습니다.");
    }

    static void notifyError(Object listener, String code, String message) {
        // A listener of neither type, including null, is ignored.
        if (listener instanceof ObjectListener) ((ObjectListener) listener).onError(code, message);
        else if (listener instanceof NetworkDeviceListener) ((NetworkDeviceListener) listener).onError(code, message);
    }

    public final JSONObject post(String endpoint) throws IOException, JSONException {
        // The endpoint is appended to the push_server_url resource with no separator.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.push_server_url) + endpoint).openConnection();
        // Ten seconds each; a timeout throws IOException, which doInBackground turns into error
        // 500.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuilder body = new StringBuilder();
        // Each key and value passes through String.valueOf, so a null token id is sent as
        // tokenId=null; HashMap order is unspecified, so field order can vary.
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Status 400 and above is read from the error stream, so a JSON error body still reaches
        // the code check.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) text.append(line);
        }
        // readLine drops line breaks, which JSON does not need; a body that is not JSON throws
        // JSONException, which becomes error 500.
        return new JSONObject(text.toString());
    }

    /** Posts to the endpoint given to execute, then hands the answer to complete or the listener's onError. */
    public abstract class RequestTask extends AsyncTask<Object, Void, JSONObject> {
        @Override public final void onPreExecute() {
            isRunning = true;
        }

        /**
         * Runs off the main thread and uses only the first argument, as the endpoint.
         */
        @Override public final JSONObject doInBackground(Object... endpoints) {
            try {
                return post((String) endpoints[0]);
            } catch (IOException | JSONException e) {
                FPLogger.d("request", endpoints[0] + " : " + e);
                // null tells onPostExecute that no answer arrived.
                return null;
            }
        }

        @Override public final void onPostExecute(JSONObject response) {
            // Runs on the main thread, so listeners are called there.
            isRunning = false;
            if (response == null) {
                // No answer, a timeout or an unreadable body all end up here as "500".
                notifyError(listener, "500", "서버에 연결할 수 없습니다.");
                return;
            }
            // optString gives "" for a missing field, so an answer with no code goes to onError
            // with code "".
            String code = response.optString("code");
            String message = response.optString("message");
            // Only the JSON code decides; the HTTP status is not checked, so an error status whose
            // body says "200" still completes.
            if ("200".equals(code) || "201".equals(code) || "504".equals(code)) {
                complete(code, message, response);
            } else {
                notifyError(listener, code, message);
            }
        }

        public void complete(String code, String message, JSONObject response) {
            // result is null when the answer has no "data" object.
            if (listener != null) ((ObjectListener) listener).onComplete(code, message, response.optJSONObject("data"));
        }
    }

    /** Registration requests, which answer with the device's token id. */
    public abstract class TokenRequestTask extends RequestTask {
        @Override public final void complete(String code, String message, JSONObject response) {
            // tokenId is "" when the answer lacks it.
            if (listener != null) ((NetworkDeviceListener) listener).onComplete(code, message, response.optString("tokenId"));
        }
    }

    /**
     * These four add nothing to their base class; the endpoint still comes from execute.
     */
    public final class setDeviceClass extends TokenRequestTask {}
    public final class chgDeviceTokenClass extends TokenRequestTask {}
    public final class setInstallAppClass extends RequestTask {}
    public final class beConnectedClass extends RequestTask {}
    /** A device the server still knows counts as registered now, which restarts the 180-day recheck. */
    public final class deviceInfoClass extends RequestTask {
        @Override public final void complete(String code, String message, JSONObject response) {
            // Runs before the listener, so the date is stored by the time onComplete fires, for
            // "504" as well.
            FPUtility.getInstance(context).onDeviceRegistered();
            super.complete(code, message, response);
        }
    }

    /** Keeps the push state the server accepted. */
    public final class pushEnableClass extends RequestTask {
        @Override public final void complete(String code, String message, JSONObject response) {
            // Reads activity back from this instance's params, so pr holds exactly what was sent,
            // even for "504".
            FPPreferences.getInstance(context).put(String.valueOf(params.get(FPConstants.getInstance().pa())), FPConstants.getInstance().pr());
            super.complete(code, message, response);
        }
    }

    /** Keeps the device's tags. */
    public final class deviceTagClass extends RequestTask {
        @Override public final void complete(String code, String message, JSONObject response) {
            JSONObject data = response.optJSONObject("data");
            // Tags are kept only when data has a "tags" array; otherwise the stored tags stay as
            // they were.
            if (data != null && data.optJSONArray("tags") != null) {
                FPPreferences.getInstance(context).put(data.optJSONArray("tags").toString(), FPConstants.getInstance().tg());
            }
            super.complete(code, message, response);
        }
    }

    /**
     * For answers with a data object; result may be null.
     */
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject result);

        void onError(String code, String message);
    }

    /**
     * For registration answers; tokenId may be empty.
     */
    public interface NetworkDeviceListener {
        void onComplete(String code, String message, String tokenId);

        void onError(String code, String message);
    }
}
