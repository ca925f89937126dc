package app.vpn.ui;

import android.view.View;

import androidx.appcompat.app.d_2;

/**
 * Closes the dialog. Field edits are dropped, but switch changes were already saved.
 */
public final class SslCancelListener implements View.OnClickListener {
    public final d_2 dialog;

    public SslCancelListener(d_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
