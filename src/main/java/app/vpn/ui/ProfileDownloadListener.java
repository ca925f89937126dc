package app.vpn.ui;

import java.util.ArrayList;

import downloadevents.DownloadCallback;
import net.alrolin.openvpn.OpenVPNClient;

/**
 * Carries the client, the profile list, and the profile name and URL for a profile download
 * callback.
 */
public final class ProfileDownloadListener implements DownloadCallback {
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
}
