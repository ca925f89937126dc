/*
 * One click-listener class serves several buttons: action picks the behaviour, and target holds an
 * OpenVPNClient or a Dialog. Action 0 offers more connection time. It ignores rapid repeat clicks,
 * loads the TimeTracker, and shows either the add-time dialog or a limit dialog, depending on
 * whether the extra hours fit under the tracker's maximum. Action 1 replaces client.aboutDialog
 * with a reset-files confirmation, action 2 opens the profile image picker after a
 * storage-permission check, and any other action cancels the target dialog. The target's type must
 * match the action, or the cast throws ClassCastException.
 */
package app.vpn.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

import config.AppConfig;
import timer.TimeTracker;
import worldvpn.worldvpn.appvpn.R;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast in onClick according to action: OpenVPNClient for 0 to 2, Dialog for anything else.
     */
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                OpenVPNClient client = (OpenVPNClient) this.target;
                Objects.requireNonNull(client);

                // A click less than one second after the last accepted one is ignored; for
                // example, a click 400 ms later does nothing.
                if (SystemClock.elapsedRealtime() - client.lastClickTime >= 1000L) {

                    client.lastClickTime = SystemClock.elapsedRealtime();
                    // The tracker is loaded from the client before its endTime and maxDuration are
                    // read below.
                    client.timeTracker.load(client);
                    // Candidate end time is the stored add-time hours in milliseconds added to the
                    // current endTime. For example, "2" hours adds 7,200,000 ms; a non-numeric
                    // setting throws NumberFormatException.
                    long addition = 1000 * 60 * 60 * Long.parseLong(client.prefs.getAddTimeHours()) + client.timeTracker.endTime;
                    // more time may only be added while it stays within the allowed maximum
                    boolean compare = addition <= System.currentTimeMillis() + client.timeTracker.maxDuration;

                    // If the addition fits, the add-time offer is shown. Otherwise a limit dialog
                    // shows maxDuration minus the amount one addition grants.
                    if (compare) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(client);
                        LayoutInflater inflater = client.getLayoutInflater();
                        builder.setCancelable(true);
                        builder.setView(inflater.inflate(R.layout.layout_addtime, null));

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        Button start = dialog.findViewById(R.id.start);
                        TextView title_dialog = dialog.findViewById(R.id.title);
                        TextView message_dialog = dialog.findViewById(R.id.message);
                        ImageView img_dialog = dialog.findViewById(R.id.img);
                        String message_alert = client.getString(R.string.watch_ad_video);

                        long addHours = Long.parseLong(client.prefs.getAddTimeHours());
                        // The amount one addition grants is AppConfig.type() times the stored
                        // hours, split below into days, hours, minutes and seconds. For example,
                        // 90,061,000 ms becomes 1 day, 1 hour, 1 minute and 1 second.
                        long duration = AppConfig.type() * addHours;
                        long days = duration / 86400000L;
                        long hours = duration / 3600000L % 24L;
                        long minutes = duration / 60000L % 60L;
                        long seconds = duration / 1000L % 60L;
                        // The watch_ad_video string is a format whose first placeholder takes the
                        // duration text, which starts on a new line.
                        message_dialog.setText(String.format(message_alert, "\n" + days + client.getString(R.string.day) + " " + hours
                                + client.getString(R.string.hour) + " " + minutes + client.getString(R.string.minute) + " " + seconds
                                + client.getString(R.string.second)));
                        title_dialog.setText(client.getString(R.string.add_time));
                        img_dialog.setImageResource(R.drawable.alarm_add);

                        ImageButton close = dialog.findViewById(R.id.close);
                        // The close button uses action 3, so its click falls to the default branch
                        // and cancels this dialog.
                        close.setOnClickListener(new MultiActionClickListener(dialog ,3));

                        // The start button is handled by ConnectCheckClick, given the client and
                        // this dialog.
                        start.setOnClickListener(new ConnectCheckClick(client, dialog));
                    } else {
                        TimeTracker limitDialogHelper = client.timeTracker;
                        // This dialog is built from the tracker's own context and prefs, not the
                        // client's.
                        AlertDialog.Builder builder = new AlertDialog.Builder(limitDialogHelper.context);
                        LayoutInflater inflater = (LayoutInflater) limitDialogHelper.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        builder.setCancelable(true);
                        builder.setView(inflater.inflate(R.layout.layout_addtime, null));

                        AlertDialog timeLimitDialog = builder.create();
                        timeLimitDialog.show();

                        ImageView timeLimitImage = timeLimitDialog.findViewById(R.id.img);
                        ImageView closeButton = timeLimitDialog.findViewById(R.id.close);
                        TextView titleTextView = timeLimitDialog.findViewById(R.id.title);

                        timeLimitImage.setImageResource(R.drawable.notif_limit_ic);
                        // Close and OK are wired to GalleryResetListener and DialogToggleListener,
                        // each built with this dialog and 1.
                        closeButton.setOnClickListener(new GalleryResetListener(timeLimitDialog, 1));
                        titleTextView.setText(limitDialogHelper.context.getString(R.string.limit_title));
                        TextView messageTextView = timeLimitDialog.findViewById(R.id.message);

                        long storage = AppConfig.type();
                        long max = limitDialogHelper.maxDuration;

                        long time = Long.parseLong(limitDialogHelper.prefs.getAddTimeHours());
                        long type = storage * time;

                        // The allowance shown is maxDuration minus one addition. For example, a
                        // max of 86,400,000 and an addition of 7,200,000 leave 79,200,000 ms,
                        // shown as 0 days 22 hours 0 minutes 0 seconds.
                        long x = max - type;
                        long days = x / (1000 * 60 * 60 * 24);
                        long hours = (x / (1000 * 60 * 60)) % 24;
                        long minutes = (x / (1000 * 60)) % 60;
                        long seconds = (x / (1000)) % 60;

                        String message_out_of_time = limitDialogHelper.context.getString(R.string.limit_message);
                        String message = "\n" + message_out_of_time + " " + days + limitDialogHelper.context.getString(R.string.day) + " " + hours + limitDialogHelper.context.getString(R.string.hour) +
                                " " + minutes + limitDialogHelper.context.getString(R.string.minute) + " " + seconds
                                + limitDialogHelper.context.getString(R.string.second);

                        messageTextView.setText(String.format(message));

                        Button confirmButton = timeLimitDialog.findViewById(R.id.start);
                        confirmButton.setText(android.R.string.ok);
                        confirmButton.setOnClickListener(new DialogToggleListener(timeLimitDialog, 1));
                    }
                }
                break;
            case 1:
                client = (OpenVPNClient) this.target;
                client.aboutDialog.dismiss();
                Dialog dialog;

                // Whatever aboutDialog was showing is closed, and the field then holds the reset
                // dialog, so later code that dismisses client.aboutDialog acts on this one.
                if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                    client.aboutDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(client);
                LayoutInflater inflater = client.getLayoutInflater();
                builder.setCancelable(true);
                builder.setView(inflater.inflate(R.layout.layout_addtime, null));
                client.aboutDialog = builder.create();
                client.aboutDialog.show();

                TextView title_dialog = client.aboutDialog.findViewById(R.id.title);
                TextView message_dialog = client.aboutDialog.findViewById(R.id.message);
                ImageView img_dialog = client.aboutDialog.findViewById(R.id.img);
                ImageButton close = client.aboutDialog.findViewById(R.id.close);

                AppCompatButton ok_alert = client.aboutDialog.findViewById(R.id.start);
                title_dialog.setText(client.getString(R.string.reset_update_file));
                message_dialog.setText(client.getString(R.string.reset_update_file_message));
                ok_alert.setText(client.getString(R.string.reset));
                img_dialog.setImageResource(R.drawable.ic_reset);
                // Close goes to PayloadPopupListener and Reset to BatteryAlertListener, each built
                // with the client and 1.
                close.setOnClickListener(new PayloadPopupListener(client, 1));
                ok_alert.setOnClickListener(new BatteryAlertListener(client, 1));
                break;
            case 2:
                client = (OpenVPNClient) this.target;
                client.aboutDialog.dismiss();

                // Same rule as the picker actions in DialogActionClickListener: request read
                // permission only below Android 13 when it is not granted, otherwise open the
                // profile picker.
                if (ContextCompat.checkSelfPermission(client, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    client.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    client.pickProfileImage();
                }
                break;
            default:
                // The default branch expects a Dialog target, as set up by the add-time dialog's
                // close button with action 3.
                dialog = (Dialog) this.target;
                dialog.cancel();
        }
    }

    public MultiActionClickListener(Object obj,int action) {
        this.action = action;
        this.target = obj;
    }
}
