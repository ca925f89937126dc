package net.alrolin.openvpn;

import android.app.Dialog;
import android.view.View;

/** Closes the dialog whose button was pressed; the mode only tells the buttons apart. */
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int mode;

    public DismissClickListener(Dialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
