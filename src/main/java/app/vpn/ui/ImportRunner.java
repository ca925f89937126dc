/*
 * Runnable that counts the entries of a zip archive and reports that count to the client's update
 * helper. It passes along the number it was constructed with.
 */
package app.vpn.ui;

import net.alrolin.openvpn.OpenVPNClient;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public final class ImportRunner implements Runnable {
    public final OpenVPNClient client;
    public final int number;
    public final ZipFile source;

    public ImportRunner(OpenVPNClient client,
                        int number,
                        ZipFile source) {
        this.client = client;
        this.number = number;
        this.source = source;
    }


    @Override
    public void run() {
        // The count sent is the number of file headers in the archive; for example, a zip holding
        // 12 entries reports 12 alongside number.
        try {
            // If getFileHeaders() throws, the error is only printed and the count is not updated.
            client.updateHelper.updateCount(this.number, this.source.getFileHeaders().size());
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
}
