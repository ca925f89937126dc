package net.alrolin.openvpn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import storage.PreferenceStore;

/**
 * The rating dialog's buttons (OpenVPNClient counts the launches and days and shows it). Rate opens
 * the app's store page and never asks again; never only stops asking; later, or backing out, starts the
 * launch and day count over.
 */
public final class RatingPrompt implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final Context context;
    public final PreferenceStore prefs;
    public long daysUntilPrompt;
    public long launchesUntilPrompt;

    public RatingPrompt(Context context) {
        this.context = context;
        this.prefs = new PreferenceStore(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            prefs.J("dont_show_again", true);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // no store app on this device
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            prefs.J("dont_show_again", true);
        } else {
            onCancel(dialog);
        }
        dialog.dismiss();
    }

    /** Later: the first launch time is stored anew on the next start, and the launches count from 0. */
    @Override
    public void onCancel(DialogInterface dialog) {
        prefs.H(0L, "launch_count");
        prefs.H(0L, "date_firstlaunch");
    }
}
