/*
 * Shows a full-screen, non-cancelable error popup built from the network popup layout. errorType
 * decides both which view it shows and what its action button does. Set errorType before calling
 * updateErrorView, because the view only switches when that method runs, and DialogButtonListener
 * reads the same field when clicked.
 */
package app.handlers;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import kr.telnevel.mall.app.R;

public final class NetworkErrorDialog extends Dialog {
    /**
     * 1 selects the network error view and makes the button exit the process; any other value
     * shows the other error view and makes it dismiss.
     */
    public int errorType = 1;

    public NetworkErrorDialog(MediaActivity activity) {
        super(activity, R.style.AppTheme);
        View contentView;
        WindowManager.LayoutParams layoutParams;

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Light status bar (dark icons)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (window != null) {
            // The transparent window background keeps the default dialog frame from showing around
            // the full-screen layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        contentView = getLayoutInflater().inflate(R.layout.dialog_network_popup, null);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(contentView, layoutParams);
        // Because back and outside taps are blocked, the action button is the only way to leave
        // the dialog.
        setCancelable(false);

        Button eventButton = (Button) findViewById(R.id.btnAction);
        eventButton.setOnClickListener(new DialogButtonListener(this));
    }

    /**
     * Shows exactly one of the two error views and hides the other one with GONE, so the hidden
     * one takes no space.
     */
    public final void updateErrorView() {
        LinearLayout networkView = (LinearLayout) findViewById(R.id.network_err_view);
        LinearLayout otherView = (LinearLayout) findViewById(R.id.other_err_view);

        if (errorType == 1)
        {
            networkView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.GONE);
        }
        else
        {
            networkView.setVisibility(View.GONE);
            otherView.setVisibility(View.VISIBLE);
        }
    }
}
