/*
 * Runnable that shows or dismisses the two dialogs that MediaActivity holds in public fields, so
 * that any code with the activity can post it to the UI thread. Each branch locks the activity
 * object before a check-then-set on the dialog field, which gives at most one progress dialog and
 * one network error dialog per activity. Exceptions from creating, showing or dismissing a dialog
 * are printed and swallowed, so a failed dialog call never stops the caller.
 */
package app.handlers;

import dialog.ImageHolder;

// mode 0 dismisses the progress dialog, 1 shows it, any other shows the network error dialog
public final class DialogTask implements Runnable{
    public final int mode;
    public final MediaActivity owner;

    public DialogTask(MediaActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(mode)
        {
            case 0:
            {
                MediaActivity activity = this.owner;
                // All three branches lock the same monitor, the activity, so reading and assigning
                // progressDialog or networkErrorDialog happens as one step.
                synchronized (activity) {
                    ImageHolder holder;
                    try {
                        holder = activity.progressDialog;
                        if (holder != null) {
                            holder.dismiss();
                        }
                        // The field is cleared even when it was already null, so a later mode 1
                        // always builds a fresh dialog instead of reusing a dismissed one.
                        activity.progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1:
            {
                MediaActivity activity = this.owner;
                synchronized (activity) {
                    ImageHolder holder;
                    try {
                        holder = activity.progressDialog;
                        // A progress dialog that is already showing is left as it is, so repeated
                        // mode 1 calls do not stack dialogs.
                        if (holder == null) {
                            holder = new ImageHolder(activity);
                            activity.progressDialog = holder;
                            holder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
            {
                MediaActivity activity = this.owner;
                synchronized (activity) {
                    try {
                        // This task never resets networkErrorDialog, so after the first error
                        // dialog is stored, later calls in this branch do nothing while the field
                        // stays set.
                        if (activity.networkErrorDialog == null) {
                            NetworkErrorDialog errorDialog = new NetworkErrorDialog(activity);
                            activity.networkErrorDialog = errorDialog;
                            errorDialog.updateErrorView();
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    }
}
