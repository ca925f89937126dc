/*
 * Dismisses the given AlertDialog. PayloadDialogClick uses it for the WS Cancel button, so typed
 * WS text is discarded while switch changes already in prefs remain.
 */
package app.vpn.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class WsCancelListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public WsCancelListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
