/*
 * Opens a page in a new MainActivity started for a result with MainActivity.REQUEST_SUB_PAGE. The
 * url, title, title-bar flag, name and param are passed as intent extras. A page that opens this
 * way can report back through the requesting activity's result handling.
 */
package app.handlers;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import kr.telnevel.mall.app.MainActivity;

public final class OpenWebPageTask implements Runnable {
    public final MainActivity.WebBridge host;
    public final String url;
    public final String title;
    public final boolean showTitleBar;
    public final String name;
    public final String param;

    public OpenWebPageTask(MainActivity.WebBridge host, String url, String title, boolean showTitleBar, String name, String param) {
        this.host = host;
        this.url = url;
        this.title = title;
        this.showTitleBar = showTitleBar;
        this.name = name;
        this.param = param;
    }

    @Override
    public final void run() {
        ComponentActivity activity = host.activity;
        Intent intent = new Intent(activity, MainActivity.class);
        // The extra keys "url", "title", "is_show_title_bar", "name" and "param" must match the
        // keys the started activity reads.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_show_title_bar", showTitleBar);
        intent.putExtra("name", name);
        intent.putExtra("param", param);
        activity.startActivityForResult(intent, MainActivity.REQUEST_SUB_PAGE);
    }
}
