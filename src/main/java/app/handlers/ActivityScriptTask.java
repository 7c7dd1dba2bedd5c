/*
 * Runnable, built around a WebBridge, that either runs a JavaScript call in the page or ends the
 * activity with a result, chosen by mode. Modes 0–4, 6 and any other value build the script text
 * "function('argument');" and pass it to the activity's evaluateScript; modes 0, 1, 2 and 4 also
 * log it at debug level. Mode 5 reads function as a status word and finishes the activity,
 * returning an Intent that carries the launching intent's "name" and "param" extras.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import kr.telnevel.mall.app.MainActivity;

public final class ActivityScriptTask implements Runnable {
    /**
     * Only its activity field is used; every branch acts on that activity.
     */
    public final MainActivity.WebBridge holder;
    public final String argument;
    public final String function;

    /**
     * Selects the branch in run(): 5 finishes the activity and every other value evaluates a
     * script.
     */
    public final int mode;

    public ActivityScriptTask(MainActivity.WebBridge holder, String function, String argument, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.function = function;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(mode)
        {
            case 0:
            {
                // For example, function "onResult" and argument "abc" give the script
                // onResult('abc');. A null argument is formatted as the text null, giving
                // onResult('null');.
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
            case 1:
            {
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
            case 2:
            {
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
            case 3:
            {
                // Same script as the logged modes, but mode 3 writes nothing to the log.
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }
            case 4: {
                Log.d(">>>>>>>>>>", String.format("%s('%s');", this.function, this.argument));
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }

            case 5: {
                // The comparison ignores case, so "OK" and "Ok" also count as success; any other
                // value, including null, takes the cancel path.
                boolean isSOK = "ok".equalsIgnoreCase(this.function);
                if (isSOK) {

                    int status_code = Activity.RESULT_OK;

                    Intent cin;
                    // Copies "name" and "param" from the intent that started the activity, so the
                    // caller can tell which request this result answers.
                    Intent o = this.holder.activity.getIntent();
                    cin = new Intent();
                    cin.putExtra("name", o.getStringExtra("name"));
                    cin.putExtra("param", o.getStringExtra("param"));
                    // The "data" extra is set only on success and only when an argument exists;
                    // the caller then gets null for "data".
                    if (this.argument != null) {
                        cin.putExtra("data", this.argument);
                    }

                    // setResult must come before finish() so that the result is delivered to the
                    // activity that started this one.
                    this.holder.activity.setResult(status_code, cin);
                    this.holder.activity.finish();

                } else {

                    // On cancel the identifying extras are still returned, but never any data.
                    int status_code = Activity.RESULT_CANCELED;


                    Intent cin;
                    Intent o = this.holder.activity.getIntent();
                    cin = new Intent();
                    cin.putExtra("name", o.getStringExtra("name"));
                    cin.putExtra("param", o.getStringExtra("param"));

                    this.holder.activity.setResult(status_code, cin);
                    this.holder.activity.finish();

                }
                break;
            }

            case 6: {
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
                break;
            }

            default:
            {
                // Fallback for unlisted modes: the same script evaluation as mode 6, without
                // logging.
                this.holder.activity.evaluateScript(String.format("%s('%s');", this.function, this.argument));
            }
        }

    }
}
