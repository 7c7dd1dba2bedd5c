/*
 * Runs one command from the web page, chosen by commandType. Cases 0 to 3 read a value from the
 * "options" object inside the JSON payload and act on it. For example, {"options":{"text":"abc"}}
 * with type 0 copies "abc". Any other type treats the payload itself as script and runs it in the
 * page.
 */
package app.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import kr.telnevel.mall.app.MainActivity;

import org.json.JSONObject;

public final class JsCommandTask implements Runnable {
    public final int commandType;
    public final MainActivity.WebBridge host;
    public final String payload;

    public JsCommandTask(MainActivity.WebBridge host, String payload, int commandType) {
        this.commandType = commandType;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (commandType) {
            case 0:
                // Copy options.text to the clipboard
                try {
                    // A missing "options" object or "text" key, or a malformed payload, throws
                    // JSONException, which is caught below; in that case nothing reaches the
                    // clipboard.
                    String text = new JSONObject(payload).getJSONObject("options").getString("text");
                    ((ClipboardManager) host.activity.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText(text, text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Open options.url in an external viewer
                try {
                    String url = new JSONObject(payload).getJSONObject("options").getString("url");
                    // Uri.parse does not validate the URL, so an unusable value only fails when
                    // startActivity finds no handler, and that exception is caught below.
                    host.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Share options.url as plain text through a chooser
                try {
                    String url = new JSONObject(payload).getJSONObject("options").getString("url");
                    Intent intent = new Intent("android.intent.action.SEND");
                    // NEW_TASK lets the share intent start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("android.intent.extra.TEXT", url);
                    intent.setType("text/plain");
                    Intent chooser = Intent.createChooser(intent,
                            "\uce5c\uad6c\uc5d0\uac8c \uacf5\uc720\ud558\uae30");
                    host.activity.startActivity(chooser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Load options.url in this activity
                try {
                    String url = new JSONObject(payload).getJSONObject("options").getString("url");
                    MainActivity activity = host.activity;
                    // currentUrl is recorded before loading, so the activity's stored URL already
                    // matches the page being requested.
                    activity.currentUrl = url;
                    activity.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Every type other than 0 to 3 falls through to here, and the raw payload is
                // logged and run as script unchanged.
                Log.d(">>>>>>>>>>", payload);
                host.activity.runJavascript(payload);
        }
    }
}
