/*
 * Runnable that calls the service's connect with a stored intent and flag, so the call can be
 * queued on any thread or executor. An IOException from connect is printed and goes no further.
 */
package app.vpn.ui;

import android.content.Intent;

import java.io.IOException;

import net.alrolin.openvpn.OpenVPNService;

public final class ServiceStarter implements Runnable {
    public final OpenVPNService service;
    public final Intent intent;
    public final boolean setting;

    public ServiceStarter(OpenVPNService openVPNService, Intent intent, boolean setting) {
        this.service = openVPNService;
        this.intent = intent;
        this.setting = setting;
    }


    @Override
    public void run() {
        try {
            service.connect(
                    intent,
                    setting
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
