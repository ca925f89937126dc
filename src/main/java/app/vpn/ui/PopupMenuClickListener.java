/*
 * Mode 0 opens the client's profile popup behind a one-second tap window. Any other mode closes
 * the menu and opens NotificationAdmin through client.settingsLauncher. The popup replaces the
 * shared client.aboutDialog and loads the profile image into it. Its reset button goes to
 * OptionsMenuListener mode 3, which asks before the profile image is cleared.
 */
package app.vpn.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.notification.NotificationAdmin;

import worldvpn.worldvpn.appvpn.R;

public final class PopupMenuClickListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final int mode;

    public PopupMenuClickListener(OpenVPNClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // ignore taps that come less than a second after the last one
                if (SystemClock.elapsedRealtime() - client.lastClickTime >= 1000L) {
                    // PopupListClickListener checks and sets this same client field, so an
                    // accepted tap on either popup's trigger blocks the other for a second; an
                    // ignored tap leaves the field as it was. Example: with the last accepted tap
                    // at 2000 ms, a tap at 2999 gives 999 and is dropped, while one at 3000 gives
                    // exactly 1000 and passes.
                    client.lastClickTime = SystemClock.elapsedRealtime();
                    AppCompatButton popup, reset;
                    if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                        client.aboutDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(client);
                    builder.setCancelable(true);
                    View view = client.getLayoutInflater().inflate(R.layout.layout_popup, null);
                    builder.setView(view);
                    client.aboutDialog = builder.create();
                    // The dialog must be showing before loadProfileImageInto and the findViewById
                    // calls, since its views are created when it is shown.
                    client.aboutDialog.show();
                    client.loadProfileImageInto(client.aboutDialog);

                    popup = client.aboutDialog.findViewById(R.id.popup_image);
                    reset = client.aboutDialog.findViewById(R.id.ic_reset);
                    Animation slide = AnimationUtils.loadAnimation(client, R.anim.slideup);
                    popup.setAnimation(slide);
                    slide.setDuration(500);
                    slide = AnimationUtils.loadAnimation(client, R.anim.slideup);
                    reset.setAnimation(slide);
                    slide.setDuration(700);

                    popup.setText(R.string.popup_profile);

                    popup.setOnClickListener(new DialogActionClickListener(client, 1));
                    reset.setOnClickListener(new OptionsMenuListener(client, 3));
                }
                break;
            default:
                client.aboutDialog.dismiss();
                Intent adminIntent = new Intent(client, NotificationAdmin.class);
                client.settingsLauncher.launch(adminIntent);
                break;
        }
    }
}
