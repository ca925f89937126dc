package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import worldvpn.worldvpn.appvpn.R;

/**
 * Shows a failed profile update's error on the main thread: kind 0 a failed download, kind 1 a
 * profile archive that could not be copied, unpacked or stored.
 */
public final class ErrorDialogTask implements Runnable {
    public final Activity activity;
    public final Exception error;
    public final int kind;

    public ErrorDialogTask(Activity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setTitle(kind == 0 ? R.string.download_failed : R.string.update_failed)
                .setMessage(error.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
