package kr.telnevel.mall.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

// Finishes immediately and brings the app's existing task to front, or starts MainActivity if none is running
public class AlertActivity extends Activity {
   ///////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////// overriding methods
 ///////////////////////////////////////////////////////////////////////////////////////
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only marks the activity to close once onCreate returns, so the task lookup and
        // the launch below still run.
        this.finish();

        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < recentTasks.size(); i++) {
            Log.d("Executed app", "Application executed : " + recentTasks.get(i).toString());
            if (recentTasks.get(i).baseActivity != null) {
                Log.d("Executed app", "Application executed : " + recentTasks.get(i).baseActivity.toShortString() + "\t\t ID: " + recentTasks.get(i).id + "");
                // The first task whose base activity's component string contains the package name,
                // and which this activity did not start itself, counts as the app's own; it is
                // brought to front and nothing new is started.
                if (recentTasks.get(i).baseActivity.toShortString().contains("kr.telnevel.mall.app") && !recentTasks.get(i).baseActivity.equals(this.getComponentName())) {
                    activityManager.moveTaskToFront(recentTasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }
            }
        }

        // Reached only when no running task matched, so a fresh MainActivity is launched.
        this.startActivity(new Intent(this, MainActivity.class));
    }

}
