package net.alrolin.openvpn;

/**
 * Mode 0 runs when the tunnel-setup alert closes: an autostart connect whose finish was held back
 * while the alert showed (pendingUiState 2 or 3) now closes the screen. Mode 3 clears the error text.
 */
public final class UiRunnable implements Runnable {
    public final OpenVPNClient client;
    public final int mode;

    public UiRunnable(OpenVPNClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            int state = client.pendingUiState;
            client.pendingUiState = 1;
            if (state == 2 || state == 3)
                client.finish();
        } else {
            client.errorView.setVisibility(android.view.View.GONE);
        }
    }
}
