/*
 * Kotlin function object that casts its argument to an Intent and launches it through the client's
 * settingsLauncher, then returns null. A non-Intent argument throws ClassCastException.
 */
package app.vpn.ui;

import android.content.Intent;

import kotlin.jvm.functions.Function1;

import net.alrolin.openvpn.OpenVPNClient;

public final class PrimaryIntentHandler implements Function1<Object, Object> {
    public final OpenVPNClient client;

    @Override
    public final Object invoke(Object o) {
        OpenVPNClient client = this.client;
        Intent intent = (Intent) o;
        client.settingsLauncher.launch(intent);
        return null;
    }

    public PrimaryIntentHandler(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }
}
