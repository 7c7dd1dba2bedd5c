/*
 * Calls a named page function with one string argument. The argument is quoted as a JSON string,
 * so quotes and backslashes in it can't end the literal. For example, function "cb" with argument
 * null gives String.valueOf(null), which is "null", and the script becomes cb("null");.
 */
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
        switch (actionType) {
            case 0:
                host.bridge.activity.runJavascript(String.format("%s(%s);", functionName, JSONObject.quote(String.valueOf(argument))));
                break;
            default:
                host.bridge.activity.runJavascript(String.format("%s(%s);", functionName, JSONObject.quote(String.valueOf(argument))));
        }
    }
}
