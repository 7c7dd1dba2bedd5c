/*
 * Runnable that builds "function('argument');" from its fields, logs it at debug level and passes
 * it to MainActivity's evaluateScript.
 */
package app.handlers;

import android.util.Log;

import kr.telnevel.mall.app.MainActivity;

public final class ScriptEvalTask implements Runnable {
    public final String argument;
    public final String function;
    public final MainActivity activity;
    public final int mode;
    public ScriptEvalTask(MainActivity activity, String function, String argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.function = function;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode run the same steps; for example, function "cb" and argument
        // "1" evaluate cb('1');.
        switch(mode)
        {
            case 0:
            {
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
            default:
            {
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
        }

    }
}
