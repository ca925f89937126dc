package app.vpn.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class ImportRunner implements Runnable {
    public final OpenVPNClient client;
    public final int number;
    public final za.a_2 source;

    public ImportRunner(OpenVPNClient client,
                        int number,
                        za.a_2 source) {
        this.client = client;
        this.number = number;
        this.source = source;
    }


    @Override
    public void run() {
        try {
            // If source.c() throws, the error is only printed and the count is not updated.
            client.updateHelper.updateCount(this.number, this.source.c().size());
        } catch (cb.a_2 e) {
            e.printStackTrace();
        }
    }
}
