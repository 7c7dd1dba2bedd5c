package app.handlers;

import kr.telnevel.mall.app.MainActivityResultListener;

import org.json.JSONObject;

public final class JsEvalTask implements Runnable {
    public final int actionType;
    public final MainActivityResultListener host;
    public final String functionName;
    public final String argument;

    public JsEvalTask(MainActivityResultListener host, String functionName, String argument, int actionType) {
        this.actionType = actionType;
        this.host = host;
        this.functionName = functionName;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int option = actionType;
        MainActivityResultListener owner = host;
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
