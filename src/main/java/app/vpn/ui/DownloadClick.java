/*
 * Starts downloading the profile archives from the update dialog. It resets the client's update
 * helper and download index, sets up the shared download settings, and asks the client to download
 * the first StringPair in profiles. A ProfileDownloadListener holding name and url handles the
 * result.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

import downloadhttp.DownloadHttpClient;
import downloadstore.DownloadStore;
import net.alrolin.openvpn.OpenVPNClient;
import queue.DownloadQueue;
import queue.DownloadSettings;
import update.UpdateHelper;

public final class DownloadClick implements View.OnClickListener {
    public final OpenVPNClient client;
    public final Dialog dialog;
    public final ArrayList profiles;
    public final String name;
    public final String url;

    public DownloadClick(OpenVPNClient client, Dialog dialog, String name, String url, ArrayList profiles) {
        this.client = client;
        this.dialog = dialog;
        this.name = name;
        this.url = url;
        this.profiles = profiles;
    }

    @Override
    public final void onClick(View view) {
        OpenVPNClient client = this.client;
        Dialog dialog = this.dialog;
        String name = this.name;
        String url = this.url;
        ArrayList profiles = this.profiles;

        // The network state is read before the dialog closes. The dialog is dismissed either way,
        // and with no network nothing else happens.
        boolean isNetworkAvailable = client.isNetworkAvailable();
        dialog.dismiss();

        if (isNetworkAvailable) {
            client.updateHelper = new UpdateHelper(client);
            // Index 0 starts at the first listed file. ProfileDownloadListener.onError increments
            // this same field to try the next file.
            client.downloadIndex = 0;

            DownloadHttpClient httpClient = new DownloadHttpClient();
            // DownloadSettings.INSTANCE is shared, so the 20000 ms timeouts and the user agent
            // also apply to later downloads.
            DownloadSettings settings = DownloadSettings.INSTANCE;
            settings.readTimeout = 20000;
            settings.connectTimeout = 20000;
            settings.userAgent = "PRDownloader";
            settings.httpClient = httpClient;
            settings.store = new DownloadStore();
            DownloadQueue.initialize();

            // profiles must hold at least one StringPair; an empty list throws
            // IndexOutOfBoundsException here.
            client.downloadProfile((StringPair) profiles.get(client.downloadIndex), new ProfileDownloadListener(client, profiles, name, url));
        }
    }

}
