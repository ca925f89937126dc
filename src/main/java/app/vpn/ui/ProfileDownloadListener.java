package app.vpn.ui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import dialogs.ErrorDialogTask;
import downloader.DownloadCore;
import listener.DownloadListener;
import net.alrolin.openvpn.OpenVPNClient;

/**
 * Carries the client, the profile list, and the profile name and URL for a profile download
 * callback. The name and URL that the update dialog hands on are the archive's password and the
 * files version.
 */
public final class ProfileDownloadListener implements DownloadListener {
    public final OpenVPNClient client;
    public final ArrayList profiles;
    public final String profileName;
    public final String profileUrl;

    public ProfileDownloadListener(OpenVPNClient client, ArrayList profiles, String profileName, String profileUrl) {
        this.client = client;
        this.profiles = profiles;
        this.profileName = profileName;
        this.profileUrl = profileUrl;
    }

    /** The downloaded archive is unpacked and stored off the main thread, on the downloader's. */
    @Override
    public final void onDownloadComplete() {
        StringPair file = (StringPair) profiles.get(client.downloadIndex);
        File zip = new File(client.cacheDir, file.first + ".zip");
        File copy = new File(client.getCacheDir(), "profiles.zip");
        DownloadCore.getInstance().executors.downloadExecutor.execute(new UpdateInstaller(client, zip, copy, profileName, profileUrl));
    }

    /** A failed download goes on with the next listed file; when none is left the error shows. */
    @Override
    public final void onError(String error) {
        if (++client.downloadIndex < profiles.size()) {
            client.downloadProfile((StringPair) profiles.get(client.downloadIndex), this);
        } else {
            client.updateHelper.hideProgress();
            new ErrorDialogTask(client, new IOException(error), 0).run();
        }
    }
}
