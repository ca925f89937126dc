/*
 * Mode 0 builds the client's photo popup, mode 1 closes it, and any other mode asks before
 * resetting an OpenVPNPayload's header; the single PayloadSource field is cast to whatever type
 * its mode needs. The popup replaces the shared client.aboutDialog, receives the profile image,
 * and slides its two buttons in. Its reset button hands off to LogOrAddTimeListener mode 1, which
 * shows the gallery reset confirmation, or a toast when no image is saved.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNPayload;
import net.alrolin.openvpn.PayloadSource;
import net.alrolin.openvpn.ResetDialogListener;

import worldvpn.worldvpn.appvpn.R;

public final class PayloadPopupListener implements View.OnClickListener {

    public final int mode;
    public final PayloadSource source;

    public PayloadPopupListener(PayloadSource source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                OpenVPNClient client_1 = (OpenVPNClient) source;
                client_1.aboutDialog.dismiss();
                AppCompatButton popup, reset;
                if (client_1.aboutDialog != null && client_1.aboutDialog.isShowing()) {
                    client_1.aboutDialog.dismiss();
                }
                AlertDialog.Builder builder_1 = new AlertDialog.Builder(client_1);
                builder_1.setCancelable(true);
                View view_1 = client_1.getLayoutInflater().inflate(R.layout.layout_popup, null);
                builder_1.setView(view_1);
                client_1.aboutDialog = builder_1.create();
                client_1.aboutDialog.show();
                // The profile image is loaded into the dialog only after show(), once the dialog's
                // views exist.
                client_1.loadProfileImageInto(client_1.aboutDialog);

                popup = client_1.aboutDialog.findViewById(R.id.popup_image);
                reset = client_1.aboutDialog.findViewById(R.id.ic_reset);
                // Each button gets its own loaded slideup animation: 500 ms for the photo button
                // and 700 ms for reset, so the reset button finishes sliding 200 ms later.
                Animation slide = AnimationUtils.loadAnimation(client_1, R.anim.slideup);
                popup.setAnimation(slide);
                slide.setDuration(500);
                slide = AnimationUtils.loadAnimation(client_1, R.anim.slideup);
                reset.setAnimation(slide);
                slide.setDuration(700);

                // The photo button reads popup_gallery when an image_gallery value is stored and
                // ic_add_photo when none is.
                popup.setText(client_1.prefs.getString("image_gallery", null) != null ? R.string.popup_gallery : R.string.ic_add_photo);

                popup.setOnClickListener(new MultiActionClickListener(client_1, 2));
                reset.setOnClickListener(new LogOrAddTimeListener(client_1, 1));
                break;
            case 1:
                ((OpenVPNClient) source).aboutDialog.dismiss();
                break;
            default:
                OpenVPNPayload payload = (OpenVPNPayload) source;
                // With no stored header there is nothing to reset, so only the host_empty toast is
                // shown.
                if (payload.prefs.getString("header", null) != null) {
                    AlertDialog.Builder builder_2 = new AlertDialog.Builder(payload);
                    builder_2.setTitle(R.string.warning_title);
                    builder_2.setMessage(R.string.reset_warning);
                    // the reset action sits on the negative button, cancel on the positive one
                    builder_2.setPositiveButton(android.R.string.cancel, null);

                    DialogInterface.OnClickListener reset_click =
                            new ResetDialogListener(
                                    payload);
                    // Only the button labelled OK runs ResetDialogListener on the payload. The
                    // Cancel button and cancelling the dialog both leave the header untouched.
                    builder_2.setNegativeButton(android.R.string.ok, reset_click);

                    builder_2.show();
                } else {
                    Toast.makeText(payload, R.string.host_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
