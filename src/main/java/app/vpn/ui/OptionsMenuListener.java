/*
 * Drives the client's options menu by mode: 0 opens a rename prompt, 1 opens the MainOnline
 * screen, 2 and 3 ask before clearing the gallery or profile image, and any other value performs
 * the profile clear. Modes 2 and 3 show the same layout_addtime confirmation, replace the shared
 * client.aboutDialog with it, and wire its buttons to other listeners. Mode 3 wires its confirm
 * button back to this class with mode 4, so the clearing step runs through the default branch on a
 * later tap.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.getOnline.MainOnline;

import worldvpn.worldvpn.appvpn.R;

public final class OptionsMenuListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final int mode;

    public OptionsMenuListener(OpenVPNClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                AlertDialog.Builder alert = new AlertDialog.Builder(client);
                EditText text = new EditText(client);
                String s = client.prefs.v("name_title", "");
                String appName = client.getString(R.string.app_name);
                // If prefs.v yields an empty string for name_title, the field starts with the app
                // name instead of a blank entry.
                if (s.equals("")) {
                    text.setText(appName);
                } else {
                    text.setText(s);
                }
                alert.setIcon(client.getDrawable(R.drawable.edit_all));
                alert.setTitle(client.getString(R.string.change_name));
                alert.setMessage("\n");
                alert.setView(text);
                // Since the prompt is not cancelable, back presses and outside touches do nothing;
                // only one of its three buttons closes it.
                alert.setCancelable(false);

                alert.setPositiveButton(android.R.string.ok, new RenameClick(client, text));

                // Cancel has no listener, so it only closes the prompt. OK goes to RenameClick
                // with the EditText itself, and Reset goes to ResetNameDialogListener.
                alert.setNegativeButton(R.string.cancel, null);

                DialogInterface.OnClickListener reset_click =
                        new ResetNameDialogListener(
                                client);
                alert.setNeutralButton(R.string.reset, reset_click);

                alert.show();
                break;
            case 1:
                // The menu is closed before MainOnline is launched through
                // client.settingsLauncher.
                client.aboutDialog.dismiss();
                Intent settings = new Intent(client, MainOnline.class);
                client.settingsLauncher.launch(settings);
                break;
            case 2:
                ImageView img_banner;
                TextView title, message;
                ImageButton close;
                Button start;
                client.aboutDialog.dismiss();

                // There is something to reset only when prefs.v returns a non-null value for
                // image_gallery; otherwise a toast reports that no image is saved.
                if (client.prefs.v("image_gallery", null) != null) {
                    if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                        client.aboutDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(client);
                    builder.setCancelable(true);
                    View view = client.getLayoutInflater().inflate(R.layout.layout_addtime, null);
                    builder.setView(view);
                    client.aboutDialog = builder.create();
                    // The views are fetched after show(), since the dialog's content exists only
                    // once it is shown.
                    client.aboutDialog.show();

                    title = client.aboutDialog.findViewById(R.id.title);
                    message = client.aboutDialog.findViewById(R.id.message);
                    img_banner = client.aboutDialog.findViewById(R.id.img);
                    close = client.aboutDialog.findViewById(R.id.close);
                    start = client.aboutDialog.findViewById(R.id.start);

                    title.setText(client.getString(R.string.reset));
                    message.setText(client.getString(R.string.confirm_reset));
                    start.setText(client.getString(R.string.reset));
                    img_banner.setImageResource(R.drawable.ic_reset);

                    // Close goes to ToggleVisibilityListener mode 1, which dismisses
                    // client.aboutDialog, which at that point is this confirmation. Confirm goes
                    // to GalleryResetListener mode 0, which removes image_gallery and reloads the
                    // gallery image.
                    close.setOnClickListener(new ToggleVisibilityListener(client, 1));
                    start.setOnClickListener(new GalleryResetListener(client, 0));
                } else {
                    Toast.makeText(client.getApplicationContext(), client.getString(R.string.no_save_image), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                ImageView img;
                TextView title_1, message_1;
                ImageButton close_1;
                Button start_1;
                client.aboutDialog.dismiss();

                // This follows the same flow as mode 2, keyed on image_profile instead of
                // image_gallery.
                if (client.prefs.v("image_profile", null) != null) {
                    if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                        client.aboutDialog.dismiss();
                    }
                    AlertDialog.Builder builder_1 = new AlertDialog.Builder(client);
                    builder_1.setCancelable(true);
                    View view_1 = client.getLayoutInflater().inflate(R.layout.layout_addtime, null);
                    builder_1.setView(view_1);
                    client.aboutDialog = builder_1.create();
                    client.aboutDialog.show();

                    title_1 = client.aboutDialog.findViewById(R.id.title);
                    message_1 = client.aboutDialog.findViewById(R.id.message);
                    img = client.aboutDialog.findViewById(R.id.img);
                    close_1 = client.aboutDialog.findViewById(R.id.close);
                    start_1 = client.aboutDialog.findViewById(R.id.start);

                    title_1.setText(client.getString(R.string.reset));
                    message_1.setText(client.getString(R.string.confirm_reset));
                    start_1.setText(client.getString(R.string.reset));
                    img.setImageResource(R.drawable.ic_reset);

                    // Close uses DialogActionClickListener mode 3. Confirm re-enters this class
                    // with mode 4, which no case names, so the default branch clears the profile
                    // image.
                    close_1.setOnClickListener(new DialogActionClickListener(client, 3));
                    start_1.setOnClickListener(new OptionsMenuListener(client, 4));
                } else {
                    Toast.makeText(client.getApplicationContext(), client.getString(R.string.no_save_image), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // This branch is reached from the mode 3 confirm button. It closes that
                // confirmation, calls prefs.p with image_profile, and then calls loadProfileImage.
                client.aboutDialog.dismiss();
                client.prefs.p("image_profile");
                client.loadProfileImage();
                break;
        }
    }
}
