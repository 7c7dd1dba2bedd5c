/*
 * Runnable that performs one of three UI actions on a MainActivity, chosen by mode. Mode 0 hides
 * the close button and title bar. Mode 1 broadcasts the finish-all action, and any other mode
 * broadcasts the stop-progress action, both of which the FinishReceiver registered by
 * MediaActivity handles.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import kr.telnevel.mall.app.MainActivity;
import kr.telnevel.mall.app.R;

public final class ActivityActionTask implements Runnable{
    public final MainActivity activity;
    public final int mode;
    public ActivityActionTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(mode)
        {
            case 0:
            {
                // Both views must be in the activity's current layout, because findViewById
                // returns null otherwise and this call would throw.
                this.activity.findViewById(R.id.btn_close).setVisibility(View.GONE);
                this.activity.findViewById(R.id.fl_title_bar).setVisibility(View.GONE);
                break;
            }
            case 1:
            {
                // Every activity whose FinishReceiver is registered calls finish() when it
                // receives this action.
                this.activity.sendBroadcast(new Intent("kr.telnevel.mall.app.ACTION_FINISH_ALL"));
                break;
            }
            default:
            {
                // The receiver answers by posting DialogTask mode 0, which dismisses the progress
                // dialog.
                this.activity.sendBroadcast(new Intent("kr.telnevel.mall.app.ACTION_STOP_PROGRESS"));
                break;
            }
        }

    }
}
