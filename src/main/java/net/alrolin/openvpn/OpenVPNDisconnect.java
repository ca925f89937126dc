/*
 * Activity with no screen: on creation it calls the inherited submitDisconnectIntent with false,
 * then finishes at once.
 */
package net.alrolin.openvpn;

import android.os.Bundle;

public class OpenVPNDisconnect extends PayloadSource {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitDisconnectIntent(false);
        finish();
    }
}
