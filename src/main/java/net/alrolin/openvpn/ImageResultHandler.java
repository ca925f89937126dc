package net.alrolin.openvpn;

import android.content.Intent;

/**
 * Where a picked image goes: mode 1 to the profile image (imageLauncher), mode 0 to the gallery
 * background (galleryLauncher).
 */
public final class ImageResultHandler {
    public final OpenVPNClient client;
    public final int mode;

    public ImageResultHandler(OpenVPNClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    public final void launch(Intent pick) {
        (mode == 1 ? client.imageLauncher : client.galleryLauncher).launch(pick);
    }
}
