/*
 * Singleton implementation whose a() has an empty body.
 */
package app.vpn.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class NoOpInitCallback implements x4.b_2 {
    public static final NoOpInitCallback INSTANCE = new NoOpInitCallback();

    @Override
    public final void a() {
    }
}
