package delayed;

import android.widget.Spinner;

import net.alrolin.openvpn.OpenVPNClient;

import model.ProfileEntry;

import spinner.SpinnerHelper;

/** Selects a just-imported profile in the spinner once the rebuilt list shows it. */
public final class SelectProfileTask implements Runnable {
    public final OpenVPNClient client;
    public final Spinner spinner;
    public final String name;
    public final int mode;

    public SelectProfileTask(OpenVPNClient client, Spinner spinner, String name, int mode) {
        this.client = client;
        this.spinner = spinner;
        this.name = name;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The file name finds the listed profile, whose shown name the spinner holds.
        ProfileEntry profile = client.getProfileList() != null ? client.getProfileList().findByTitle(name) : null;
        SpinnerHelper.setSelectedName(spinner, profile != null ? profile.name : name);
    }
}
