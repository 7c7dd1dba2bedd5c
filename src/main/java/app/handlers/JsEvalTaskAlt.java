package app.handlers;

import kr.telnevel.mall.app.MainActivityNotifyListener;

import org.json.JSONObject;

public final class JsEvalTaskAlt implements Runnable {
    public final int actionType;
    public final MainActivityNotifyListener host;
    public final String functionName;
    public final String argument;

    public JsEvalTaskAlt(MainActivityNotifyListener host, String functionName, String argument, int actionType) {
        this.actionType = actionType;
        this.host = host;
        this.functionName = functionName;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int option = actionType;
        MainActivityNotifyListener owner = host;
        String name = functionName;
        String value = argument;
        switch (option) {
            case 0:
                owner.bridge.this$0.runJavascript(String.format("%s(%s);", name, JSONObject.quote(String.valueOf(value))));
                break;
            default:
                owner.bridge.this$0.runJavascript(String.format("%s(%s);", name, JSONObject.quote(String.valueOf(value))));
        }
    }
}
