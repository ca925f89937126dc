/*
 * Turns a JSON update reply into one of two results: a non-cancelable update dialog, or, when
 * manualCheck is set, a short up-to-date toast. handleUpdateResponse compares the reply's
 * current_version with the installed versionCode and picks the message for the device language. It
 * then calls showUpdateDialog, which replaces any dialog still showing and wires the OK button to
 * a UrlOpenListener holding the link. activity must be set before either method runs. On an
 * up-to-date result the toast appears only when manualCheck is true; otherwise nothing is shown.
 */
package app.vpn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import storage.PreferenceStore;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import util.LocaleHelper;
import worldvpn.worldvpn.appvpn.R;

public final class AppUpdater {
    public Activity activity;
    public PreferenceStore prefs;
    public boolean manualCheck = false;
    public AlertDialog dialog = null;

    /**
     * Any parsing or lookup failure below ends in a single log entry, with no dialog or toast.
     */
    public final void handleUpdateResponse(JSONObject json_data) {
        boolean lang_eng = LocaleHelper.isLanguage("en");
        boolean lang_mm = LocaleHelper.isLanguage("my");
        // Thai is read straight from the default Locale rather than through LocaleHelper. It is
        // tested first below, so it wins over the other two flags.
        boolean lang_th = Locale.getDefault().getLanguage().equals("th");

        try {

            // versionCode is the integer build number that current_version is compared with. A
            // missing package throws NameNotFoundException, which is caught below.
            int versionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;

            // Each field passes through StringDecoder.decode. A missing key throws JSONException,
            // so the method stops before any dialog is shown.
            String message_app_en = StringDecoder.decode(json_data.getString("message_app_en"));
            String message_app_my = StringDecoder.decode(json_data.getString("message_app_my"));
            String message_app_th = StringDecoder.decode(json_data.getString("message_app_th"));
            String link_app = StringDecoder.decode(json_data.getString("link_app"));
            String last_version_app = StringDecoder.decode(json_data.getString("last_version_app"));
            String current_version = StringDecoder.decode(json_data.getString("current_version"));
            // Fallback text used when the message for the chosen language is empty.
            String data_not_found = this.activity.getString(R.string.file_dialog_no_data);

            // Only a strictly greater server number prompts an update. With versionCode 12, "13"
            // shows the dialog and "12" does not; a non-numeric value throws NumberFormatException
            // and is only logged.
            if (Integer.parseInt(current_version) > versionCode) {

                if (!lang_th) {
                    if (lang_eng) {
                        if (!message_app_en.equals("")) {
                            showUpdateDialog(link_app, message_app_en, last_version_app);
                        } else {
                            showUpdateDialog(link_app, data_not_found, last_version_app);
                        }
                    } else if (lang_mm) {
                        if (!message_app_my.equals("")) {
                            showUpdateDialog(link_app, message_app_my, last_version_app);
                        } else {
                            showUpdateDialog(link_app, data_not_found, last_version_app);
                        }
                    } else {
                        // Any language other than Thai, English or Burmese gets the English
                        // message, or the fallback when that is empty.
                        showUpdateDialog(link_app, message_app_en.equals("") ? data_not_found : message_app_en, last_version_app);
                    }
                } else {
                    if (!message_app_th.equals("")) {
                        showUpdateDialog(link_app, message_app_th, last_version_app);
                    } else {
                        showUpdateDialog(link_app, data_not_found, last_version_app);
                    }
                }

            } else if (manualCheck) {
                // Reached when the installed build is current. The toast shows only for a manual
                // check, so an automatic check stays silent.
                Toast.makeText(this.activity, this.activity.getString(R.string.app_last),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException | JSONException | NumberFormatException e) {
            Log.e("AppUpdater", e.getMessage());
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showUpdateDialog(String link, String message, String version) {
        // Only one update dialog is kept: one still on screen is dismissed before the field is
        // overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The dialog can't be cancelled, and the close button is hidden below, so OK is the only
        // button offered.
        builder.setCancelable(false);
        builder.setView(inflater.inflate(R.layout.layout_dialog, null));
        dialog = builder.create();
        // The dialog is shown before the findViewById calls, because an AlertDialog's custom view
        // is attached only once it has been created.
        dialog.show();

        TextView title = dialog.findViewById(R.id.title_alert);
        TextView msg = dialog.findViewById(R.id.message_alert);
        // The title is the localized new-update text followed by the version in brackets. For
        // example, version "2.1" gives "<text> (2.1)".
        title.setText(activity.getString(R.string.new_update_app) + " (" + version + ")");
        msg.setText(message);

        Button closeBtn = dialog.findViewById(R.id.cancel_alert);
        closeBtn.setVisibility(View.GONE);

        AlertDialog finalDialog = dialog;
        Button okButton = finalDialog.findViewById(R.id.ok_alert);
        // UrlOpenListener receives this updater, the current dialog and the link from the reply.
        okButton.setOnClickListener(new UrlOpenListener(this, finalDialog, link));
    }
}
