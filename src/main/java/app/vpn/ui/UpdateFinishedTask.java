/*
 * Runnable that UpdateInstaller posts to the UI handler to finish a files update. When the client
 * has profiles, it records the new version, deletes both update files and removes the res
 * directory. In every case it then plays the notification sound, vibrates and shows the success
 * status. It also refreshes the profile list and version, hides progress, and queues a
 * ConnectRunnable on the executor.
 */
package app.vpn.ui;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.File;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

public final class UpdateFinishedTask implements Runnable {
    public final OpenVPNClient client;
    public final String version;
    public final File zipFile;
    public final File tempFile;

    @Override
    public final void run() {
        OpenVPNClient client = this.client;
        String version = this.version;
        File zipFile = this.zipFile;
        File tempFile = this.tempFile;

        if (!client.hasNoProfiles()) {
            // version must parse as a float, such as "1.5"; otherwise NumberFormatException ends
            // the run before the sound and the refresh.
            client.prefs.putFloat("version", Float.parseFloat(version));
            zipFile.delete();
            tempFile.delete();
             // The res files are removed under the same condition in which UpdateInstaller copied
             // them into the database.
             if (client.getResFile().exists())
                 client.deleteRecursive(client.getResFile());
        }

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(client.getApplicationContext(), notification);
        r.play();

        Vibrator v = (Vibrator) client.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 100, pauses 200 and vibrates 100; -1 means it doesn't
        // repeat.
        v.vibrate(new long[]{0, 100, 200, 100}, -1);
        client.showStatus(R.string.update_success);
        client.refreshProfileList();
        client.showVersion();
        client.updateHelper.hideProgress();
        client.executor.execute(new ConnectRunnable(client));
    }

    public UpdateFinishedTask(OpenVPNClient openVPNClient, String version, File file, File target) {
        this.client = openVPNClient;
        this.version = version;
        this.zipFile = file;
        this.tempFile = target;
    }
}
